package hms.model.met.band;

import hms.model.basin.snow.SnowMethod;
import hms.model.met.MeteorologicModel;

/**
 * The snow controller of a meteorologic model whose snow is given by elevation bands.
 */
public class BandSnowController extends SnowController {

    /**
     * @param method the snow method
     * @param model the meteorologic model
     */
    public BandSnowController(SnowMethod method, MeteorologicModel model) {
        super(method, model);
    }

    /**
     * @param source the controller to copy
     * @param model the meteorologic model of the copy
     */
    public BandSnowController(BandSnowController source, MeteorologicModel model) {
        super(source, model);
    }
}
