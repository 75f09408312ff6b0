package hms.basin.task;

import hms.model.basin.ZoneElement;

/**
 * Implements a builder to create a task to update an optimization variable
 * record.
 */
public class RunConfigBuilder
{
    /**
     * Fields are package-private because RunConfigApplyTask reads them directly when it is built.
     */
    final String name;
    String sourceName;
    String targetName;
    String label;
    boolean enabled;
    String prefix;
    String suffix;
    String comment;
    ZoneElement basin;
    String parameter;

    /**
     * @param name the name of the optimization element.
     */
    public RunConfigBuilder(String name)
    {
        super();
        this.name = name;
        // String fields default to empty, not null. Basin and parameter default to null and
        // enabled to false. The apply task skips an empty label, prefix or suffix but still sets
        // an empty source, target and comment.
        this.sourceName = "";
        this.targetName = "";
        this.label = "";
        this.prefix = "";
        this.suffix = "";
        this.comment = "";
    }

    /**
     * @param sourceName the source name to set
     * @return The modified builder.
     */
    public RunConfigBuilder withSourceName(String sourceName)
    {
        this.sourceName = sourceName;
        return this;
    }

    /**
     * @param targetName the target name to set
     * @return The modified builder.
     */
    public RunConfigBuilder withTargetName(String targetName)
    {
        this.targetName = targetName;
        return this;
    }

    /**
     * @param label the label to set
     * @return The modified builder.
     */
    public RunConfigBuilder withLabel(String label)
    {
        // Must not be null, and the same holds for prefix and suffix. The apply task calls isEmpty
        // on them.
        this.label = label;
        return this;
    }

    /**
     * @param enabled the enabled to set
     * @return The modified builder.
     */
    public RunConfigBuilder withEnabled(boolean enabled)
    {
        this.enabled = enabled;
        return this;
    }

    /**
     * @param prefix the prefix to set
     * @return The modified builder.
     */
    public RunConfigBuilder withPrefix(String prefix)
    {
        this.prefix = prefix;
        return this;
    }

    /**
     * @param suffix the suffix to set
     * @return The modified builder.
     */
    public RunConfigBuilder withSuffix(String suffix)
    {
        this.suffix = suffix;
        return this;
    }

    /**
     * @param comment the comment to set
     * @return The modified builder.
     */
    public RunConfigBuilder withComment(String comment)
    {
        // Passing null makes the apply task leave the variable's comment unchanged.
        this.comment = comment;
        return this;
    }

    /**
     * @param basin the basin to set
     * @return The modified builder.
     */
    public RunConfigBuilder withBasin(ZoneElement basin)
    {
        this.basin = basin;
        return this;
    }

    /**
     * @param parameter the parameter to set
     * @return The modified builder.
     */
    public RunConfigBuilder withParameter(String parameter)
    {
        this.parameter = parameter;
        return this;
    }

    /**
     * Builds a configuration record from this builder.
     *
     * @return The assigned configuration record.
     */
    public RunConfigApplyTask build()
    {
        // Each call returns a new task holding the current values.
        return new RunConfigApplyTask(this);
    }
}
