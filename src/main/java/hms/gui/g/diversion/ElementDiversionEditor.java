/*
 * Element editor for a diversion that shows the shared basin element rows (basin, name,
 * description, downstream) followed by the rows of an ElementDiversionPanel in a three-column
 * form. The panel's "refresh" events run updateState, which reloads the panel and rebuilds every
 * row, so rows that depend on model state appear or vanish. apply saves the panel before the
 * shared fields, and dispose releases the panel and its listener.
 */
package hms.gui.g.diversion;

import hms.gui.basin.BasinElementPanel;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PanelProvider;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormColumns;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ElementDiversionEditor
		extends
			BasinElementPanel
		implements
			PanelProvider {

  private final transient ElementDiversionPanel panel;
  private final transient PropertyChangeListener refreshListener;

  /* initialize */
	public ElementDiversionEditor(BasinElement basin, BasinModel model) {
		super(basin, model);
		// The element passed in must be a Diversion, or this cast throws.
		var div = (Diversion)basin;
		this.panel = new ElementDiversionPanel(this, div);
		// Reacts only to the "refresh" property name that the panel fires; other names are
		// ignored.
		this.refreshListener = e -> {
			if (Objects.equals(e.getPropertyName(), "refresh")) {
				updateState();
			}
		};
		// Registered before the first rebuild, so any later refresh from the panel rebuilds the
		// form.
		this.panel.addPropertyChangeListener(refreshListener);
		init();
		rebuild(panel);
	}

	@Override
	public void init() {
		super.initComponents(false);
		setLayout(FormGridLayout.create(FormColumns.THREE));
	}

	@Override
	public void updateState() {
		super.updateState();
		panel.reload();
		rebuild(panel);
	}

	@Override
	public boolean apply() {
		panel.apply();

		// call super.apply() after all the fields have been saved
		super.apply();
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (null != panel) {
			panel.dispose();
			panel.removePropertyChangeListener(refreshListener);
		}
	}

	/* rebuild panel */
	private void rebuild(ComponentEditor ed) {
		// Clears and re-adds every component so the layout picks up rows that the panel now
		// includes or omits.
		removeAll();
		addAll(componentsOrdered());
		addAll(ed.getComponents());
		revalidate();
		repaint();
	}

	private void addAll(java.awt.Component... components) {
		for (java.awt.Component component : components) {
			add(component);
		}
	}

	// for setting panel layout
	private java.awt.Component[] componentsOrdered() {
		// Each group of three fills one row of the three-column layout set in init; fillers pad
		// rows that have only two widgets.
		List<java.awt.Component> list = new ArrayList<>();
		list.addAll(List.of(
				basinNameCaptionLabel,
				basinNameLabel,
				FormGridLayout.filler()));
		list.addAll(List.of(
				nameCaptionLabel,
				nameLabel,
				FormGridLayout.filler()));
		list.addAll(List.of(
				descriptionCaptionLabel,
				descriptionField,
				descriptionButton));
		list.addAll(List.of(
				downstreamCaptionLabel,
				downstreamCombo,
				downstreamButton));
		return list.toArray(java.awt.Component[]::new);
	}

	@Override
	public ComponentEditor getPanel() {
		return panel;
	}

	@Override
	public void refresh() {
		updateState();
	}
}
