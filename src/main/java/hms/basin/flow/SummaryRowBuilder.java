/*
 * Gathers a name and three string values and builds a ReachRecord from them in build; unset fields
 * stay null and nothing is checked.
 */
package hms.basin.flow;

public class SummaryRowBuilder {
    String name;
    String value1;
    String value2;
    String value3;

    public SummaryRowBuilder withName(String value) {
        this.name = value;
        return this;
    }

    public SummaryRowBuilder withValue1(String value) {
        this.value1 = value;
        return this;
    }

    public SummaryRowBuilder withValue2(String value) {
        this.value2 = value;
        return this;
    }

    public SummaryRowBuilder withValue3(String value) {
        this.value3 = value;
        return this;
    }

    public ReachRecord build() {
        return new ReachRecord(this);
    }
}
