/*
 * Longwave wrapper that FaoLongwaveMethod notifies with its meridian; onParameters ignores the
 * value here.
 */
package hms.model.met.radiation.longwave;

import hms.geo.Angle;

public class TimeZoneObserver
        extends LongwaveRadiationWrapper {
    public TimeZoneObserver(LongwaveRadiationController controller) {
        super(controller);
    }

    public void onParameters(Angle meridian) {
    }
}
