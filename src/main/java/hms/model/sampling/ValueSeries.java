/*
 * Collects values for one summary statistic in a growable array addressed by 1-based index,
 * alongside that statistic and a name that starts empty.
 */
package hms.model.sampling;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hms.model.data.results.SummaryStatistic;

class ValueSeries {

    final SummaryStatistic source;
    private final HecDoubleArray values;
    private String name;

    ValueSeries(SummaryStatistic source) {
        this.source = source;
        values = new HecDoubleArray();
        name = "";

    }

    final SummaryStatistic getSource() {
        return source;
    }

    final HecDoubleArray getValues() {
        return values;
    }

    final String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    // index is 1-based; the array grows with spare room when too small
    final void setValue(int index, HecDouble value) {
        // For example, with 3 elements and index 5, the array is resized to 105, so later indexes
        // up to 105 need no further resize; the value then goes to position 4.
        if (values.numberElements() < index) {
            values.resize(index + 100);
        }
        values.set(index - 1, value);
    }

    private void resizeValues(int nValues) {
        values.setSize(nValues);
    }
}
