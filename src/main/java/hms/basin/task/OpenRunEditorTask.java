package hms.basin.task;

import hms.Hms;
import hms.util.TaskRunner;
import hms.gui.RunEditorDialog;

import java.awt.Point;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Provides the logic required to prepare a run and then display the run
 * editor dialog, closing it again if the follow-up task fails.
 */
public class OpenRunEditorTask
    implements Callable
{
    /**
     * Package-private so OpenRunEditorFrameRunnable can read it.
     */
    String name;
    private String title;
    private boolean visible;

    /**
     * @param name - Name of the run to display.
     * @param title - The title passed to the follow-up task.
     */
    public OpenRunEditorTask(String name, String title)
    {
        super();

        this.name = name;
        this.title = title;
        this.visible = false;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Must not run on the Swing event thread, because invokeAndWait cannot be called from it.
     * Always returns 0.
     */
    public Integer doWork() throws Exception
    {
        // Identify the proper parent location
        final int x;
        final int y;
        // The dialog is placed relative to the main frame. Without a frame, (250, 250) is used as
        // the base, and the runnable adds 50 to each coordinate.
        if (Hms.hmsFrame() != null)
        {
            Point pFrame = Hms.hmsFrame().getLocation();
            x = pFrame.x;
            y = pFrame.y;
        }
        else
        {
            x = 250;
            y = 250;
        }
        Point pDialog = new Point(x, y);

        // Now prepare the run model element
        Future<?> future =
                TaskRunner.submit(new OpenRunEditorPrepareTask(name));
        try
        {
            // Waits for the prepare task before the dialog is built. Its result is ignored, and
            // failures are only logged, so the dialog opens regardless. An interrupt is kept on
            // the thread for the waits that follow.
            future.get();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            Logger.getAnonymousLogger()
                .log(Level.WARNING, e, e::getMessage);
        }
        catch (ExecutionException e)
        {
            Logger.getAnonymousLogger()
                .log(Level.WARNING, e, e::getMessage);
        }

        // Now prepare and show the dialog
        AtomicReference<RunEditorDialog> ref = new AtomicReference<>();
        // Blocks until the dialog exists, so ref holds it when the show task's result is checked.
        SwingUtilities.invokeAndWait(new OpenRunEditorFrameRunnable(this,
                                                                    pDialog, ref));

        // Now prepare the run model elements
        future = TaskRunner.submit(new OpenRunEditorShowTask(name, title,
                                                             visible));
        try
        {
            // The show task must return an Integer. A negative result closes the dialog, while an
            // exception leaves it open.
            if ((Integer) future.get() < 0)
            {
                RunEditorDialog dialog = ref.get();
                dialog.close();
            }
        }
        catch (InterruptedException | ExecutionException e)
        {
            /* NO-OP */
        }

        return 0;
    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }
}
