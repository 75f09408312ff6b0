package hms.model.met.evapotranspiration;

/**
 * An evapotranspiration method that holds the monthly tables of named evapotranspiration zones,
 * as meteorologic models of older versions stored them.
 */
public interface MonthlyEvapModel {

    /**
     * Finds the table of a zone, adding an empty one when the zone is new.
     *
     * @param name the zone's name
     * @return the zone's table
     */
    MonthlyEvap findMonthlyEvap(String name);
}
