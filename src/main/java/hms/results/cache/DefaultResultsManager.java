/*
 * Plain results manager that adds nothing to the base class; its constructors forward a source to
 * copy, with or without a new project.
 */
package hms.results.cache;

import hms.model.project.ProjectBase;

public class DefaultResultsManager extends TimeSeriesResultsManager<ProjectBase>
{
    public DefaultResultsManager(DefaultResultsManager source)
    {
        super(source);
    }

    public DefaultResultsManager(ProjectBase project, TimeSeriesResultsManager<ProjectBase> source)
    {
        super(project, source);
    }
}
