/*
 * Builds an element's sediment form and keeps it in step with the model while the element stays
 * active. The constructor attaches two model listeners. One reloads the component editor when the
 * basin model reports a resize, and the other disposes the panel when the element turns inactive.
 * The constructor then creates the sub-editors and lays out their rows. refresh reloads every
 * sub-editor before rebuilding the rows; apply and hasChanges consult the same editors; dispose
 * unsubscribes from each editor and detaches both model listeners.
 */
package hms.gui.basin.editor;

import hms.NodeType;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.editor.sediment.SedimentMethodPanel;
import hms.gui.reachsed.ReachSedPanel;
import hms.gui.reachsed.SedimentFractionPanel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.FormGridLayout;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.erosion.FractionTransportModel;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/**
 * Three-column form showing the method editor's rows followed by the element's sediment rows; a
 * reach's form adds its sediment routing settings and, under a fraction transport model, the
 * dispersion of each sediment class. Any property change from an editor rebuilds the whole form.
 */
public class SedimentPanel extends ElementPanel {

	private final transient BasinModel model;
	private final transient BasinElement element;

	private final transient BasinModelAdapter basinListenerModel;
	private final transient BasinElementListener elementModel;

	private transient SedimentMethodPanel erosionEditor;
	/**
	 * Package-visible because SedimentPanelListener reloads it directly on a basin resize.
	 */
	transient SedimentComponentsFactory fallVelocityEditor;

	/** A reach's sediment routing settings; null for other elements. */
	private transient ReachSedPanel reachEditor;

	/** A reach's dispersion of each sediment class; null unless it routes by fractions. */
	private transient SedimentFractionPanel fractionEditor;

	/**
	 * Shared by every sub-editor; any property change it receives rebuilds all rows.
	 */
	private final transient PropertyChangeListener changeListener;

	public SedimentPanel(BasinElement element, BasinModel model) {
		this.model = model;
		this.element = element;

		this.basinListenerModel = createBasinModel();
		this.elementModel = createElementModel();

		// Assigned before initLayout, because each init method subscribes this listener to the
		// editor it creates.
		this.changeListener = e -> {
			layoutRows();
		};

		// initLayout must create both sub-editors before layoutRows, because layoutRows reads their
		// components.
		initLayout();
		layoutRows();
	}

	/**
	 * Rows are rebuilt from scratch: removeAll drops the old components, the editors' current
	 * components are added in order, and revalidate with repaint make Swing lay out and draw the
	 * new set.
	 */
	private void layoutRows() {
		removeAll();
		addPrimaryComponents();
		addSecondaryComponents();
		revalidate();
		repaint();
	}

	private void addPrimaryComponents() {
		addComponents(erosionEditor.getComponents());
	}

	private void addSecondaryComponents() {
		addComponents(fallVelocityEditor.getComponents());
		if (reachEditor != null) {
			addComponents(reachEditor.getComponents());
		}
		if (fractionEditor != null) {
			addComponents(fractionEditor.getComponents());
		}
	}

	/**
	 * Adds components in the given order; the editors shown here return three per row, label,
	 * input and spacer, matching the three columns set in initLayout.
	 */
	private void addComponents(Component... components) {
		for (Component component : components) {
			add(component);
		}
	}

	private BasinModelAdapter createBasinModel() {
		return new SedimentPanelListener(this, model);
	}

	private BasinElementListener createElementModel() {
		return new EditorCloseListener(this, element);
	}

	/**
	 * Sets the three-column grid, then creates the method editor, the component editor and, for a
	 * reach, its extra panels.
	 */
	public void initLayout() {
		setLayout(FormGridLayout.create(FormColumns.THREE));
		initErosion();
		initFallVelocity();
		initReach();
	}

	private void initReach() {
		// The fraction panel is created only when the transport model at construction is a
		// FractionTransportModel; refresh and layoutRows reuse whatever was created here.
		if (element instanceof ReachElement reach) {
			reachEditor = new ReachSedPanel(reach);
			reachEditor.addPropertyChangeListener(changeListener);
			if (reach.getSedimentSettings().getTransportModel() instanceof FractionTransportModel) {
				fractionEditor = new SedimentFractionPanel(reach);
				fractionEditor.addPropertyChangeListener(changeListener);
			}
		}
	}

	private void initErosion() {
		this.erosionEditor = SedimentMethodPanel.create(element, model);
		erosionEditor.addPropertyChangeListener(changeListener);
	}

	private void initFallVelocity() {
		this.fallVelocityEditor = SedimentComponentsFactory.create(element);
		fallVelocityEditor.addPropertyChangeListener(changeListener);
	}

	/**
	 * Reloads each editor's values from the model before rebuilding the rows, so the new rows show
	 * current data.
	 */
	@Override
	public void refresh() {
		erosionEditor.reload();
		fallVelocityEditor.reload();
		if (reachEditor != null) {
			reachEditor.reload();
		}
		if (fractionEditor != null) {
			fractionEditor.reload();
		}
		layoutRows();
	}

	/**
	 * Can run from EditorCloseListener when the element turns inactive; each editor is
	 * unsubscribed and disposed, and then both model listeners are detached.
	 */
	@Override
	public void dispose() {
		if (erosionEditor != null) {
			erosionEditor.dispose();
			erosionEditor.removePropertyChangeListener(changeListener);
		}
		if (fallVelocityEditor != null) {
			fallVelocityEditor.removePropertyChangeListener(changeListener);
			fallVelocityEditor.dispose();
		}
		if (reachEditor != null) {
			reachEditor.removePropertyChangeListener(changeListener);
			reachEditor.dispose();
		}
		if (fractionEditor != null) {
			fractionEditor.removePropertyChangeListener(changeListener);
			fractionEditor.dispose();
		}
		if (basinListenerModel != null) {
			basinListenerModel.detach();
		}
		if (elementModel != null) {
			elementModel.detach();
		}
	}

	/**
	 * The change argument is not consulted; any modified editor makes the panel report changes.
	 */
	@Override
	public boolean hasChanges(NodeType change) {
		return erosionEditor.isModified() || fallVelocityEditor.isModified() || (reachEditor != null && reachEditor.isModified())
				|| (fractionEditor != null && fractionEditor.isModified());
	}

	/**
	 * Applies each existing editor in form order and always reports success.
	 */
	@Override
	public boolean apply() {
		if (erosionEditor != null) {
			erosionEditor.apply();
		}
		if (fallVelocityEditor != null) {
			fallVelocityEditor.apply();
		}
		if (reachEditor != null) {
			reachEditor.apply();
		}
		if (fractionEditor != null) {
			fractionEditor.apply();
		}
		return true;
	}

	public String getTypeName() {
		return model.name();
	}

	public BasinElement getElement() {
		return element;
	}

}
