package hms.basin.flow;

/**
 * All options are held as strings, with no parsing or checks, and label and code have no setter
 * here.
 */
public class OptionsBuilder {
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

    public OptionsBuilder subbasinName(String name) {
        this.name = name;
        return this;
    }

    public OptionsBuilder deficitLabel(String type) {
        this.type = type;
        return this;
    }

    public OptionsBuilder deficitValue(String offset) {
        this.offset = offset;
        return this;
    }

    public OptionsBuilder suctionLabel(String scale) {
        this.scale = scale;
        return this;
    }

    public OptionsBuilder suctionValue(String limit) {
        this.limit = limit;
        return this;
    }

    public OptionsBuilder deficitPercent(String count) {
        this.count = count;
        return this;
    }

    public OptionsBuilder adjustedPoreSize(String threshold) {
        this.threshold = threshold;
        return this;
    }

    public OptionsBuilder sandFraction(String priority) {
        this.priority = priority;
        return this;
    }

    /**
     * The whole builder is handed to DeficitResult, and unset options are passed on as null.
     */
    public DeficitResult build() {
        return new DeficitResult(this);
    }
}
