/*
 * Holds wind speed samples in a double array and, on request, wraps them with the inherited series
 * in an interpolated gage of wind speed type.
 */
package hms.model.met.wind;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesSource;
import hms.model.met.MetRecord;
import hms.model.met.interp.InterpolatedGage;

class ArrayWind extends DataWindMethod {

    /**
     * InterpolatedWind.setExpectedCount and setValue size and fill this when an ArrayWind is its
     * delegate.
     */
    final doubleArrayContainer values = new doubleArrayContainer();

    public ArrayWind(MetRecord record, int depth) {
        super(record, depth);
    }

    public ArrayWind(ArrayWind source, MetRecord target) {
        super(source, target);
    }

    @Override
    SeriesSource createSeries(String basin) {
        return new InterpolatedGage(values
                , GageType.WINDSPEED, getSeries());
    }
}
