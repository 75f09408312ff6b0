package hms.model.met.radiation.longwave;

import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;

import java.util.EnumSet;
import java.util.Set;

/**
 * Longwave radiation of a clear sky, its emissivity given by Satterlund (1979) from the air's temperature and vapor pressure.
 */
public class SatterlundLongwaveController extends SkyLongwaveController {

    /**
     * @param model the met model of the method
     */
    SatterlundLongwaveController(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    SatterlundLongwaveController(SatterlundLongwaveController source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.SATTERLUND;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return EnumSet.of(Measure.AIR_TEMPERATURE, Measure.DEW_POINT);
    }
}
