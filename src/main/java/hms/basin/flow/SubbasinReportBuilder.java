package hms.basin.flow;

/**
 * Fluent builder for SubbasinReport; nothing is validated. subbasinName is the path of the
 * subbasin feature file, value1 the feature join key and value2 the row join key.
 */
public class SubbasinReportBuilder {
    String basinName;
    String subbasinName;
    String subbasinListKey;
    String value1;
    String value2;
    String areaKey;

    public SubbasinReportBuilder() {
    }

    public SubbasinReportBuilder withBasinName(String value) {
        this.basinName = value;
        return this;
     }

    public SubbasinReportBuilder withSubbasinName(String value) {
        this.subbasinName = value;
        return this;
    }

    public SubbasinReportBuilder withSubbasinListKey(String value) {
        this.subbasinListKey = value;
        return this;
    }

    public SubbasinReportBuilder withValue1(String value) {
        this.value1 = value;
        return this;
    }

    public SubbasinReportBuilder withValue2(String value) {
        this.value2 = value;
        return this;
    }



    /**
     * Names the attribute averaged by overlap area; its values must parse as numbers.
     */
    public SubbasinReportBuilder withAreaKey(String value) {
        this.areaKey = value;
        return this;
    }
    public SubbasinReport build() {
        return new SubbasinReport(this);
    }
}
