package hms.util;

/**
 * The licence check that guards the query of the national water data service. This build holds
 * no licence, so the check always fails; nothing in the program passes it.
 */
public final class LicenseCheck {

    private LicenseCheck() {
    }

    /**
     * @return whether the program is licensed for the query: never
     */
    public static boolean isLicensed() {
        return false;
    }
}
