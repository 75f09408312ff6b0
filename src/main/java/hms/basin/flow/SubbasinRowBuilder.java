/*
 * Gathers the nine string columns of one subbasin result row and hands itself to the ResultRecord
 * constructor in build. Unset fields are left null.
 */
package hms.basin.flow;

public class SubbasinRowBuilder {
    String name;
    /**
     * basinName and subbasinName are plain text slots; nothing here ties them to a basin model.
     */
    String basinName;
    String subbasinName;
    String value1;
    String value2;
    String value3;
    String value4;
    String value5;
    String value6;

    public SubbasinRowBuilder() {
    }

    public SubbasinRowBuilder withName(String value) {
        this.name = value;
        return this;
     }

    public SubbasinRowBuilder withBasinName(String value) {
        this.basinName = value;
        return this;
    }

    public SubbasinRowBuilder withSubbasinName(String value) {
        this.subbasinName = value;
        return this;
    }

    public SubbasinRowBuilder withValue1(String value) {
        this.value1 = value;
        return this;
    }

    public SubbasinRowBuilder withValue2(String value) {
        this.value2 = value;
        return this;
    }

    public SubbasinRowBuilder withValue3(String value) {
        this.value3 = value;
        return this;
    }

    public SubbasinRowBuilder withValue4(String value) {
        this.value4 = value;
        return this;
    }

    public SubbasinRowBuilder withValue5(String value) {
        this.value5 = value;
        return this;
    }

    public SubbasinRowBuilder withValue6(String value) {
        this.value6 = value;
        return this;
    }

    /**
     * No field is checked or defaulted before the record is built.
     */
    public ResultRecord build() {
        return new ResultRecord(this);
    }
}
