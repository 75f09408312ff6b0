/*
 * Listens on a paired data store and makes a dam panel reload its choices when a table is added,
 * changed or reports an event. Distance-elevation tables reload the cross-section choices and
 * stage-flow tables the curve choices; any other type is ignored.
 */
package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

class TableChangeHandler extends DataAdapter {
    
    private DamTopPanel target;
    
    /**
     * The store goes to DataAdapter; the panel kept for reloads is the second argument, ln.
     */
    public TableChangeHandler(DamTopPanel target, DamTopPanel ln, PairedDataStore cc) {
        super(cc);
        this.target = ln;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // After dispose the target is null, so any later callback throws inside the try and is
        // logged at WARNING instead of propagating.
        target = null;
    }
    
    @Override
    public void onTableAdded(DataRecord value) {   
        try {
            if(value.getType().equals(DataType.DISTANCE_ELEVATION_TABLE)) {
                target.reloadXsectChoices();
            }
            else if(value.getType().equals(DataType.STAGE_FLOW_TABLE)) {
                target.reloadCurveChoices();
            }
        }
        catch(NullPointerException e) {
            // A null record, record type or target ends up here; the exception is logged and the
            // event is otherwise dropped.
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
    
    @Override
    public void onTableChanged(DataRecord value) {
        try {
            if(value.getType().equals(DataType.DISTANCE_ELEVATION_TABLE)) {
                target.reloadXsectChoices();
            
            }
            else if(value.getType().equals(DataType.STAGE_FLOW_TABLE)) {
                target.reloadCurveChoices();
            }
        }
        catch(NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
    
    @Override
    public void onTableEvent(String typ, DataRecord value) {
        try {
            if(value.getType().equals(DataType.DISTANCE_ELEVATION_TABLE)) {
                target.reloadXsectChoices();
            }
            else if(value.getType().equals(DataType.STAGE_FLOW_TABLE)) {
                target.reloadCurveChoices();
            }
        }
        catch(NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
