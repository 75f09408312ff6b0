package hms.basin.task;

import hms.Hms;
import hms.gui.RunEditorDialog;
import hms.model.data.DataStore;
import hms.model.project.SimulationRun;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates and prepares the run dialog for display.
 */
class OpenRunEditorFrameRunnable implements Runnable
{
    /**
     * Runs on the Swing event thread through invokeAndWait in OpenRunEditorTask.
     */
    final Point point;
    final AtomicReference reference;
    final OpenRunEditorTask owner;

    /**
     * @param task object to inherit the run name for editor
     * @param p location of the parent frame.
     * @param ref container to hold the editor instance.
     */
    OpenRunEditorFrameRunnable(OpenRunEditorTask task, Point p,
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
        SimulationRun run = DataStore.getProject().getRunManager().getRun(owner.name);
        RunEditorDialog dialog;
        // With a main frame, the frame is passed as parent. Otherwise a frameless dialog is built.
        if (Hms.hmsFrame() != null)
            dialog = new RunEditorDialog(Hms.hmsFrame(), run,
                                         Hms.hmsFrame());
        else
            dialog = new RunEditorDialog(run);
        // Offset 50 pixels right and down. For example, a frame at (0, 0) puts the dialog at (50,
        // 50).
        dialog.setLocation(point.x + 50, point.y + 50);
        dialog.display();
        // Set after display, so the waiting task sees the dialog once invokeAndWait returns.
        reference.set(dialog);
    }
}
