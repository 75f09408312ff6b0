package hms.model.met.radiation.longwave;

import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;

import java.util.EnumSet;
import java.util.Set;

/**
 * Longwave radiation of the air as a black body at its temperature, by the Stefan-Boltzmann law.
 */
public class StefanBoltzmannLongwaveController extends SkyLongwaveController {

    /**
     * @param model the met model of the method
     */
    StefanBoltzmannLongwaveController(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    StefanBoltzmannLongwaveController(StefanBoltzmannLongwaveController source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return EnumSet.of(Measure.AIR_TEMPERATURE);
    }
}
