/*
 * Registration on an AreaDiverter whose onAreaChanged hook, empty here, receives the new diverted
 * area.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

public class AreaDependent extends DiverterRegistration {

    public AreaDependent(AreaDiverter c) {
        super(c);
    }

    public void onAreaChanged(HecDouble area) {
    }
}
