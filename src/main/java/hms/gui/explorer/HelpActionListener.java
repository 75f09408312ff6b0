package hms.gui.explorer;

import hms.model.data.DataStore;
import hms.util.TaskRunner;
import hms.util.tasks.OpenHelpTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpActionListener implements ActionListener {

    /**
     * Constructor for the Help action listener.
     */
    HelpActionListener(final ExplorerPopupMenu explorer) {
        super();
    }


    /**
     * Perform the help action to open the help document.
     *
     * @param event Associated action event.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The help location is read on every click, and opening it is handed to TaskRunner instead
        // of being done in this listener.
        TaskRunner.submit(new OpenHelpTask(DataStore.getHelpLocation()));
    }
}
