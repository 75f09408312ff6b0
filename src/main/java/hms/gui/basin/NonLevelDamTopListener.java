package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.ElementAdapter;
import hms.model.basin.hydraulics.NonLevelDamTop;

/**
 * Shows the values of a non-level dam top again in its panel when a parameter of the reservoir that
 * holds it changes.
 */
class NonLevelDamTopListener extends ElementAdapter {

    /** The panel updated; null once detached. */
    private DamTopPanel panel;

    /**
     * @param source  unused
     * @param panel   the panel updated
     * @param damTop  the dam top shown
     */
    NonLevelDamTopListener(DamTopPanel source, DamTopPanel panel, NonLevelDamTop damTop) {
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
            target.updateNonLevelCoefText();
            target.updateXsectLater();
        }
    }
}
