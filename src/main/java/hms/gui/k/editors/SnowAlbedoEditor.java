/*
 * Editable string copy of a snow element's albedo, temperature and conductivity parameters, used
 * as a view that applies its values on compute. The constructor copies each model value into a
 * string field, then creates three bindings that follow the element name, the snow parameters and
 * the albedo decay pattern. Setters update a field and fire a property event; each isXChanged
 * check compares a field with the model's current string or label. compute writes every field back
 * and blanks any field whose model setter returns nonzero. The decay coefficient comes either from
 * a fixed constant or from an annual pattern, and choosing one method blanks the other's value.
 */
package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.gui.widgets.SelectableComboBox;
import hms.model.ElementListener;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoDecayPattern;
import hms.model.basin.snow.AlbedoDecayPatternListener;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.SnowElement;
import hms.model.basin.snow.SnowElementListener;
import hms.model.basin.snow.SnowParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class SnowAlbedoEditor implements ElementView, ParameterSettable {

	private final PropertyChangeSupport changeSupport;
	private final SnowElement basin;
	private final ElementListener modelListener;
	private final SnowElementListener patternListener;
	private final AlbedoDecayPatternListener annualPatternListener;
    /**
     * Set from the element name at construction and afterwards through setName.
     */
    private String name;
    private String indexPrecip;
    private String rainThresholdTemperature;
    private String snowThresholdTemperature;
    private String albedoMethod;
    private String newSnowAlbedo;
    private String minSnowAlbedo;
    private String albedoRefreshDepth;
    private String albedoDecayCoeffMethod;
    /**
     * Holds "" when no pattern is chosen; the getter shows that as SelectableComboBox.NONE under
     * the annual pattern method.
     */
    private String albedoDecayCoeffPatternName;
    private String albedoDecayCoeffConstant;
	private String snowThermalConductivity;
	private String capillaryRetentionFraction;
	private String snowHydraulicConductivity;
	private String soilDepth;

	public SnowAlbedoEditor(SnowElement basin) {
		this.basin = basin;
		this.changeSupport = new PropertyChangeSupport(this);

		name = basin.getElementName();
		indexPrecip = basin.getIndexPrecip()
			.toString();
		rainThresholdTemperature = basin.getRainThresholdTemperature()
			.toString();
		snowThresholdTemperature = basin.getSnowThresholdTemperature()
			.toString();
		// An UNDEFINED method is shown as the Kondo and Yamazaki label, so for such an element
		// isAlbedoMethodChanged reports true from the start, since that label differs from the
		// UNDEFINED label on the model.
		if (basin.getAlbedoMethod().equals(AlbedoMethod.UNDEFINED)) {
			albedoMethod = AlbedoMethod.KONDO_AND_YAMAZAKI.getLabel();
		} else {
			albedoMethod = basin.getAlbedoMethod()
			.getLabel();
		}
		newSnowAlbedo = basin.getNewSnowAlbedo()
			.toString();
		minSnowAlbedo = basin.getMinSnowAlbedo()
			.toString();
		albedoRefreshDepth = basin.getAlbedoRefreshDepth()
			.toString();
		albedoDecayCoeffMethod = basin.getAlbedoDecayCoeffMethod().getLabel();
		// A null pattern name becomes "", matching what isAlbedoDecayCoeffPatternNameChanged
		// compares against.
		albedoDecayCoeffPatternName = Objects.toString(basin.getAlbedoDecayPattern().getPatternName(), "");
		albedoDecayCoeffConstant = basin.getAlbedoDecayCoeffConstant().toString();
		snowThermalConductivity = basin.getSnowThermalConductivity().toString();
		capillaryRetentionFraction = basin.getCapillaryRetentionFraction().toString();
		snowHydraulicConductivity = basin.getSnowHydraulicConductivity().toString();
		soilDepth = basin.getSoilDepth().toString();

		// Bindings are created only after every field is loaded.
		modelListener = createModel();
		patternListener = createPatternListener();
		annualPatternListener = createAnnualPatternListener();
	}

	private ElementListener createModel() {
		return new SnowAlbedoNameBinding(this, basin.getModelElement());
	}

	private SnowElementListener createPatternListener() {
		return new SnowAlbedoParameterBinding(this,
				basin);
	}

	private AlbedoDecayPatternListener createAnnualPatternListener() {
		// The pattern binding follows the decay pattern object held by the element at
		// construction.
		final AlbedoDecayPattern parameters = basin.getAlbedoDecayPattern();
		return new SnowAlbedoPatternBinding(this,
				parameters);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setParameter(String fieldName, String value) {
		// Only ten parameters can be set by key here: any SnowParameter outside the cases below is
		// ignored without error, and a null from fromString would throw NullPointerException at
		// the switch.
		SnowParameter parameter = SnowParameter.fromString(fieldName);

		switch (parameter) {
			case RAIN_THRESHOLD_TEMP:
				setRainThresholdTemperature(value);
				break;
			case SNOW_THRESHOLD_TEMP:
				setSnowThresholdTemperature(value);
				break;
			case NEW_SNOW_ALBEDO:
				setNewSnowAlbedo(value);
				break;
			case MIN_SNOW_ALBEDO:
				setMinSnowAlbedo(value);
				break;
			case ALBEDO_REFRESH_DEPTH:
				setAlbedoRefreshDepth(value);
				break;
			case ALBEDO_DECAY_COEF:
				setAlbedoDecayCoeffConstant(value);
				break;
			case SNOW_HYDRAULIC_CONDUCTIVITY:
				setSnowHydraulicConductivity(value);
				break;
			case CAPILLARY_RETENTION:
				setCapillaryRetentionFraction(value);
				break;
			case EFFECTIVE_GROUND_DEPTH:
				setSoilDepth(value);
				break;
			case SNOW_THERMAL_CONDUCTIVITY:
				setSnowThermalConductivity(value);
				break;
		}
	}

	@Override
	public ElementIdentifier getModel() {
		// Built from the editor's name, so it follows renames made through setName.
		return ReachKeys.forName(name);
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		this.changeSupport.firePropertyChange("name", old, name);
	}

	public String getIndexPrecip() {
		return indexPrecip;
	}

	public void setIndexPrecip(String precip) {
		String old = this.indexPrecip;
		this.indexPrecip = precip;
		this.changeSupport.firePropertyChange("indexPrecip", old, precip);
	}

	public boolean isIndexPrecipChanged() {
		return !indexPrecip.equals(
				basin.getIndexPrecip()
						.toString());
	}

	public String getRainThresholdTemperature() {
		return rainThresholdTemperature;
	}

	public void setRainThresholdTemperature(String temp) {
		String old = this.rainThresholdTemperature;
		this.rainThresholdTemperature = temp;
		// Passes the field after assignment, which holds the same value as temp.
		this.changeSupport.firePropertyChange("rainThresholdTemperature", old, rainThresholdTemperature);
	}

	public boolean isRainThresholdTemperatureChanged() {
		return !rainThresholdTemperature.equals(
				basin.getRainThresholdTemperature()
						.toString());
	}

	public String getSnowThresholdTemperature() {
		return snowThresholdTemperature;
	}

	public void setSnowThresholdTemperature(String temp) {
		String old = this.snowThresholdTemperature;
		this.snowThresholdTemperature = temp;
		this.changeSupport.firePropertyChange("snowThresholdTemperature", old, temp);
	}

	public boolean isSnowThresholdTemperatureChanged() {
		return !snowThresholdTemperature.equals(
				basin.getSnowThresholdTemperature()
						.toString());
	}

	public String getAlbedoMethod() {
		return albedoMethod;
	}

	public void setAlbedoMethod(String albedoMethod) {
		String old = this.albedoMethod;
		this.albedoMethod = albedoMethod;
		this.changeSupport.firePropertyChange("albedoMethod", old, albedoMethod);
	}

	public boolean isAlbedoMethodChanged() {
		return !albedoMethod.equals(
				basin.getAlbedoMethod()
						.getLabel());
	}

	public String getNewSnowAlbedo() {
		return newSnowAlbedo;
	}

	public void setNewSnowAlbedo(String newSnowAlbedo) {
		String old = this.newSnowAlbedo;
		this.newSnowAlbedo = newSnowAlbedo;
		this.changeSupport.firePropertyChange("newSnowAlbedo", old, newSnowAlbedo);
	}

	public boolean isNewSnowAlbedoChanged() {
		return !newSnowAlbedo.equals(
				basin.getNewSnowAlbedo()
						.toString());
	}

	public String getAlbedoDecayCoeffMethod() {
		return albedoDecayCoeffMethod;
	}

	public void setAlbedoDecayCoeffMethod(String albedoDecayCoeffMethod) {
		String old = this.albedoDecayCoeffMethod;
		this.albedoDecayCoeffMethod = albedoDecayCoeffMethod;

		// Picking a method blanks the other method's input: FIXED_VALUE clears the pattern name
		// and ANNUAL_PATTERN clears the constant, each firing its own event before the method
		// event fires.
		AlbedoDecayMethod method = AlbedoDecayMethod.fromLabel(albedoDecayCoeffMethod);
		if (method.equals(AlbedoDecayMethod.FIXED_VALUE)) {
			setAlbedoDecayCoeffPatternName("");
		}

		if (method.equals(AlbedoDecayMethod.ANNUAL_PATTERN)) {
			setAlbedoDecayCoeffConstant("");
		}

		this.changeSupport.firePropertyChange("albedoDecayCoeffMethod", old, albedoDecayCoeffMethod);
	}

	public boolean isAlbedoDecayCoeffMethodChanged() {
		return !albedoDecayCoeffMethod.equals(
				basin.getAlbedoDecayCoeffMethod()
						.getLabel());
	}

	public String getAlbedoDecayCoeffPatternName() {
		// Outside the annual pattern method the pattern name reads as "" whatever is stored, and
		// under it a blank name reads as SelectableComboBox.NONE.
		if (!isAnnualPattern()) {
			return "";
		}

		if (albedoDecayCoeffPatternName != null
				&& !albedoDecayCoeffPatternName.isBlank()) {
			return albedoDecayCoeffPatternName;
		}

		return SelectableComboBox.NONE;
	}

	public void setAlbedoDecayCoeffPatternName(String patternName) {
		String old = albedoDecayCoeffPatternName;
		// NONE and null are stored as "", but the event carries the raw argument, so choosing NONE
		// fires with NONE as its new value while the field holds "".
		albedoDecayCoeffPatternName = (patternName != null && !patternName.equals(SelectableComboBox.NONE))
				? patternName : "";
		this.changeSupport.firePropertyChange("albedoDecayCoeffPatternName", old, patternName);
	}

	/**
	 * Package-private; because NONE is stored as "" and a null model name maps to "", choosing
	 * NONE matches an element that has no pattern.
	 */
	boolean isAlbedoDecayCoeffPatternNameChanged() {
		String current = Objects.toString(basin.getAlbedoDecayPattern()
				.getPatternName(), "");
		return !albedoDecayCoeffPatternName.equals(current);
	}

	private boolean isAnnualPattern() {
		return AlbedoDecayMethod.fromLabel(albedoDecayCoeffMethod)
				.equals(AlbedoDecayMethod.ANNUAL_PATTERN);
	}

	public String getAlbedoDecayCoeffConstant() {
		return albedoDecayCoeffConstant;
	}

	public void setAlbedoDecayCoeffConstant(String albedoDecayCoeffConstant) {
		String old = this.albedoDecayCoeffConstant;
		this.albedoDecayCoeffConstant = albedoDecayCoeffConstant;
		this.changeSupport.firePropertyChange("albedoDecayCoeffConstant", old, albedoDecayCoeffConstant);
	}

	public boolean isAlbedoDecayCoeffConstantChanged() {
		return !albedoDecayCoeffConstant.equals(
				basin.getAlbedoDecayCoeffConstant()
						.toString());
	}

	public String getMinSnowAlbedo() {
		return minSnowAlbedo;
	}

	public void setMinSnowAlbedo(String minSnowAlbedo) {
		String old = this.minSnowAlbedo;
		this.minSnowAlbedo = minSnowAlbedo;
		this.changeSupport.firePropertyChange("minSnowAlbedo", old, minSnowAlbedo);
	}

	public boolean isMinSnowAlbedoChanged() {
		return !minSnowAlbedo.equals(
				basin.getMinSnowAlbedo()
						.toString());
	}

	public String getAlbedoRefreshDepth() {
		return albedoRefreshDepth;
	}

	public void setAlbedoRefreshDepth(String albedoRefreshDepth) {
		String old = this.albedoRefreshDepth;
		this.albedoRefreshDepth = albedoRefreshDepth;
		this.changeSupport.firePropertyChange("albedoRefreshDepth", old, albedoRefreshDepth);
	}

	public boolean isAlbedoRefreshDepthChanged() {
		return !albedoRefreshDepth.equals(
				basin.getAlbedoRefreshDepth()
						.toString());
	}

	public String getSnowThermalConductivity() {
		return snowThermalConductivity;
	}

	public void setSnowThermalConductivity(String snowThermalConductivity) {
		final String prev = this.snowThermalConductivity;
		this.snowThermalConductivity = snowThermalConductivity;
		// The event name "snowThermalCond" differs from the field name, so listeners must use this
		// name.
		this.changeSupport.firePropertyChange("snowThermalCond", prev, snowThermalConductivity);
	}

	public boolean isSnowThermalConductivityChanged() {
		return !snowThermalConductivity.equals(
				basin.getSnowThermalConductivity()
						.toString());
	}

	public String getCapillaryRetentionFraction() {
		return capillaryRetentionFraction;
	}

	public void setCapillaryRetentionFraction(String capillaryRetentionFraction) {
		final String prev = this.capillaryRetentionFraction;
		this.capillaryRetentionFraction = capillaryRetentionFraction;
		this.changeSupport.firePropertyChange("capillaryRetentionFraction", prev, capillaryRetentionFraction);
	}

	public boolean isCapillaryRetentionFractionChanged() {
		return !capillaryRetentionFraction.equals(
				basin.getCapillaryRetentionFraction()
						.toString());
	}

	public String getSnowHydraulicConductivity() {
		return snowHydraulicConductivity;
	}

	public void setSnowHydraulicConductivity(String snowHydraulicConductivity) {
		final String prev = this.snowHydraulicConductivity;
		this.snowHydraulicConductivity = snowHydraulicConductivity;
		// The event name "snowHydraulicCond" differs from the field name, so listeners must use
		// this name.
		this.changeSupport.firePropertyChange("snowHydraulicCond", prev, snowHydraulicConductivity);
	}

	public boolean isSnowHydraulicConductivityChanged() {
		return !snowHydraulicConductivity.equals(
				basin.getSnowHydraulicConductivity()
						.toString());
	}

	public String getSoilDepth() {
		return soilDepth;
	}

	public void setSoilDepth(String depth) {
		String prev = soilDepth;
		// A null depth is stored as "", while the event still reports the raw argument as its new
		// value.
		soilDepth = Objects.toString(depth, "");
		this.changeSupport.firePropertyChange("soilDepth", prev, depth);
	}

	public boolean isSoilDepthChanged() {
		return !soilDepth.equals(
				basin.getSoilDepth()
						.toString());
	}

	@Override
	public void refresh() {
		// The name and parameter bindings are detached and the pattern binding released, after
		// which model changes no longer update this editor.
		this.modelListener.detach();
		this.patternListener.detach();
		this.annualPatternListener.release();
	}

	@Override
	public void compute() {
		// A nonzero result from a model setter is taken as rejection: the field is blanked through
		// its setter, firing an event with "" as the new value.
		if (basin.setIndexPrecip(indexPrecip) != 0) {
			setIndexPrecip("");
		}
		if (basin.setRainThresholdTemperature(rainThresholdTemperature) != 0) {
			setRainThresholdTemperature("");
		}
		if (basin.setSnowThresholdTemperature(snowThresholdTemperature) != 0) {
			setSnowThresholdTemperature("");
		}
		// The albedo method and, below, the pattern name are written without checking any result.
		basin.setAlbedoMethod(AlbedoMethod.fromLabel(albedoMethod));
		if (basin.setNewSnowAlbedo(newSnowAlbedo) != 0) {
			setNewSnowAlbedo("");
		}
		if (basin.setMinSnowAlbedo(minSnowAlbedo) != 0) {
			setMinSnowAlbedo("");
		}
		if (basin.setAlbedoRefreshDepth(albedoRefreshDepth) != 0) {
			setAlbedoRefreshDepth("");
		}
		// The decay method is written before the pattern name and the constant that depend on it.
		if (basin.setAlbedoDecayCoeffMethod(AlbedoDecayMethod.fromLabel(albedoDecayCoeffMethod)) != 0) {
			setAlbedoDecayCoeffMethod("");
		}
		basin.setAlbedoDecayCoeffPatternName(albedoDecayCoeffPatternName);
		if (basin.setAlbedoDecayCoeffConstant(albedoDecayCoeffConstant) != 0) {
			setAlbedoDecayCoeffConstant("");
		}

		if (basin.setSnowThermalConductivity(snowThermalConductivity) != 0) {
			setSnowThermalConductivity("");
		}
		if (basin.setCapillaryRetentionFraction(capillaryRetentionFraction) != 0) {
			setCapillaryRetentionFraction("");
		}
		if (basin.setSnowHydraulicConductivity(snowHydraulicConductivity) != 0) {
			setSnowHydraulicConductivity("");
		}
		if (basin.setSoilDepth(soilDepth) != 0) {
			setSoilDepth("");
		}
	}

	@Override
	public void addPropertyListener(
			PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyListener(
			PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
