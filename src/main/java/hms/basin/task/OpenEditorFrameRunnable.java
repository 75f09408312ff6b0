package hms.basin.task;

import hms.Hms;
import hms.gui.ForecastDialog;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates and prepares the forecast dialog for display.
 */
class OpenEditorFrameRunnable implements Runnable
{
    /**
     * Runs on the Swing event thread through invokeAndWait in OpenEditorTask.
     */
    final Point point;
    final AtomicReference reference;
    final OpenEditorTask owner;

    /**
     * @param task object to inherit forecast element names for editor
     * @param p location of the parent frame.
     * @param ref container to hold the editor instance.
     */
    OpenEditorFrameRunnable(OpenEditorTask task, Point p,
                            AtomicReference ref)
    {
        owner = task;
        point = p;
        reference = ref;
    }

    @Override
    public void run()
    {
        // Instantiate the dialog
        ForecastAlternative forecast =
                DataStore.getProject().getForecastManager().getAlternative(owner.name);
        ForecastDialog dialog;
        // With a main frame, the frame is passed to the dialog twice. Otherwise a frameless dialog
        // is built.
        if (Hms.hmsFrame() != null)
            dialog = new ForecastDialog(Hms.hmsFrame(), forecast,
                                        owner.otherName,
                                        Hms.hmsFrame());
        else
            dialog = new ForecastDialog(forecast, owner.otherName);
        // Offset 50 pixels right and down. For example, a frame at (100, 200) puts the dialog at
        // (150, 250).
        dialog.setLocation(point.x + 50, point.y + 50);
        dialog.display();
        // Set after display, so the waiting task finds the dialog once invokeAndWait returns.
        reference.set(dialog);
    }
}
