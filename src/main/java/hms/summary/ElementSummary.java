package hms.summary;

import hms.model.ModelElement;

import java.util.List;

public class ElementSummary
{

	// Fields (initialized in constructor)
	private final String label;
	private final ModelElement element;
	private final List<ElementNode> nodes;

	// Constructor
	ElementSummary(ElementSummaryBuilder builder)
	{
		this.label = builder.label;
		this.element = builder.element;
		this.nodes = builder.nodes;
	}

	public static ElementSummaryBuilder builder()
	{
		return new ElementSummaryBuilder();
	}

	// Getters

	public String getElementName()
	{
		// Delegates to the element, so this throws NullPointerException if no element was set on
		// the builder.
		return element.getName();
	}

	public String getLabel()
	{
		return label;
	}

	public ModelElement getElement()
	{
		return element;
	}

	public List<ElementNode> getNodes()
	{
		return nodes;
	}

}
