package hms.gui.basin.editor;

import hms.NodeType;
import hms.Messages;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ElementPanel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.model.basin.BasinModel;

import java.awt.Component;

/**
 * Panel of values that belong to a whole basin model rather than to one element. A header row names
 * the basin; the rows below come from the editor the subclass sets.
 */
public abstract class BasinEditorBase extends ElementPanel {

	/** The basin model edited. */
	private final transient BasinModel basinModel;

	private FormLabel basinCaption;
	private FormLabel basinValue;

	/**
	 * @param basinModel the basin model edited
	 */
	protected BasinEditorBase(BasinModel basinModel) {
		this.basinModel = basinModel;
	}

	/**
	 * Builds the header row.
	 */
	protected void initComponents() {
		setLayout(FormGridLayout.create(FormColumns.THREE));
		basinCaption = new FormLabel(Messages.getString("Element_BasinName_L"));
		basinCaption.setToolTipText(Messages.getString("Element_BasinName_TT"));
		basinCaption.setBold(true);
		basinValue = new FormLabel(basinModel.name());
		basinValue.setBold(true);
	}

	/**
	 * Shows the header followed by the editor's rows.
	 *
	 * @param editor the editor of the rows
	 */
	protected void setEditor(ComponentEditor editor) {
		removeAll();
		add(basinCaption);
		add(basinValue);
		add(FormGridLayout.filler());
		for (Component cell : editor.getComponents()) {
			add(cell);
		}
		revalidate();
		repaint();
	}

	/**
	 * Shows the model's current values again.
	 */
	public abstract void reload();

	/**
	 * @return true when a row was edited and not yet applied
	 */
	public abstract boolean isModified();

	@Override
	public void refresh() {
		reload();
	}

	@Override
	public boolean hasChanges(NodeType event) {
		return NodeType.BASIN.equals(event) && isModified();
	}
}
