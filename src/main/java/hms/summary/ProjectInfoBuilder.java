/*
 * Chainable builder for ProjectInfo; elementType() fills type, components() fills the
 * ElementSummary list and attributes() fills the ElementNode list, each kept by reference.
 */
package hms.summary;

import hms.model.project.ElementType;

import java.util.List;

public final class ProjectInfoBuilder
{

	String name;
	ElementType type;
	List<ElementSummary> elements;
	List<ElementNode> nodes;

	ProjectInfoBuilder()
	{
	}

	public ProjectInfoBuilder name(final String name)
	{
		this.name = name;
		return this;
	}

	public ProjectInfoBuilder elementType(final ElementType type)
	{
		this.type = type;
		return this;
	}

	public ProjectInfoBuilder components(final List<ElementSummary> elements)
	{
		this.elements = elements;
		return this;
	}

	public ProjectInfoBuilder attributes(final List<ElementNode> nodes)
	{
		this.nodes = nodes;
		return this;
	}

	/**
	 * Nothing is checked, so unset fields reach ProjectInfo as null.
	 */
	public ProjectInfo build()
	{
		return new ProjectInfo(this);
	}
}
