package hms.model.met.radiation.longwave;

import hms.model.met.Measure;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The element of a record whose longwave radiation a grid gives. The grid method samples the
 * values step by step, so the element prepares nothing for a run and holds no properties.
 */
public class LongwaveGridElement extends LongwaveRadiationBase {

    /**
     * @param record the record the element belongs to
     * @param unitSystem the unit system of the model
     */
    public LongwaveGridElement(MetRecord record, int unitSystem) {
        super(record, unitSystem);
    }

    /**
     * @param source the element to copy
     * @param record the record of the copy
     */
    public LongwaveGridElement(LongwaveRadiationBase source, MetRecord record) {
        super(source, record);
    }

    @Override
    public LongwaveMethod getMethodType() {
        return LongwaveMethod.GRID_LONGWAVE;
    }

    @Override
    public void initialize(AbstractComputeRun run) {
        // The grid is sampled step by step.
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
