/*
 * Sets up the renderers and editors of the diffusion wave parameter table. Each column is found by
 * the same localized label that DiffusionWaveTableModel uses as its column name, and the unit
 * system picks the English or SI tolerance labels in both places. Free-text columns get
 * right-aligned text field editors. Three of those columns then have their editor replaced by a
 * drop-down list.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class DiffusionWaveColumns extends BasinTable {

	private static final Logger LOGGER = Logger.getLogger(DiffusionWaveColumns.class.getName());

	/**
	 * These three labels are held as fields because each is used twice: once in the text-editor
	 * list and again to install its combo box editor.
	 */
	private static final String timeStepMethodColumn = Messages.getString("Global_TDW_TimeStepMethod");

	private static final String useWarmUpPeriodColumn = Messages.getString("Global_TDW_UseWarmUpPeriod");
	private static final String numberOfCoresColumn = Messages.getString("Global_TDW_NumberOfCores");

	public DiffusionWaveColumns(BasinTypeHolder b) {
		super(b);
	}

	@Override
	void configureColumns() {
		List<String> columnsToRendererWithCheckBox = new ArrayList<>(
				Collections.singletonList(Messages.getString("Global_TDW_Subbasin")));

		BooleanCellRenderer cellRenderer = new BooleanCellRenderer();
		cellRenderer.setHighlightModified(true);

		// getColumn throws IllegalArgumentException when no column has that label; the error is
		// logged and the remaining columns are still configured.
		columnsToRendererWithCheckBox.forEach(column -> {
			try {
				getColumn(column).setCellRenderer(cellRenderer);
			} catch (IllegalArgumentException ex) {
				LOGGER.log(Level.SEVERE, ex, ex::getMessage);
			}
		});

		List<String> columnsToEdit;

		// Unit system 1 selects the _EN labels and any other value the _SI ones; this choice must
		// match DiffusionWaveTableModel.populate, or getColumn fails below.
		if (typeHolder.getUnitSystem() == 1) {
			columnsToEdit = new ArrayList<>(Arrays.asList(Messages.getString("Global_TDW_Theta"),
					Messages.getString("Global_TDW_WaterSurfaceTolerance_EN"),
					Messages.getString("Global_TDW_VolumeTolerance_EN"), Messages.getString("Global_TDW_MaxIterations"),
					timeStepMethodColumn, Messages.getString("Global_TDW_MaxCourantNumber"),
					Messages.getString("Global_TDW_MaxTimeStep"), Messages.getString("Global_TDW_FixedTimeStep"),
					useWarmUpPeriodColumn, Messages.getString("Global_TDW_WarmUpPeriod"),
					Messages.getString("Global_TDW_WarmUpPeriodFraction"), numberOfCoresColumn));
		} else {
			columnsToEdit = new ArrayList<>(Arrays.asList(Messages.getString("Global_TDW_Theta"),
					Messages.getString("Global_TDW_WaterSurfaceTolerance_SI"),
					Messages.getString("Global_TDW_VolumeTolerance_SI"), Messages.getString("Global_TDW_MaxIterations"),
					timeStepMethodColumn, Messages.getString("Global_TDW_MaxCourantNumber"),
					Messages.getString("Global_TDW_MaxTimeStep"), Messages.getString("Global_TDW_FixedTimeStep"),
					useWarmUpPeriodColumn, Messages.getString("Global_TDW_WarmUpPeriod"),
					Messages.getString("Global_TDW_WarmUpPeriodFraction"), numberOfCoresColumn));
		}

		BooleanCellRenderer textCellRenderer = new BooleanCellRenderer();
		textCellRenderer.setHighlightModified(true);
		textCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		// This loop has no exception handling, so a label missing from the table stops
		// configuration with IllegalArgumentException. All these columns share one renderer
		// instance.
		columnsToEdit.forEach(colToEdit -> {
			TableColumn column = getColumn(colToEdit);

			ClipboardTextField textField = new ClipboardTextField();

			textField.setHorizontalAlignment(SwingConstants.RIGHT);

			column.setCellEditor(new CellEditorAdapter(textField));
			column.setCellRenderer(textCellRenderer);
		});

		GuiUtils.configureTable(this);
		
		// The combo editors are installed after the text editors, so they replace the text field
		// on these three columns while the right-aligned renderer stays. The two method labels
		// must be the ones DiffusionWaveTableModel.isCellEditable compares column 5 against.
		String[] timeStepMethods = { Messages.getString("Global_TDW_TimeStepMethodAdaptive"), Messages.getString("Global_TDW_TimeStepMethodFixed") };

		SelectableComboBox<String> timeStepMethodsCombo = new SelectableComboBox<>();
		timeStepMethodsCombo.setModel(new DefaultComboBoxModel<>(timeStepMethods));
		getColumn(timeStepMethodColumn).setCellEditor(new CellEditorAdapter(timeStepMethodsCombo));

		String[] useWarmUpPeriod = { DiffusionWaveElement.WARM_UP_NO, DiffusionWaveElement.WARM_UP_YES };

		SelectableComboBox<String> useWarmUpPeriodCombo = new SelectableComboBox<>();
		useWarmUpPeriodCombo.setModel(new DefaultComboBoxModel<>(useWarmUpPeriod));
		getColumn(useWarmUpPeriodColumn).setCellEditor(new CellEditorAdapter(useWarmUpPeriodCombo));

		String[] numberOfCoresArray = getCoreCountOptions().toArray(new String[] {});

		SelectableComboBox<String> numberOfCoresCombo = new SelectableComboBox<>();
		numberOfCoresCombo.setModel(new DefaultComboBoxModel<>(numberOfCoresArray));
		getColumn(numberOfCoresColumn).setCellEditor(new CellEditorAdapter(numberOfCoresCombo));
	}

	/**
	 * Lists "1" up to the processor count the JVM reports, which is at least one; for example, 8
	 * processors give "1" through "8".
	 */
	private List<String> getCoreCountOptions() {
		List<String> result = new ArrayList<>();

		int numberOfCores = Runtime.getRuntime().availableProcessors();
		for (int coreIndex = 1; coreIndex <= numberOfCores; coreIndex += 1) {
			result.add(String.valueOf(coreIndex));
		}

		return result;
	}

}
