/*
 * Collects the basin name, the land-use feature file and table paths, the join attribute for each
 * side and the attribute to average. build passes them unchecked to a new SubbasinReport, and
 * every setter returns the builder.
 */
package hms.basin.flow;

public class SubbasinReportBuilder {
    String basinName;
    String subbasinName;
    String subbasinListKey;
    String value1;
    String value2;
    String areaKey;

    public SubbasinReportBuilder() {
    }

    public SubbasinReportBuilder basin(String value) {
        this.basinName = value;
        return this;
     }

    /**
     * Sets the feature file path, which is stored as subbasinName.
     */
    public SubbasinReportBuilder landUseShapefile(String value) {
        this.subbasinName = value;
        return this;
    }

    /**
     * Sets the path of the table whose records are joined onto the features.
     */
    public SubbasinReportBuilder landUseTable(String value) {
        this.subbasinListKey = value;
        return this;
    }

    public SubbasinReportBuilder landUseShapefileJoin(String value) {
        this.value1 = value;
        return this;
    }

    public SubbasinReportBuilder landUseTableJoin(String value) {
        this.value2 = value;
        return this;
    }



    public SubbasinReportBuilder knField(String value) {
        this.areaKey = value;
        return this;
    }
    public SubbasinReport build() {
        return new SubbasinReport(this);
    }
}
