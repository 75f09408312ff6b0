package hms.gui.observed;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;

import java.util.Objects;
import java.util.Set;

/**
 * One row in the observed data table — name + editable gage combo values,
 * together with the values the row was loaded with.
 */
class ObservedRow {
    /** Basin element behind the row. */
    private final BasinElement basin;
    final String name;          // element name
    final boolean isSubbasin;   // only subbasin rows can edit the SWE gage
    private final String savedFlow;
    String flow;
    private final String savedStage;
    String stage;
    private final String savedSwe;
    String swe;

    ObservedRow(BasinElement b,
                Set<String> flowGages, Set<String> stageGages, Set<String> sweGages) {
        this.basin = b;
        this.name = b.getName();
        this.isSubbasin = b.getElementType() == ElementType.SUBBASIN;
        // Saved and current values start equal, so a fresh row reports no changes.
        this.flow = savedFlow = filter(b.getFlowGage(), flowGages);
        this.stage = savedStage = filter(b.getStageGage(), stageGages);
        if (isSubbasin) {
            // The cast relies on every SUBBASIN-typed element being a Subbasin.
            savedSwe = filter(((Subbasin) b).getSweGage(), sweGages);
        } else {
            // Non-subbasins always keep SWE blank; sweChanged ignores them anyway.
            savedSwe = SelectableComboBox.EMPTY_SELECTION;
        }
        this.swe = savedSwe;
    }

    BasinElement basin() { return basin; }

    String getFlow() { return flow; }
    String getStage() { return stage; }
    String getSwe() { return swe; }

    /** Whether a current value differs from the loaded one. */
    boolean flowChanged() { return !Objects.equals(savedFlow, flow); }
    boolean stageChanged() { return !Objects.equals(savedStage, stage); }
    boolean sweChanged() { return isSubbasin && !Objects.equals(savedSwe, swe); }

    /** True when any field (flow/stage/swe) changed from the loaded value. */
    boolean hasChanges() {
        return flowChanged() || stageChanged() || sweChanged();
    }

    /** Only keep the gage name when it is actually in the known observed-gage
     *  set; any other stored value shows as blank. */
    private static String filter(String storedName, Set<String> observed) {
        // Null and empty both become EMPTY_SELECTION. With the set {G1}: G1 stays G1, while G7 or
        // null become blank.
        String norm = orEmpty(storedName);
        if (norm.equals(SelectableComboBox.EMPTY_SELECTION) || observed.contains(norm)) return norm;
        // A stored unknown gage loads as blank; if left blank it is not reported as changed.
        return SelectableComboBox.EMPTY_SELECTION;
    }

    private static String orEmpty(String name) {
        return name == null || name.isEmpty() ? SelectableComboBox.EMPTY_SELECTION : name;
    }
}
