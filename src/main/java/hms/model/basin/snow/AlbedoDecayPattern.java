package hms.model.basin.snow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The annual pattern that gives the albedo decay coefficient month by month, named by the
 * pattern's name. Listeners hear of each change of the name.
 */
public class AlbedoDecayPattern {

    private String patternName;
    private final double[] monthlyValues = new double[12];
    private final List<AlbedoDecayPatternListener> listeners = new CopyOnWriteArrayList<>();

    /** @return the pattern's name, or null when none is chosen */
    public String getPatternName() { return patternName; }

    /** @param name the pattern's name */
    public void setPatternName(String name) {
        patternName = name;
        listeners.forEach(l -> l.onPatternChanged(name));
    }

    /**
     * @param month the month, 0 for January
     * @return the coefficient of the month, per day
     */
    public double getValue(int month) { return monthlyValues[month]; }

    /**
     * @param month the month, 0 for January
     * @param value the coefficient of the month, per day, as read from the pattern
     */
    public void setValue(int month, double value) { monthlyValues[month] = value; }

    void addListener(AlbedoDecayPatternListener listener) { listeners.add(listener); }

    void removeListener(AlbedoDecayPatternListener listener) { listeners.remove(listener); }
}
