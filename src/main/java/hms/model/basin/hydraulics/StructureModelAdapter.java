package hms.model.basin.hydraulics;

import java.time.LocalDateTime;

/**
 * Watches a structure's settings as a structure editor shows them; every callback does nothing
 * here, so an editor overrides only the ones it uses.
 */
public class StructureModelAdapter extends StructureObserver {

    /**
     * @param element the structure to watch
     */
    public StructureModelAdapter(StructureModel element) {
        super(element);
    }

    /** Called when the outlet changed between main and auxiliary; true for the main outlet. */
    public void directionChanged(boolean main) {
    }

    /** Called when the number of tables changed. */
    public void tableCountChanged(hms.Value value) {
    }

    /** Called when the initial condition changed. */
    public void initialConditionChanged(hms.Value value) {
    }

    /** Called when the starting condition changed. */
    public void startingConditionChanged(hms.Value value) {
    }

    /** Called when a table's name changed. */
    public void nameChanged(String val) {
    }

    /** Called when the breach's progression method changed. */
    public void progressionMethodChanged(ProgressionMethod val) {
    }

    /** Called when the sill elevation changed. */
    public void sillElevationChanged(hms.Value value) {
    }

    /** Called when the gate opening changed. */
    public void gateOpeningChanged(hms.Value value) {
    }

    /** Called when the time to full breach changed. */
    public void percentFullTimeChanged(hms.Value value) {
    }

    /** Called when the time to open changed. */
    public void percentOpenTimeChanged(hms.Value value) {
    }

    /** Called when the trigger time changed. */
    public void bottomWidthTimeChanged(LocalDateTime val) {
    }

    /** Called when the breach's trigger method changed. */
    public void triggerMethodChanged(TriggerMethod val) {
    }

    /** Called when the trigger elevation changed. */
    public void triggerElevationChanged(hms.Value value) {
    }

    /** Called when the bottom width changed. */
    public void percentBottomWidthOpenChanged(hms.Value value) {
    }

    /** Called when the development time changed. */
    public void bottomWidthOpenTimeChanged(hms.Value value) {
    }
}
