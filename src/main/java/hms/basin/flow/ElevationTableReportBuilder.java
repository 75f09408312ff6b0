/*
 * Collects the basin name, the reach attribute file path, the attribute names and the table flag
 * for an ElevationTableReport; each setter returns the builder for chaining. build passes the
 * builder to the report's constructor, which copies its fields. From nameField2 on, the field
 * numbers here run one behind the report's, so x1Column's value7 becomes the report's value8.
 * Nothing is checked: unset names stay null and includeTable stays false.
 */
package hms.basin.flow;

public class ElevationTableReportBuilder {
    String basinName;
    String reachTableName;
    String nameField;
    /**
     * Holds the attribute name used to match features to reaches, set by reachNameColumn.
     */
    String value1;
    /**
     * Set by manningsColumn; becomes the report's value2, which is shown in each row's value1
     * slot.
     */
    String nameField2;
    String value2;
    String value3;
    String value4;
    String value5;
    String value6;
    boolean includeTable;
    /**
     * value7 through value22 hold the x1, y1 ... x8, y8 column names in that alternating order.
     */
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

    public ElevationTableReportBuilder basin(String value) {
        this.basinName = value;
        return this;
     }

    /**
     * Controls whether an eight-point table is saved for each matched reach.
     */
    public ElevationTableReportBuilder createCrossSection(boolean value) {
        this.includeTable = value;
        return this;
    }

    /**
     * The path given here is opened as the reach feature source.
     */
    public ElevationTableReportBuilder shapefilePath(String value) {
        this.reachTableName = value;
        return this;
    }
    /**
     * The value is copied as-is into every row rather than read from a feature.
     */
    public ElevationTableReportBuilder channelShape(String value) {
        this.nameField = value;
        return this;
    }

    public ElevationTableReportBuilder reachNameColumn(String value) {
        this.value1 = value;
        return this;
    }

    public ElevationTableReportBuilder manningsColumn(String value) {
        this.nameField2 = value;
        return this;
    }

    public ElevationTableReportBuilder diameterColumn(String value) {
        this.value2 = value;
        return this;
    }
    public ElevationTableReportBuilder widthColumn(String value) {
        this.value3 = value;
        return this;
    }

    public ElevationTableReportBuilder sideSlopeColumn(String value) {
        this.value4 = value;
        return this;
    }

    public ElevationTableReportBuilder leftManningsColumn(String value) {
        this.value5 = value;
        return this;
    }

    public ElevationTableReportBuilder rightManningsColumn(String value) {
        this.value6 = value;
        return this;
    }

    public ElevationTableReportBuilder x1Column(String value) {
        this.value7 = value;
        return this;
    }

    public ElevationTableReportBuilder y1Column(String value) {
        this.value8 = value;
        return this;
    }

    public ElevationTableReportBuilder x2Column(String value) {
        this.value9 = value;
        return this;
    }

    public ElevationTableReportBuilder y2Column(String value) {
        this.value10 = value;
        return this;
    }

    public ElevationTableReportBuilder x3Column(String value) {
        this.value11 = value;
        return this;
    }

    public ElevationTableReportBuilder y3Column(String value) {
        this.value12 = value;
        return this;
    }

    public ElevationTableReportBuilder x4Column(String value) {
        this.value13 = value;
        return this;
    }

    public ElevationTableReportBuilder y4Column(String value) {
        this.value14 = value;
        return this;
    }

    public ElevationTableReportBuilder x5Column(String value) {
        this.value15 = value;
        return this;
    }

    public ElevationTableReportBuilder y5Column(String value) {
        this.value16 = value;
        return this;
    }

    public ElevationTableReportBuilder x6Column(String value) {
        this.value17 = value;
        return this;
    }

    public ElevationTableReportBuilder y6Column(String value) {
        this.value18 = value;
        return this;
    }

    public ElevationTableReportBuilder x7Column(String value) {
        this.value19 = value;
        return this;
    }

    public ElevationTableReportBuilder y7Column(String value) {
        this.value20 = value;
        return this;
    }

    public ElevationTableReportBuilder x8Column(String value) {
        this.value21 = value;
        return this;
    }

    public ElevationTableReportBuilder y8Column(String value) {
        this.value22 = value;
        return this;
    }

    /**
     * Each call makes a new report that keeps its own copies of the field references, so later
     * setter calls don't change reports already built.
     */
    public ElevationTableReport build() {
        return new ElevationTableReport(this);
    }
}
