package hms.gui.loss.components;

import app.model.basin.loss.LossRateMethod;
import hms.gui.basin.editor.BasePanel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.ModelOption;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor rows for the loss methods that have no panel of their own: the element panels' value
 * rows for the parameters the method lists, then one grid-name row for each of its gridded
 * parameters.
 */
abstract class ParameterRowsComponents extends LossRateComponents {

    private static final int GRID_COLUMNS = 20;

    private final LossRateMethod lossRate;
    private final BasePanel.ParameterRows values;
    private final Map<ModelOption, FormLabel> gridLabels = new LinkedHashMap<>();
    private final Map<ModelOption, ValueField> gridFields = new LinkedHashMap<>();

    /**
     * Builds the rows and fills them from the method.
     *
     * @param lossRate the method edited
     * @param gridded its parameters whose values come from grids, in row order
     */
    ParameterRowsComponents(LossRateMethod lossRate, List<? extends ModelOption> gridded) {
        this.lossRate = lossRate;
        values = new BasePanel.ParameterRows(lossRate::getParameters, lossRate.getSubbasin());
        for (ModelOption option : gridded) {
            gridLabels.put(option, new FormLabel(option.getDisplayName(false), true));
            gridFields.put(option, new ValueField(GRID_COLUMNS));
        }
        gridFields.forEach((option, field) -> field.setValue(lossRate.getGridName(option)));
    }

    /**
     * The rows hold no listener of the method: the host panel refreshes them when it updates.
     */
    @Override
    public void dispose() {
        // nothing registered
    }

    @Override
    public void refresh() {
        values.refresh();
        gridFields.forEach((option, field) -> field.setValue(lossRate.getGridName(option)));
    }

    /**
     * The value rows come first; each grid row is label, field, then a row-end marker.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>(List.of(values.getComponents()));
        gridLabels.forEach((option, label) ->
                list.addAll(List.of(label, gridFields.get(option), FormGridLayout.createRowEnd())));
        return list.toArray(Component[]::new);
    }

    /**
     * Stores the edited values, then hands the name in each grid row to the method.
     */
    @Override
    public void commit() {
        values.commit();
        gridFields.forEach((option, field) -> lossRate.setGridName(option, field.getText().trim()));
    }
}
