/*
 * Configures the renderers and editors of the unstructured discretization table, finding each
 * column by the localized label that UnstructuredTableModel uses as its name. The subbasin and
 * file columns get a highlighting renderer. The connections column gets a right-aligned text
 * editor and renderer, and GuiUtils.configureTable runs last.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class DiscretizationColumns extends BasinTable {

	private static final Logger LOGGER = Logger.getLogger(DiscretizationColumns.class.getName());
	
	public DiscretizationColumns(BasinTypeHolder b) {
		super(b);
	}

	@Override
	void configureColumns() {
		List<String> columnsToRendererWithCheckBox = new ArrayList<>(
				Arrays.asList(
						Messages.getString("Global_Discretization_Subbasin"),
						Messages.getString("Global_Discretization_File")
				)
		);

		BooleanCellRenderer cellRenderer;
		cellRenderer = new BooleanCellRenderer();
		cellRenderer.setHighlightModified(true);

		// If no column matches a label, getColumn raises IllegalArgumentException; the error is
		// logged and the other column still gets its renderer.
		columnsToRendererWithCheckBox.forEach(column -> {
			try {
				getColumn(column).setCellRenderer(cellRenderer);
			} catch (IllegalArgumentException ex) {
				LOGGER.log(Level.SEVERE, ex, ex::getMessage);
			}
		});
		
		List<String> connectionColumns = new ArrayList<>(
				Collections.singletonList(
						Messages.getString("Global_Unstructured_Connections")));
		
		BooleanCellRenderer connectionCellRenderer = new BooleanCellRenderer();
		connectionCellRenderer.setHighlightModified(true);
		connectionCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		
		connectionColumns.forEach(colToEdit -> {

			// Unlike the loop above, this lookup is not guarded, so a missing Connections column
			// throws out of configureColumns.
			TableColumn column = getColumn(colToEdit);

			ClipboardTextField textField = new ClipboardTextField();
			textField.setHorizontalAlignment(SwingConstants.RIGHT);


			column.setCellEditor(new CellEditorAdapter(textField));
			column.setCellRenderer(connectionCellRenderer);

		});
		
		GuiUtils.configureTable(this);
		
	}
	
	@Override
	public void update() {
		super.update();
	}
}
