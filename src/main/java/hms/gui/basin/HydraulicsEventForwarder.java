package hms.gui.basin;

import hms.model.basin.hydraulics.ProgressionMethod;
import hms.model.basin.hydraulics.TriggerMethod;

import java.time.LocalDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>HydraulicsEventForwarder</code> class handles routing events from the dataModel
 * to the GUI.
 *
 * @see hms.model.basin.hydraulics.WidthStructureModelAdapter
 *
 *
 */
class HydraulicsEventForwarder extends hms.model.basin.hydraulics.WidthStructureModelAdapter {
    /**
     * Routes width-structure model notifications to the panel's width-structure update calls.
     * Name, progression method and trigger method changes go to the same panel methods used for
     * other structures.
     */
    private DamBreakPanel elp;

    /**
     * Constructs a <code>HydraulicsEventForwarder</code> with a target panel
     * and an element model.
     * @param elp The hydraulic structure panel to forward events to.
     * @param element The hydraulic model to use as a data source.
     */
    public HydraulicsEventForwarder(DamBreakPanel elp, hms.model.basin.hydraulics.WidthStructureModel element) {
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
            // NullPointerException, which is logged as a warning and does not propagate to the
            // model. The message supplier runs only if the warning is logged.
            elp.updateWidthStructureDirection();
        } catch (NullPointerException ignored) {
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
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateWidthStructureTableCount();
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
            elp.updateWidthStructureInitialCondition();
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
            elp.updateWidthStructureStartingCondition();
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
            // This is shared with other structure types. The new name is not passed on, and
            // updateName always receives false here.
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
            // This is shared with other structure types. The method argument is unused, and false
            // is always passed.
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
            elp.updateWidthStructureSillElevation();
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
            elp.updateWidthStructureGateOpening();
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
            elp.updateWidthStructurePercentFullTime();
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
            elp.updateWidthStructurePercentOpenTime();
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
            elp.updateWidthStructureBottomWidthTime();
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
            // This is shared with other structure types. The method argument is unused, and false
            // is always passed.
            elp.updateTriggerMethod(false);
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the trigger elevation has
     * changed.
     *
     * @param value The value changed.
     */
     @Override
     public void triggerElevationChanged(hms.Value value) {
        try {
            // The value argument is unused, and a NullPointerException is only logged.
            elp.updateWidthStructureTriggerElevation();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the percent bottom width open has
     * changed.
     */
    @Override
    public void percentBottomWidthOpenChanged(hms.Value value) {
        try {
            // This notification exists only for width structures. The value is unused, and a
            // NullPointerException is only logged.
            elp.updateWidthStructurePercentBottomWidthOpen();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }

    /**
     * Handles events from the hydraulic model when the bottom width open time has
     * changed.
     */
    @Override
    public void bottomWidthOpenTimeChanged(hms.Value value) {
        try {
            // This notification exists only for width structures. The value is unused, and a
            // NullPointerException is only logged.
            elp.updateWidthStructureBottomWidthOpenTime();
        } catch (NullPointerException ignored) {
            Logger.getAnonymousLogger().log(Level.WARNING, ignored, ignored::getMessage);
        }
    }
}
