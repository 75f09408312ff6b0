/*
 * Holds one subbasin's diffusion wave transform settings as editable strings for a table row. The
 * constructor copies the values out of DiffusionParameters, and each setter replaces one string
 * and fires a property change named after it. Each isXChanged method compares its string with the
 * model's current value so the cell can be highlighted. Nothing reaches the model until compute
 * writes all the strings back. DiffusionWaveBinding pushes model changes through the setters and
 * ElementNameBinding updates name, until refresh detaches both.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.ParametersBinding;
import hms.model.basin.transform.TimeStepMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;

public class DiffusionWaveElement implements Disposable, ElementView, ParameterSettable {

	/**
	 * These yes/no strings are both the stored useWarmUpPeriod value and the combo entries, so all
	 * warm-up comparisons use these exact strings.
	 */
	static final String WARM_UP_YES = Messages.getString("Global_TDW_WarmUpPeriod_Yes");
	static final String WARM_UP_NO = Messages.getString("Global_TDW_WarmUpPeriod_No");

	private final DiffusionParameters model;
	/**
	 * Package-private so ElementNameBinding can replace it on rename; getModel derives the
	 * identifier from it.
	 */
	String name;
	final PropertyChangeSupport changeSupport;

	private String implicitWeightingFactor;
	private String waterSurfaceTolerance;
	private String volumeTolerance;
	private String maxIterations;
	private String timeStepMethod;
	private String maxCourantNumber;
	private String maxTimeStep;
	private String timeStep;
	private String useWarmUpPeriod;
	private String warmUpPeriod;
	private String warmUpPeriodFraction;
	private String numberOfCores;

	/**
	 * The "0.#" pattern prints at most one decimal, so whole core counts print without a fraction;
	 * for example, 4.0 prints as "4".
	 */
	final DecimalFormat numberFormat;

	private final ParametersBinding modelBinding;

	private final ElementListener nameBinding;

	public DiffusionWaveElement(DiffusionParameters model) {
		super();

		this.model = model;

		name = this.model.getElement().getName();

		changeSupport = new PropertyChangeSupport(this);

		implicitWeightingFactor = model.getImplicitWeightingFactor().toString();
		waterSurfaceTolerance = model.getWaterSurfaceTolerance().toString();
		volumeTolerance = model.getVolumeTolerance().toString();
		maxIterations = model.getMaxIterations().toString();

		timeStepMethod = model.getTimeStepMethod().getName();

		// Adaptive and fixed stepping share the model's single time step value. Under ADAPTIVE
		// that value is shown as the maximum time step next to the Courant number; otherwise it is
		// shown as the fixed step. The strings that don't apply start empty.
		if (model.getTimeStepMethod().equals(TimeStepMethod.ADAPTIVE)) {
			maxCourantNumber = model.getMaxCourantNumber().toString();
			maxTimeStep = model.getTimeStep().toString();
			timeStep = "";
		} else {
			maxCourantNumber = "";
			maxTimeStep = "";
			timeStep = model.getTimeStep().toString();
		}

		useWarmUpPeriod = (model.usesWarmUpPeriod()) ? WARM_UP_YES : WARM_UP_NO;

		// The period and fraction are read from the model only when warm-up is in use; otherwise
		// they start empty.
		if (model.usesWarmUpPeriod()) {
			warmUpPeriod = model.getWarmUpPeriod().toString();
			warmUpPeriodFraction = model.getWarmUpPeriodFraction().toString();
		} else {
			warmUpPeriod = "";
			warmUpPeriodFraction = "";
		}

		numberFormat = new DecimalFormat("0.#");
		numberOfCores = numberFormat.format(model.getNumberOfCores().getValue());

		// Created last, after changeSupport and numberFormat, because the binding's callbacks use
		// both.
		modelBinding = new DiffusionWaveBinding(this, model, model);
		nameBinding = new ElementNameBinding(this, model.getElement());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ElementIdentifier getModel() {
		// Built from the current name, which ElementNameBinding keeps in step with renames.
		return ReachKeys.forName(name);
	}

	public String getImplicitWeightingFactor() {
		return implicitWeightingFactor;
	}

	public void setImplicitWeightingFactor(String implicitWeightingFactor) {
		String old = this.implicitWeightingFactor;
		this.implicitWeightingFactor = implicitWeightingFactor;
		changeSupport.firePropertyChange("implicitWeightingFactor", old, implicitWeightingFactor);
	}

	public boolean isImplicitWeightingFactorChanged() {
		return !implicitWeightingFactor.equals(model.getImplicitWeightingFactor().toString());
	}

	public String getWaterSurfaceTolerance() {
		return waterSurfaceTolerance;
	}

	public void setWaterSurfaceTolerance(String waterSurfaceTolerance) {
		String old = this.waterSurfaceTolerance;
		this.waterSurfaceTolerance = waterSurfaceTolerance;
		changeSupport.firePropertyChange("waterSurfaceTolerance", old, waterSurfaceTolerance);
	}

	public boolean isWaterSurfaceToleranceChanged() {
		return !waterSurfaceTolerance.equals(model.getWaterSurfaceTolerance().toString());
	}

	public String getVolumeTolerance() {
		return volumeTolerance;
	}

	public void setVolumeTolerance(String volumeTolerance) {
		String old = this.volumeTolerance;
		this.volumeTolerance = volumeTolerance;
		changeSupport.firePropertyChange("volumeTolerance", old, volumeTolerance);
	}

	public boolean isVolumeToleranceChanged() {
		return !volumeTolerance.equals(model.getVolumeTolerance().toString());
	}

	public String getMaxIterations() {
		return maxIterations;
	}

	public void setMaxIterations(String maxIterations) {
		String old = this.maxIterations;
		this.maxIterations = maxIterations;
		changeSupport.firePropertyChange("maxIterations", old, maxIterations);
	}

	public boolean isMaxIterationsChanged() {
		return !maxIterations.equals(model.getMaxIterations().toString());
	}

	public String getTimeStepMethod() {
		return timeStepMethod;
	}

	public void setTimeStepMethod(String timeStepMethod) {
		String old = this.timeStepMethod;
		this.timeStepMethod = timeStepMethod;
		changeSupport.firePropertyChange("timeStepMethod", old, timeStepMethod);
	}

	public boolean isTimeStepMethodChanged() {
		return !timeStepMethod.equals(model.getTimeStepMethod().getName());
	}

	public String getMaxCourantNumber() {
		return maxCourantNumber;
	}

	public void setMaxCourantNumber(String maxCourantNumber) {
		String old = this.maxCourantNumber;
		this.maxCourantNumber = maxCourantNumber;
		changeSupport.firePropertyChange("maxCourantNumber", old, maxCourantNumber);
	}

	public boolean isMaxCourantNumberChanged() {
		return !maxCourantNumber.equals(model.getMaxCourantNumber().toString());
	}

	public String getMaxTimeStep() {
		return maxTimeStep;
	}

	public void setMaxTimeStep(String maxTimeStep) {
		String old = this.maxTimeStep;
		this.maxTimeStep = maxTimeStep;
		changeSupport.firePropertyChange("maxTimeStep", old, maxTimeStep);
	}

	/**
	 * Compares against the model's single time step, the same value the constructor shows as the
	 * maximum time step.
	 */
	public boolean isMaxTimeStepChanged() {
		return !maxTimeStep.equals(model.getTimeStep().toString());
	}

	public String getTimeStep() {
		return timeStep;
	}

	public void setTimeStep(String timeStep) {
		String old = this.timeStep;
		this.timeStep = timeStep;
		changeSupport.firePropertyChange("timeStep", old, timeStep);
	}

	/**
	 * Returns true whenever the model's method is not FIXED, so only under FIXED does the string
	 * comparison decide.
	 */
	public boolean isTimeStepChanged() {
		// Only a fixed time step method has a stored time step to compare against
		boolean timeStepChanged = true;
		if (model.getTimeStepMethod().equals(TimeStepMethod.FIXED)) {
			timeStepChanged = !timeStep.equals(model.getTimeStep().toString());
		}
		return timeStepChanged;
	}

	public String getUseWarmUpPeriod() {
		return useWarmUpPeriod;
	}

	public void setUseWarmUpPeriod(String useWarmUpPeriod) {
		String old = this.useWarmUpPeriod;
		this.useWarmUpPeriod = useWarmUpPeriod;
		changeSupport.firePropertyChange("useWarmUpPeriod", old, useWarmUpPeriod);
	}

	public boolean isUseWarmUpPeriodChanged() {
		return !useWarmUpPeriod.equals((model.usesWarmUpPeriod()) ? WARM_UP_YES : WARM_UP_NO);
	}

	public String getWarmUpPeriod() {
		return warmUpPeriod;
	}

	public void setWarmUpPeriod(String warmUpPeriod) {
		String old = this.warmUpPeriod;
		this.warmUpPeriod = warmUpPeriod;
		changeSupport.firePropertyChange("warmUpPeriod", old, warmUpPeriod);
	}

	public boolean isWarmUpPeriodChanged() {
		// Like isTimeStepChanged, this is true whenever the model has warm-up off; otherwise it
		// compares the string with the model's period.
		boolean warmUpPeriodChanged = true;
		if (model.usesWarmUpPeriod()) {
			warmUpPeriodChanged = !warmUpPeriod.equals(model.getWarmUpPeriod().toString());
		}
		return warmUpPeriodChanged;
	}

	public String getWarmUpPeriodFraction() {
		return warmUpPeriodFraction;
	}

	public void setWarmUpPeriodFraction(String warmUpPeriodFraction) {
		String old = this.warmUpPeriodFraction;
		this.warmUpPeriodFraction = warmUpPeriodFraction;
		changeSupport.firePropertyChange("warmUpPeriodFraction", old, warmUpPeriodFraction);
	}

	public boolean isWarmUpPeriodFractionChanged() {
		boolean warmPeriodFractionChanged = true;
		if (model.usesWarmUpPeriod()) {
			warmPeriodFractionChanged = !warmUpPeriodFraction.equals(model.getWarmUpPeriodFraction().toString());
		}
		return warmPeriodFractionChanged;
	}

	public String getNumberOfCores() {
		return numberOfCores;
	}

	public void setNumberOfCores(String numberOfCores) {
		String old = this.numberOfCores;
		this.numberOfCores = numberOfCores;
		changeSupport.firePropertyChange("numberOfCores", old, numberOfCores);
	}

	public boolean isNumberOfCoresChanged() {
		// Formats the model value the same way the constructor and binding do, so equal counts
		// compare equal; for example, 2.0 formats as "2".
		String modelNumberOfCores = numberFormat.format(model.getNumberOfCores().getValue());
		return !numberOfCores.equals(modelNumberOfCores);
	}

	@Override
	public void compute() {

		model.setImplicitWeightingFactor(implicitWeightingFactor);
		model.setWaterSurfaceTolerance(waterSurfaceTolerance);
		model.setVolumeTolerance(volumeTolerance);
		model.setMaxIterations(maxIterations);

		// fromName turns the edited display name back into a method, which is set on the model
		// before the time step values. If the method is neither ADAPTIVE nor FIXED, no time step
		// value is written.
		TimeStepMethod method = TimeStepMethod.fromName(timeStepMethod);

		model.setTimeStepMethod(method);

		if (method.equals(TimeStepMethod.ADAPTIVE)) {
			model.setMaxCourantNumber(maxCourantNumber);
			// The maximum time step string goes into the model's single time step, the reverse of
			// the constructor's mapping.
			model.setTimeStep(maxTimeStep);
		} else if (method.equals(TimeStepMethod.FIXED)) {
			model.setTimeStep(timeStep);
		}

		model.setUseWarmUpPeriod(useWarmUpPeriod);

		// The period values are written only when the edited choice equals WARM_UP_YES exactly;
		// with any other value they are not written.
		if (useWarmUpPeriod.equals(WARM_UP_YES)) {
			model.setWarmUpPeriod(warmUpPeriod);
			model.setWarmUpPeriodFraction(warmUpPeriodFraction);
		}

		model.setNumberOfCores(numberOfCores);
	}

	@Override
	public void addPropertyListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	@Override
	public void removePropertyListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	@Override
	public void setParameter(String element, String method) {
		// A null element is ignored; any non-null element throws UnsupportedOperationException.
		if (element != null) {
			throw new UnsupportedOperationException("2D Diffusion Wave currently has no supported parameters");
		}
	}

	@Override
	public void refresh() {
		// After both listeners are detached, model changes and renames no longer update this row.
		modelBinding.detach();
		nameBinding.detach();
	}

}
