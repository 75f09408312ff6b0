/*
 * Holds the basin name, the feature file path and four attribute names for a ReachSummaryReport.
 * Each setter returns the builder, and build hands it to the report constructor without any
 * checks.
 */
package hms.basin.flow;

public class ReachSummaryReportBuilder {
    String basinName;
    String subbasinName;
    String nameField;
    String value1Field;
    String value2Field;
    String value3Field;

    public ReachSummaryReportBuilder() {
    }

    public ReachSummaryReportBuilder basinName(String value) {
        this.basinName = value;
        return this;
    }

    /**
     * Stores the path in the subbasinName field, which the report opens as its feature source.
     */
    public ReachSummaryReportBuilder shapefile(String value) {
        this.subbasinName = value;
        return this;
    }

    public ReachSummaryReportBuilder reachNameField(String value) {
        this.nameField = value;
        return this;
    }

    /**
     * kField, xField and subreachesField fill value1Field to value3Field, the three attributes
     * copied into each record in that order.
     */
    public ReachSummaryReportBuilder kField(String value) {
        this.value1Field = value;
        return this;
    }

    public ReachSummaryReportBuilder xField(String value) {
        this.value2Field = value;
        return this;
    }

    public ReachSummaryReportBuilder subreachesField(String value) {
        this.value3Field = value;
        return this;
    }

    public ReachSummaryReport build() {
        return new ReachSummaryReport(this);
    }
}
