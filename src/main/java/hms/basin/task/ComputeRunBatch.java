package hms.basin.task;

import hms.Hms;
import hms.gui.RunEditorDialog;
import hms.model.data.DataStore;
import hms.model.project.SimulationRun;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Computes simulation runs one after another, each whole. When visible, each run shows its run
 * dialog, cascaded from the main frame; a failed run closes its dialog. The runs are computed on
 * the thread that runs the batch, so the batch may itself be queued on the engine.
 */
public class ComputeRunBatch implements Callable {

    private final List<String> names;
    private boolean visible;

    /**
     * @param names the runs' names, in the order they are computed
     */
    public ComputeRunBatch(ArrayList<String> names) {
        this.names = new ArrayList<>(names);
    }

    /**
     * @param visible true to show each run's dialog
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return 0 when every run computed, -1 when any failed
     */
    public Integer execute() throws Exception {
        int status = 0;
        Point base = Hms.hmsFrame() != null ? Hms.hmsFrame().getLocation() : new Point(250, 250);
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            AtomicReference<RunEditorDialog> ref = new AtomicReference<>();
            SimulationRun run = DataStore.getProject().getRunManager().getRun(name);
            if (visible && run != null) {
                // Each dialog is set 25 pixels further right and down than the one before.
                int offset = 50 + 25 * (i % 10);
                SwingUtilities.invokeAndWait(() -> {
                    RunEditorDialog dialog = Hms.hmsFrame() != null
                            ? new RunEditorDialog(Hms.hmsFrame(), run, Hms.hmsFrame())
                            : new RunEditorDialog(run);
                    dialog.setLocation(base.x + offset, base.y + offset);
                    dialog.display();
                    ref.set(dialog);
                });
            }
            if (new OpenRunEditorShowTask(name, null, false).execute() < 0) {
                status = -1;
                if (ref.get() != null) {
                    SwingUtilities.invokeLater(ref.get()::close);
                }
            }
        }
        return status;
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
