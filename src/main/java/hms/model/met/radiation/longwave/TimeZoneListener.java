package hms.model.met.radiation.longwave;

import hms.geo.Angle;
import hms.model.met.radiation.shortwave.ShortwaveParameterListener;

class TimeZoneListener
        extends ShortwaveParameterListener {
    FaoLongwaveMethod owner;

    @Override
    public void detach() {
        this.owner = null;
        super.detach();
    }

    /**
     * Owner is null after detach, so a call that arrives later throws NullPointerException.
     */
    @Override
    public void onParameters(Angle meridian) {
        this.owner.getVariable().setFromAngle(meridian);
    }
}
