/*
 * Base row of the output control table: an element and series pair with an include flag and an
 * interval. Subclasses decide whether each of these can change, whether the row can be removed,
 * and how a child row is added.
 */
package hms.gui.results.output;

import hms.model.data.SeriesDescriptor;

abstract class OutputControlRow {
    final String element;
    final SeriesDescriptor timeSeries;
    private boolean included;
    private String interval;

    OutputControlRow(boolean included, String element,
            SeriesDescriptor timeSeries, String interval) {
        this.included = included;
        this.element = element;
        this.timeSeries = timeSeries;
        this.interval = interval;
    }

    static void setAllIncluded(Iterable<? extends OutputControlRow> rows,
            boolean include) {
        // Two passes are needed when excluding. A group listed before its included children
        // refuses to clear on the first pass, then clears on the second once its children are off.
        for (int pass = 0; pass < 2; pass++) {
            for (OutputControlRow row : rows) {
                row.setIncluded(include);
            }
        }
    }

    RowKey key() {
        return new RowKey(element, timeSeries);
    }

    boolean isIncluded() {
        return included;
    }

    void setIncluded(boolean included) {
        // Including is always accepted; excluding is accepted only when the row allows toggling.
        if (included || isIncludeToggleable()) {
            this.included = included;
        }
    }

    boolean isIncludeToggleable() {
        return true;
    }

    String getInterval() {
        return interval;
    }

    void setInterval(String interval) {
        if (isIntervalEditable()) {
            this.interval = interval;
        }
    }

    boolean isIntervalEditable() {
        return false;
    }

    String getWarning() {
        return null;
    }

    boolean isRemovable() {
        return false;
    }

    void remove() {
        throw new UnsupportedOperationException("This output control row cannot be removed.");
    }

    abstract ChildControlRow createChild(String interval);
}
