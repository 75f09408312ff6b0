package hms.model.met.radiation.longwave;

import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;

import java.util.EnumSet;
import java.util.Set;

/**
 * Longwave radiation of a sky under layered clouds: the clear part radiates at the Satterlund emissivity, the clouds as black bodies at the air's temperature.
 */
public class ShapiroLongwaveController extends SkyLongwaveController {

    /**
     * @param model the met model of the method
     */
    ShapiroLongwaveController(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    ShapiroLongwaveController(LongwaveRadiationController source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.SHAPIRO_LONGWAVE;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return EnumSet.of(Measure.AIR_TEMPERATURE, Measure.DEW_POINT, Measure.CLOUD_COVER);
    }
}
