package hms.model.basin.erosion;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * The Pak-Lee fire factor of a burned subbasin. An unburned watershed has a factor of 3 and a
 * freshly and wholly burned one a factor of 6. The burned part's excess of 3 is scaled by the
 * fraction burned, recovers linearly to nothing over four years from the burn date, and halves
 * with each earlier debris-producing event since the burn, which carried off part of the sediment
 * the fire loosened.
 */
public class BurnSeverityModel {

    /** The factor of an unburned watershed. */
    private static final double UNBURNED_FACTOR = 3.0;
    /** How much a fresh, whole burn raises the factor. */
    private static final double BURN_EXCESS = 3.0;
    /** Years the watershed takes to recover from the burn. */
    private static final double RECOVERY_YEARS = 4.0;

    private final LocalDate burnDate;
    private final double burnFraction;

    /**
     * @param burnDate the date of the burn
     * @param burnFraction the fraction of the subbasin burned, 0 to 1
     */
    public BurnSeverityModel(LocalDate burnDate, double burnFraction) {
        this.burnDate = burnDate;
        this.burnFraction = burnFraction;
    }

    /**
     * The fire factor of an event. An event before the burn sees an unburned watershed.
     *
     * @param date the date of the event
     * @param earlierEvents the number of earlier debris-producing events since the burn
     * @return the fire factor, from 3 to 6
     */
    public double getFireFactor(LocalDate date, int earlierEvents) {
        if (date.isBefore(burnDate)) {
            return UNBURNED_FACTOR;
        }
        double years = ChronoUnit.DAYS.between(burnDate, date) / 365.25;
        double recovery = Math.max(0.0, 1.0 - years / RECOVERY_YEARS);
        return UNBURNED_FACTOR + BURN_EXCESS * burnFraction * recovery * Math.pow(0.5, earlierEvents);
    }
}
