/*
 * Editor for the no-loss method: it contributes no rows, so the element panel shows only its
 * header, and it never reports or applies changes.
 */
package hms.gui.basin.element.loss;

import java.awt.Component;

public class EmptyLossPanel extends ChannelLossPanel {

    @Override
    public void dispose() {
    }

    @Override
    public Component[] getComponents() {
        return new Component[0];
    }

    @Override
    public void apply() {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * There are no rows to reload.
     */
    @Override
    public void reload() {
    }
}
