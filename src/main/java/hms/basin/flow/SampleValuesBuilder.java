/*
 * Fluent builder whose six setters each store their string in one slot field and return the same
 * builder; name through note fill slot1 through slot6 in order. build passes the builder to the
 * SampleValues constructor without checking any slot.
 */
package hms.basin.flow;

public class SampleValuesBuilder
{
    String slot1;
    String slot2;
    String slot3;
    String slot4;
    String slot5;
    String slot6;

    public SampleValuesBuilder name(final String slot1)
    {
        this.slot1 = slot1;
        return this;
    }

    public SampleValuesBuilder miles(final String slot2)
    {
        this.slot2 = slot2;
        return this;
    }

    public SampleValuesBuilder correctedFeet(final String slot3)
    {
        this.slot3 = slot3;
        return this;
    }

    public SampleValuesBuilder estimate(final String slot4)
    {
        this.slot4 = slot4;
        return this;
    }

    public SampleValuesBuilder label(final String slot5)
    {
        this.slot5 = slot5;
        return this;
    }

    public SampleValuesBuilder note(final String slot6)
    {
        this.slot6 = slot6;
        return this;
    }

    public SampleValues build()
    {
        return new SampleValues(this);
    }
}
