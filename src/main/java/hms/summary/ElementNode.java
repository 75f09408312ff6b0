/*
 * Tree node holding a name, a description and child nodes, taken from an ElementNodeBuilder.
 */
package hms.summary;

import java.util.List;

public class ElementNode
{

	// Fields (initialized in constructor)
	private final String name;
	private final String description;
	/**
	 * Holds the builder's own list reference, so later changes to that list show here; null when
	 * children() was never called.
	 */
	private final List<ElementNode> children;

	// Constructor
	ElementNode(ElementNodeBuilder builder)
	{
		this.name = builder.name;
		this.description = builder.description;
		this.children = builder.children;
	}

	public static ElementNodeBuilder builder()
	{
		return new ElementNodeBuilder();
	}

	// Getters
	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public List<ElementNode> getChildren()
	{
		return children;
	}

}
