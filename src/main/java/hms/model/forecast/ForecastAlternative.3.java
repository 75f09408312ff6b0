package hms.model.forecast;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.ModelOption;
import hms.model.UncertaintyParameter;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.ZoneElement;
import hms.model.basin.baseflow.BaseflowMethod;
import app.model.basin.loss.LossMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataPaths;
import hms.model.project.ProjectBase;
import hms.model.project.SaveStateSettings;
import hms.results.ForecastResults;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * A forecast alternative: holds the zone and element parameter adjustments
 * applied to a basin model.
 */
public class ForecastAlternative extends ProjectBase implements Comparable {

    /**
     * The logger for this class.
     */
    static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());

    private String name2;

    private final ReentrantLock lock2 = new ReentrantLock();

    private LocalDateTime timestamp;

    private final SaveStateSettings project;

    private String alternativeId;

    private String alternativeName;

    private String basinName;

    private String basinName2;

    private String meteorologyName;

    private String runName;

    private String forecastDate;

    final ForecastOptimizer forecastOptimizer;

    private ControlLink controlLink;

    private ControlLink baseflowZones;

    private Map<CacheKey, ParameterAdjustment> adjustmentsQuaternary;

    private Map<CacheKey, ParameterAdjustment> adjustmentsSeventh;

    /** Adjustment maps by adjustment kind. */
    private Map<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> adjustmentsByType;

    /** Guards changes to the adjustment maps. */
    private final ReentrantLock elementLock;

    private List<ParameterOverride> overrides;

    private List<BasinElement> elements;

    private String currentName;

    private BasinModel basinModel;

    final List<BlendElement> blendingElements;

    private HashMap<String,ForecastResults> cache;

    private boolean dirty2;

    /**
     * Compute a parameter value of an element. The element adjustment, when one
     * exists, is applied; otherwise the element's own value is used.
     *
     * @param elementName The name of the basin element.
     * @param parameter   The requested parameter.
     *
     * @return The parameter value.
     */
    public ParameterValue computeElement(String elementName,
                                         UncertaintyParameter parameter) {
        ParameterValue resultsValue = new ParameterValue(parameter.getValue());
        ParameterAdjustment element = getElement(elementName, parameter);
        BasinModel model = getBasinCopy();
        BasinElement basinElement = model.getElement(elementName);

        // With an adjustment, only the value of a ParameterValue built from the parameter is
        // replaced. Without one, the whole ParameterValue comes from the element.
        if (element != null) {
            resultsValue.setValue(adjustedValue(element, basinElement));
        } else {
            resultsValue = basinElement.computeParameter(parameter);
        }

        return resultsValue;
    }

    /**
     * Compute a parameter value of an element. The element adjustment is used
     * when one exists, else the value of the zone holding the element, else the
     * element's own value.
     *
     * @param name        The name of the basin element.
     * @param parameter   The requested parameter.
     *
     * @return The parameter value.
     */
    protected ParameterValue computeOrDefault(String name,
                                              UncertaintyParameter parameter) {

        ParameterValue resultsValue = new ParameterValue(parameter.getValue());
        ParameterAdjustment element = getElement(name, parameter);
        BasinModel model = getBasinCopy();
        BasinElement basinElement = model.getElement(name);

        // Lookup order: the element adjustment first, then the value computed for the zone holding
        // the element, then the element's own value.
        if (element != null) {
            resultsValue.setValue(adjustedValue(element, basinElement));
        } else {
            String sourceName;
            ElementType category = parameter.getOption().getCategory().getElementType();

            // Each category reads the name of its own zone configuration. Any other category gets
            // an empty name and skips the zone lookup.
            switch (category) {
                case BASEFLOW:
                    sourceName = getBaseflowZone();
                    break;
                case CHANNEL_ROUTE:
                    sourceName = getGridLinkName();
                    break;
                case LOSS_RATE:
                    sourceName = getBasinLinkName();
                    break;
                case SNOW:
                    sourceName = getOutputLinkName();
                    break;
                case TRANSFORM:
                    sourceName = getMeteorologyLinkName();
                    break;
                default:
                    sourceName = "";
                    break;
            }

            if (sourceName.length() > 0) {
                // findZone looks for the zone that holds the element. When no zone holds it, the
                // element's own value is used.
                resultsValue = model.getBasin(sourceName)
                                    .findZone(name)
                                    .map(element1 -> computeZoneValue(name, element1.getName(), parameter))
                                    .orElseGet(() -> basinElement.computeParameter(parameter));
            } else {
                resultsValue = basinElement.computeParameter(parameter);
            }
        }
        return resultsValue;
    }

    /**
     * Compute the element's own parameter value, without adjustments.
     *
     * @param name The name of the basin element.
     * @param p    The requested parameter.
     *
     * @return The parameter value; an empty value when the element is not found.
     */
    public ParameterValue computeDefault(String name, UncertaintyParameter p) {
        ParameterValue resultsValue;
        BasinModel model = getBasinCopy();
        BasinElement basinElement = model.getElement(name);

        if (basinElement != null) {
            resultsValue = basinElement.computeParameter(p);
        } else {
            resultsValue = new ParameterValue(p.getValue());
            resultsValue.setValue(new HecDouble());
        }

        return resultsValue;
    }

    private Map<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> getElementsByType() {

        return adjustmentsByType;
    }

    /**
     *  Tests whether an element adjustment exists for the element and category.
     *
     * @param elementName  The name of the element.
     * @param category     The element parameter category.
     *
     * @return True when an element adjustment exists.
     */
    public boolean isZoneAdjustmentOverridden(String elementName,
                                              CategoryType category) {
        boolean adjusted = false;
        AdjustmentKind type;

        switch (category.getElementType()) {
            case BASEFLOW:
                type = AdjustmentKind.BASEFLOW_ELEMENT;
                break;
            case CHANNEL_ROUTE:
                type = AdjustmentKind.REACH_ROUTING_ELEMENT;
                break;
            case LOSS_RATE:
                type = AdjustmentKind.LOSS_RATE_ELEMENT;
                break;
            case SNOW:
                type = AdjustmentKind.SNOW_ELEMENT;
                break;
            case TRANSFORM:
                type = AdjustmentKind.TRANSFORM_ELEMENT;
                break;
            default:
                throw new IllegalArgumentException("ForecastAlternative.isZoneAdjustmentOverridden: method category = " + category.getElementType());
        }

        // Searches the element adjustment maps. Names match through the DataPaths name comparator
        // and categories match exactly. Categories with no element kind have already thrown above.
        Set<CacheKey> keys = adjustmentsByType.get(type).keySet();
        for (CacheKey key : keys) {
            if (DataPaths.getNameComparator().equals(elementName,
                                                     key.getName())) {
                if (key.getTarget().getCategory().equals(category)) {
                    adjusted = true;
                    break;
                }
            }
        }

        return adjusted;
    }

    /**
     *  Apply a zone adjustment to the parameter. When the adjustment changes,
     *  the zone is flagged.
     *
     * @param name            The name of the zone.
     * @param parameter       The element parameter.
     * @param adjustmentMode  The type of adjustment to apply.
     * @param value           The adjustment factor or value.
     */
    public void applyAdjustment(String name,
                                UncertaintyParameter parameter,
                                AdjustmentMode adjustmentMode,
                                HecDouble value) {

        boolean changed;
        ElementType elementType = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(elementType);

        // toZoneType throws for a category without a zone kind rather than returning null, so such
        // a category never reaches putAdjustment.
        if (type != null) {
            changed = putAdjustment(type, name, parameter, adjustmentMode, value);

            if (changed) {
                // The zone is flagged only when the stored adjustments changed. Repeating the same
                // mode and value leaves it unflagged.
                checkZoneComputeDirty(elementType, name, true);
            }
        }
    }

    /**
     * Collect the names of the elements in the named zone of the zone
     * configuration for the parameter's category.
     *
     * @param name           The name of the zone.
     * @param parameter      The element parameter.
     * @return The element names; empty when the zone is not found.
     */
    private List<String> collectNames(String name, UncertaintyParameter parameter) {

        List<String> names = new ArrayList<>(10);
        ElementType category = parameter.getCategory().getElementType();
        String sourceName = "";

        switch (category) {
            case BASEFLOW:
                sourceName = getBaseflowZone();
                break;
            case CHANNEL_ROUTE:
                sourceName = getGridLinkName();
                break;
            case LOSS_RATE:
                sourceName = getBasinLinkName();
                break;
            case SNOW:
                sourceName = getOutputLinkName();
                break;
            case TRANSFORM:
                sourceName = getMeteorologyLinkName();
                break;
        }

        try {
            BasinModel basinModel1 = getBasinCopy();
            Basin basin = basinModel1.getBasin(sourceName);
            ZoneElement element = basin.getZoneElement(name);
            names.addAll(element.getElements());
        } catch (NullPointerException exception) {
            // a missing model, configuration or zone leaves the list empty
        }
        return names;
    }

    /**
     * Apply an element adjustment to the parameter.
     *
     * @param instanceName      the name of the element.
     * @param parameter         the parameter to be adjusted.
     * @param adjustmentType    the type of adjustment to apply.
     * @param value             the adjustment factor or value.
     */
    public void setElementAdjustment(String instanceName, UncertaintyParameter parameter, AdjustmentMode adjustmentType, HecDouble value) {

        AdjustmentKind elementKind = toElementType(parameter.getCategory().getElementType());
        if (elementKind != null) {
            putAdjustment(elementKind, instanceName, parameter, adjustmentType, value);
        }
    }

    /**
     * Remove the zone adjustment of the parameter.
     *
     * @param elementName  The name of the zone.
     * @param parameter    The element parameter.
     */
    public void removeZoneAdjustment(String elementName, UncertaintyParameter parameter) {

        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(category);

        if (type != null) {
            int count = 0;
            // The zone is flagged only when an adjustment was actually removed.
            if (removeElement(type, elementName, parameter)) {
                checkZoneComputeDirty(category, elementName, true);
            }
        }
    }

    /**
     * Remove the zone adjustment of the parameter when it is flagged.
     *
     * @param elementName       the name of the zone
     * @param parameter         the element parameter
     */
    public void removeElementAdjustment(String elementName, UncertaintyParameter parameter) {
        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(category);
        if (type != null) {
            int size = 0;

            // Works on the zone adjustments. Nothing is removed or flagged unless the stored
            // adjustment is flagged.
            if (removeFlaggedElement(type, elementName, parameter)) {
                checkZoneComputeDirty(category, elementName, true);
            }
        }
    }

    /**
     * Remove the element adjustment of the parameter.
     *
     * @param elementName         the name of the element
     * @param parameter           the element parameter
     */
    public void removeAdjustment(String elementName, UncertaintyParameter parameter) {
        AdjustmentKind type = toElementType(parameter.getCategory().getElementType());
        if (type != null) {
            removeElement(type, elementName, parameter);
        }
    }

    /**
     * Remove all element adjustments of the element in the category.
     *
     * @param elementName     the name of the element
     * @param category        the parameter category
     */
    public void refreshAdjustments(String elementName, CategoryType category) {
        AdjustmentKind type = toElementType(category.getElementType());
        Set<CacheKey> keys = adjustmentsByType.get(type).keySet();
        List<UncertaintyParameter> parameters = new ArrayList<>(5);

        // Matching parameters are gathered first and removed in a second loop. removeAdjustment
        // deletes from this same map, and removing entries while iterating its key set would throw
        // ConcurrentModificationException.
        for (CacheKey key : keys) {

            if (DataPaths.getNameComparator().equals(elementName,
                                                     key.getName())) {
                if (key.getTarget().getCategory().equals(category)) {
                    ParameterValue value = new ParameterValue();
                    // Only the model option and instance number of the rebuilt parameter go into
                    // the removal key, so an empty value is enough here.
                    UncertaintyParameter parameter = new UncertaintyParameter(key.getTarget(), value);
                    int id = key.getIndex();
                    parameter.setInstanceNumber(id);
                    parameters.add(parameter);
                }
            }
        }
        int n = parameters.size();

        for (int i = 0; i < n; i++) {
            removeAdjustment(elementName, parameters.get(i));
        }
    }

    /**
     * Remove the flagged element adjustment of the parameter; the zone holding
     * the element is then flagged.
     *
     * @param elementName       The name of the element.
     * @param parameter         The element parameter.
     */
    public void removeFactorAdjustment(String elementName, UncertaintyParameter parameter) {

        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toElementType(category);
        if (type != null) {
            int count = 0;
            if (removeFlaggedElement(type, elementName, parameter)) {
                // The element's category picks the zone configuration. The zone holding the
                // element is flagged, and nothing is flagged when no configuration or zone is
                // found.
                Basin basin = getBasinFor(category);
                if (basin != null) {
                    basin.findZone(elementName).ifPresent(zone -> checkZoneComputeDirty(category, zone.getName(), true));
                }
            }
        }
    }


    /**
     * Add new adjustment or update existing adjustment. A mode of NONE removes
     * the adjustment.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param parameter      The element parameter.
     * @param mode           The type of adjustment.
     * @param value          The adjustment factor or value.
     * @return True when the adjustment map state has changed.
     */
    private boolean putAdjustment(AdjustmentKind adjustmentKind,
                                  String elementName, UncertaintyParameter parameter, AdjustmentMode mode, HecDouble value) {

        boolean changed = false;
        elementLock.lock();
        try {
            // A NONE mode never stores anything. It removes the adjustment and reports a change
            // only if one existed.
            if (mode.equals(AdjustmentMode.NONE)) {
                changed = removeElement(adjustmentKind, elementName, parameter);
            } else {
                ModelOption modelOption = parameter.getOption();
                int instanceNumber = parameter.getInstanceNumber();
                // Adjustments are keyed by element or zone name, model option and instance number.
                // Mode and value are not part of the key, so a second call for the same parameter
                // updates the stored adjustment in place instead of adding another.
                CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
                Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);

                ParameterAdjustment newAdjustment;
                if (adjustmentMap.containsKey(key)) {
                    newAdjustment = adjustmentMap.get(key);
                    boolean metaDataChange = false;
                    boolean valueChange = false;

                    if (!newAdjustment.getLabel().equals(elementName)) {
                        newAdjustment.setLabel(elementName);
                        metaDataChange = true;
                    }

                    if (!newAdjustment.getParameter().equals(parameter)) {
                        newAdjustment.setParameter(parameter);
                        metaDataChange = true;
                    }

                    if (!newAdjustment.getAdjustmentType().equals(mode)) {
                        newAdjustment.setAdjustmentType(mode);
                        metaDataChange = true;
                    }

                    if (!newAdjustment.getValue().equalsValue(value.value())) {
                        newAdjustment.updateValue(value);
                        valueChange = true;
                    }

                    // Zone and element adjustments raise different notifications. When the label,
                    // parameter or mode changed but the value did not, one extra notification is
                    // sent before the usual one.
                    if (metaDataChange || valueChange) {
                        if (adjustmentKind.isZone()) {

                            if (!valueChange) {
                                notifyResultChanged(newAdjustment);
                            }
                            notifyZoneChanged(newAdjustment);

                        } else {

                            if (!valueChange) {
                                notifyResultRemoved(newAdjustment);
                            }
                            notifyDataChanged(newAdjustment);
                        }

                        changed = true;
                    }
                } else {
                    newAdjustment = new ParameterAdjustment(this);
                    // Zone adjustments are marked automatic and element adjustments are not.
                    // getElementName returns the label of an automatic adjustment as is, and looks
                    // up the holding zone for the rest.
                    newAdjustment.setAutomatic(adjustmentKind.isZone());
                    newAdjustment.setLabel(elementName);
                    newAdjustment.setParameter(parameter);
                    newAdjustment.setAdjustmentType(mode);
                    newAdjustment.updateValue(value);
                    adjustmentMap.put(key, newAdjustment);
                    if (adjustmentKind.isZone()) {
                        notifyDataAdded(newAdjustment);
                    } else {
                        notifyResultSaved(newAdjustment);
                    }
                    changed = true;
                }
            }
        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     * Remove an existing adjustment.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param parameter      The element parameter.
     * @return True when an adjustment was removed.
     */
    private boolean removeElement(AdjustmentKind adjustmentKind,
                                  String elementName, UncertaintyParameter parameter) {

        boolean changed = false;
        elementLock.lock();
        try {
            ModelOption modelOption = parameter.getOption();
            int instanceNumber = parameter.getInstanceNumber();
            CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
            Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);
            ParameterAdjustment newAdjustment = adjustmentMap.get(key);

            if (newAdjustment != null) {
                newAdjustment = adjustmentMap.remove(key);
                // Notifications are sent, and a change is reported, only when the remove actually
                // returned an adjustment.
                if (newAdjustment != null) {
                    if (adjustmentKind.isZone()) {
                        notifyResultUpdated(newAdjustment);
                    } else {
                        notifyResultLoaded(newAdjustment);
                    }
                    changed = true;
                }

            }

        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     * Remove an existing adjustment when it is flagged. A removed element
     * adjustment is set again with its mode and value.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param parameter      The element parameter.
     * @return True when an adjustment was removed.
     */
    private boolean removeFlaggedElement(AdjustmentKind adjustmentKind,
                                         String elementName, UncertaintyParameter parameter) {
        boolean changed = false;
        elementLock.lock();
        try {
            ModelOption modelOption = parameter.getOption();
            int instanceNumber = parameter.getInstanceNumber();
            CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
            Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);
            ParameterAdjustment adjustment = adjustmentMap.get(key);

            // Only flagged adjustments are removed. An unflagged one stays in place and false is
            // returned.
            if (adjustment.isReadOnly()) {
                ParameterAdjustment newAdjustment = adjustmentMap.remove(key);
                if (newAdjustment != null) {
                    if (adjustmentKind.isZone()) {
                        notifyResultUpdated(newAdjustment);
                    } else {
                        notifyResultLoaded(newAdjustment);
                        // After a flagged element adjustment is removed, an unflagged one is put
                        // back under the same key with the same mode and value, so the net effect
                        // is a replacement rather than a loss. This call re-enters putAdjustment
                        // and takes elementLock again on the same thread, which works only because
                        // the lock is reentrant.
                        setElementAdjustment(elementName, parameter, newAdjustment.getAdjustmentType(), newAdjustment.getValue().getValue());
                    }
                    changed = true;
                }
            }

        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     * Store a factor zone adjustment for the parameter, converting an existing
     * unflagged one or creating a new one.
     * @param name       The name of the zone.
     * @param parameter  The element parameter.
     */
    public void setFactorAdjustment(String name, UncertaintyParameter parameter) {
        AdjustmentKind kind = toZoneType(parameter.getCategory().getElementType());

        ParameterAdjustment newAdjustment = getAdjustment(name, parameter);
        if (newAdjustment != null) {
            // A flagged adjustment is kept as it is. An unflagged one is replaced by a
            // FactorElement built from it.
            if (!newAdjustment.isReadOnly()) {
                storeElement(kind, name, new FactorElement(newAdjustment, this));
            }
        } else {
            // A new factor adjustment is marked automatic, like zone adjustments created in
            // putAdjustment, so getElementName shows its own label.
            newAdjustment = new FactorElement(this);
            newAdjustment.setAutomatic(true);
            newAdjustment.setLabel(name);
            newAdjustment.setParameter(parameter);
            newAdjustment.setAdjustmentType(AdjustmentMode.FACTOR);
            storeElement(kind, name, newAdjustment);
        }
    }

    /**
     * Store a value element adjustment for the parameter, converting an existing
     * unflagged one or creating a new one from the element's own value.
     * @param name       The name of the element.
     * @param parameter  The element parameter.
     */
    public void setValueAdjustment(String name, UncertaintyParameter parameter) {

        AdjustmentKind type = toElementType(parameter.getCategory().getElementType());

        // Looks in the element adjustments, whereas setFactorAdjustment looks in the zone
        // adjustments.
        ParameterAdjustment newAdjustment = getElement(name, parameter);
        if (newAdjustment != null) {
            if (!newAdjustment.isReadOnly()) {
                storeElement(type, name, new FactorElement(newAdjustment, this));
            }
        } else {

            newAdjustment = new FactorElement(this);
            newAdjustment.setOverridden(true);
            newAdjustment.setLabel(name);
            newAdjustment.setParameter(parameter);
            newAdjustment.setAdjustmentType(AdjustmentMode.VALUE);
            // The new value adjustment starts from the element's own value. For an element missing
            // from the basin model, computeDefault gives an empty HecDouble.
            newAdjustment.updateValue(computeDefault(name, parameter).getValue());

            storeElement(type, name, newAdjustment);
        }
    }

    /**
     * Add new adjustment or replace existing adjustment.
     * @param adjustmentKind The type of adjustment.
     * @param elementName    The name of the element or zone.
     * @param adjustment     The adjustment to store.
     * @return True when changes are made to the adjustment.
     */
    private boolean storeElement(AdjustmentKind adjustmentKind,
                                 String elementName, ParameterAdjustment adjustment) {

        boolean changed = false;
        int size = 0;
        elementLock.lock();
        try {
            ModelOption modelOption = adjustment.getParameter().getOption();
            int instanceNumber = adjustment.getParameter().getInstanceNumber();
            CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
            Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);

            if (adjustmentMap.containsKey(key)) {
                // Replacing always counts as a change and fires the update notifications, even
                // when the new adjustment matches the stored one.
                adjustmentMap.put(key, adjustment);

                if (adjustmentKind.isZone()) {
                    notifyResultChanged(adjustment);
                    notifyZoneChanged(adjustment);
                } else {
                    notifyResultRemoved(adjustment);
                    notifyDataChanged(adjustment);
                }
                changed = true;
            } else {
                adjustmentMap.put(key, adjustment);
                if (adjustmentKind.isZone()) {
                    notifyDataAdded(adjustment);
                } else {
                    notifyResultSaved(adjustment);
                }
                changed = true;
            }
        } finally {
            elementLock.unlock();
        }
        return changed;
    }

    /**
     *  @param category  The element parameter category.
     *  @return the zone adjustment kind of the category
     */
    private AdjustmentKind toZoneType(ElementType category) {
        AdjustmentKind type;

        switch (category) {
            case BASEFLOW:
                type = AdjustmentKind.BASEFLOW_ZONE;
                break;
            case CHANNEL_ROUTE:
                type = AdjustmentKind.REACH_ROUTING_ZONE;
                break;
            case LOSS_RATE:
                type = AdjustmentKind.LOSS_RATE_ZONE;
                break;
            case SNOW:
                type = AdjustmentKind.SNOW_ZONE;
                break;
            case TRANSFORM:
                type = AdjustmentKind.TRANSFORM_ZONE;
                break;
            default:
                throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = " + category);
        }

        return type;
    }

    /**
     * Returns the zone adjustments of the category for the named zone, sorted by name.
     * @param category    The element category type.
     * @param name        The name of the zone.
     * @return The matching adjustments.
     */
    public List<ParameterAdjustment> getAdjustments(CategoryType category, String name) {
        AdjustmentKind type = toZoneType(category.getElementType());
        Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(type);
        List<ParameterAdjustment> adjustments = new ArrayList<>();

        Set<CacheKey> keys = adjustmentMap.keySet();
        for (CacheKey key : keys) {
            ParameterAdjustment adjustment = adjustmentMap.get(key);

            if (adjustment.getParameter().getCategory().equals(category)) {
                // Labels are compared with plain equals here, not with the DataPaths name
                // comparator.
                if (adjustment.getLabel().equals(name)) {
                    adjustments.add(adjustment);
                }
            }
        }

        // The result is ordered by NodeOrderComparator, so callers do not depend on map iteration
        // order.
        Collections.sort(adjustments, new NodeOrderComparator(this));

        return adjustments;
    }

    /**
     * Returns the element adjustments of the category for the elements of the named zone.
     * @param category    The element category type.
     * @param zone        The name of the zone.
     * @return The matching adjustments; empty when no zone configuration is set.
     */
    public List<ParameterAdjustment> getElementAdjustments(CategoryType category, String zone) {
        AdjustmentKind arrayKey = toElementType(category.getElementType());

        String sourceName = "";
        Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(arrayKey);

        List<ParameterAdjustment> adjustments = new ArrayList<>();
        Set<CacheKey> keys = adjustmentMap.keySet();

        switch (arrayKey) {
            case BASEFLOW_ELEMENT:
                sourceName = getBaseflowZone();
                break;
            case REACH_ROUTING_ELEMENT:
                sourceName = getGridLinkName();
                break;
            case LOSS_RATE_ELEMENT:
                sourceName = getBasinLinkName();
                break;
            case SNOW_ELEMENT:
                sourceName = getOutputLinkName();
                break;
            case TRANSFORM_ELEMENT:
                sourceName = getMeteorologyLinkName();
                break;
        }

        // Without a zone configuration for the category there is no zone to look in, so an empty
        // list is returned.
        if (sourceName.length() == 0) {
            return adjustments;
        }
        Basin basin = findBasinModel(sourceName);
        ZoneElement element = basin.getZoneElement(zone);
        List<String> children = element.getElements();

        for (CacheKey key : keys) {
            ParameterAdjustment adjustment = adjustmentMap.get(key);
            if (adjustment.getParameter().getCategory().equals(category)) {
                // An adjustment is kept only when its label is one of the zone's element names,
                // compared exactly.
                if (children.contains(adjustment.getLabel())) {
                    adjustments.add(adjustment);
                }
            }
        }

        return adjustments;
    }

    /**
     * Returns the zone adjustment of the parameter.
     * @param elementName     The name of the zone.
     * @param parameter       The element parameter.
     * @return The adjustment, if available; else null.
     */
    public ParameterAdjustment getAdjustment(String elementName, UncertaintyParameter parameter) {
        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind type = toZoneType(category);
        return findElement(type, elementName, parameter);
    }

    /**
     * Maps a category to its element adjustment kind. The same five categories are accepted as in
     * toZoneType, and any other throws.
     */
    private AdjustmentKind toElementType(ElementType category) {
        AdjustmentKind type;

        switch (category) {
            case BASEFLOW:
                type = AdjustmentKind.BASEFLOW_ELEMENT;
                break;
            case CHANNEL_ROUTE:
                type = AdjustmentKind.REACH_ROUTING_ELEMENT;
                break;
            case LOSS_RATE:
                type = AdjustmentKind.LOSS_RATE_ELEMENT;
                break;
            case SNOW:
                type = AdjustmentKind.SNOW_ELEMENT;
                break;
            case TRANSFORM:
                type = AdjustmentKind.TRANSFORM_ELEMENT;
                break;
            default:
                throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = "
                        + category);
        }
        return type;
    }

    /**
     * Returns the element adjustment of the parameter, or null when none is stored. Categories
     * without an element kind throw.
     */
    public ParameterAdjustment getElement(String elementName, UncertaintyParameter parameter) {
        ElementType category = parameter.getCategory().getElementType();
        AdjustmentKind arrayKey = toElementType(category);
        return findElement(arrayKey, elementName, parameter);
    }

    /**
     * Tests whether any method of a configured category can be adjusted.
     *
     * @return True when any of the method lists is not empty.
     */
    public boolean hasAdjustments() {
        boolean hasAdjustments = false;
        if (!getLossRateMethods().isEmpty()||!getTransformMethods().isEmpty()||!getBaseflowMethods().isEmpty()||!getRouteMethods().isEmpty() || !getSnowMethods().isEmpty()) {
            hasAdjustments = true;
        }
        return hasAdjustments;
    }

    /**
     * @return True when {@link #hasAdjustments()} or {@link #hasElementAdjustments()} is true.
     */
    public boolean hasAnyAdjustments() {
        boolean hasAdjustments = hasAdjustments() || hasElementAdjustments();

        return hasAdjustments;
    }

    /**
     * @return True when any of the overrides, baseflow models or reservoir models are present.
     */
    public boolean hasElementAdjustments() {

        boolean hasAdjustments = hasLossRateFactors()
                                 || hasTransformFactors()
                                 || hasBaseflowFactors();

        return hasAdjustments;
    }

    /**
     * @return True when overrides are present.
     */
    public boolean hasLossRateFactors() {
        boolean hasChanged = false;
        if (!getOverrides().isEmpty()){
            hasChanged = true;
        }

        return hasChanged;
    }

    /**
     * @return True when a baseflow zone configuration is set and baseflow models are present.
     */
    public boolean hasTransformFactors() {
        boolean hasFactors;
        String zoneName = getBaseflowZone();
        hasFactors = zoneName != null
                     && !zoneName.isEmpty()
                     && !getBaseflowModels().isEmpty();
        return hasFactors;
    }

    /**
     * @return True when reservoir models are present.
     */
    public boolean hasBaseflowFactors() {
        boolean hasFactors;
        hasFactors = !getReservoirModels().isEmpty();

        return hasFactors;
    }

    /**
     * @return True when a routing zone configuration is set and routing models are present.
     */
    public boolean hasRouteFactors() {
        boolean hasFactors;
        String zoneName = getGridLinkName();
        hasFactors = zoneName != null
                     && !zoneName.isEmpty()
                     && !getRoutingModels().isEmpty();
        return hasFactors;
    }

    /**
     * Return the loss methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no loss rate zone configuration is set.
     */
    public List<LossMethod> getLossRateMethods() {
        List<LossMethod> methodSet = new ArrayList<>();
        String zoneName = getBasinLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = hms.model.basin.BasinFilter.lossMethodsFor(getElements());
            methodSet.remove(LossMethod.LOSS_RATE_NONE);
            methodSet.remove(LossMethod.GRIDDED_GREEN_AMPT);
        }
        return methodSet;
    }

    /**
     * Return the transform methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no transform zone configuration is set.
     */
    public List<TransformMethod> getTransformMethods() {
        List<TransformMethod> methodSet = new ArrayList<>();
        String zoneName = getMeteorologyLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = hms.model.basin.BasinFilter.transformMethodsFor(getElements());
            methodSet.remove(TransformMethod.TRANSFORM_NONE);
            methodSet.remove(TransformMethod.TABULAR_TRANSFORM);
        }

        return methodSet;
    }

    /**
     * Return the baseflow methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no baseflow zone configuration is set.
     */
    public List<BaseflowMethod> getBaseflowMethods() {
        List methodSet = new ArrayList();
        String zoneName = getBaseflowZone();

        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = hms.model.basin.BasinFilter.baseflowMethodsFor(getElements());
            methodSet.remove(BaseflowMethod.BASEFLOW_NONE);
            methodSet.remove(BaseflowMethod.MONTHLY_CONSTANT);
        }

        return methodSet;
    }

    /**
     * Return the routing methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no routing zone configuration is set.
     */
    public List<RouteMethod> getRouteMethods() {
        List methodSet = new ArrayList();
        String zoneName = getGridLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet = BasinFilter.routeMethodsFor(getElements());
            methodSet.remove(RouteMethod.ROUTE_NONE);
        }
        return methodSet;
    }

    /**
     * Return the snow methods of the elements that can be adjusted.
     *
     * @return The methods; empty when no snow zone configuration is set.
     */
    public List<SnowMethod> getSnowMethods() {
        List<SnowMethod> methodSet = new ArrayList<>();
        String zoneName = getOutputLinkName();
        if (zoneName != null && !zoneName.isEmpty()) {
            methodSet.addAll(BasinFilter.snowMethodsFor(getElements()));
            methodSet.remove(SnowMethod.NONE);
        }
        return methodSet;
    }

    /**
     * Tests whether the loss rate zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateLossRateState(boolean checked) {
        boolean complete = false;
        BasinModel model = getBasinCopy();

        if (model != null) {
            String zoneName = getBasinLinkName();
            if (zoneName != null && zoneName.length() > 0) {
                Basin basin = model.getBasin(zoneName);
                if (basin != null) {
                    List<ZoneElement> zones = basin.getZones();
                    for (ZoneElement zone : zones) {
                        if (zone.getElements().size() > 0) {
                            complete = true;
                            break;
                        }
                    }
                }
            }
        }
        if (checked) {
            notifyReadOnly(complete);
        }
        return complete;
    }

    /**
     * Tests whether the transform zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateTransformState(boolean checked) {
        boolean complete = false;
        BasinModel model = getBasinCopy();

        if (model != null) {
            String zoneName = getMeteorologyLinkName();
            if (zoneName != null && zoneName.length() > 0) {
                Basin basin = model.getBasin(zoneName);
                if (basin != null) {
                    List<ZoneElement> zones = basin.getZones();
                    for (ZoneElement zone : zones) {
                        if (zone.getElements().size() > 0) {
                            complete = true;
                            break;
                        }
                    }
                }
            }
        }
        if (checked) {
            notifyDirty(complete);
        }
        return complete;
    }

    /**
     * Tests whether the baseflow zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateBaseflowState(boolean checked) {
        boolean complete = false;
        BasinModel model = getBasinCopy();

        if (model != null) {
            String zoneName = getBaseflowZone();
            if (zoneName != null && zoneName.length() > 0) {
                Basin basin = model.getBasin(zoneName);
                if (basin != null) {
                    List<ZoneElement> zones = basin.getZones();
                    for (ZoneElement zone : zones) {
                        if (zone.getElements().size() > 0) {
                            complete = true;
                            break;
                        }
                    }
                }
            }
        }
        if (checked) {
            notifyBusy(complete);
        }
        return complete;
    }

    /**
     * Tests whether the routing zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean updateRouteState(boolean checked) {
        boolean complete = false;
        BasinModel model = getBasinCopy();

        if (model != null) {
            String zoneName = getGridLinkName();
            if (zoneName != null && zoneName.length() > 0) {
                Basin basin = model.getBasin(zoneName);
                if (basin != null) {
                    List<ZoneElement> zones = basin.getZones();
                    for (ZoneElement zone : zones) {
                        if (zone.getElements().size() > 0) {
                            complete = true;
                            break;
                        }
                    }
                }
            }
        }
        if (checked) {
            notifySimulationValid(complete);
        }
        return complete;
    }

    /**
     * Tests whether the snow zone configuration has a zone with elements.
     *
     * @param checked  When true the result is passed on.
     *
     * @return True when a zone holds elements.
     */
    public boolean setModifiedFlag(boolean checked) {
        boolean complete = false;
        BasinModel model = getBasinCopy();

        if (model != null) {
            String zoneName = getOutputLinkName();
            if (zoneName != null && zoneName.length() > 0) {
                Basin basin = model.getBasin(zoneName);
                if (basin != null) {
                    List<ZoneElement> zones = basin.getZones();
                    for (ZoneElement zone : zones) {
                        if (!zone.getElements().isEmpty()) {
                            complete = true;
                            break;
                        }
                    }
                }
            }
        }
        if (checked) {
            notifyEditable(complete);
        }
        return complete;
    }

    /**
     * Looks up an adjustment by element name, model option and instance number.
     *
     * @param adjustmentKind  The adjustment type.
     * @param elementName     The name of the element or zone.
     * @param parameter       The element parameter.
     *
     * @return The ParameterAdjustment instance, if available; else null.
     */
    private ParameterAdjustment findElement(AdjustmentKind adjustmentKind,
                                            String elementName,
                                            UncertaintyParameter parameter) {

        ModelOption modelOption = parameter.getOption();
        int instanceNumber = parameter.getInstanceNumber();
        CacheKey key = new CacheKey(elementName, modelOption, instanceNumber);
        // adjustmentsByType must hold a map for every zone and element kind, because the result of
        // this get is used without a null check.
        Map<CacheKey, ParameterAdjustment> adjustmentMap = adjustmentsByType.get(adjustmentKind);

        // Uses the same key as putAdjustment, so a parameter with a different value but the same
        // option and instance number finds the same adjustment.
        return adjustmentMap.get(key);
    }

    /**
     * Returns the name shown for an adjustment: the label itself, or else the
     * name of the zone found for the label.
     * @param instance    the adjustment.
     * @return  The name; empty when no zone is found.
     */
    public String getElementName(ParameterAdjustment instance) {
        // Automatic adjustments are named by their own label. Others are named by the zone that
        // holds the labelled element.
        if (instance.isAutomatic()) {
            return instance.getLabel();
        }
        ElementType category = instance.getParameter().getCategory().getElementType();
        Basin basin = getBasinFor(category);
        if (basin == null) {
            return "";
        }
        return basin.findZone(instance.getLabel()).map(ZoneElement::getName).orElse("");
    }

    /**
     *  Updates instance numbers for all adjustments and models.
     *
     * @param instanceNumber  The instance number to set.
     */
    protected void applyScale(int instanceNumber) {
        // The set compares maps by content through Map.equals. A map returned by two getters, or
        // two maps with equal entries, is walked only once.
        Set<Map<CacheKey, ParameterAdjustment>> maps = new HashSet<>();
        maps.add(getAdjustmentMap1());
        maps.add(getAdjustmentMap2());
        maps.add(getAdjustmentMap3());
        maps.add(getAdjustmentMap4());
        maps.add(getAdjustmentMap5());
        maps.add(getResultsMap());
        maps.add(getAdjustmentMap6());
        maps.add(getAdjustmentMap7());
        maps.add(getAdjustmentMap8());
        maps.add(getAdjustmentMap9());

        for (Map<CacheKey, ParameterAdjustment> map : maps) {
            Set<Map.Entry<CacheKey, ParameterAdjustment>> entrySet = map.entrySet();
            for (Map.Entry<CacheKey, ParameterAdjustment> entry : entrySet) {
                entry.getValue().setInstanceNumber(instanceNumber);
            }
        }

        // Besides the adjustments, every baseflow, routing and reservoir model is given the same
        // instance number.
        Map<String, BaseflowModel> baseflowLinks = getBaseflowModels();
        Set<Map.Entry<String, BaseflowModel>> baseflows = baseflowLinks.entrySet();
        for (Map.Entry<String, BaseflowModel> baseflow : baseflows) {
            baseflow.getValue().applyScale(instanceNumber);
        }

        Map<String, RouteGroup> routingLinks = getRoutingModels();
        Set<Map.Entry<String, RouteGroup>> routes = routingLinks.entrySet();
        for (Map.Entry<String, RouteGroup> route : routes) {
            route.getValue().applyScale(instanceNumber);
        }

        Map<String, ReservoirGroup> reservoirLinks = getReservoirModels();
        Set<Map.Entry<String, ReservoirGroup>> reservoirs = reservoirLinks.entrySet();
        for (Map.Entry<String, ReservoirGroup> reservoir : reservoirs) {
            reservoir.getValue().applyScale(instanceNumber);
        }
    }

}
