package hms.gui.explorer;

import hms.gui.widgets.ObjectToggleItem;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BasinToggleTwoListener implements ActionListener {

    /**
     * Constructor for BasinToggleTwoListener.
     */
    BasinToggleTwoListener(final ExplorerPopupMenu explorer) {
        super();
    }

    /**
     * This method is called when the user selects or deselects the second of
     * the two toggle parameters associated with the Basin.
     *
     * @param event Associated action event.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        final ObjectToggleItem source = (ObjectToggleItem) event.getSource();
        final BasinProxy basin = (BasinProxy) source.getUserObject();

        // The acquire is paired with a release in finally, so the basin is released even if
        // setToggleTwo throws. The event source must be an ObjectToggleItem whose user object is a
        // BasinProxy.
        final BasinModel basinModel = basin.acquire();
        try {
            basinModel.getSettings().setToggleTwo(source.isSelected());
        } finally {
            basin.release();
        }
    }
}
