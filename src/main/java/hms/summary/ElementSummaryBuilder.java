/*
 * Builder for ElementSummary whose setter names differ from the fields they fill: name() sets
 * label and children() sets nodes.
 */
package hms.summary;

import hms.model.ElementType;

import java.util.List;

/**
 * Fields default to null and build() checks nothing.
 */
public final class ElementSummaryBuilder
{

	String label;
	ElementType componentType;
	List<ElementNode> nodes;

	ElementSummaryBuilder()
	{
	}

	public ElementSummaryBuilder name(final String label)
	{
		this.label = label;
		return this;
	}

	public ElementSummaryBuilder componentType(final ElementType componentType)
	{
		this.componentType = componentType;
		return this;
	}

	public ElementSummaryBuilder children(final List<ElementNode> nodes)
	{
		this.nodes = nodes;
		return this;
	}

	/**
	 * The builder can be reused; each call makes a new ElementSummary from the current fields,
	 * sharing the same nodes list.
	 */
	public ElementSummary build()
	{
		return new ElementSummary(this);
	}
}
