package hms.gui.combo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;

/**
 * Chooses the interval, in minutes, at which a forecast writes its spatial results: one of the
 * standard time intervals that is a whole multiple of the compute interval.
 */
public class GridIntervalComboBox extends SelectableComboBox<Integer> {

    /** The standard time intervals in minutes, each with the key of its display name. */
    private static final Map<Integer, String> INTERVALS = new LinkedHashMap<>();

    static {
        INTERVALS.put(1, "Control_1min");
        INTERVALS.put(2, "Control_2min");
        INTERVALS.put(3, "Control_3min");
        INTERVALS.put(4, "Control_4min");
        INTERVALS.put(5, "Control_5min");
        INTERVALS.put(6, "Control_6min");
        INTERVALS.put(10, "Control_10min");
        INTERVALS.put(15, "Control_15min");
        INTERVALS.put(20, "Control_20min");
        INTERVALS.put(30, "Control_30min");
        INTERVALS.put(60, "Control_1hr");
        INTERVALS.put(120, "Control_2hr");
        INTERVALS.put(180, "Control_3hr");
        INTERVALS.put(240, "Control_4hr");
        INTERVALS.put(360, "Control_6hr");
        INTERVALS.put(480, "Control_8hr");
        INTERVALS.put(720, "Control_12hr");
        INTERVALS.put(1440, "Control_24hr");
    }

    /**
     * Create the box, empty until the compute interval is set.
     */
    public GridIntervalComboBox() {
        super();
    }

    /**
     * Offer the standard intervals that are whole multiples of the compute interval, keeping
     * the selection where it is still offered.
     *
     * @param minutes the compute interval in minutes; 0 offers none
     */
    public void setBaseInterval(long minutes) {
        Object selected = getSelectedItem();
        List<Integer> items = new ArrayList<>();
        if (minutes > 0) {
            for (int interval : INTERVALS.keySet()) {
                if (interval % minutes == 0) {
                    items.add(interval);
                }
            }
        }
        setModel(new DefaultComboBoxModel<>(items.toArray(Integer[]::new)));
        if (selected != null) {
            setSelectedItem(selected);
        }
    }

    /**
     * Select an interval.
     *
     * @param minutes the interval in minutes
     */
    public void setInterval(int minutes) {
        applySelection(minutes);
    }

    /**
     * The interval chosen.
     *
     * @return the interval in minutes, or 0 where none is chosen
     */
    public int getInterval() {
        Integer minutes = getSelectedValue();
        return minutes == null ? 0 : minutes;
    }

    /**
     * Show each interval by its display name.
     */
    @Override
    protected String displayText(Integer item) {
        String key = item == null ? null : INTERVALS.get(item);
        return key == null ? String.valueOf(item) : Messages.getString(key);
    }

    /**
     * An interval is also selected by its minutes as text.
     */
    @Override
    protected boolean matches(Integer item, Object value) {
        return item.toString().equals(value.toString()) || super.matches(item, value);
    }
}
