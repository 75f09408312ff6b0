/*
 * Watches a PairedDataStore and asks the owning ChannelRoutePanel to refresh its cross-section
 * list whenever a distance-elevation table is added, removed or changed; tables of any other type
 * are ignored. dispose detaches through the superclass, then clears owner.
 */
package hms.gui.basin;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

import java.util.logging.Level;
import java.util.logging.Logger;

class DataTableListenerAdapter extends DataAdapter {

    /**
     * Null after dispose; a later event then throws inside the try and is logged.
     */
    protected ChannelRoutePanel owner;

    public DataTableListenerAdapter(ChannelRoutePanel basePanel,ChannelRoutePanel ownerIn, PairedDataStore sourceIn)
    {
        super(sourceIn);
        this.owner=ownerIn;

    }

    @Override
    public void dispose()
    {
        super.dispose();
        this.owner = null;
    }

    /**
     * A null table or a cleared owner raises a NullPointerException that is logged as a warning,
     * as in the other two handlers.
     */
    @Override
    public void onTableAdded(DataRecord table)
    {
         try{
             if (table.getType().equals(DataType.DISTANCE_ELEVATION_TABLE)){
                 owner.refreshCrossSections();
             }
         }
         catch (NullPointerException exception){
             Logger.getAnonymousLogger().log(Level.WARNING, exception,exception::getMessage);
         }
    }

    @Override
    public void onTableRemoved(DataRecord table){
        try{
            if (table.getType().equals(DataType.DISTANCE_ELEVATION_TABLE)){
                owner.refreshCrossSections();
            }
        }
        catch (NullPointerException exception){
            Logger.getAnonymousLogger().log(Level.WARNING, exception,exception::getMessage);
        }
    }

    /**
     * Only the table's type decides whether to refresh.
     */
    @Override
    public void onTableChanged(String pathname, DataRecord table)
    {
        try{
            if (table.getType().equals(DataType.DISTANCE_ELEVATION_TABLE)){
                owner.refreshCrossSections();
            }
        }
        catch (NullPointerException exception){
            Logger.getAnonymousLogger().log(Level.WARNING, exception,exception::getMessage);
        }
    }

}
