package hms.basin.flow;

import hms.geo.landuse.SubbasinSetting;

/**
 * The values the subbasin loader found for one subbasin, as text: the flow length in miles, the
 * corrected slope in feet per mile and the estimated value from the weighted land use.
 */
public class SampleValues implements SubbasinSetting
{
    private final String name;
    private final String miles;
    private final String correctedFeet;
    private final String estimate;

    /**
     * Takes the builder's first four slots; the label and note are not kept, since nothing reads
     * them.
     */
    SampleValues(SampleValuesBuilder builder)
    {
        this.name = builder.slot1;
        this.miles = builder.slot2;
        this.correctedFeet = builder.slot3;
        this.estimate = builder.slot4;
    }

    /**
     * @return a builder for the values of one subbasin
     */
    public static SampleValuesBuilder builder()
    {
        return new SampleValuesBuilder();
    }

    /** @return the subbasin's name */
    @Override
    public String getName()
    {
        return name;
    }

    /** @return the flow length, in miles */
    @Override
    public String getPrimary()
    {
        return miles;
    }

    /** @return the corrected slope, in feet per mile */
    @Override
    public String getSecondary()
    {
        return correctedFeet;
    }

    /** @return the estimate from the weighted land use */
    @Override
    public String getTertiary()
    {
        return estimate;
    }
}
