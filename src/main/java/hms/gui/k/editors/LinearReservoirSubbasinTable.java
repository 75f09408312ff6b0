/*
 * Configures the Swing cells of the linear reservoir subbasin table once its model has set the
 * column headers. setUp first gives the subbasin name column a highlighting renderer. It then
 * installs right-aligned text editors and a shared highlighting renderer on the twenty parameter
 * columns named for the run's unit system, and applies the common table setup. Last, it swaps in
 * combo boxes for the initial type and layer type columns and spinners for the layer count and
 * step columns. Columns are found by header text, so these names must match the ones
 * LinearReservoirBasinTableModel builds.
 */
package hms.gui.k.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import hms.Messages;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.gui.table.Spinner;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.SpinnerField;
import hms.gui.GuiUtils;

public class LinearReservoirSubbasinTable extends FillActions {
	
	private static final Logger logger = Logger.getLogger(LinearReservoirSubbasinTable.class.getName());
	
	public LinearReservoirSubbasinTable(BasinTypeHolder holder) {
		super(holder);
	}
	
	@Override
	void setUp() {
		// A one-element list for the name column. A missing header is caught and logged at SEVERE
		// instead of stopping setup, since getColumn throws IllegalArgumentException for an
		// unknown identifier.
		List<String> subbasinList = new ArrayList<>(Collections.singletonList(Messages.getString("Global_LinRes_Subbasin")));
		BooleanCellRenderer subbasinRenderer = new BooleanCellRenderer();
		subbasinRenderer.setHighlightFlagged(true);
		subbasinList.forEach(name -> {
			try {
				getColumn(name).setCellRenderer(subbasinRenderer);
			} catch(IllegalArgumentException ex) {
				logger.log(Level.SEVERE, ex, ex::getMessage);
			}
		});
		
		List<String> propertyNames;
		// Units code 1 uses the _EN keys for the initial flow and rate headers and any other code
		// the _SI keys, the same choice the model makes, so each getColumn lookup below finds its
		// header.
		if(run.getUnits() == 1) {
			String layers = Messages.getString("Global_LinRes_Layers");
			String initialType = Messages.getString("Global_LinRes_InitialType");
			String layer1Type = Messages.getString("Global_LinRes_Layer1Type");
			String initialFlow1 = Messages.getString("Global_LinRes_InitialFlow1_EN");
			String initialRate1 = Messages.getString("Global_LinRes_InitialRate1_EN");
			String fraction1 = Messages.getString("Global_LinRes_Fraction1");
			String coefficient1 = Messages.getString("Global_LinRes_Coefficient1");
			String steps1 = Messages.getString("Global_LinRes_Steps1");
			String layer2Type = Messages.getString("Global_LinRes_Layer2Type");
			String initialFlow2 = Messages.getString("Global_LinRes_InitialFlow2_EN");
			String initialRate2 = Messages.getString("Global_LinRes_InitialRate2_EN");
			String fraction2 = Messages.getString("Global_LinRes_Fraction2");
			String coefficient2 = Messages.getString("Global_LinRes_Coefficient2");
			String steps2 = Messages.getString("Global_LinRes_Steps2");
			String layer3Type = Messages.getString("Global_LinRes_Layer3Type");
			String initialFlow3 = Messages.getString("Global_LinRes_InitialFlow3_EN");
			String initialRate3 = Messages.getString("Global_LinRes_InitialRate3_EN");
			String fraction3 = Messages.getString("Global_LinRes_Fraction3");
			String coefficient3 = Messages.getString("Global_LinRes_Coefficient3");
			String steps3 = Messages.getString("Global_LinRes_Steps3");
			// The list holds the twenty columns that follow the name, in the model's order.
			propertyNames = new ArrayList(
				Arrays.asList(layers, initialType, layer1Type, initialFlow1, initialRate1, fraction1, coefficient1, steps1, layer2Type, initialFlow2, initialRate2, fraction2, coefficient2, steps2, layer3Type, initialFlow3, initialRate3, fraction3, coefficient3, steps3)
			);
		}
		else {
			String layers = Messages.getString("Global_LinRes_Layers");
			String initialType = Messages.getString("Global_LinRes_InitialType");
			String layer1Type = Messages.getString("Global_LinRes_Layer1Type");
			String initialFlow1 = Messages.getString("Global_LinRes_InitialFlow1_SI");
			String initialRate1 = Messages.getString("Global_LinRes_InitialRate1_SI");
			String fraction1 = Messages.getString("Global_LinRes_Fraction1");
			String coefficient1 = Messages.getString("Global_LinRes_Coefficient1");
			String steps1 = Messages.getString("Global_LinRes_Steps1");
			String layer2Type = Messages.getString("Global_LinRes_Layer2Type");
			String initialFlow2 = Messages.getString("Global_LinRes_InitialFlow2_SI");
			String initialRate2 = Messages.getString("Global_LinRes_InitialRate2_SI");
			String fraction2 = Messages.getString("Global_LinRes_Fraction2");
			String coefficient2 = Messages.getString("Global_LinRes_Coefficient2");
			String steps2 = Messages.getString("Global_LinRes_Steps2");
			String layer3Type = Messages.getString("Global_LinRes_Layer3Type");
			String initialFlow3 = Messages.getString("Global_LinRes_InitialFlow3_SI");
			String initialRate3 = Messages.getString("Global_LinRes_InitialRate3_SI");
			String fraction3 = Messages.getString("Global_LinRes_Fraction3");
			String coefficient3 = Messages.getString("Global_LinRes_Coefficient3");
			String steps3 = Messages.getString("Global_LinRes_Steps3");
			propertyNames = new ArrayList(
				Arrays.asList(layers, initialType, layer1Type, initialFlow1, initialRate1, fraction1, coefficient1, steps1, layer2Type, initialFlow2, initialRate2, fraction2, coefficient2, steps2, layer3Type, initialFlow3, initialRate3, fraction3, coefficient3, steps3)
			);
		}
		
		// One renderer instance serves every parameter column; it right-aligns values and
		// highlights the cells the model reports as flagged.
		BooleanCellRenderer renderer = new BooleanCellRenderer();
		renderer.setHighlightFlagged(true);
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Unlike the name column, these lookups are not wrapped in a try, so a header missing here
		// ends setUp with IllegalArgumentException. Each column gets its own text field editor.
		propertyNames.forEach(name -> {
			final TableColumn column = getColumn(name);
			ClipboardTextField textField = new ClipboardTextField();
			textField.setHorizontalAlignment(JTextField.RIGHT);
			CellEditorAdapter editor = new CellEditorAdapter(textField);
			column.setCellEditor(editor);
			column.setCellRenderer(renderer);
		});
		
		// The common table setup runs before the specialised editors below are installed.
		GuiUtils.setUpTable(this);
		
		// These editors are set after the loop, so they replace the text field editors it put on
		// the same columns.
		final String initialType1 = Messages.getString("Global_LinRes_InitialType_Flow");
		final String initialType2 = Messages.getString("Global_LinRes_InitialType_Rate");
		final String[] initialTypes = new String[]{initialType1, initialType2};
		SelectableComboBox<String> initialTypeComboBox = new SelectableComboBox<>();
		ComboBoxModel<String> initialTypeModel = new DefaultComboBoxModel<>(initialTypes);
		initialTypeComboBox.setModel(initialTypeModel);
		TableColumn initialTypeColumn = getColumn(Messages.getString("Global_LinRes_InitialType"));
		initialTypeColumn.setCellEditor(new CellEditorAdapter(initialTypeComboBox));
		
		final String layerType1 = Messages.getString("Global_LinRes_LayerType_Baseflow");
		final String layerType2 = Messages.getString("Global_LinRes_LayerType_Interflow");
		final String[] layerTypes = new String[]{layerType1, layerType2};
		// A single combo box is wrapped by the editors of all three layer type columns and offers
		// the baseflow and interflow labels.
		SelectableComboBox<String> layerTypeComboBox = new SelectableComboBox<>();
		ComboBoxModel<String> layerTypeModel = new DefaultComboBoxModel<>(layerTypes);
		layerTypeComboBox.setModel(layerTypeModel);
		TableColumn layer1TypeColumn = getColumn(Messages.getString("Global_LinRes_Layer1Type"));
		layer1TypeColumn.setCellEditor(new CellEditorAdapter(layerTypeComboBox));
		TableColumn layer2TypeColumn = getColumn(Messages.getString("Global_LinRes_Layer2Type"));
		layer2TypeColumn.setCellEditor(new CellEditorAdapter(layerTypeComboBox));
		TableColumn layer3TypeColumn = getColumn(Messages.getString("Global_LinRes_Layer3Type"));
		layer3TypeColumn.setCellEditor(new CellEditorAdapter(layerTypeComboBox));
		
		// The layer count editor starts at 1 and allows 1 to 3 in steps of 1, matching the three
		// layer blocks the model locks by count.
		Spinner layers = new Spinner(new SpinnerNumberModel(1, 1, 3, 1));
		TableColumn layersColumn = getColumn(Messages.getString("Global_LinRes_Layers"));
		layersColumn.setCellEditor(new CellEditorAdapter(layers));
		
		// Each step column gets its own spinner field, starting at 1 and allowing 1 to 99.
		SpinnerField Steps1 = new SpinnerField(new SpinnerNumberModel(1, 1, 99, 1));
		TableColumn steps1Column = getColumn(Messages.getString("Global_LinRes_Steps1"));
		steps1Column.setCellEditor(new CellEditorAdapter(Steps1));
		
		SpinnerField Steps2 = new SpinnerField(new SpinnerNumberModel(1, 1, 99, 1));
		TableColumn steps2Column = getColumn(Messages.getString("Global_LinRes_Steps2"));
		steps2Column.setCellEditor(new CellEditorAdapter(Steps2));
		
		SpinnerField Steps3 = new SpinnerField(new SpinnerNumberModel(1, 1, 99, 1));
		TableColumn steps3Column = getColumn(Messages.getString("Global_LinRes_Steps3"));
		steps3Column.setCellEditor(new CellEditorAdapter(Steps3));
	}
	
	@Override
	public void refresh() {
		// Adds nothing beyond the inherited refresh.
		super.refresh();
	}
	
}
