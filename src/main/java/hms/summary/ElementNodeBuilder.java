/*
 * Mutable builder for ElementNode; each setter returns this for chaining, and build() hands the
 * current fields to the constructor.
 */
package hms.summary;

import java.util.List;

public final class ElementNodeBuilder
{

	String name;
	String description;
	List<ElementNode> children;

	ElementNodeBuilder()
	{
	}

	public ElementNodeBuilder name(final String name)
	{
		this.name = name;
		return this;
	}

	/**
	 * Sets the description field; there is no separate value field.
	 */
	public ElementNodeBuilder value(final String description)
	{
		this.description = description;
		return this;
	}

	public ElementNodeBuilder children(final List<ElementNode> children)
	{
		this.children = children;
		return this;
	}

	public ElementNode build()
	{
		return new ElementNode(this);
	}
}
