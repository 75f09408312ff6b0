package hms.gui.basin;

import hms.model.basin.hydraulics.ProgressionMethod;
import hms.model.basin.hydraulics.TriggerMethod;

import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>BasinEventForwarder</code> class handles routing events from the dataModel
 * to the GUI.
 *
 * @see hms.model.basin.hydraulics.StructureModel
 *
 *
 */
class BasinEventForwarder extends hms.model.basin.hydraulics.StructureModelAdapter {
    /**
     * Turns structure model notifications into the matching update calls on the hydraulic
     * structure panel. The reference is cleared by dispose.
     */
    private DamBreakPanel elp;

    /**
     * Constructs a <code>BasinEventForwarder</code> with a target panel
     * and an element model.
     * @param elp The hydraulic structure panel to forward events to.
     * @param element The hydraulic model to use as a data source.
     */
    public BasinEventForwarder(DamBreakPanel elp, hms.model.basin.hydraulics.StructureModel element) {
        super(element);
        this.elp = elp;
    }

    /**
     * A public destructor to release resources.
     */
    @Override
    public void dispose() {
        // The superclass is disposed first, then the panel reference is dropped so the forwarder
        // stops holding the panel.
        super.dispose();
        this.elp = null;
    }

    /**
     * Handles events from the hydraulic model when the show direction has
     * changed.
     */
    @Override
    public void directionChanged(boolean b) {
        try {
            // After dispose, elp is null. A notification arriving then throws a
            // NullPointerException, which is logged as a warning and does not reach the model's
            // caller.
            elp.updateStructureDirection();
        } catch (NullPointerException ignored) {
            // The message supplier is evaluated only if the warning is actually logged.
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the number of tables has
     * changed.
     */
    @Override
    public void tableCountChanged(hms.Value value) {
        try {
            // The new value is unused; the panel update is triggered with no argument. The
            // null-panel handling is the same as in directionChanged.
            elp.updateStructureTableCount();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when initial condition has
     * changed.
     */
    @Override
    public void initialConditionChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateStructureInitialCondition();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when starting condition has
     * changed.
     */
    @Override
    public void startingConditionChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateStructureStartingCondition();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the name has
     * changed.
     */
    @Override
    public void nameChanged(String val) {
        try {
            // The new name is not passed on. updateName always receives false from this forwarder.
            elp.updateName(false);
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the progression method has
     * changed.
     */
    @Override
    public void progressionMethodChanged(ProgressionMethod val) {
        try {
            // The method argument is unused. updateProgressionMethod always receives false here.
            elp.updateProgressionMethod(false);
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when sill elevation has
     * changed.
     */
    @Override
    public void sillElevationChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateStructureSillElevation();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the gate opening size has
     * changed.
     */
    @Override
    public void gateOpeningChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateStructureGateOpening();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the percent full time has
     * changed.
     */
    @Override
    public void percentFullTimeChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateStructurePercentFullTime();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the percent open time has
     * changed.
     */
    @Override
    public void percentOpenTimeChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateStructurePercentOpenTime();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the bottom width set time has
     * changed.
     */
    @Override
    public void bottomWidthTimeChanged(LocalDateTime val) {
        try {
            // The time argument is unused, and a NullPointerException is only logged.
            elp.updateStructureBottomWidthTime();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the structure trigger method has
     * changed.
     */
    @Override
    public void triggerMethodChanged(TriggerMethod val) {
        try {
            // The method argument is unused. updateTriggerMethod always receives false here.
            elp.updateTriggerMethod(false);
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the structure trigger elevation etc.
     *
     * @param value The value changed.
     */
     @Override
     public void triggerElevationChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateStructureTriggerElevation();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }
}
