package hms.summary;

import hms.model.ModelElement;

import java.util.List;

/**
 * Fields default to null and build() checks nothing, so a missing element only fails later in
 * getElementName().
 */
public final class ElementSummaryBuilder
{

	String label;
	ModelElement element;
	List<ElementNode> nodes;

	ElementSummaryBuilder()
	{
	}

	public ElementSummaryBuilder withLabel(final String label)
	{
		this.label = label;
		return this;
	}

	public ElementSummaryBuilder withElement(final ModelElement element)
	{
		this.element = element;
		return this;
	}

	public ElementSummaryBuilder withNodes(final List<ElementNode> nodes)
	{
		this.nodes = nodes;
		return this;
	}

	public ElementSummary build()
	{
		return new ElementSummary(this);
	}
}
