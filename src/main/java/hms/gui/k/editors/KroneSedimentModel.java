package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.CohesiveErosionParameter;
import hms.model.basin.erosion.CohesiveTransport;
import hms.model.basin.erosion.CohesiveTransportListener;
import hms.model.basin.erosion.FallVelocityModelListener;
import hms.model.basin.erosion.SedimentTransportMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * Editor-side copy of one element's cohesive method and Krone–Partheniades parameters. Values are
 * kept as text, so blank or partial input can be shown. Nothing reaches the basin data until
 * compute() runs.
 */
public class KroneSedimentModel implements ElementView, ParameterSettable {

    /**
     * cohesiveMethod is compared against this name to decide whether the four parameters apply.
     */
    private final static String kroneName = SedimentTransportMethod.KRONE_PARTHENAIDES.getName();
    /** Underlying data record */
    private final ElementSedimentData basinModel;
    /** Delegate used when the cohesive method is modified */
    private final FallVelocityModelListener methodListener;
    /** Model that holds the cohesive parameters */
    private CohesiveTransport cohesiveModel;
    /** Support fired when any field changes */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /** Element name used to look up the model */
    private final String lookupKey;
    /** Selected method */
    private String cohesiveMethod;
    /** Shear threshold parameter */
    private String shear;
    /** Erosion parameter */
    private String erosion;
    /** Mass waste threshold parameter */
    private String massWasteThreshold;
    /** Mass wasting parameter */
    private String massWastingRate;
    /** Delegate used to update fields when the cohesive model is changed */
    private CohesiveTransportListener cohesiveListener;

    /**
     * Constructor
     *
     * @param record Record for the data being edited
     */
    public KroneSedimentModel(SedimentRouting record) {
        // Only the element name is kept, so getModel() looks the element up again on every call.
        lookupKey = record.getModel().getElement().getName();
        basinModel = record.getModel().getElement().getBasinData();
        // Must come after basinModel is assigned, because the listener is built on basinModel.
        methodListener = createMethodListener();
        initialize();
    }

    /**
     * Creates the listener delegate
     *
     * @return Listener delegate
     */
    private FallVelocityModelListener createMethodListener() {
        return new MethodChangeListener(this, basinModel);
    }

    /**
     * Initializes the model, creating the correct delegates
     */
    private void initialize() {
        SedimentTransport sedimentData = basinModel.getCohesiveModel();
        cohesiveMethod = sedimentData.getMethod().getName();
        // Cleared first, so that when the stored model is not a CohesiveTransport the modified
        // checks compare against empty text instead of a model.
        cohesiveModel = null;
        // Each setter fires its own property change, so listeners already registered see four
        // events.
        resetParameters();

        // Only a CohesiveTransport carries the four parameters. For any other method the fields
        // stay empty and no parameter listener is created.
        if (sedimentData instanceof CohesiveTransport) {
            loadCohesiveModel();
            loadParameters();
        }
    }

    /**
     * Called once the cohesive model is created, sets the parameter fields as copies of the values
     * stored in the model
     */
    private void loadParameters() {
        // Fields hold the model's toString() text, which is exactly what the modified checks
        // compare against.
        shear = cohesiveModel.getShearThreshold().toString();
        erosion = cohesiveModel.getErosionRate().toString();
        massWasteThreshold = cohesiveModel.getMassErosionThreshold().toString();
        massWastingRate = cohesiveModel.getMassErosionRate().toString();
    }

    private void loadCohesiveModel() {
        // Reads the model again from basinModel, so after compute() switches the method this picks
        // up the cohesive model now held there.
        cohesiveModel = (CohesiveTransport) basinModel.getCohesiveModel();
        if (cohesiveListener != null) {
            cohesiveListener.unregister();
        }
        cohesiveListener = createCohesiveListener();
    }

    /**
     * Creates the listener
     *
     * @return Listener delegate
     */
    private CohesiveTransportListener createCohesiveListener() {
        return new CohesiveParamListener(this, cohesiveModel);
    }

    /**
     * Clears all of the parameter fields
     */
    private void resetParameters() {
        setShear("");
        setErosion("");
        setMassWasteThreshold("");
        setMassWastingRate("");
    }

    /**
     * @return The name of the represented cohesive method
     */
    public String getCohesiveMethod() {
        return cohesiveMethod;
    }

    /**
     * @return Shear threshold parameter
     */
    public String getShear() {
        return shear;
    }

    /**
     * @return Erosion parameter
     */
    public String getErosion() {
        return erosion;
    }

    /**
     * @return Mass waste threshold parameter
     */
    public String getMassWasteThreshold() {
        return massWasteThreshold;
    }

    /**
     * @return Mass wasting parameter
     */
    public String getMassWastingRate() {
        return massWastingRate;
    }

    /**
     * Sets the cohesive method name
     *
     * @param cohesiveMethod Cohesive method name, or empty string
     */
    public void setCohesiveMethod(String cohesiveMethod) {
        String previousMethod = this.cohesiveMethod;
        this.cohesiveMethod = cohesiveMethod;
        // The event fires before any clearing, so listeners see the new method while the old
        // parameters are still in place.
        changeSupport.firePropertyChange("cohesiveMethod", previousMethod, cohesiveMethod);

        // Switching to any method other than Krone blanks all four parameters.
        if (!isKroneSelected()) {
            resetParameters();
        }
    }

    /**
     * Sets the shear threshold parameter value
     *
     * @param shear Shear threshold parameter value
     */
    public void setShear(String shear) {
        String previousShear = this.shear;
        this.shear = shear;
        changeSupport.firePropertyChange("shear", previousShear, shear);
    }

    /**
     * Sets the erosion parameter value
     *
     * @param erosion Erosion parameter value
     */
    public void setErosion(String erosion) {
        String previousErosion = this.erosion;
        this.erosion = erosion;
        changeSupport.firePropertyChange("erosion", previousErosion, erosion);
    }

    /**
     * Sets the mass waste threshold parameter value
     *
     * @param massWasteThreshold Mass waste threshold parameter value
     */
    public void setMassWasteThreshold(String massWasteThreshold) {
        String previousThreshold = this.massWasteThreshold;
        this.massWasteThreshold = massWasteThreshold;
        changeSupport.firePropertyChange("massWasteThreshold", previousThreshold, massWasteThreshold);
    }

    /**
     * Sets the mass wasting parameter value
     *
     * @param massWastingRate Mass wasting parameter value
     */
    public void setMassWastingRate(String massWastingRate) {
        String previousRate = this.massWastingRate;
        this.massWastingRate = massWastingRate;
        changeSupport.firePropertyChange("massWastingRate", previousRate, massWastingRate);
    }

    /**
     * @return True if the cohesive method is not the same as the current name
     */
    public boolean hasCohesiveMethodChanged() {
        // Compares with the method currently stored in the basin data, not the one read at
        // construction.
        return !cohesiveMethod.equals(basinModel.getCohesiveModel().getMethod().getName());
    }

    /**
     * @return True if the shear threshold is set and not the same as the current shear threshold
     */
    public boolean isShearModified() {
        if (!isKroneSelected()) {
            return false;
        }

        // With no stored cohesive model there is nothing to compare with, so any non-empty entry
        // counts as modified.
        if (cohesiveModel == null) {
            return isSet(shear);
        }

        // The comparison is on text, so equal numbers written differently from the model's
        // toString() count as modified.
        return !shear.equals(cohesiveModel.getShearThreshold().toString());
    }

    /**
     * @return True if the erosion parameter is set and not the same as the current erosion rate
     */
    public boolean isErosionModified() {
        if (!isKroneSelected()) {
            return false;
        }

        if (cohesiveModel == null) {
            return isSet(erosion);
        }

        return !erosion.equals(cohesiveModel.getErosionRate().toString());
    }

    /**
     * @return True if the mass wasting threshold parameter is set and not the same as the current
     * mass wasting threshold
     */
    public boolean isMassWasteThresholdModified() {
        if (!isKroneSelected()) {
            return false;
        }

        if (cohesiveModel == null) {
            return isSet(massWasteThreshold);
        }

        return !massWasteThreshold.equals(cohesiveModel.getMassErosionThreshold().toString());
    }

    /**
     * @return True if the mass wasting parameter is set and not the same as the current mass
     * wasting parameter
     */
    public boolean isMassWastingRateModified() {
        if (!isKroneSelected()) {
            return false;
        }

        if (cohesiveModel == null) {
            return isSet(massWastingRate);
        }

        return !massWastingRate.equals(cohesiveModel.getMassErosionRate().toString());
    }

    /**
     * Common helper to check if the value is set
     *
     * @param input Value to check
     * @return True if the value is not empty
     */
    private static boolean isSet(String input) {
        // Only the empty string counts as unset; null counts as set.
        return !Objects.equals(input, "");
    }

    /**
     * @return The current method name
     */
    @Override
    public String getName() {
        return cohesiveMethod;
    }

    /**
     * Updates the cohesive model parameter value
     *
     * @param parameterName Name of the parameter
     * @param input         Parameter value
     */
    @Override
    public void setParameter(String parameterName, String input) {
        // Parameters can be written only while Krone is selected.
        if (!isKroneSelected()) {
            throw new IllegalArgumentException("Invalid parameter = " + parameterName);
        }

        CohesiveErosionParameter parameter = CohesiveErosionParameter.fromDisplayName(parameterName, false);

        switch (parameter) {
            case EROSION_RATE -> setErosion(input);
            case SHEAR_THRESHOLD -> setShear(input);
            case MASS_EROSION_THRESHOLD -> setMassWasteThreshold(input);
            case MASS_EROSION_RATE -> setMassWastingRate(input);
            // Reached by any other parameter constant.
            default -> throw new IllegalArgumentException("Invalid parameter = " + parameterName);
        }
    }

    /**
     * @return The underlying model being edited
     */
    @Override
    public ElementIdentifier getModel() {
        return ReachKeys.find(lookupKey);
    }

    /**
     * Removes the listener
     *
     * @param listener Listener to remove
     */
    @Override
    public void removePropertyListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Adds the listener
     *
     * @param listener Listener to add
     */
    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Stops listening to the underlying models
     */
    @Override
    public void release() {
        // Both listeners must be unregistered, or the basin data keeps calling into this editor.
        // cohesiveListener is null when no cohesive model was ever loaded.
        methodListener.unregister();

        if (cohesiveListener != null) {
            cohesiveListener.unregister();
        }
    }

    /**
     * Helper to determine if the Krone method has been selected
     *
     * @return True if the Krone method is selected
     */
    private boolean isKroneSelected() {
        return kroneName.equals(cohesiveMethod);
    }

    /**
     * Updates the model to use the cohesive method
     */
    @Override
    public void compute() {
        // For non-Krone methods only the method is written. The parameter fields are not sent to
        // the model.
        if (!isKroneSelected()) {
            basinModel.setCohesiveMethod(SedimentTransportMethod.fromName(cohesiveMethod));
            return;
        }

        // The method must be set first so that the basin data holds a CohesiveTransport. The cast
        // in loadCohesiveModel depends on it.
        basinModel.setCohesiveMethod(SedimentTransportMethod.KRONE_PARTHENAIDES);
        loadCohesiveModel();

        // Each write can come back through CohesiveParamListener, which replaces the field with
        // the model's text form.
        cohesiveModel.setShearThreshold(shear);
        cohesiveModel.setErosionRate(erosion);
        cohesiveModel.setMassErosionThreshold(massWasteThreshold);
        cohesiveModel.setMassErosionRate(massWastingRate);
    }
}
