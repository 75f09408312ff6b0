/*
 * Group member attached to a HargreavesMethod. The method passes coefficient changes and the time
 * zone meridian to it through these two setters.
 */
package hms.model.met.radiation.shortwave;

import hms.ParameterValue;
import hms.geo.Angle;

public class HargreavesChildParameter extends ShortwaveElement {
    public HargreavesChildParameter(HargreavesMethod root) {
        super(root);
    }
    public void setMeridian(Angle angle) {
    }
    public void setCoefficient(ParameterValue value) {
    }
}
