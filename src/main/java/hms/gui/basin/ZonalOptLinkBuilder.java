package hms.gui.basin;

/**
 * Collects the three link values for ZonalOptLink, whose constructor reads these package-private
 * fields directly. Each setter returns the builder for chaining, and a value never set stays null
 * or false.
 */
public class ZonalOptLinkBuilder {

    String optimizationTrial;
    String linkName;
    boolean timeWindowsLinked;

    public ZonalOptLinkBuilder withOptimizationTrial(String optimizationTrial){
        this.optimizationTrial = optimizationTrial;
        return this;
    }

    public ZonalOptLinkBuilder withLinkName(String linkName){
        this.linkName = linkName;
        return this;
    }

    public ZonalOptLinkBuilder withTimeWindowsLinked(boolean timeWindowsLinked){
        this.timeWindowsLinked = timeWindowsLinked;
        return this;
    }

    public ZonalOptLink build() {return new ZonalOptLink(this);}
}
