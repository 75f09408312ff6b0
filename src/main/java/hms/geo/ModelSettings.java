package hms.geo;

/**
 * The settings of the present simulation that its computations consult.
 */
public class ModelSettings
{
    private final boolean ignoreErrors;

    /**
     * @param ignoreErrors true when missing data may be ignored, with a warning, instead of
     *                     stopping the simulation
     */
    public ModelSettings(boolean ignoreErrors)
    {
        this.ignoreErrors = ignoreErrors;
    }

    /** @return true when missing data may be ignored */
    public boolean isIgnoreErrors()
    {
        return ignoreErrors;
    }
}
