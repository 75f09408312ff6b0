/*
 * Form panel that lays out four rows (basin name, element name, description and downstream) in a
 * grid with caption, value and button columns. The constructor calls init after the superclass
 * constructor has run, and init enables the controls as its last step. dispose runs the superclass
 * dispose before it sets disposed.
 */
package hms.gui.basin;

public class LagSettingsPanel extends BasinElementPanel {
	public LagSettingsPanel(final hms.model.basin.BasinElement element,
			final hms.model.basin.BasinModel model) {
		super(element, model);
		init();
	}
	@Override
	public void dispose() {
		super.dispose();
		disposed = true;
	}
	@Override
	public void init() {
		super.initComponents(false);
		// Four rows of caption, value and button columns
		final hms.gui.widgets.FormGridLayout layout =
				new hms.gui.widgets.FormGridLayout(4, 3);
		// Relative widths: the caption column is 0.75, the value column is 0.50 and the button
		// column is 1.00.
		layout.setColumnWidth(0, 0.75);
		layout.setColumnWidth(1, 0.50);
		layout.setColumnWidth(2, 1.00);
		layout.setColumnAlignment(0, hms.gui.widgets.FormGridLayout.LABEL_ALIGNMENT);
		layout.setColumnAlignment(1, hms.gui.widgets.FormGridLayout.FIELD_ALIGNMENT);
		layout.setColumnAlignment(2, hms.gui.widgets.FormGridLayout.BUTTON_ALIGNMENT);
		layout.setRowAlignment(0, hms.gui.widgets.FormGridLayout.ROW_ALIGNMENT);
		layout.setRowAlignment(1, hms.gui.widgets.FormGridLayout.ROW_ALIGNMENT);
		layout.setRowAlignment(2, hms.gui.widgets.FormGridLayout.ROW_ALIGNMENT);
		layout.setRowAlignment(3, hms.gui.widgets.FormGridLayout.ROW_ALIGNMENT);
		// Insets are 12 on the first side and 4 on the other three.
		layout.setInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
		layout.setCellHorizontalAlignment(0, 0, hms.gui.widgets.FormGridLayout.CELL_ALIGNMENT);
		layout.setCellHorizontalAlignment(1, 0, hms.gui.widgets.FormGridLayout.CELL_ALIGNMENT);
		layout.setCellHorizontalAlignment(2, 0, hms.gui.widgets.FormGridLayout.CELL_ALIGNMENT);
		layout.setCellHorizontalAlignment(3, 0, hms.gui.widgets.FormGridLayout.CELL_ALIGNMENT);
		layout.setCellVerticalAlignment(0, 0, hms.gui.widgets.FormGridLayout.CELL_ALIGNMENT);
		// Column 1 is the only column with a nonzero weight, so the caption and button columns are
		// not given extra width.
		layout.setColumnWeight(0,0D);
		layout.setColumnWeight(1,1D);
		layout.setColumnWeight(2,0D);
		setLayout(layout);
		
		// Components are added three per row in caption, value, button order, matching the column
		// roles set above, so reordering these calls would move widgets into the wrong cells.
		add(basinNameCaptionLabel);
		add(basinNameLabel);
		add(basinNameButton);
		
		add(nameCaptionLabel);
		add(nameLabel);
		add(nameButton);
		
		add(descriptionCaptionLabel);
		add(descriptionField);
		add(descriptionButton);
		
		add(downstreamCaptionLabel);
		add(downstreamCombo);
		add(downstreamButton);
		
		// Runs only after every component has been added.
		setControlsEnabled(true);
	}
}
