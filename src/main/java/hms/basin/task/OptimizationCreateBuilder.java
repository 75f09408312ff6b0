package hms.basin.task;

import hms.model.optimization.ObjectiveType;
import hms.model.optimization.SearchType;
import hms.model.objective.ObjectiveTarget;
import hms.model.objective.SearchMode;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Builds a task to create and configure a new HMS optimization
 * element in the active project.
 */
public class OptimizationCreateBuilder
{
    /**
     * Fields are package-private because OptimizationCreateTask reads them directly when it is
     * built.
     */
    final String name;
    String description;
    String tag;
    int duration;
    LocalDateTime startTime;
    LocalDateTime endTime;
    SearchType type;
    String reference;
    String label;
    List<ObjectiveTarget> elements;
    SearchMode settings;
    ObjectiveType limits;
    hms.model.objective.ObjectiveType schedule;

    /**
     * Instantiates a new optimization element builder.
     *
     * @param name the name
     */
    public OptimizationCreateBuilder(final String name)
    {
        super();

        this.name = name;
        // Defaults are empty description, tag and label and a 60-minute interval. Every other
        // field starts null, which the task treats as "leave unset".
        description = "";
        tag = "";
        duration = 60;
        label = "";
    }

    /**
     * @param description the description to set
     * @return The builder.
     */
    public OptimizationCreateBuilder withRunName(String description)
    {
        this.description = description;
        return this;
    }

    /**
     * @param tag the tag to set
     * @return The builder.
     */
    public OptimizationCreateBuilder withMetModelName(String tag)
    {
        this.tag = tag;
        return this;
    }

    /**
     * @param duration the time-step duration in minutes, applied only when
     *            greater than zero and at most one day
     * @return The builder.
     */
    public OptimizationCreateBuilder withTimeInterval(int duration)
    {
        // Values outside 1 to 1440 (one day) are ignored and the previous value kept. For example,
        // withDuration(2000) leaves 60, and withDuration(0) leaves 60.
        if (duration > 0 && duration <= 1440)
            this.duration = duration;
        return this;
    }

    /**
     * @param startTime the startTime to set
     * @return The builder.
     */
    public OptimizationCreateBuilder withStartTime(LocalDateTime startTime)
    {
        this.startTime = startTime;
        return this;
    }

    /**
     * @param endTime the endTime to set
     * @return The builder.
     */
    public OptimizationCreateBuilder withEndTime(LocalDateTime endTime)
    {
        this.endTime = endTime;
        return this;
    }

    /**
     * @param type the search type.
     * @return The builder.
     */
    public OptimizationCreateBuilder withSearchType(SearchType type)
    {
        this.type = type;
        return this;
    }

    /**
     * @param reference the reference for the search method.
     * @return The builder.
     */
    public OptimizationCreateBuilder withMaxIterations(String reference)
    {
        // No default is set, so without this call the search method receives null when a type is
        // set.
        this.reference = reference;
        return this;
    }

    /**
     * @param label the label for the search method.
     * @return The builder.
     */
    public OptimizationCreateBuilder withTolerance(String label)
    {
        this.label = label;
        return this;
    }

    /**
     * @param elements the List of optimization element targets.
     * @return The builder.
     */
    public OptimizationCreateBuilder withObjectives(
            List<ObjectiveTarget> elements)
    {
        // The list reference itself is kept. Changes made to the list after build are seen by the
        // task.
        this.elements = elements;
        return this;
    }

    /**
     * @param settings the search mode.
     * @return The builder.
     */
    public OptimizationCreateBuilder withSearchMode(SearchMode settings)
    {
        this.settings = settings;
        return this;
    }

    /**
     * @param limits the objective type.
     * @return The builder.
     */
    public OptimizationCreateBuilder withErrorType(ObjectiveType limits)
    {
        this.limits = limits;
        return this;
    }

    /**
     * @param schedule the objective function type.
     * @return The builder.
     */
    public OptimizationCreateBuilder withObjectiveFunction(hms.model.objective.ObjectiveType schedule)
    {
        this.schedule = schedule;
        return this;
    }

    /**
     * Builds the task to create the optimization element.
     *
     * @return the task to create the element.
     */
    public OptimizationCreateTask build()
    {
        // Each call returns a new task holding the current values, so the builder can be reused.
        return new OptimizationCreateTask(this);
    }
}
