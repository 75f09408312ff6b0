package hms.model.basin.source;

import hms.ParameterValue;
import hms.model.basin.SourceSedimentType;

/**
 * The details of a source element: the ratio its flow is scaled by, and how it gets its sediment.
 */
public class SourceDetail {

    private final ParameterValue ratio = new ParameterValue();
    private SourceSedimentType sedimentType = SourceSedimentType.UNSPECIFIED;

    /**
     * @return the ratio the source's flow is scaled by
     */
    public ParameterValue getRatio() {
        return ratio;
    }

    /**
     * @param text the ratio as typed
     * @return 0 when the text is a valid ratio
     */
    public int setRatio(String text) {
        return ratio.setValue(text, 3);
    }

    /**
     * @return how the source gets its sediment
     */
    public SourceSedimentType getSedimentType() {
        return sedimentType;
    }

    /**
     * @param type how the source gets its sediment
     */
    public void setSedimentType(SourceSedimentType type) {
        sedimentType = type;
    }
}
