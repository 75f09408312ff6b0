/*
 * Describes one basin element for a report: its name, element type, component summaries and
 * attribute nodes, all taken from ProjectInfoBuilder.
 */
package hms.summary;

import hms.model.project.ElementType;

import java.util.List;

public class ProjectInfo
{

	// Fields (initialized in constructor)
	private final String name;
	private final ElementType type;
	private final List<ElementSummary> elements;
	private final List<ElementNode> nodes;

	// Constructor
	ProjectInfo(ProjectInfoBuilder builder)
	{
		this.name = builder.name;
		this.type = builder.type;
		this.elements = builder.elements;
		this.nodes = builder.nodes;
	}

	public static ProjectInfoBuilder builder()
	{
		return new ProjectInfoBuilder();
	}

	// Getters
	public String getName()
	{
		return name;
	}

	public ElementType getType()
	{
		return type;
	}

	/**
	 * Needs the builder's elementType to have been set; with a null type the toString call throws
	 * NullPointerException.
	 */
	public String getTypeName()
	{
		return type.toString();
	}

	public List<ElementSummary> getElements()
	{
		return elements;
	}

	public List<ElementNode> getNodes()
	{
		return nodes;
	}
}
