/*
 * Document listener that calls the owner's updateControls on every insert, removal and attribute
 * change, so controls refresh as the text is edited.
 */
package hms.gui.snowpack;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RefreshOnEditListener implements DocumentListener {
    final PairedDataEditor owner;

    RefreshOnEditListener( PairedDataEditor owner ) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate( DocumentEvent documentEvent ) {
        owner.updateControls();
    }

    @Override
    public void removeUpdate( DocumentEvent documentEvent ) {
        owner.updateControls();
    }

    @Override
    public void changedUpdate( DocumentEvent documentEvent ) {
        owner.updateControls();
    }
}
