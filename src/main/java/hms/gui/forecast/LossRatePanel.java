package hms.gui.forecast;

import hms.Messages;
import hms.gui.table.BasinTable;
import hms.gui.table.EditableTableModel;
import hms.model.forecast.ElementOverride;
import hms.model.forecast.ForecastAlternative;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The loss rate factor tab of the ForecastAlternativeDialog: the elements whose computed
 * flow the alternative blends with observed flow, with the blending settings of
 * each. The settings are kept in the alternative's element overrides and are
 * shown here, not edited.
 */
class LossRatePanel extends JPanel {

    private final ForecastAlternative alternative;
    private BasinTable table;

    LossRatePanel(ForecastAlternative alternative) {
        this.alternative = alternative;
        setName(Messages.get("ForeCombined_LossRateTab"));
    }

    /**
     * Builds the table from the alternative's overrides.
     */
    void build() {
        List<ElementOverride> overrides = alternative.getOverrides();
        Object[][] rows = new Object[overrides.size()][];
        for (int i = 0; i < rows.length; i++) {
            ElementOverride override = overrides.get(i);
            rows[i] = new Object[] { override.getName(), Boolean.toString(override.isBlendEnabled()),
                    String.valueOf(override.getBlendMethod()), String.valueOf(override.getBlendWeight()),
                    String.valueOf(override.getBlendDuration()), String.valueOf(override.getTaperDuration()),
                    Boolean.toString(override.getCarryover()) };
        }
        String[] columns = { Messages.get("ForeCombined_Element"), Messages.get("ForeCombined_Blend"),
                Messages.get("ForeCombined_BlendMethod"), Messages.get("ForeCombined_BlendWeight"),
                Messages.get("ForeCombined_BlendDuration"), Messages.get("ForeCombined_TaperDuration"),
                Messages.get("ForeCombined_Carryover") };
        EditableTableModel model = new EditableTableModel(rows, columns);
        for (int column = 0; column < columns.length; column++) {
            model.setColumnEditable(false, column);
        }
        table = new BasinTable(model);
        table.setReadOnly(true);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10), scrollPane.getBorder()));
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * @return false: nothing is edited here
     */
    boolean hasChanges() {
        return false;
    }

    /**
     * Nothing is edited here, so there is nothing to hand to the alternative.
     */
    void apply() {
        // The overrides are set in the alternative's own editor.
    }

    /**
     * Releases the table.
     */
    void dispose() {
        removeAll();
        table = null;
    }
}
