package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * List of the unit hydrograph tables an uncertain transform may sample, with the table chosen. The
 * data handler fills it again when the project's tables change, and the bridge hands it changes
 * of the sampled settings.
 */
public class UnitHydroPanel extends ElementPanel {

    /** Logs what the handlers fail on. */
    static final Logger logger = Logger.getLogger(UnitHydroPanel.class.getName());

    final SelectableComboBox<String> distributionCombo = new SelectableComboBox<>();

    /** The table chosen, or null for none. */
    private String selected;

    /**
     * Builds the list.
     */
    public UnitHydroPanel() {
        setLayout(FormGridLayout.create(FormColumns.THREE));
        add(new FormLabel(Messages.getString("TUH_Uh_L"), false));
        add(distributionCombo);
        add(FormGridLayout.filler());
        refreshDistributionList(true);
        refreshDistributionSelection(true);
    }

    /**
     * Fills the list of unit hydrograph tables, the none entry first.
     *
     * @param now true to fill at once, false on the event dispatch thread
     */
    void refreshDistributionList(boolean now) {
        Runnable fill = () -> {
            if (disposed) {
                return;
            }
            Vector<String> names = new Vector<>();
            for (DataRecord record : DataStore.pairedData().getRecords(DataType.UHG_TABLE)) {
                names.add(record.getName());
            }
            names.sort(DataPaths.nameComparator());
            names.add(0, SelectableComboBox.NONE);
            distributionCombo.setModel(new DefaultComboBoxModel<>(names));
        };
        if (now) {
            fill.run();
        } else {
            SwingUtilities.invokeLater(fill);
        }
    }

    /**
     * Selects the chosen table, or the none entry when it is gone.
     *
     * @param now true to select at once, false on the event dispatch thread
     */
    void refreshDistributionSelection(boolean now) {
        Runnable select = () -> {
            if (disposed) {
                return;
            }
            distributionCombo.setSelectedItem(selected == null ? SelectableComboBox.NONE : selected);
            if (distributionCombo.getSelectedItem() == null) {
                distributionCombo.setSelectedItem(SelectableComboBox.NONE);
            }
        };
        if (now) {
            select.run();
        } else {
            SwingUtilities.invokeLater(select);
        }
    }

    /** The chosen table's values changed; the list shows names only, so it is drawn again. */
    void refreshParameterValues() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                distributionCombo.repaint();
            }
        });
    }

    /**
     * A sampled setting changed: a setting that names a table chooses it.
     *
     * @param name      the setting's new value
     * @param eventType what changed
     */
    void updateSetting(String name, String eventType) {
        selected = name;
        refreshDistributionSelection(false);
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
