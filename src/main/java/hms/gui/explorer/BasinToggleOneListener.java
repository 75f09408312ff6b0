package hms.gui.explorer;

import hms.gui.widgets.ObjectToggleItem;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BasinToggleOneListener implements ActionListener {

    /**
     * Constructor for BasinToggleOneListener.
     */
    BasinToggleOneListener(final ExplorerPopupMenu explorer) {
        super();
    }

    /**
     * This listener is fired when the user selects or deselects the first of
     * the two toggle parameters associated with the basin.
     *
     * @param event Associated action event.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final ObjectToggleItem source = (ObjectToggleItem) event.getSource();
        final BasinProxy basin = (BasinProxy) source.getUserObject();

        // The acquire is paired with a release in finally, so the basin is released even if
        // setToggleOne throws. The event source must be an ObjectToggleItem whose user object is a
        // BasinProxy.
        final BasinModel basinModel = basin.acquire();
        try {
            basinModel.getSettings().setToggleOne(source.isSelected());
        } finally {
            basin.release();
        }
    }
}
