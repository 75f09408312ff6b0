package hms.model.basin.erosion;

import hms.model.basin.sediment.SedimentParameter;

/**
 * The grain class coefficients of Fischer's dispersion, by the names the grain editor uses. They
 * are the constants of {@link SedimentParameter}, which implements this type.
 */
public interface GrainParameter {
    /** Clay travel time. */
    SedimentParameter CLAY_K = SedimentParameter.CLAY_K;
    /** Clay dispersion coefficient. */
    SedimentParameter CLAY_DISP = SedimentParameter.CLAY_DISP;
    /** Silt travel time. */
    SedimentParameter SILT_K = SedimentParameter.SILT_K;
    /** Silt dispersion coefficient. */
    SedimentParameter SILT_DISP = SedimentParameter.SILT_DISP;
    /** Sand travel time. */
    SedimentParameter SAND_K = SedimentParameter.SAND_K;
    /** Sand dispersion coefficient. */
    SedimentParameter SAND_DISP = SedimentParameter.SAND_DISP;
    /** Gravel travel time. */
    SedimentParameter GRAVEL_K = SedimentParameter.GRAVEL_K;
    /** Gravel dispersion coefficient. */
    SedimentParameter GRAVEL_DISP = SedimentParameter.GRAVEL_DISP;
    /** Cobble travel time. */
    SedimentParameter COBBLE_K = SedimentParameter.COBBLE_K;
    /** Cobble dispersion coefficient. */
    SedimentParameter COBBLE_DISP = SedimentParameter.COBBLE_DISP;
    /** Boulder travel time. */
    SedimentParameter BOULDER_K = SedimentParameter.BOULDER_K;
    /** Boulder dispersion coefficient. */
    SedimentParameter BOULDER_DISP = SedimentParameter.BOULDER_DISP;

    /**
     * Same as {@link SedimentParameter#fromName(String, boolean)}.
     *
     * @param name the name shown
     * @param metric whether the name carries SI units
     * @return the parameter, UNDEFINED for an unknown name
     */
    static GrainParameter fromString(String name, boolean metric) {
        return SedimentParameter.fromName(name, metric);
    }
}
