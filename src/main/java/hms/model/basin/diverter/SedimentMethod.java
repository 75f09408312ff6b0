/*
 * Names the sediment diversion methods, each with a file name and a message key for its display
 * name, and looks them up by either.
 */
package hms.model.basin.diverter;

import hms.Messages;

public enum SedimentMethod {
    EFFICIENCY("Efficiency", "DPE_Name"),
    SPECIFIED_LOAD("Specified Load", "DSD_Name"),
    ZERO("Zero", "DSN_Name"),
    UNSPECIFIED("Unspecified", "");

    private final String name;
    private final String displayID;

    private SedimentMethod(String name, String displayID) {
        this.name = name;
        this.displayID = displayID;
    }

    @Override
    public String toString() {
        return name;
    }

    public static SedimentMethod fromName(String name) {
        SedimentMethod method;
        SedimentMethod[] values = SedimentMethod.values();
        int i = 0;
        while (true) {
            if (i < values.length) {
                // Matches the file name ignoring case, or the constant name exactly, so "specified
                // load" and "SPECIFIED_LOAD" both give SPECIFIED_LOAD; no match yields
                // UNSPECIFIED.
                if (values[i].name.equalsIgnoreCase(name)
                        || values[i].name().equals(name)) {
                    method = values[i];
                    break;
                }

                ++i;
                continue;
            } else {
                method = SedimentMethod.UNSPECIFIED;
                break;
            }
        }

        return method;
    }

    public String getDisplayName() {
        return Messages.getString(displayID);
    }

    public static SedimentMethod fromDisplayName(String name) {
        SedimentMethod method;
        SedimentMethod[] values = SedimentMethod.values();
        int i = 0;
        while (true) {
            if (i < values.length) {
                // Compares against each method's localized display name ignoring case; no match
                // yields UNSPECIFIED.
                if (values[i].getDisplayName().equalsIgnoreCase(name)) {
                    method = values[i];
                    break;
                }

                ++i;
                continue;
            } else {
                method = SedimentMethod.UNSPECIFIED;
                break;
            }
        }

        return method;
    }

}
