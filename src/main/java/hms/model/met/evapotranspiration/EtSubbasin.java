package hms.model.met.evapotranspiration;

import hms.ParameterValue;

/**
 * A subbasin as the evapotranspiration methods see it: its name and the albedo of its surface,
 * which the Penman-Monteith and Priestley-Taylor methods take for the net shortwave radiation.
 */
public interface EtSubbasin {

    /**
     * @return the subbasin's name
     */
    String getSubbasinName();

    /**
     * @return the albedo, 0 to 1
     */
    ParameterValue getAlbedo();

    /**
     * @param text the albedo as text
     * @return 0 when set, nonzero when the text is not a valid albedo
     */
    int setAlbedo(String text);
}
