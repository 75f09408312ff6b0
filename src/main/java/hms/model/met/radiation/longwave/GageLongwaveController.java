package hms.model.met.radiation.longwave;

import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;

import java.util.Collections;
import java.util.Set;

/**
 * Longwave radiation read from gages: each record names its own radiation gage, whose values are
 * copied into the record's series before a run.
 */
public class GageLongwaveController extends RecordLongwaveController {

    /**
     * @param model the met model of the method
     */
    GageLongwaveController(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    GageLongwaveController(LongwaveRadiationController source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.GAGE_LONGWAVE;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    @Override
    public LongwaveRadiationBase createElement(MetRecord record) {
        return new LongwaveGage(record, getElementCount());
    }

    @Override
    public LongwaveRadiationBase copyElement(LongwaveRadiationBase source, MetRecord record) {
        // The source must be a gage element; any other type fails the cast.
        return new LongwaveGage((LongwaveGage) source, record);
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // The gages are collected by the records' elements.
    }
}
