/*
 * Adds one variable to a named optimization analysis and fills it from settings copied out of a
 * RunConfigBuilder when the task is built. doWork returns 0 once the variable is configured. It
 * returns -1 when a univariate analysis already has a variable or addVariable returns null. It
 * also returns -1 when anything throws, and only that case is reported through ErrorProcessor.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.basin.ZoneElement;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.SearchType;

import java.util.concurrent.Callable;

/**
 * Executes the logic required to configure an optimization variable record.
 */
public class RunConfigApplyTask
    implements Callable
{
    private final String name;
    private final String sourceName;
    private final String targetName;
    private final String label;
    private final boolean enabled;
    private final String prefix;
    private final String suffix;
    private final String comment;
    private final ZoneElement basin;
    private final String parameter;

    /**
     *
     * @param builder the builder holding the variable settings
     */
    RunConfigApplyTask(RunConfigBuilder builder)
    {
        super();

        this.name = builder.name;
        this.sourceName = builder.sourceName;
        this.targetName = builder.targetName;
        this.label = builder.label;
        this.enabled = builder.enabled;
        this.prefix = builder.prefix;
        this.suffix = builder.suffix;
        this.comment = builder.comment;
        this.basin = builder.basin;
        this.parameter = builder.parameter;
    }

    public Integer doWork() throws Exception
    {
        try
        {
            // Find the optimization element
            OptimizationManager base =
                    DataStore.getProject().getOptimizationManager();

            // A univariate search allows only one variable
            OptimizationAnalysis element = base.getAnalysis(name);
            // The check runs before addVariable, so a rejected request leaves the variable list
            // untouched. For example, a univariate analysis that already holds one variable gives
            // -1 straight away.
            if (element.getSearchType() == SearchType.UNIVARIATE &&
                !element.getVariables().isEmpty())
                return -1;
            OptimizationVariable variable = element.addVariable();

            // Complete the configuration (if not null)
            if (variable == null)
                return -1;
            configure(variable);

            return 0;
        }
        catch (Throwable t)
        {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

    /**
     * @param variable the target variable record.
     */
    private void configure(OptimizationVariable variable)
    {
        // The builder defaults comment to an empty string, so a comment is applied unless
        // withComment(null) was called. basin and parameter default to null and are skipped unless
        // set.
        if (comment != null)
            variable.setComment(comment);
        if (basin != null)
            variable.setBasin(basin);
        if (parameter != null)
            variable.setParameter(parameter);
        // Source and target names are always applied, even when empty, and each call passes true
        // as its second argument.
        variable.setSourceName(sourceName, true);
        variable.setTargetName(targetName, true);
        // Label, prefix and suffix are applied only when non-empty. If the builder set any of them
        // to null, isEmpty throws, and doWork catches it and returns -1.
        if (!this.label.isEmpty())
            variable.setLabel(label);
        // Always applied. The builder's default is false unless withEnabled(true) was called.
        variable.setEnabled(enabled);
        if (!this.prefix.isEmpty())
            variable.setPrefix(prefix);
        if (!this.suffix.isEmpty())
            variable.setSuffix(suffix);
    }

    @Override
    public Object call() throws Exception
    {
        return doWork();
    }

}
