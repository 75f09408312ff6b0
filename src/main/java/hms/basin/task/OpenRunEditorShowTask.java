package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeRun;
import hms.model.project.ComputeSpecification;
import hms.model.project.SimulationRun;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Computes a simulation run, whole or up to one of its elements, while its run dialog shows the
 * progress. call() returns 0 when the compute succeeds and -1 otherwise.
 */
public class OpenRunEditorShowTask implements Callable {

    private final String name;
    private final String element;
    private final boolean override;

    /**
     * @param name     the run's name
     * @param element  the element the compute ends at, or null or empty for the whole basin
     * @param override the caller's flag, handed to the compute as its override of skipping
     */
    public OpenRunEditorShowTask(String name, String element, boolean override) {
        this.name = name;
        this.element = element;
        this.override = override;
    }

    /**
     * @return 0 when the run computed, -1 when it is missing or failed
     */
    public Integer execute() {
        try {
            Project project = DataStore.getProject();
            SimulationRun run = project.getRunManager().getRun(name);
            if (run == null) {
                return -1;
            }
            // The run's listeners, a host's among them, follow the compute from its start to its
            // end.
            ComputeRun compute = new ComputeRun(project, run, override);
            boolean succeeded = false;
            run.notifyRun(compute);
            try {
                succeeded = compute(project, compute, run, element);
            } finally {
                run.notifyEvent(compute, succeeded);
            }
            return succeeded ? 0 : -1;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

    /**
     * Runs a compute on copies of the basin and meteorologic models its specification names, as a
     * compute releases the models it ran on: the models are held for the compute and released
     * after it, whatever its outcome.
     *
     * @param project the project
     * @param compute the compute
     * @param spec    its specification
     * @param element the element the compute ends at, or null or empty for every element
     * @return true when the compute succeeded
     */
    public static boolean compute(Project project, AbstractComputeRun compute, ComputeSpecification spec, String element)
            throws Exception {
        BasinProxy basinProxy = project.getBasinProxy(spec.getBasinName());
        MetFile metProxy = project.getMetProxy(spec.getMetName());
        if (basinProxy == null || metProxy == null) {
            return false;
        }
        BasinModel basin = new BasinModel(basinProxy.acquire());
        try {
            List<BasinElement> elements = basin.getElementList();
            if (element != null && !element.isEmpty() && basin.getElement(element) != null) {
                elements = basin.getUpstreamElements(basin.getElement(element));
            }
            compute.setSpecification(spec);
            compute.setBasin(basin);
            compute.setMet(new hms.model.met.MeteorologicModel(metProxy.acquireModel()));
            compute.setSubbasins(elements);
            boolean computed = compute.runCompute();
            // The views that follow the chosen compute take up its new results, as the time
            // slider its spatial results.
            DataStore.refreshComputeDefaults(spec.getName(), OpenRunEditorShowTask.class);
            return computed;
        } finally {
            metProxy.release();
            basinProxy.release();
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
