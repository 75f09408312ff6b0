/*
 * Collects the fields for a BuiltElement through chained setters; build checks that identifier and
 * grid-cell flag were set, then passes the builder to the BuiltElement constructor, which copies
 * the fields.
 */
package hms.model;

import hms.model.basin.identifier.ElementIdentifier;

import org.locationtech.jts.geom.Geometry;

public class BuiltElementBuilder
{
	ElementIdentifier identifier;
	Geometry geometry;
	String key;
	/**
	 * NaN leaves the coordinate to be computed later from the geometry.
	 */
	double latitude = Double.NaN;
	double longitude = Double.NaN;
	/**
	 * Boxed so that null marks the flag as never set, which build rejects.
	 */
	Boolean gridCell;

	public BuiltElementBuilder setIdentifier(ElementIdentifier identifier)
	{
		this.identifier = identifier;
		return this;
	}

	public BuiltElementBuilder setGeometry(Geometry geometry)
	{
		this.geometry = geometry;
		return this;
	}

	public BuiltElementBuilder setKey(String key)
	{
		this.key = key;
		return this;
	}

	public BuiltElementBuilder setLatitude(double latitude)
	{
		this.latitude = latitude;
		return this;
	}

	public BuiltElementBuilder setLongitude(double longitude)
	{
		this.longitude = longitude;
		return this;
	}

	public BuiltElementBuilder setGridCell(boolean gridCell)
	{
		this.gridCell = gridCell;
		return this;
	}

	public SpatialElement build()
	{
		if (identifier == null)
		{
			throw new IllegalStateException("Identifier must be provided");
		}

		if (gridCell == null)
		{
			throw new IllegalStateException("Is grid cell must be provided");
		}

		return new BuiltElement(this);
	}
}
