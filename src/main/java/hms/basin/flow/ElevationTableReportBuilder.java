package hms.basin.flow;

/**
 * Fluent builder for ElevationTableReport; nothing is validated. Names here are offset from the
 * report's: nameField2 becomes its value2, and value2 through value22 become value3 through
 * value23. withValue1 names the attribute matched against reach names. withNameField2 and
 * withValue2 through withValue6 name the six text columns. withValue7 through withValue22 name the
 * sixteen point attributes, alternating distance then elevation, starting with withValue7 as the
 * first distance.
 */
public class ElevationTableReportBuilder {
    String basinName;
    String reachTableName;
    String nameField;
    String value1;
    String nameField2;
    String value2;
    String value3;
    String value4;
    String value5;
    String value6;
    boolean includeTable;
    String value7;
    String value8;
    String value9;
    String value10;
    String value11;
    String value12;
    String value13;
    String value14;
    String value15;
    String value16;
    String value17;
    String value18;
    String value19;
    String value20;
    String value21;
    String value22;

    public ElevationTableReportBuilder() {
    }

    public ElevationTableReportBuilder withBasinName(String value) {
        this.basinName = value;
        return this;
     }

    /**
     * When true, each matched reach also gets a distance-elevation table saved to the project data
     * source, and its name goes in the row.
     */
    public ElevationTableReportBuilder withIncludeTable(boolean value) {
        this.includeTable = value;
        return this;
    }

    public ElevationTableReportBuilder withReachTableName(String value) {
        this.reachTableName = value;
        return this;
    }
    /**
     * Written verbatim into each row's value2 column, not looked up as an attribute.
     */
    public ElevationTableReportBuilder withNameField(String value) {
        this.nameField = value;
        return this;
    }

    public ElevationTableReportBuilder withValue1(String value) {
        this.value1 = value;
        return this;
    }

    public ElevationTableReportBuilder withNameField2(String value) {
        this.nameField2 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue2(String value) {
        this.value2 = value;
        return this;
    }
    public ElevationTableReportBuilder withValue3(String value) {
        this.value3 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue4(String value) {
        this.value4 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue5(String value) {
        this.value5 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue6(String value) {
        this.value6 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue7(String value) {
        this.value7 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue8(String value) {
        this.value8 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue9(String value) {
        this.value9 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue10(String value) {
        this.value10 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue11(String value) {
        this.value11 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue12(String value) {
        this.value12 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue13(String value) {
        this.value13 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue14(String value) {
        this.value14 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue15(String value) {
        this.value15 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue16(String value) {
        this.value16 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue17(String value) {
        this.value17 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue18(String value) {
        this.value18 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue19(String value) {
        this.value19 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue20(String value) {
        this.value20 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue21(String value) {
        this.value21 = value;
        return this;
    }

    public ElevationTableReportBuilder withValue22(String value) {
        this.value22 = value;
        return this;
    }

    public ElevationTableReport build() {
        return new ElevationTableReport(this);
    }
}
