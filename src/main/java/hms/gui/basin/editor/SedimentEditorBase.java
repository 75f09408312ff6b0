/*
 * Shared base for sediment component editors that combine optional erosion, cohesive and wasting
 * sub-editors with a fall-velocity selector. Subclasses supply the models through createBasinModel
 * and createModel. initModels must run before the init methods, which create each sub-editor only
 * when the basin model implements its interface. Each sub-editor is subscribed to a listener that
 * re-fires its changes as one Refresh event. The apply, refresh and dispose methods skip any
 * sub-editor left null.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.combo.FallVelocityComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.basin.sediment.CohesiveSediment;
import hms.model.basin.erosion.ComponentType;
import hms.model.basin.sediment.ErosionTransport;
import hms.model.basin.sediment.SedimentComponent;
import hms.model.basin.sediment.TransportModel;
import hms.model.basin.sediment.WastingTransport;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class SedimentEditorBase
		implements
			SedimentComponentsFactory,
			ComponentEditor,
			Applyable,
			PropertyChangeSource,
			Reloadable,
			Disposable {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );
	/**
	 * Relays any change from a sub-editor as this editor's own Refresh event, so owners need to
	 * listen only here.
	 */
	private final PropertyChangeListener changeListener = e -> {
		fireRefresh();
	};

	/**
	 * Set by initModels; refreshFallVelocity and applyFallVelocity dereference it, so both require
	 * initModels to have run first.
	 */
	private SedimentComponent basinModel;
	private TransportModel fallVelocityModel;

	/**
	 * These package-visible sub-editors stay null when the basin model lacks the matching
	 * interface.
	 */
	ErosionEditor erosionEditor;
	CohesiveEditor cohesiveEditor;
	private FormLabel fallVelocityLabel;
	FallVelocityComboBox fallVelocityInput;
	WastingEditor wastingEditor;

	abstract TransportModel createModel();

	/**
	 * Creates the basin model first and then the transport model; the init, refresh and dispose
	 * methods read these fields.
	 */
	void initModels() {
		this.basinModel = createBasinModel();
		this.fallVelocityModel = createModel();
	}

	void initErosion() {
		if (basinModel instanceof ErosionTransport) {
			ErosionTransport erosion = (ErosionTransport) basinModel;
			this.erosionEditor = new ErosionEditor( erosion );
			erosionEditor.addPropertyChangeListener( changeListener );
		}
	}

	void initCohesive() {
		if (basinModel instanceof CohesiveSediment) {
			CohesiveSediment values = (CohesiveSediment) basinModel;
			this.cohesiveEditor = new CohesiveEditor( values );
			cohesiveEditor.addPropertyChangeListener( changeListener );
		}
	}

	void initWasting() {
		if (basinModel instanceof WastingTransport) {
			WastingTransport wasting = (WastingTransport) basinModel;
			this.wastingEditor = new WastingEditor( wasting );
			wastingEditor.addPropertyChangeListener( changeListener );
		}
	}

	/**
	 * Requires basinModel to be set, because the refresh at the end reads its type.
	 */
	void initFallVelocity() {
		this.fallVelocityLabel = new FormLabel( Messages.getString( "BasinSed_FallVelocity_L" ), true ); //$NON-NLS-1$
		fallVelocityLabel.setToolTipText( Messages.getString( "BasinSed_FallVelocity_TT" ) ); //$NON-NLS-1$
		this.fallVelocityInput = new FallVelocityComboBox();
		refreshFallVelocity();
	}

	void refreshErosion() {
		if (erosionEditor != null) {
			erosionEditor.reload();
		}
	}

	void refreshCohesive() {
		if (cohesiveEditor != null) {
			cohesiveEditor.reload();
		}
	}

	void refreshWasting() {
		if (wastingEditor != null) {
			wastingEditor.reload();
		}
	}

	/**
	 * Shows the name of the basin model's component type in the combo; applyFallVelocity does the
	 * reverse.
	 */
	void refreshFallVelocity() {
		ComponentType type = basinModel.getType();
		fallVelocityInput.setValue( type.getName() );
	}

	/**
	 * Unlike the apply and refresh methods, these do not check for null, so callers must only
	 * request rows whose sub-editor was created.
	 */
	Component[] getErosionComponents() {
		return erosionEditor.getComponents();
	}

	Component[] getCohesiveComponents() {
		return cohesiveEditor.getComponents();
	}

	Component[] getFallVelocityComponents() {
		return new Component[] { //
				fallVelocityLabel, //
				fallVelocityInput, //
				FormGridLayout.createSpacer() //
		};
	}

	Component[] getWastingComponents() {
		return wastingEditor.getComponents();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener( listener );
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener( listener );
	}

	private void fireRefresh() {
		// Because both values are null, PropertyChangeSupport delivers every call instead of
		// filtering it as unchanged.
		changeSupport.firePropertyChange( "Refresh", null, null );
	}

	void applyErosion() {
		if (erosionEditor != null) {
			erosionEditor.apply();
		}
	}

	void applyCohesive() {
		if (cohesiveEditor != null) {
			cohesiveEditor.apply();
		}
	}

	void applyWasting() {
		if (wastingEditor != null) {
			wastingEditor.apply();
		}
	}

	/**
	 * Maps the selected name back to a ComponentType and stores it on the basin model.
	 */
	void applyFallVelocity() {
		ComponentType type = ComponentType.fromName( fallVelocityInput.getValue() );
		basinModel.setType( type );
	}

	abstract SedimentComponent createBasinModel();

	/**
	 * Disposes the transport model and each existing sub-editor, and unsubscribes the relay
	 * listener from each sub-editor.
	 */
	@Override
	public void dispose() {
		if (fallVelocityModel != null) {
			fallVelocityModel.dispose();
		}
		if (erosionEditor != null) {
			erosionEditor.dispose();
			erosionEditor.removePropertyChangeListener( changeListener );
		}
		if (cohesiveEditor != null) {
			cohesiveEditor.dispose();
			cohesiveEditor.removePropertyChangeListener( changeListener );
		}
		if (wastingEditor != null) {
			wastingEditor.dispose();
			wastingEditor.removePropertyChangeListener( changeListener );
		}
	}

}
