/*
 * Holds a forecast alternative's soil moisture adjustments: values keyed by time that overwrite
 * one soil state variable in a single subbasin, or in every subbasin of a loss-rate zone. Values
 * enter through readProperties, which feeds each parsed time and value pair to updateAdjustment;
 * that method keeps the sorted map and tells listeners about each set or removal. Before a run,
 * validate checks every time against the alternative's window and interval and every value against
 * a limit taken from the subbasin's loss method. applyTo then pushes the value stored at one exact
 * time into a subbasin, and writeProperties saves the map in the same key order readProperties
 * expects.
 */
package hms.model.forecast;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.ElementType;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.SoilMoistureAccount;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.logging.Logger;

public class SoilMoistureAdjustment extends Adjustment {

    private static final Logger LOGGER = Logger.getLogger(SoilMoistureAdjustment.class.getName());

    // Template from which new adjustment values are created.
    private ParameterValue template = new ParameterValue(0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN");

    /**
     * Names a subbasin when the zone adjustment is overridden, otherwise a zone in the loss-rate
     * basin; validate looks it up in that place.
     */
    private String targetName;
    private boolean zoneAdjustmentEnabled;
    private SoilStateVariable stateVariable;
    /**
     * Sorted by time, so writing and validation walk the adjustments in time order.
     */
    private final NavigableMap<LocalDateTime, ParameterValue> adjustments;
    /**
     * Only read through getListenersSnapshot, which copies it under its own lock.
     */
    private final List<SoilMoistureListener> listeners;

    /**
     * Sets, replaces or removes the value at one time and tells listeners which of these happened.
     * A value that leaves the ParameterValue without a value removes the entry, so passing an
     * empty value deletes an adjustment.
     */
    private void updateAdjustment(LocalDateTime adjustmentTime, HecDouble value) {
        Map<LocalDateTime, ParameterValue> adjustments = getAdjustments();
        ParameterValue adjustmentValue = adjustments.get(adjustmentTime);

        // We are modifying an existing adjustment at this time, and the adjustment has the same value as what we
        // are replacing it with, then this is a no-op.
        if (adjustmentValue != null) {
            // Equality is judged on the string forms, so a value that prints the same as the
            // stored one changes nothing and sends no notification.
            if (adjustmentValue.getValue().toString().equals(value.toString())) {
                return;
            }
        } else { // make a new adjustment.
            // Copying the template gives the new entry its bounds and units before the value is
            // set.
            adjustmentValue = new ParameterValue(template);
        }

        adjustmentValue.setValue(value);

        if (adjustmentValue.hasValue()) {
            adjustments.put(adjustmentTime, adjustmentValue);
            notifyAdjusted(adjustmentTime, adjustmentValue);
        } else {
            adjustments.remove(adjustmentTime);
            notifyRemoved(adjustmentTime);
        }
    }

    public SoilMoistureAdjustment(ForecastAlternative parent) {
        super(parent);
        this.template.setBasinIndex(parent.getBasinIndex());
        this.targetName = "";
        this.zoneAdjustmentEnabled = true;
        this.stateVariable = null;
        this.adjustments = new TreeMap<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Clone copy constructor.
     *
     * @param node      The soil moisture adjustment we are cloning.
     * @param parentAlt The new parent alternative to make the soil moisture adjustment part of.
     */
    public SoilMoistureAdjustment(SoilMoistureAdjustment node, ForecastAlternative parentAlt) {
        // Each stored value is copied into a new ParameterValue, so edits to the clone do not
        // reach the source; listeners are not carried over.
        super(node, parentAlt);
        this.targetName = node.getTargetName();
        this.zoneAdjustmentEnabled = node.isZoneAdjustmentEnabled();
        this.stateVariable = node.getStateVariable();
        this.adjustments = this.copyAdjustments(node.getAdjustments());
        this.listeners = new ArrayList<>();
    }

    /**
     * Same as the clone constructor but gives the copy a different target, such as moving the same
     * adjustments to another subbasin or zone.
     */
    public SoilMoistureAdjustment(SoilMoistureAdjustment other, String targetName, ForecastAlternative parentAlt) {
        super(other, parentAlt);
        this.targetName = targetName;
        this.zoneAdjustmentEnabled = other.isZoneAdjustmentEnabled();
        this.stateVariable = other.getStateVariable();
        this.adjustments = this.copyAdjustments(other.getAdjustments());
        this.listeners = new ArrayList<>();
    }

    public String getTargetName() {
        return this.targetName;
    }

    @Override
    public String getName() {
        return this.getTargetName();
    }

    public void setTargetName(String name) {
        if (this.targetName.equals(name))
            return;
        this.targetName = name;
    }

    public SoilStateVariable getStateVariable() {
        return stateVariable;
    }

    public void setStateVariable(SoilStateVariable stateVariable) {
        // Calls equals on the argument, so a null argument is not accepted here.
        if (stateVariable.equals(this.stateVariable))
            return;
        this.stateVariable = stateVariable;
    }

    /**
     * Overriding the zone adjustment is the inverse of the zone adjustment being enabled.
     */

    public boolean isOverrideZoneAdjustment() {
        return !this.isZoneAdjustmentEnabled();
    }

    public void setOverrideZoneAdjustment(boolean value) {
        this.setZoneAdjustmentEnabled(!value);
    }

    public boolean isZoneAdjustmentEnabled() {
        return this.zoneAdjustmentEnabled;
    }

    public void setZoneAdjustmentEnabled(boolean value) {
        this.zoneAdjustmentEnabled = value;
    }

    /**
     * Returns the live map, not a copy; entries changed through it bypass updateAdjustment and so
     * send no listener notifications.
     */
    public NavigableMap<LocalDateTime, ParameterValue> getAdjustments() {
        return adjustments;
    }

    /**
     * Matches only an adjustment stored at exactly this time; any other time returns false and
     * leaves the subbasin unchanged.
     */
    boolean applyTo(LocalDateTime adjustmentTime, Subbasin subbasin) {
        ParameterValue adjustment = this.getAdjustments().get(adjustmentTime);

        if (adjustment == null) return false;

        subbasin.applySoilMoistureAdjustment(this.getStateVariable(), adjustment);
        return true;
    }

    @Override
    public int validate() {
        // Adds its own error count to the one from the base class; each reported problem adds one.
        int count = super.validate();

        BasinModel basin = this.getAlternative().getBasinCopy();

        // With no basin copy there is nothing to look up, so only the base count is returned.
        if (basin == null) return count;

        if (this.isOverrideZoneAdjustment()) {
            // Check subbasin.
            Subbasin subbasin = (Subbasin) basin.getElement(this.getTargetName());

            // When the target is not found, the times are not checked either.
            if (subbasin == null) return count;

            count += checkTimes();
            count += checkValues("", subbasin);
        } else {
            // Check zone and its subbasins.
            count += checkTimes();

            Basin lossRateBasin = this.getAlternative().getBasinForType(ElementType.LOSS_RATE);

            if (lossRateBasin == null) return count;

            ZoneElement zone = lossRateBasin.getZone(this.getTargetName());

            if (zone == null) return count;

            for (String subbasinName : zone.getSubbasinNames()) {
                // Names listed in the zone but absent from the basin copy are skipped silently;
                // elements that are not subbasins only produce a log warning, not a counted error.
                if (basin.getElement(subbasinName) == null) continue;
                if(basin.getElement(subbasinName).getElementType().equals(hms.model.project.ElementType.SUBBASIN)){
                    Subbasin subbasin = (Subbasin) basin.getElement(subbasinName);

                    if (subbasin == null) continue;

                    count += checkValues(zone.getName(), subbasin);
                } else {
                    //not a subbasin - log warning
                    LOGGER.warning(()->String.format("%s is not a subbasin.", subbasinName));
                }
            }
        }

        return count;
    }

    /**
     * Flags each adjustment time that falls before the start, after the end, or off the
     * time-interval grid, reporting one error per bad time. The error code chosen depends on
     * whether the target is a zone or a subbasin.
     */
    private int checkTimes() {
        int count = 0;
        ForecastAlternative alternative = this.getAlternative();
        LocalDateTime startTime = alternative.getStartTime();
        LocalDateTime endTime = alternative.getEndTime();
        int timeInterval = alternative.getTimeInterval();

        final NavigableMap<LocalDateTime, ParameterValue> adjustments = this.getAdjustments();

        for (LocalDateTime adjustmentTime : adjustments.keySet()) {
            if (adjustmentTime.isBefore(startTime)) {
                Object[] args = new Object[]{
                        adjustmentTime.toString(),
                        this.getTargetName()
                };

                if (isZoneAdjustmentEnabled()) {
                    ErrorProcessor.notifyError(17451, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else {
                    ErrorProcessor.notifyError(17450, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }

                ++count;
            } else if (adjustmentTime.isAfter(endTime)) {
                Object[] args = new Object[]{
                        adjustmentTime.toString(),
                        this.getTargetName()
                };

                if (isZoneAdjustmentEnabled()) {
                    ErrorProcessor.notifyError(17453, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else {
                    ErrorProcessor.notifyError(17452, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }

                ++count;
            } else if ((startTime.until(adjustmentTime, ChronoUnit.MINUTES) % timeInterval) > 0) {
                Object[] args = new Object[]{
                        adjustmentTime.toString(),
                        this.getTargetName()
                };

                if (isZoneAdjustmentEnabled()) {
                    ErrorProcessor.notifyError(17455, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else {
                    ErrorProcessor.notifyError(17454, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }

                ++count;
            }
        }

        return count;
    }

    /**
     * Checks every adjustment value for one subbasin and returns the number of errors. A non-empty
     * first argument is the zone's name and selects the message form that names both zone and
     * subbasin.
     */
    private int checkValues(String subbasinName, Subbasin subbasin) {
        int count = 0;

        LossRateMethod lossRateModel = subbasin.getLoss();
        // Stays null when the loss method does not match the state variable, and then only the
        // missing-value check below applies.
        ParameterValue softLimit = null;
        SoilStateVariable stateVariable = this.getStateVariable();

        // A limit is read only from a matching loss method: the moisture deficit from
        // DeficitConstantMethod, and the three storages from SoilMoistureAccount.
        switch (stateVariable) {
            case DC_MOISTURE_DEFICIT:
                if (lossRateModel instanceof DeficitConstantMethod) {
                    DeficitConstantMethod loss = (DeficitConstantMethod) lossRateModel;
                    softLimit = new ParameterValue(template);
                    // The maximum deficit is a plain value, so it is wrapped in a copy of the
                    // template to be compared like the storage limits.
                    softLimit.setValue(loss.getMaxDeficit(), 2);
                }
                break;
            case SMA_SOIL_STORAGE:
                if (lossRateModel instanceof SoilMoistureAccount) {
                    SoilMoistureAccount loss = (SoilMoistureAccount) lossRateModel;
                    softLimit = loss.getMaxSoilStorage();
                }
                break;
            case SMA_GW1_STORAGE:
                if (lossRateModel instanceof SoilMoistureAccount) {
                    SoilMoistureAccount loss = (SoilMoistureAccount) lossRateModel;
                    softLimit = loss.getMaxGw1Storage();
                }
                break;
            case SMA_GW2_STORAGE:
                if (lossRateModel instanceof SoilMoistureAccount) {
                    SoilMoistureAccount loss = (SoilMoistureAccount) lossRateModel;
                    softLimit = loss.getMaxGw2Storage();
                }
                break;
            default:
                // UNDEFINED, the result of reading an unknown state-variable name, ends validation
                // with this exception.
                throw new IllegalArgumentException("Unknown state variable: " + stateVariable);
        }

        final Map<LocalDateTime, ParameterValue> adjustments = this.getAdjustments();

        for (LocalDateTime adjustmentTime : adjustments.keySet()) {
            ParameterValue adjustment = adjustments.get(adjustmentTime);

            if ((adjustment != null) && (adjustment.hasValue())) {
                // Only values strictly above the limit are errors. Example: with a limit of 50 an
                // adjustment of 50 passes and 60 is reported.
                if ((softLimit != null) && (adjustment.getValue().value() > softLimit.getValue().value())) {
                    if (subbasinName.length() > 0) {
                        Object[] args = new Object[]{
                                adjustment.format(1),
                                subbasinName,
                                subbasin.getName()
                        };

                        int errorMessage = 0;

                        // Picks a zone-form error code for the state variable; the subbasin-form
                        // codes below follow the same order.
                        switch (stateVariable) {
                            case DC_MOISTURE_DEFICIT:
                                errorMessage = 17457;
                                break;
                            case SMA_SOIL_STORAGE:
                                errorMessage = 17459;
                                break;
                            case SMA_GW1_STORAGE:
                                errorMessage = 17461;
                                break;
                            case SMA_GW2_STORAGE:
                                errorMessage = 17463;
                                break;
                            default:
                                throw new IllegalArgumentException("Unknown state variable: " + stateVariable);
                        }

                        ErrorProcessor.notifyError(errorMessage, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    } else {
                        Object[] args = new Object[]{
                                adjustment.format(1),
                                subbasin.getName()
                        };

                        int errorMessage = 0;

                        switch (stateVariable) {
                            case DC_MOISTURE_DEFICIT:
                                errorMessage = 17456;
                                break;
                            case SMA_SOIL_STORAGE:
                                errorMessage = 17458;
                                break;
                            case SMA_GW1_STORAGE:
                                errorMessage = 17460;
                                break;
                            case SMA_GW2_STORAGE:
                                errorMessage = 17462;
                                break;
                            default:
                                throw new IllegalArgumentException("Unknown state variable: " + stateVariable);
                        }
                        ErrorProcessor.notifyError(errorMessage, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    }

                    ++count;
                }
            } else {
                // An entry with no value is reported with the time in the second slot and the zone
                // or subbasin name in the first.
                Object[] args = new Object[2];
                args[1] = adjustmentTime.toString();

                if (subbasinName.length() > 0) {
                    args[0] = subbasinName;
                    ErrorProcessor.notifyError(17462, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else {
                    args[0] = subbasin.getName();
                    ErrorProcessor.notifyError(17463, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }

                ++count;
            }
        }

        return count;
    }

    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        // Suspend change events while reading properties.
        setEventsEnabled(false);
        LocalDateTime adjustmentTime = null;
        // One ParameterValue is reused to parse every value; updateAdjustment copies the parsed
        // value into its own entry.
        ParameterValue adjustmentValue = new ParameterValue();

        for (ParameterLine param : lines) {
            if (param.done) continue;

            if (param.key.equalsIgnoreCase("TargetName")) {
                this.setTargetName(param.value);
                param.done = true;
            } else if (param.key.equalsIgnoreCase("StateVariable")) {
                this.setStateVariable(SoilStateVariable.fromInternalName(param.value));
                param.done = true;
            } else if (param.key.equalsIgnoreCase("OverrideZoneAdjustment")) {
                this.setOverrideZoneAdjustment("Yes".equalsIgnoreCase(param.value));
                param.done = true;
            } else if (param.key.equalsIgnoreCase("AdjustmentTime")) {
                // Each AdjustmentTime must come before its AdjustmentValue, because a value is
                // stored under the most recently read time.
                adjustmentTime = DateTimes.parseDateTimeValue(param.value);
                param.done = true;
            } else if (param.key.equalsIgnoreCase("AdjustmentValue")) {
                // Parsed to two decimals, matching the precision writeProperties uses with
                // format(2).
                adjustmentValue.parseValue(param.value, 2);
                this.updateAdjustment(adjustmentTime, adjustmentValue.getValue());
                param.done = true;
            } else if (param.key.equalsIgnoreCase("EndSoilMoistureAdjustment")) {
                param.done = true;
                // Stops at this adjustment's end marker so that lines belonging to later blocks
                // stay unread.
                break;
            }
        }

        // Events are turned back on only when the loop ends normally; an exception while parsing
        // skips this line.
        setEventsEnabled(true);
    }

    @Override
    public void writeProperties(PrintWriter bufferedWriter) {
        NavigableMap<LocalDateTime, ParameterValue> adjustments = this.getAdjustments();

        // An adjustment with no values writes nothing, not even its target name or state variable,
        // so it does not survive a save and reload.
        if (adjustments.size() > 0) {
            bufferedWriter.println();
            bufferedWriter.println("     Soil Moisture Adjustment: ");
            super.writeProperties(bufferedWriter);
            bufferedWriter.println("     Target Name: " + this.getTargetName());
            // The internal name is written so that fromInternalName can map it back when the file
            // is read.
            bufferedWriter.println("     State Variable: " + this.getStateVariable().getInternalName());
            bufferedWriter.println("     Override Zone Adjustment: " + (this.isOverrideZoneAdjustment() ? "Yes" : "No"));

            for (LocalDateTime adjustmentTime : adjustments.navigableKeySet()) {
                bufferedWriter.println("     Adjustment Time: " + DateTimes.formatDateAndHourMinute(adjustmentTime));
                bufferedWriter.println("     Adjustment Value: " + adjustments.get(adjustmentTime).format(2));
            }

            bufferedWriter.println("     End Soil Moisture Adjustment: ");
        }
    }

    /**
     * Builds a new sorted map holding a copied ParameterValue for every entry, so the original and
     * the copy can be edited independently.
     */
    private NavigableMap<LocalDateTime, ParameterValue> copyAdjustments(Map<LocalDateTime, ParameterValue> adjustments) {
        final NavigableMap<LocalDateTime, ParameterValue> adjustmentCopy = new TreeMap<>();

        for (LocalDateTime adjustmentTime : adjustments.keySet()) {
            final ParameterValue adjustmentValue = adjustments.get(adjustmentTime);
            adjustmentCopy.put(adjustmentTime, new ParameterValue(adjustmentValue));
        }

        return adjustmentCopy;
    }

    /**
     * Iterating a copy lets the notify loops run outside the lock and unaffected by later changes
     * to the listener list.
     */
    private List<SoilMoistureListener> getListenersSnapshot() {
        synchronized (this.listeners) {
            return new ArrayList<>(this.listeners);
        }
    }

    private void notifyAdjusted(LocalDateTime adjustmentTime, ParameterValue value) {
        List<SoilMoistureListener> listeners = getListenersSnapshot();

        for (SoilMoistureListener l : listeners) {
            l.notifyValueChanged(adjustmentTime, value);
        }
    }

    private void notifyRemoved(LocalDateTime adjustmentTime) {
        List<SoilMoistureListener> listeners = getListenersSnapshot();

        for (SoilMoistureListener l : listeners) {
            l.notifyRemoved(adjustmentTime);
        }
    }
}
