package hms.gui.basin;

import hms.Icons;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.util.TaskRunner;
import hms.basin.task.OptimizationAnalysisTask;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for the optimize button column. A click on a cell records its row and shows a
 * centered 20-pixel button. Pressing that button stops editing and submits an optimization
 * analysis for the alternative's entry whose trial matches that row's link. The editor yields no
 * value, so the cell's data is never changed.
 */
class ZonalOptButtonEditor extends AbstractCellEditor implements TableCellEditor {

    private final ForecastAlternative zonalModel;
    private final OptLinkTableModel model;
    private final JPanel panel;
    private int editingRow;

    public ZonalOptButtonEditor(ForecastAlternative zonalModel, OptLinkTableModel model) {
        this.zonalModel = zonalModel;
        this.model = model;
        JButton button = new JButton(Icons.getIcon("EX_Optimize"));

        button.setOpaque(true);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setMaximumSize(new Dimension(20, 20));
        button.setMinimumSize(new Dimension(20, 20));
        button.setPreferredSize(new Dimension(20, 20));

        // The row is read from the field set in getTableCellEditorComponent, and editing is
        // stopped so the table leaves edit mode before the task is submitted.
        button.addActionListener(event -> {
            int row = editingRow;
            fireEditingStopped();
            optimizeRow(row);
        });

        this.panel = new JPanel(new GridBagLayout());
        this.panel.add(button);
    }

    private void optimizeRow(int index){

        List<ZonalOptLink> links = model.getRows();

        // An index outside the current rows, such as -1 or one equal to the row count, submits
        // nothing.
        if(index < 0 || index >= links.size()) {
            return;
        }

        ZonalOptLink link = links.get(index);
        // Takes the first entry whose trial equals the link's trial exactly; if none matches,
        // entry is null and nothing is submitted.
        BasinParameterEntry entry = zonalModel.getListeners().stream()
                .filter(l -> l.getOptimizationTrial().equals(link.getOptimizationTrial()))
                .findFirst()
                .orElse(null);

        if(entry != null) {
            TaskRunner.submit(new OptimizationAnalysisTask(entry, true));
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object obj, boolean isSelected, int row, int col) {
        editingRow = row;
        this.panel.setBackground(table.getBackground());
        this.panel.setForeground(table.getForeground());
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject eObject) {
        // Only mouse events start editing, and a single click is enough, so one click presses the
        // button; keyboard or programmatic edit starts are refused.
        return eObject instanceof MouseEvent && ((MouseEvent)eObject).getClickCount() >= 1;
    }

}
