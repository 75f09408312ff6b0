package hms.model.basin.erosion;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Richardson and Zaki's hindered settling: a grain falls at its clear-water velocity times
 * (1 - C)^n, with C the volume concentration of the sediment and n the given exponent.
 */
public class RichardsonZaki extends SettlingVelocityBase {

    private final ParameterValue exponent = new ParameterValue(0.0, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
    private final List<ExponentWatcher> watchers = new ArrayList<>();

    /**
     * @param parent the element the sediment settles in
     */
    RichardsonZaki(hms.model.basin.BasinElement parent) {
        super(parent);
    }

    @Override
    public SettlingMethod getMethod() {
        return SettlingMethod.RICHARDSON_ZAKI;
    }

    @Override
    void copyParameters(SettlingVelocityBase source) {
        if (source instanceof RichardsonZaki that) {
            exponent.setValue(that.exponent.getHecValue());
        }
    }

    /** @return a copy of the exponent n */
    public synchronized ParameterValue getExponent() {
        return new ParameterValue(exponent);
    }

    /**
     * Sets the exponent from text and tells the watchers of a change.
     *
     * @param text the exponent
     * @return 0, or the range status of the new value
     */
    public int setExponent(String text) {
        int status;
        synchronized (this) {
            if (exponent.toString().equalsIgnoreCase(text)) {
                return 0;
            }
            status = exponent.parse(text, 2);
        }
        ParameterValue copy = getExponent();
        List<ExponentWatcher> copyOfWatchers;
        synchronized (watchers) {
            copyOfWatchers = new ArrayList<>(watchers);
        }
        copyOfWatchers.forEach(watcher -> watcher.onValueChanged(copy));
        return status;
    }

    /** @param watcher a watcher to tell of a new exponent */
    void addWatcher(ExponentWatcher watcher) {
        synchronized (watchers) {
            watchers.add(watcher);
        }
    }

    /** @param watcher a watcher no longer told */
    void removeWatcher(ExponentWatcher watcher) {
        synchronized (watchers) {
            watchers.remove(watcher);
        }
    }

    @Override
    public void dispose() {
        synchronized (watchers) {
            watchers.clear();
        }
    }

    /**
     * The exponent must be set and in its range.
     */
    @Override
    public int validate(MessagePoster poster, String elementName) {
        Object[] args = {elementName};
        if (!exponent.hasValue()) {
            poster.postMessage(49925, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        if (exponent.checkRange() != 0) {
            poster.postMessage(49926, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        return 0;
    }

    @Override
    public int validate(MessagePoster poster) {
        return validate(poster, "");
    }

    @Override
    public void readLines(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("RichardsonZakiExponent")) {
                line.done = true;
                exponent.parse(line.value, 2);
            } else if (line.key.equalsIgnoreCase("EndSettlingVelocity")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public void print(PrintWriter writer) {
        super.print(writer);
        writer.println("     Richardson Zaki Exponent: " + exponent.format(2));
        writer.println("     End Settling Velocity:");
    }

    /**
     * The clear-water velocity times (1 - C)^n.
     */
    @Override
    public double computeVelocity(ComponentType type, double depth, double diameter, double temperature) {
        double clear = computeBaseVelocity(type, depth, diameter, temperature);
        return clear * Math.pow(1.0 - getCoefficient(), exponent.getSiValue().value());
    }
}
