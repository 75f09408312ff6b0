package hms.model.met.radiation.longwave;

import hms.model.data.DataChangeSet;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;

/**
 * The methods whose records compute their longwave radiation from the air above them, each record
 * by a SkyLongwave element: Stefan-Boltzmann, Satterlund and Shapiro.
 */
abstract class SkyLongwaveController extends RecordLongwaveController {

    /**
     * @param model the met model of the method
     */
    SkyLongwaveController(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    SkyLongwaveController(LongwaveRadiationController source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public boolean getParent() {
        return true;
    }

    @Override
    public LongwaveRadiationBase createElement(MetRecord record) {
        return new SkyLongwave(record, getElementCount(), getMethod());
    }

    @Override
    public LongwaveRadiationBase copyElement(LongwaveRadiationBase source, MetRecord record) {
        // The source must be an element of a sky method; any other type fails the cast.
        return new SkyLongwave((SkyLongwave) source, record);
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // The methods read no data sets of their own.
    }
}
