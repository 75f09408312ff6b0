/*
 * Pairs a name with an ElementType. The constructor is private, so instances come only from the
 * static of factory, and both values are read through getters.
 */
package hms.geo;

import hms.model.project.ElementType;

public class ProjectRef
{
    String name;
    ElementType project;

    private ProjectRef(String name, ElementType project)
    {
        this.name = name;
        this.project = project;
    }

    public static ProjectRef of(String name, ElementType project)
    {
        return new ProjectRef(name, project);
    }

    public String getName()
    {
        return name;
    }

    public ElementType getProject()
    {
        return project;
    }
}
