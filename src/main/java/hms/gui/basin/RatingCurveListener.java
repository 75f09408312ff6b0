package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.ElementAdapter;
import hms.model.basin.hydraulics.RatingCurveDamTop;

/**
 * Shows the values of a rating curve dam top again in its panel when a parameter of the reservoir that
 * holds it changes.
 */
class RatingCurveListener extends ElementAdapter {

    /** The panel updated; null once detached. */
    private DamTopPanel panel;

    /**
     * @param source  unused
     * @param panel   the panel updated
     * @param damTop  the dam top shown
     */
    RatingCurveListener(DamTopPanel source, DamTopPanel panel, RatingCurveDamTop damTop) {
        super(damTop.getOwner());
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void parameterChanged(ParameterValue value) {
        final DamTopPanel target = panel;
        if (target != null) {
            target.updateRatingDirectionLater();
            target.updateCurveLater();
        }
    }
}
