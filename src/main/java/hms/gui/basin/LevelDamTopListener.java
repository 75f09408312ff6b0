package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.ElementAdapter;
import hms.model.basin.hydraulics.LevelDamTop;

/**
 * Shows the values of a level dam top again in its panel when a parameter of the reservoir that
 * holds it changes.
 */
class LevelDamTopListener extends ElementAdapter {

    /** The panel updated; null once detached. */
    private DamTopPanel panel;

    /**
     * @param source  unused
     * @param panel   the panel updated
     * @param damTop  the dam top shown
     */
    LevelDamTopListener(DamTopPanel source, DamTopPanel panel, LevelDamTop damTop) {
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
            target.updateCrestText();
            target.updateLengthText();
            target.updateCoefText();
        }
    }
}
