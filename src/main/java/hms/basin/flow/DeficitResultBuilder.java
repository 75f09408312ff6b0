/*
 * Collects string values for a DeficitResult through chained setters, each storing its argument in
 * a package-visible field and returning the same builder; build hands the builder itself to the
 * DeficitResult constructor, which reads those fields.
 */
package hms.basin.flow;

public class DeficitResultBuilder {
    String name;
    String type;
    String label;
    String code;
    String offset;
    String scale;
    String limit;
    String count;
    String threshold;
    String priority;

    /**
     * Setter names differ from the fields they fill: subbasinName sets name, deficitLabel sets
     * type, deficitValue sets offset, and so on.
     */
    public DeficitResultBuilder subbasinName(String name) {
        this.name = name;
        return this;
    }

    public DeficitResultBuilder deficitLabel(String type) {
        this.type = type;
        return this;
    }

    public DeficitResultBuilder deficitValue(String offset) {
        this.offset = offset;
        return this;
    }

    public DeficitResultBuilder suctionLabel(String scale) {
        this.scale = scale;
        return this;
    }

    public DeficitResultBuilder suctionValue(String limit) {
        this.limit = limit;
        return this;
    }

    public DeficitResultBuilder deficitPercent(String count) {
        this.count = count;
        return this;
    }

    public DeficitResultBuilder adjustedPoreSize(String threshold) {
        this.threshold = threshold;
        return this;
    }

    public DeficitResultBuilder sandFraction(String priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Setters may be called in any order or repeated; the last value wins.
     */
    public DeficitResult build() {
        return new DeficitResult(this);
    }
}
