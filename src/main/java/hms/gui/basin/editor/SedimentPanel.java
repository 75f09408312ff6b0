package hms.gui.basin.editor;

import hms.ChangeEvent2;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.editor.sediment.SedimentMethodPanel;
import hms.gui.widgets.ModelParameter;
import hms.gui.widgets.FormGridLayout;
import hms.model.basin.BasinAdapter2;
import hms.model.basin.BasinComponent;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/**
 * Three-column form showing the method editor's rows followed by the element's sediment rows. Any
 * property change from either editor rebuilds the whole form.
 */
public class SedimentPanel extends ElementPanel {

	private final transient BasinModel model;
	private final transient BasinElement element;

	private final transient BasinAdapter2 basinListenerModel;
	private final transient BasinComponent elementModel;

	private transient SedimentMethodPanel erosionEditor;
	/**
	 * Package-private so SedimentPanelListener can reload it when the basin is resized.
	 */
	transient SedimentComponentsFactory fallVelocityEditor;

	private final transient PropertyChangeListener changeListener;

	public SedimentPanel(BasinElement element, BasinModel model) {
		this.model = model;
		this.element = element;

		this.basinListenerModel = createBasinModel();
		this.elementModel = createElementModel();

		this.changeListener = e -> {
			layoutRows();
		};

		// initLayout must create both sub-editors before layoutRows, because layoutRows reads their
		// components.
		initLayout();
		layoutRows();
	}

	private void layoutRows() {
		// Children are replaced wholesale. Swing needs revalidate and repaint after such a change
		// to lay out and draw the new rows.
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
	}

	private void addComponents(Component... components) {
		for (Component component : components) {
			add(component);
		}
	}

	private BasinAdapter2 createBasinModel() {
		return new SedimentPanelListener(this, model);
	}

	private BasinComponent createElementModel() {
		return new EditorCloseListener(this, element);
	}

	public void initLayout() {
		setLayout(FormGridLayout.create(ModelParameter.THREE));
		initErosion();
		initFallVelocity();
	}

	private void initErosion() {
		this.erosionEditor = SedimentMethodPanel.create(element, model);
		erosionEditor.addPropertyChangeListener(changeListener);
	}

	private void initFallVelocity() {
		this.fallVelocityEditor = SedimentComponentsFactory.create(element);
		fallVelocityEditor.addPropertyChangeListener(changeListener);
	}

	@Override
	public void refresh() {
		fallVelocityEditor.reload();
		layoutRows();
	}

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
		if (basinListenerModel != null) {
			basinListenerModel.detach();
		}
		if (elementModel != null) {
			elementModel.detach();
		}
	}

	@Override
	public boolean hasChanges(ChangeEvent2 change) {
		return fallVelocityEditor.isModified();
	}

	@Override
	public boolean apply() {
		if (fallVelocityEditor != null) {
			fallVelocityEditor.apply();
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
