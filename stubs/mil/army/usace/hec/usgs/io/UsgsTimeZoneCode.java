/*
 * Stand-in (stubs/) for the USGS water-data client library: the time zone abbreviations that
 * USGS monitoring locations report, with their offsets from UTC.
 */
package mil.army.usace.hec.usgs.io;

import java.time.ZoneOffset;

/**
 * A time zone code as a USGS monitoring location reports it. Each code stands for a fixed offset,
 * because the abbreviations already tell standard time from daylight time.
 */
public enum UsgsTimeZoneCode {

    UTC(0),
    AST(-4),
    ADT(-3),
    EST(-5),
    EDT(-4),
    CST(-6),
    CDT(-5),
    MST(-7),
    MDT(-6),
    PST(-8),
    PDT(-7),
    AKST(-9),
    AKDT(-8),
    HST(-10),
    SST(-11),
    ChST(10),
    /** A location whose zone is missing or not one of the codes above. */
    UNDEFINED(0);

    private final ZoneOffset offset;

    UsgsTimeZoneCode(int hours) {
        this.offset = ZoneOffset.ofHours(hours);
    }

    /**
     * @return the offset from UTC; an undefined zone gives UTC, so that times still convert
     */
    public ZoneOffset getZoneOffset() {
        return offset;
    }

}
