package hms.gui.combo;

import java.util.List;
import java.util.stream.Collectors;

import hms.model.data.grid.index.IndexType;
import hms.gui.widgets.SelectableComboBox;

public class IndexModeChooser extends SelectableComboBox<String> {
    public IndexModeChooser() {
        setItems(allOptions()
                .stream()
                .map(IndexType::displayName)
                .collect(Collectors.toList()));
    }

    /**
     * Returns a new list on each call. Its order is the item order set in the constructor.
     */
    public List<IndexType> allOptions() {
        return List.of(
                IndexType.NONE,
                IndexType.INDEXED
        );
    }

    /**
     * Returns the currently selected index mode option
     * @return the option for the selected item
     */
    public IndexType selectedOption() {
        // The mapping from label to option, including for no selection, is decided by
        // IndexType.fromDisplayName.
        return IndexType.fromDisplayName(selectedText());
    }

    /**
     * Sets the current index mode option.
     * @param option the option to select
     */
    public void setOption(IndexType option) {
        // A null option throws NullPointerException here.
        setValue(option.displayName());
    }
}
