/*
 * Listens to the sediment router and passes each changed retention time to the matching
 * SoilRetentionModel setter, so the editor's copy follows the router and fires its property
 * events.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.SedimentRouter;
import hms.model.basin.erosion.SedimentRouterListener;

class SoilRetentionSync extends SedimentRouterListener {
    final SoilRetentionModel owner;

    SoilRetentionSync(SoilRetentionModel model, SedimentRouter element) {
        super(element);
        owner = model;
    }

    @Override
    public void onRetentionTimeChanged(int k, ParameterValue newRetention) {
        // Indices 0 to 5 follow the model's clay-to-boulder order; any other index is ignored.
        switch (k) {
            case 0:
                owner.setClayRetention(newRetention.toString());
                break;
            case 1:
                owner.setSiltRetention(newRetention.toString());
                break;
            case 2:
                owner.setSandRetention(newRetention.toString());
                break;
            case 3:
                owner.setGravelRetention(newRetention.toString());
                break;
            case 4:
                owner.setCobbleRetention(newRetention.toString());
                break;
            case 5:
                owner.setBoulderRetention(newRetention.toString());
                break;
            default:
                break;
        }
    }
}
