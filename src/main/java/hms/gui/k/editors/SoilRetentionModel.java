/*
 * Holds editable text copies of the six sediment size class retention times of a reach's sediment
 * router, for a GUI editor. The constructor gets the basin settings from the routing source, then
 * the reach and router, and loads each retention time as text, empty when the value is absent or
 * unset. Setters change only the copy and fire property events; the is...Changed methods compare
 * the copy with the router, and compute() writes all six values back. SoilRetentionSync feeds
 * router changes into the setters, SoilNameSync follows reach renames, and refresh() delegates to
 * both.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.ReachElement;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.SedimentClass;
import hms.model.basin.erosion.SedimentRouter;
import hms.model.basin.erosion.SedimentRouterListener;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SoilRetentionModel implements ElementView, ParameterSettable {
    /**
     * Package-private so SoilNameSync can fire the "name" event through the same support that the
     * setters use.
     */
    final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private final ReachElement basin;
    private final ReachSedimentSettings soilUnit;
    /**
     * Indices 0 to 5 map to clay, silt, sand, gravel, cobble and boulder in every read and write
     * in this class and in SoilRetentionSync.
     */
    private final SedimentRouter retentionTable;

    private final SedimentRouterListener retentionSync;
    private final ElementListener nameSync;

    /**
     * Package-private so SoilNameSync can overwrite it on a rename; getName returns it.
     */
    String name;

    private String clayRetention;
    private String siltRetention;
    private String sandRetention;
    private String gravelRetention;
    private String cobbleRetention;
    private String boulderRetention;

    public SoilRetentionModel(SedimentRouting source) {
        this.soilUnit = source.getBasinSettings();
        this.basin = soilUnit.getReach();
        // The router returned by the settings must be a SedimentRouter, or construction fails with
        // a ClassCastException.
        this.retentionTable = (SedimentRouter) soilUnit.getSedimentRouter();
        this.name = basin.getName();

        retentionSync = createRetentionSync();
        nameSync = createNameSync();

        loadRetentionValues();
    }

    private SedimentRouterListener createRetentionSync() {
        return new SoilRetentionSync(this, retentionTable);
    }

    private ElementListener createNameSync() {
        return new SoilNameSync(this, soilUnit.getReach());
    }

    private void loadRetentionValues() {
        clayRetention = toText(retentionTable.getRetentionTime(0));
        siltRetention = toText(retentionTable.getRetentionTime(1));
        sandRetention = toText(retentionTable.getRetentionTime(2));
        gravelRetention = toText(retentionTable.getRetentionTime(3));
        cobbleRetention = toText(retentionTable.getRetentionTime(4));
        boulderRetention = toText(retentionTable.getRetentionTime(5));
    }

    /**
     * A null or unset value becomes "", and anything else becomes its toString text, so the fields
     * never start as null.
     */
    private static String toText(ParameterValue val) {
        return val != null && val.isSet() ? val.toString() : "";
    }

    public String getClayRetention() { return clayRetention; }
    public String getSiltRetention() { return siltRetention; }
    public String getSandRetention() { return sandRetention; }
    public String getGravelRetention() { return gravelRetention; }
    public String getCobbleRetention() { return cobbleRetention; }
    public String getBoulderRetention() { return boulderRetention; }

    public void setClayRetention(String retention) {
        String oldRetention = clayRetention;
        this.clayRetention = retention;
        changeSupport.firePropertyChange("clayRetention", oldRetention, retention);
    }

    public void setSiltRetention(String retention) {
        String oldRetention = this.siltRetention;
        this.siltRetention = retention;
        changeSupport.firePropertyChange("siltRetention", oldRetention, retention);
    }

    public void setSandRetention(String retention) {
        String oldRetention = this.sandRetention;
        this.sandRetention = retention;
        changeSupport.firePropertyChange("sandRetention", oldRetention, retention);
    }

    public void setGravelRetention(String retention) {
        String oldRetention = this.gravelRetention;
        this.gravelRetention = retention;
        changeSupport.firePropertyChange("gravelRetention", oldRetention, retention);
    }

    public void setCobbleRetention(String retention) {
        String oldRetention = this.cobbleRetention;
        this.cobbleRetention = retention;
        changeSupport.firePropertyChange("cobbleRetention", oldRetention, retention);
    }

    public void setBoulderRetention(String retention) {
        String oldRetention = this.boulderRetention;
        this.boulderRetention = retention;
        changeSupport.firePropertyChange("boulderRetention", oldRetention, retention);
    }

    public boolean isClayRetentionChanged() {
        return isDifferent(retentionTable.getRetentionTime(0), clayRetention);
    }

    public boolean isSiltRetentionChanged() {
        return isDifferent(retentionTable.getRetentionTime(1), siltRetention);
    }

    public boolean isSandRetentionChanged() {
        return isDifferent(retentionTable.getRetentionTime(2), sandRetention);
    }

    public boolean isGravelRetentionChanged() {
        return isDifferent(retentionTable.getRetentionTime(3), gravelRetention);
    }

    public boolean isCobbleRetentionChanged() {
        return isDifferent(retentionTable.getRetentionTime(4), cobbleRetention);
    }

    public boolean isBoulderRetentionChanged() {
        return isDifferent(retentionTable.getRetentionTime(5), boulderRetention);
    }

    /**
     * Normalizes both sides before comparing: a null new value and a null or unset stored value
     * both become "". For example, an unset router entry and an empty field count as unchanged,
     * and a field of "5" matches a stored value whose text is "5".
     */
    private static boolean isDifferent(ParameterValue value, String newValue) {
        return !toText(value).equals(newValue == null ? "" : newValue);
    }

    @Override
    public void setParameter(String name, String value) {
        // Resolves the display name to a SedimentClass; only the six retention classes are
        // accepted, and any other class is rejected.
        SedimentClass sc = SedimentClass.fromDisplayName(name, false);
        if (sc.equals(SedimentClass.CLAY_R)) {
            setClayRetention(value);
        } else if (sc.equals(SedimentClass.SILT_R)) {
            setSiltRetention(value);
        } else if (sc.equals(SedimentClass.SAND_R)) {
            setSandRetention(value);
        } else if (sc.equals(SedimentClass.GRAVEL_R)) {
            setGravelRetention(value);
        } else if (sc.equals(SedimentClass.COBBLE_R)) {
            setCobbleRetention(value);
        } else if (sc.equals(SedimentClass.BOULDER_R)) {
            setBoulderRetention(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }

    @Override
    public ElementIdentifier getModel() {
        // Reads the reach's current name directly rather than the cached name field.
        return ReachKeys.fromName(basin.getName());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void removePropertyListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // Delegates to both listeners; what each pulls from the model is decided by those listener
        // classes.
        retentionSync.refresh();
        nameSync.refresh();
    }

    @Override
    public void compute() {
        // Writes all six values unconditionally, including unchanged and empty ones.
        retentionTable.setRetentionTime(0, clayRetention);
        retentionTable.setRetentionTime(1, siltRetention);
        retentionTable.setRetentionTime(2, sandRetention);
        retentionTable.setRetentionTime(3, gravelRetention);
        retentionTable.setRetentionTime(4, cobbleRetention);
        retentionTable.setRetentionTime(5, boulderRetention);
    }
}
