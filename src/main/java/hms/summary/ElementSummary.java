package hms.summary;

import hms.model.ElementType;

import java.util.List;

public class ElementSummary
{

	// Fields (initialized in constructor)
	private final String label;
	private final ElementType componentType;
	private final List<ElementNode> nodes;

	// Constructor
	ElementSummary(ElementSummaryBuilder builder)
	{
		this.label = builder.label;
		this.componentType = builder.componentType;
		this.nodes = builder.nodes;
	}

	public static ElementSummaryBuilder builder()
	{
		return new ElementSummaryBuilder();
	}

	// Getters

	/**
	 * @return the name of the component's method, which names the component in the report
	 */
	public String getElementName()
	{
		return label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * @return the kind of component: loss rate, transform, baseflow and so on
	 */
	public ElementType getComponentType()
	{
		return componentType;
	}

	public List<ElementNode> getNodes()
	{
		return nodes;
	}

}
