package hms.geo;

/**
 * Owns {@link Angle}s, such as a latitude and a longitude, and hears when one of them changes.
 */
public interface AngleOwner
{
    /**
     * Called by an angle of this owner after its value changed. Owners that keep values derived
     * from their angles override it; the others need not hear.
     */
    default void angleChanged()
    {
    }
}
