package hms.model.met.radiation.longwave;

import hms.geo.Angle;
import hms.model.met.radiation.shortwave.Fao56ShortwaveComponent;
import hms.model.met.radiation.shortwave.ShortwaveParameterListener;

class TimeZoneListener
        extends ShortwaveParameterListener {
    FaoLongwaveMethod owner;

    /**
     * @param source the FAO-56 shortwave method whose meridian is followed
     * @param owner the FAO-56 longwave method that takes it
     */
    TimeZoneListener(Fao56ShortwaveComponent source, FaoLongwaveMethod owner) {
        super(source);
        this.owner = owner;
    }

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
