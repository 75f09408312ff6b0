package hms.gui.combo;

import java.util.Arrays;
import java.util.stream.Collectors;

import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.gui.widgets.SelectableComboBox;

/**
 * Gridded data type chooser with options of {@link TimeSeriesDataType} and with default selection of
 * {@link SelectableComboBox#defaultSelection}.
 */
public class DataTypeChooser extends SelectableComboBox<String> {
    /**
     * Items follow TimeSeriesDataType declaration order, and the selection starts at the shared
     * default.
     */
    public DataTypeChooser() {
        setItems(Arrays.stream(TimeSeriesDataType.values())
                .map(TimeSeriesDataType::displayName)
                .collect(Collectors.toList()));
        setValue(defaultSelection);
    }

    /**
     * Queries the selected gridded time series data type.
     * @return the selected data type
     */
    public TimeSeriesDataType selectedDataType() {
        // String.valueOf turns no selection into "null". What that maps to is decided by
        // fromDisplayName.
        return TimeSeriesDataType.fromDisplayName(String.valueOf(getSelectedItem()));
    }
}
