/*
 * Creates a named optimization analysis through the project's optimization manager, then copies
 * the builder's settings onto it. The builder fields are copied once, in the constructor, so
 * changes made to the builder afterwards do not reach this task. doWork returns 0 and keeps the
 * analysis for getElement. It returns -1 when createAnalysis gives null or when any Exception is
 * thrown, and only the exception case is reported through ErrorProcessor.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.SearchType;
import hms.model.optimization.SimplexSearch;
import hms.model.optimization.ToleranceType;
import hms.model.objective.ObjectiveTarget;
import hms.model.objective.SearchMode;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Task class to create and configure a new HMS optimization element in the
 * active project.
 */
public class OptimizationCreateTask implements Callable
{
    private final String name;
    private final String description;
    private final String tag;
    private final int duration;
    private final LocalDateTime startTime;
    private final LocalDateTime endTime;
    private final SearchType type;
    private final String reference;
    private final String label;
    private final List<ObjectiveTarget> elements;
    private final SearchMode settings;
    private final ObjectiveType limits;
    private final hms.model.objective.ObjectiveType schedule;

    /**
     * Set only after configure finishes, so getElement returns null before doWork runs and after
     * any failed run.
     */
    private OptimizationAnalysis element;

    /**
     *
     * @param builder the builder holding the element settings
     */
    OptimizationCreateTask(OptimizationCreateBuilder builder)
    {
        super();

        this.name = builder.name;
        this.description = builder.description;
        this.tag = builder.tag;
        this.duration = builder.duration;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.type = builder.type;
        this.reference = builder.reference;
        this.label = builder.label;
        this.elements = builder.elements;
        this.settings = builder.settings;
        this.limits = builder.limits;
        this.schedule = builder.schedule;
    }

    public Integer doWork() throws Exception
    {
        try
        {
            // Create the element
            OptimizationManager base =
                    DataStore.getProject().getOptimizationManager();

            // A null from createAnalysis ends the task with -1 and no error notification.
            OptimizationAnalysis element = base.createAnalysis(name);
            if (element == null)
                return -1;

            // If configure throws, the catch returns -1 and the element field keeps its previous
            // value.
            configure(element);

            this.element = element;

            return 0;
        }
        catch (Exception e)
        {
            ErrorProcessor.notifyError(e);
            return -1;
        }
    }

    /**
     * @return Returns the Optimization element created by task.
     */
    public OptimizationAnalysis getElement()
    {
        return element;
    }

    /**
     * Method to initialize the run definition in the HMS data model.
     *
     * @param element - target simulation element created from the HMS
     *            optimization manager.
     */
    private void configure(OptimizationAnalysis element)
    {
        // The builder's description and tag default to empty strings rather than null, so both are
        // always applied here.
        element.setBasinModelName(description);

        element.setMetModelName(tag);

        // Always applied: the builder starts at 60 and accepts only 1 to 1440. For example,
        // withTimeInterval(0) or withTimeInterval(2000) leaves 60.
        element.setTimeInterval(duration);

        // Optional settings left null in the builder are skipped, so the analysis keeps whatever
        // createAnalysis gave it.
        if (startTime != null)
        {
            element.setStartDateTime(startTime);
        }
        if (endTime != null)
        {
            element.setEndDateTime(endTime);
        }
        if (schedule != null)
        {
            element.setObjectiveFunctionType(schedule);
        }
        if (elements != null)
        {
            element.setElements(elements);
        }
        // The search method is fetched only after setSearchType, so the max-iterations and
        // tolerance strings go to the method that matches the new type. reference stays null
        // unless withMaxIterations was called, while label defaults to an empty string. A simplex
        // method is also switched to a relative tolerance type.
        if (type != null)
        {
            element.setSearchType(type);
            SearchMethod method = element.getSearchMethod();
            method.setMaxIterations(reference);
            method.setTolerance(label);
            if (method instanceof SimplexSearch)
            {
                ((SimplexSearch) method)
                .setToleranceType(ToleranceType.RELATIVE);
            }
         }
        if (limits != null)
            element.setObjectiveType(limits);
        if (settings != null)
            element.setSearchMode(settings);
    }


    /* (non-Javadoc)
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Object call() throws Exception
    {
        return doWork();
    }
}
