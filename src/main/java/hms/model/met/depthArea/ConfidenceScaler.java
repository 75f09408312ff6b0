package hms.model.met.depthArea;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class to scale mean depths by a factor that depends on a confidence level.
 */
class ConfidenceScaler {
    private final int confidenceLevel;
    /**
     * Only levels 50, 20 and 10 have factors. At level 50, a mean of 10.0 becomes 8.8.
     */
    private final static Map<Integer, Double> CONFIDENCE_FACTORS = Map.of(
            50, 0.88,
            20, 0.96,
            10, 0.99);
    private PrecipitationMethod host;

    /**
     * @param confidenceLevel a percentage
     */
    private ConfidenceScaler(int confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    /**
     * @param confidenceLevel a percentage
     * @return a new instance of ConfidenceScaler
     */
    static ConfidenceScaler of(int confidenceLevel) {
        return(new ConfidenceScaler(confidenceLevel));
    }

    /**
     * Multiply every positive mean depth by the factor of the confidence level.
     * If the confidence level has no factor, the input map is returned unchanged.
     *
     * @param inputMeans A map of durations to mean depth.
     * @return A map of durations to the scaled mean depth.
     */
    Map<Integer, HecDouble> scale(Map<Integer, HecDouble> inputMeans) {
        // An unlisted level returns the very map passed in, not a copy.
        if (!CONFIDENCE_FACTORS.containsKey(confidenceLevel)) {
            return inputMeans;
        }
        Map<Integer, HecDouble> result = new HashMap<>();
        double conFactor = getFactor();
        for (var meanEntry : inputMeans.entrySet()) {
            int duration = meanEntry.getKey();
            HecDouble value = meanEntry.getValue();
            if (value.value() > 0) {
                double newValue = value.value() * conFactor;
                result.put(duration, new HecDouble(newValue, 6));
                // A note is posted for each scaled entry only after setHost has been called.
                // Without a host, scaling posts nothing.
                if (host != null) {
                    Object[] messageData = {host.getModel().name(), value, newValue, conFactor};
                    host.postMessage(20051, messageData,
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            } else {
                result.put(duration, value); // non-positive values are kept unscaled
            }
        }
        return result;
    }

    private double getFactor() {
        // The 1.0 default is never reached from scale, which returns early for unlisted levels.
        return CONFIDENCE_FACTORS.getOrDefault(confidenceLevel, 1.0);
    }

    /**
     * The PrecipitationMethod that uses this class. This is used for messaging.
     * @param host the method that receives the scaling notes
     */
    void setHost(PrecipitationMethod host) {
        this.host = host;
    }
}
