package hms.model.met.radiation.longwave;

import hms.model.met.Measure;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The longwave element of a record when no longwave method is selected: it supplies no values,
 * but marks the record's longwave method as set, as the met model expects every record to hold
 * one.
 */
public class NoLongwaveElement extends LongwaveRadiationBase {

    /**
     * @param record the record the element belongs to
     * @param unitSystem the unit system of the model
     */
    public NoLongwaveElement(MetRecord record, int unitSystem) {
        super(record, unitSystem);
    }

    /**
     * @param source the element to copy
     * @param record the record of the copy
     */
    public NoLongwaveElement(LongwaveRadiationBase source, MetRecord record) {
        super(source, record);
    }

    @Override
    public LongwaveMethod getMethodType() {
        return LongwaveMethod.NO_LONGWAVE;
    }

    @Override
    public void initialize(AbstractComputeRun run) {
        // Nothing is computed.
    }

    @Override
    public void readProperties(List<ParameterLine> lines) {
        // No properties.
    }

    @Override
    public Collection<? extends Measure> getRequiredTypes() {
        return Collections.emptySet();
    }
}
