/*
 * Gathers the string columns of one reach row and hands itself to the ReachRow constructor in
 * build; fields left unset stay null. ElevationTableReport fills the basinName slot with formatted
 * max elevation, subbasinName with formatted open area, and value8 with the eight-point table name
 * or an empty string.
 */
package hms.basin.flow;

public class ReachRowBuilder {
    String name;
    String basinName;
    String subbasinName;
    String value1;
    String value2;
    String value3;
    String value4;
    String value5;
    String value6;
    String value7;
    String value8;

    public ReachRowBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public ReachRowBuilder withBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public ReachRowBuilder withSubbasinName(String value) {
        this.subbasinName = value;
        return this;
    }

    public ReachRowBuilder withValue1(String value) {
        this.value1 = value;
        return this;
    }

    public ReachRowBuilder withValue2(String value) {
        this.value2 = value;
        return this;
    }

    public ReachRowBuilder withValue3(String value) {
        this.value3 = value;
        return this;
    }

    public ReachRowBuilder withValue4(String value) {
        this.value4 = value;
        return this;
    }

    public ReachRowBuilder withValue5(String value) {
        this.value5 = value;
        return this;
    }

    public ReachRowBuilder withValue6(String value) {
        this.value6 = value;
        return this;
    }

    public ReachRowBuilder withValue7(String value) {
        this.value7 = value;
        return this;
    }

    public ReachRowBuilder withValue8(String value) {
        this.value8 = value;
        return this;
    }

    /**
     * Every field is passed exactly as set, with no checks or defaults.
     */
    public ReachRow build() {
        return new ReachRow(this);
    }
}
