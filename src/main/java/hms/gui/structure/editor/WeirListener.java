package hms.gui.structure.editor;

import hms.ParameterValue;
import hms.model.basin.diverter.FlowDiversionMethod;
import hms.model.basin.diverter.WeirDiverterListener;

class WeirListener extends WeirDiverterListener {

    /**
     * Each callback ignores its argument and refreshes only the matching field from the diverter.
     */
    final BroadCrestedWeirEditor owner;

    WeirListener(BroadCrestedWeirEditor editor, FlowDiversionMethod diverter) {
        super(diverter);
        this.owner = editor;
    }

    /**
     * Responds to changes in the rating path of the weir diverter
     * @param rating path of the ratings for this weir
     */
    @Override
    public void onRatingChanged(String rating) {
        // Rereads the rating path from the diverter.
        owner.refreshRating();
    }

    /**
     * Responds to changes in the weir coefficient of the weir diverter
     * @param coefficient weir coefficient value
     */
    @Override
    public void onCoefChanged(ParameterValue coefficient) {
        // Rereads the coefficient and its units from the diverter.
        owner.refreshCoef();
    }

    /**
     * Responds to changes in the tailwater path of the weir diverter
     * @param tailwater tailwater path of the weir
     */
    @Override
    public void onTailwaterChanged(String tailwater) {
        // Rereads the tailwater path from the diverter.
        owner.refreshTailwater();
    }

    /**
     * Responds to changes in the crest value of the weir diverter
     * @param crest crest elevation of the weir
     */
    @Override
    public void onCrestChanged(ParameterValue crest) {
        // Rereads the crest and its units from the diverter.
        owner.refreshCrest();
    }

    /**
     * Responds to changes in the length value of the weir diverter
     * @param length length of the weir
     */
    @Override
    public void onLengthChanged(ParameterValue length) {
        // Rereads the length and its units from the diverter.
        owner.refreshLength();
    }
}
