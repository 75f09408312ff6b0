/*
 * Watches a paired data store and, when a record of type UHG_TABLE is added, removed or renamed,
 * asks the owning unit hydrograph panel to refresh its label; records of other types are ignored.
 * The owner is held as an ElementPanel and cast to UnitHydroZonePanel at each call. After detach
 * the owner is null, and the resulting NullPointerException is caught and logged as a warning.
 */
package hms.gui.basin;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

import java.util.logging.Level;
import java.util.logging.Logger;

class UhgTableListener extends DataAdapter {

    private ElementPanel owner;

    /**
     * Create a new listener on the given detail form.
     *
     * @param src the owner of this listener
     */
    public UhgTableListener(UnitHydroZonePanel listenerOwner,
                            ElementPanel src,
                            PairedDataStore rootFile) {
        super(rootFile);
        // Only src is kept as the owner; the listenerOwner argument is not stored.
        this.owner = src;
    }

    /**
     * Detach this listener from its observed model object.
     */
    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void recordAdded(DataRecord record) {
        try {
            if(record.getType().equals(DataType.UHG_TABLE)){
                ((UnitHydroZonePanel)owner).refreshLabel();
            };
        } catch(NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING,e,e::getMessage);
        }
    }

    @Override
    public void recordRemoved(DataRecord record) {
        try {
            if(record.getType().equals(DataType.UHG_TABLE)){
                ((UnitHydroZonePanel)owner).refreshLabel();
            };
        } catch(NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING,e,e::getMessage);
        }
    }

    /**
     * The old name s is not used; the record's type alone decides whether the label is refreshed.
     */
    @Override
    public void recordRenamed(String s, DataRecord record) {
        try {
            if(record.getType().equals(DataType.UHG_TABLE)){
                ((UnitHydroZonePanel)owner).refreshLabel();
            };
        } catch(NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING,e,e::getMessage);
        }
    }
}
