package hms.command;

import hms.CwmsPlugin;
import hms.Hms;
import hms.basin.task.ComputeRunBatch;
import hms.basin.task.MonteCarloRunTask;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.util.TaskRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.jdom.Element;

import wcds.hfp.HfpHmsChangeListener;

/**
 * The start of the command interface, which a forecasting host creates when it runs the program:
 * it starts the engine and the command handler that the host hands its command documents to,
 * and as the host's plug-in it tells the host of the forecaster's edits of the alternative that
 * the host opened the program's windows for. It also computes the simulation runs and
 * uncertainty analyses of the open project that a host names in run elements of a compute
 * command. Once a run reports that its compute has started, its progress and messages reach the
 * host through the handler, and so do the zone configurations added to or removed from the run's
 * basin model. The session's output is copied into a log in the compute directory of the first
 * run that names one.
 */
public class CommandApplication extends CwmsPlugin {

    /** Records the log that could not be opened. */
    private static final Logger logger = Logger.getLogger(CommandApplication.class.getName());

    /** The file name of the session's log in the compute directory. */
    private static final String LOG_FILE_NAME = "command.log";

    /** The command handler; the listeners and notifiers reach the host through it. */
    final HmsCommand hmsCommand;

    /** Attaches the computing run to the handler; replaced by each compute. */
    private ProjectOpenCloseListener runListener;

    /** Reports the zone configurations of the run's basin model; replaced by each compute. */
    private BasinZoneConfigNotifier zoneNotifier;

    /** The session's log, or null while no run has named a compute directory. */
    private LogTeePrintStream log;

    /**
     * Starts the engine and the command handler.
     *
     * @param changeListener the host's listener for the forecaster's edits of an alternative, or
     *     null when the host takes none
     */
    public CommandApplication(HfpHmsChangeListener changeListener) {
        super(changeListener);
        RtsForecastCommandHandler handler = new RtsForecastCommandHandler();
        handler.application = this;
        this.hmsCommand = handler;
    }

    /**
     * @return the command handler that the host hands its command documents to
     */
    public HmsCommand getCommand() {
        return hmsCommand;
    }

    /**
     * Starts the compute of the run that a run element names: its name attribute names the run,
     * and a type of "MCA" makes it an uncertainty analysis rather than a simulation run. The
     * compute runs in the background; an uncertainty analysis is selected in the main window's
     * explorer when the window is shown.
     *
     * @param runElement the run element
     * @return true when the compute was started; false when no project is open or the project has
     *     no run of that name and type
     */
    public boolean compute(Element runElement) {
        RunSpec spec = RunSpec.parse(runElement);
        Project project = hmsCommand.getProject();
        if (project == null) {
            return false;
        }
        ComputeSpecification target = project.getComputeSpecification(spec.getType().name(), spec.getName());
        if (!(target instanceof ProjectBase run)) {
            return false;
        }

        openLog(spec.getComputeDirectory());
        if (log != null) {
            log.logLine("Compute " + spec.getType() + ": " + spec.getName());
        }
        watch(project, run);
        // The host follows the compute through its callbacks, so no progress dialog is shown.
        if (spec.getType() == ComputeType.MONTE_CARLO) {
            TaskRunner.submit(new MonteCarloRunTask(spec.getName()));
            if (Hms.hmsFrame() != null) {
                SwingUtilities.invokeLater(new ShowMonteCarloRunTask(this, spec.getName()));
            }
        } else {
            ComputeRunBatch batch = new ComputeRunBatch(new ArrayList<>(List.of(spec.getName())));
            batch.setVisible(false);
            TaskRunner.submit(batch);
        }
        return true;
    }

    /**
     * Opens the dialog of a basin model of the open project on the event dispatch thread, when the
     * main window is shown.
     *
     * @param basinName the name of the basin model
     */
    public void showBasin(String basinName) {
        // The dialog belongs to the main window, so without one there is nothing to show it in.
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeLater(new BasinDialogTask(this, hmsCommand.getProject(), basinName));
        }
    }

    /**
     * Ends the session: the host is told of no more edits, the run and its basin model are no
     * longer watched, and the log is closed together with the output stream it copies, as the
     * log's own close does.
     */
    public void close() {
        dispose();
        unwatch();
        if (log != null) {
            log.close();
            log = null;
        }
    }

    /**
     * Watches a run that is about to compute, in place of the one watched before: the handler
     * attaches the run once it starts, and the zone configurations of its basin model are
     * reported.
     *
     * @param project the open project
     * @param run the run
     */
    private void watch(Project project, ProjectBase run) {
        unwatch();
        runListener = new ProjectOpenCloseListener(run, this);
        BasinProxy basin = project.getBasinProxy(run.getBasinName());
        if (basin != null) {
            BasinModel model = basin.acquire();
            try {
                zoneNotifier = new BasinZoneConfigNotifier(model, this);
            } finally {
                basin.release();
            }
        }
    }

    /**
     * Stops watching the last run and its basin model.
     */
    private void unwatch() {
        if (runListener != null) {
            runListener.detach();
            runListener = null;
        }
        if (zoneNotifier != null) {
            zoneNotifier.detach();
            zoneNotifier.clear();
            zoneNotifier = null;
        }
    }

    /**
     * Opens the session's log in a compute directory, unless it is open already, and copies the
     * standard output into it.
     *
     * @param computeDirectory the compute directory, or null or empty for none
     */
    private void openLog(String computeDirectory) {
        if (log != null || computeDirectory == null || computeDirectory.isEmpty()) {
            return;
        }
        File directory = new File(computeDirectory);
        directory.mkdirs();
        try {
            log = new LogTeePrintStream(System.out, new File(directory, LOG_FILE_NAME));
            System.setOut(log);
        } catch (FileNotFoundException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
