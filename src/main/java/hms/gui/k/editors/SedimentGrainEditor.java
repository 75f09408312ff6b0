/*
 * Editable string copy of twelve grain coefficients, a dispersion and a travel value for each of
 * six size groups, of a sediment routing element. The constructor snapshots the model values;
 * setters update a field and fire a property event; each isXChanged check compares a field with
 * the model's current string; compute writes the fields back. Cobble and boulder values apply only
 * when the basin's sediment settings use AGU 2.0; otherwise they stay blank and are neither
 * compared nor written. Two bindings keep the name and values in step with the model until refresh
 * releases them.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.GrainCoefficientListener;
import hms.model.basin.erosion.GrainCoefficients;
import hms.model.basin.erosion.GrainParameter;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class SedimentGrainEditor implements Disposable, ElementView, ParameterSettable {

	/**
	 * Package-visible so that SedimentGrainCoefficientBinding can log unsupported size groups.
	 */
	final static Logger LOGGER = Logger.getLogger(
			SedimentGrainEditor.class.getName());

	/**
	 * Package-visible so that both bindings can fire events through it.
	 */
	final PropertyChangeSupport changeSupport;
	/**
	 * Written directly by SedimentGrainBinding on a rename, without going through a setter.
	 */
	String name;
	private final ReachSedimentSettings basinModel;
	private final GrainCoefficients grainModel;
	private final ElementListener modelListener;
	private final GrainCoefficientListener grainListener;
	private String clayDispersion;
	private String clayTravel;
	private String siltDispersion;
	private String siltTravel;
	private String sandDispersion;
	private String sandTravel;
	private String gravelDispersion;
	private String gravelTravel;
	private String cobbleDispersion;
	private String cobbleTravel;
	private String boulderDispersion;
	private String boulderTravel;

	public SedimentGrainEditor(SedimentRouting sedimentBasin) {
		// The routing object passed in must also implement GrainCoefficients; otherwise this cast
		// throws ClassCastException.
		this.grainModel = (GrainCoefficients) sedimentBasin;
		this.basinModel = sedimentBasin.getBasinSettings();
		this.name = this.basinModel.getElement()
				.getName();
		// Created before the bindings so that their callbacks find changeSupport set.
		this.changeSupport = new PropertyChangeSupport(this);
		this.modelListener = createModel();
		this.grainListener = createGrainModelListener();
		// Starts every field from the model's current value, so each change check returns false
		// until something is edited.
		loadGrainValues();
	}

	private ElementListener createModel() {
		return new SedimentGrainBinding(this, basinModel.getElement());
	}

	private GrainCoefficientListener createGrainModelListener() {
		return new SedimentGrainCoefficientBinding(this, grainModel);
	}

	/**
	 * Reads the version through the element's basin model on every call rather than caching it at
	 * construction.
	 */
	private boolean isAgu20Method() {
		return basinModel.getElement()
				.getBasinModel()
				.getSedimentSettings()
				.getVersion()
				.equals(AguVersion.AGU_20);
	}

	private void loadGrainValues() {
		clayDispersion = grainModel.getDispersion(
						GrainSizeGroup.CLAY)
				.toString();
		clayTravel = grainModel.getTravel(
						GrainSizeGroup.CLAY)
				.toString();
		siltDispersion = grainModel.getDispersion(
						GrainSizeGroup.SILT)
				.toString();
		siltTravel = grainModel.getTravel(
						GrainSizeGroup.SILT)
				.toString();
		sandDispersion = grainModel.getDispersion(
						GrainSizeGroup.SAND)
				.toString();
		sandTravel = grainModel.getTravel(
						GrainSizeGroup.SAND)
				.toString();
		gravelDispersion = grainModel.getDispersion(
						GrainSizeGroup.GRAVEL)
				.toString();
		gravelTravel = grainModel.getTravel(
						GrainSizeGroup.GRAVEL)
				.toString();

		// Cobble and boulder values are loaded only under AGU 2.0.
		if (isAgu20Method()) {
			cobbleDispersion = grainModel.getDispersion(
							GrainSizeGroup.COBBLE)
					.toString();
			cobbleTravel = grainModel.getTravel(
							GrainSizeGroup.COBBLE)
					.toString();
			boulderDispersion = grainModel.getDispersion(
							GrainSizeGroup.BOULDER)
					.toString();
			boulderTravel = grainModel.getTravel(
							GrainSizeGroup.BOULDER)
					.toString();
		} else {
			// Outside AGU 2.0 these fields hold blank strings rather than null, so their getters
			// return "" and string comparisons on them cannot throw.
			cobbleDispersion = "";
			cobbleTravel = "";
			boulderDispersion = "";
			boulderTravel = "";
		}
	}

	/**
	 * Lets the view enable or disable the cobble and boulder inputs.
	 */
	public boolean isCobbleBoulderEnabled() {
		return isAgu20Method();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ElementIdentifier getModel() {
		// Built from the current name, so after a rename delivered by SedimentGrainBinding the
		// identifier follows the new name.
		return ReachKeys.forName(name);
	}

	public String getClayDispersion() {
		return clayDispersion;
	}

	public String getClayTravel() {
		return clayTravel;
	}

	public String getSiltDispersion() {
		return siltDispersion;
	}

	public String getSiltTravel() {
		return siltTravel;
	}

	public String getSandDispersion() {
		return sandDispersion;
	}

	public String getSandTravel() {
		return sandTravel;
	}

	public String getGravelDispersion() {
		return gravelDispersion;
	}

	public String getGravelTravel() {
		return gravelTravel;
	}

	public String getCobbleDispersion() {
		return cobbleDispersion;
	}

	public String getCobbleTravel() {
		return cobbleTravel;
	}

	public String getBoulderDispersion() {
		return boulderDispersion;
	}

	public String getBoulderTravel() {
		return boulderTravel;
	}

	/**
	 * PropertyChangeSupport fires nothing when old and new values are equal and non-null, so
	 * setting "0.5" over "0.5" notifies no listener; the other setters behave the same.
	 */
	public void setClayDispersion(String clayDispersion) {
		String old = this.clayDispersion;
		this.clayDispersion = clayDispersion;
		this.changeSupport.firePropertyChange("clayDispersion", old, clayDispersion);
	}

	public void setClayTravel(String clayTravel) {
		String old = this.clayTravel;
		this.clayTravel = clayTravel;
		this.changeSupport.firePropertyChange("clayTravel", old, clayTravel);
	}

	public void setSiltDispersion(String siltDispersion) {
		String old = this.siltDispersion;
		this.siltDispersion = siltDispersion;
		this.changeSupport.firePropertyChange("siltDispersion", old, siltDispersion);
	}

	public void setSiltTravel(String siltTravel) {
		String old = this.siltTravel;
		this.siltTravel = siltTravel;
		this.changeSupport.firePropertyChange("siltTravel", old, siltTravel);
	}

	public void setSandDispersion(String sandDispersion) {
		String old = this.sandDispersion;
		this.sandDispersion = sandDispersion;
		this.changeSupport.firePropertyChange("sandDispersion", old, sandDispersion);
	}

	public void setSandTravel(String sandTravel) {
		String old = this.sandTravel;
		this.sandTravel = sandTravel;
		this.changeSupport.firePropertyChange("sandTravel", old, sandTravel);
	}

	public void setGravelDispersion(String gravelDispersion) {
		String old = this.gravelDispersion;
		this.gravelDispersion = gravelDispersion;
		this.changeSupport.firePropertyChange("gravelDispersion", old, gravelDispersion);
	}

	public void setGravelTravel(String gravelTravel) {
		String old = this.gravelTravel;
		this.gravelTravel = gravelTravel;
		this.changeSupport.firePropertyChange("gravelTravel", old, gravelTravel);
	}

	public void setCobbleDispersion(String cobbleDispersion) {
		String old = this.cobbleDispersion;
		this.cobbleDispersion = cobbleDispersion;
		this.changeSupport.firePropertyChange("cobbleDispersion", old, cobbleDispersion);

	}

	public void setCobbleTravel(String cobbleTravel) {
		String old = this.cobbleTravel;
		this.cobbleTravel = cobbleTravel;
		this.changeSupport.firePropertyChange("cobbleTravel", old, cobbleTravel);
	}

	public void setBoulderDispersion(String boulderDispersion) {
		String old = this.boulderDispersion;
		this.boulderDispersion = boulderDispersion;
		this.changeSupport.firePropertyChange("boulderDispersion", old, boulderDispersion);
	}

	public void setBoulderTravel(String boulderTravel) {
		String old = this.boulderTravel;
		this.boulderTravel = boulderTravel;
		this.changeSupport.firePropertyChange("boulderTravel", old, boulderTravel);
	}

	/**
	 * Compares strings, not numbers: a field holding "0.50" against a model value whose toString
	 * gives "0.5" reports changed even though the numbers match.
	 */
	public boolean isClayDispersionChanged() {
		return !clayDispersion.equals(
				grainModel.getDispersion(
								GrainSizeGroup.CLAY)
						.toString());
	}

	public boolean isClayTravelChanged() {
		return !clayTravel.equals(
				grainModel.getTravel(
								GrainSizeGroup.CLAY)
						.toString());
	}

	public boolean isSiltDispersionChanged() {
		return !siltDispersion.equals(
				grainModel.getDispersion(
								GrainSizeGroup.SILT)
						.toString());
	}

	public boolean isSiltTravelChanged() {
		return !siltTravel.equals(
				grainModel.getTravel(
								GrainSizeGroup.SILT)
						.toString());
	}
	public boolean isSandDispersionChanged() {
		return !sandDispersion.equals(
				grainModel.getDispersion(
								GrainSizeGroup.SAND)
						.toString());
	}

	public boolean isSandTravelChanged() {
		return !sandTravel.equals(
				grainModel.getTravel(
								GrainSizeGroup.SAND)
						.toString());
	}

	public boolean isGravelDispersionChanged() {
		return !gravelDispersion.equals(
				grainModel.getDispersion(
								GrainSizeGroup.GRAVEL)
						.toString());
	}

	public boolean isGravelTravelChanged() {
		return !gravelTravel.equals(
				grainModel.getTravel(
								GrainSizeGroup.GRAVEL)
						.toString());
	}

	public boolean isCobbleDispersionChanged() {
		// Under other versions the blank cobble and boulder fields therefore never show as
		// modified.
		if (!isCobbleBoulderEnabled()) {
			// cobble and boulder values only apply to the AGU 2.0 method
			return false;
		}

		return !cobbleDispersion.equals(
				grainModel.getDispersion(
								GrainSizeGroup.COBBLE)
						.toString());
	}
	public boolean isCobbleTravelChanged() {
		if (!isCobbleBoulderEnabled()) {
			// cobble and boulder values only apply to the AGU 2.0 method
			return false;
		}

		return !cobbleTravel.equals(
				grainModel.getTravel(
								GrainSizeGroup.COBBLE)
						.toString());
	}

	public boolean isBoulderDispersionChanged() {
		if (!isCobbleBoulderEnabled()) {
			// cobble and boulder values only apply to the AGU 2.0 method
			return false;
		}

		return !boulderDispersion.equals(
				grainModel.getDispersion(
								GrainSizeGroup.BOULDER)
						.toString());
	}
	public boolean isBoulderTravelChanged() {
		if (!isCobbleBoulderEnabled()) {
			// cobble and boulder values only apply to the AGU 2.0 method
			return false;
		}

		return !boulderTravel.equals(
				grainModel.getTravel(
								GrainSizeGroup.BOULDER)
						.toString());
	}

	/**
	 * Clay to gravel values are always written. Cobble and boulder values are written only under
	 * AGU 2.0. No return values are checked here.
	 */
	@Override
	public void compute() {
		grainModel.setDispersion(
				GrainSizeGroup.CLAY, this.clayDispersion);
		grainModel.setTravel(
				GrainSizeGroup.CLAY, this.clayTravel);
		grainModel.setDispersion(
				GrainSizeGroup.SILT, this.siltDispersion);
		grainModel.setTravel(
				GrainSizeGroup.SILT, this.siltTravel);
		grainModel.setDispersion(
				GrainSizeGroup.SAND, this.sandDispersion);
		grainModel.setTravel(
				GrainSizeGroup.SAND, this.sandTravel);
		grainModel.setDispersion(
				GrainSizeGroup.GRAVEL, this.gravelDispersion);
		grainModel.setTravel(
				GrainSizeGroup.GRAVEL, this.gravelTravel);
		// The version is checked again at write time, so blank cobble and boulder fields are never
		// written under other versions.
		if (isCobbleBoulderEnabled()) {
			grainModel.setDispersion(
					GrainSizeGroup.COBBLE, this.cobbleDispersion);
			grainModel.setTravel(
					GrainSizeGroup.COBBLE, this.cobbleTravel);
			grainModel.setDispersion(
					GrainSizeGroup.BOULDER, this.boulderDispersion);
			grainModel.setTravel(
					GrainSizeGroup.BOULDER, this.boulderTravel);
		}
	}

	@Override
	public void setParameter(String index, String value) {
		// Maps the parameter key to a GrainParameter before choosing the setter.
		GrainParameter kind = GrainParameter.fromString(
				index, false);
		if (kind.equals(GrainParameter.CLAY_DISP)) {
			setClayDispersion(value);
		} else if (kind.equals(GrainParameter.CLAY_K)) {
			setClayTravel(value);
		} else if (kind.equals(GrainParameter.SILT_DISP)) {
			setSiltDispersion(value);
		} else if (kind.equals(GrainParameter.SILT_K)) {
			setSiltTravel(value);
		} else if (kind.equals(GrainParameter.SAND_DISP)) {
			setSandDispersion(value);
		} else if (kind.equals(GrainParameter.SAND_K)) {
			setSandTravel(value);
		} else if (kind.equals(GrainParameter.GRAVEL_DISP)) {
			setGravelDispersion(value);
		} else if (kind.equals(GrainParameter.GRAVEL_K)) {
			setGravelTravel(value);
		} else if (kind.equals(GrainParameter.COBBLE_DISP)) {
			setCobbleDispersion(value);
		} else if (kind.equals(GrainParameter.COBBLE_K)) {
			setCobbleTravel(value);
		} else if (kind.equals(GrainParameter.BOULDER_DISP)) {
			setBoulderDispersion(value);
		} else if (kind.equals(GrainParameter.BOULDER_K)) {
			setBoulderTravel(value);
		} else {
			// A key that maps to none of the twelve parameters is rejected with the raw key in the
			// message.
			throw new IllegalArgumentException("Invalid parameter = " + index);
		}
	}

	@Override
	public void addPropertyListener(PropertyChangeListener listener) {
		this.changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyListener(PropertyChangeListener listener) {
		this.changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void refresh() {
		// Releases the coefficient binding and detaches the element binding, after which model
		// changes no longer update this editor.
		this.grainListener.release();
		this.modelListener.detach();
	}
}
