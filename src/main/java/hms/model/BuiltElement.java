/*
 * Wraps an element identifier, an optional JTS geometry and a coordinate-system key into an
 * immutable spatial element, built through BuiltElementBuilder or copied from a BasinElement.
 * Centroid and elevation are read from the geometry once, in the constructor. Latitude and
 * longitude come from the builder or, when left NaN, are computed on first request by transforming
 * the centroid from the element's key. toIndices reprojects the whole geometry into a grid's
 * system to find its cells.
 */
package hms.model;

import hms.geo.transform.CoordinateTransformer;
import hms.grid.GridGeometry;
import hms.model.basin.BasinElement;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.util.Objects;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public class BuiltElement implements SpatialElement
{
	private final ElementIdentifier identifier;
	/**
	 * NaN until the constructor finds a non-empty geometry; the same holds for centroidY and
	 * elevation.
	 */
	private double centroidX = Double.NaN;
	private double centroidY = Double.NaN;
	private double elevation = Double.NaN;
	/**
	 * Volatile because getLatitude and getLongitude may write these lazily from another thread;
	 * NaN means not yet known.
	 */
	private volatile double latitude;
	private volatile double longitude;
	private final String key;
	private final Geometry geometry;
	private final boolean gridCell;

	BuiltElement(BuiltElementBuilder builder)
	{
		this.identifier = builder.identifier;
		this.gridCell = builder.gridCell;
		this.geometry = builder.geometry;
		this.key = builder.key;

		if (geometry != null && !geometry.isEmpty())
		{
			Point centroid = geometry.getCentroid();
			centroidX = centroid.getX();
			centroidY = centroid.getY();
			// Z of the geometry's first coordinate, which JTS gives as NaN for a 2D geometry.
			elevation = geometry.getCoordinate().getZ();
		}

		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
	}

	public static BuiltElementBuilder builder()
	{
		return new BuiltElementBuilder();
	}

	public static SpatialElement fromBasinElement(BasinElement basinElement)
	{
		// Latitude and longitude are copied in degrees, so no later transform is needed; the
		// identifier is derived from the basin element's name.
		return builder().setIdentifier(ReachKeys.identifierOf(basinElement.getName()))
				.setKey(basinElement.getKey())
				.setLatitude(basinElement.getLatitude().getDegrees())
				.setGeometry(basinElement.getShape().getGeometry())
				.setLongitude(basinElement.getLongitude().getDegrees())
				.setGridCell(false)
				.build();
	}

	@Override
	public ElementIdentifier getIdentifier()
	{
		return identifier;
	}

	@Override
	public double getCentroidX()
	{
		return centroidX;
	}

	@Override
	public double getCentroidY()
	{
		return centroidY;
	}

	@Override
	public double getElevation()
	{
		return elevation;
	}

	@Override
	public double getLatitude()
	{
		double latitude = this.latitude;
		if (!Double.isNaN(latitude))
			return latitude;

		// A NaN value falls through to the lock, where both coordinates are derived together from
		// the centroid; with no geometry they stay NaN and every call takes this path again.
		synchronized (this)
		{
			if (Double.isNaN(latitude))
				computeCoordinates();
			return this.latitude;
		}
	}

	@Override
	public double getLongitude()
	{
		double longitude = this.longitude;
		if (!Double.isNaN(longitude))
			return longitude;

		synchronized (this)
		{
			if (Double.isNaN(longitude))
				computeCoordinates();
			return this.longitude;
		}
	}

	/**
	 * Does nothing without geometry, so both values then stay NaN. The transformed centroid holds
	 * the longitude first and the latitude second.
	 */
	private void computeCoordinates()
	{
		if (geometry != null)
		{
			try (CoordinateTransformer transformer = CoordinateTransformer.builder().setSource(getKey())
					.useDefaults()
					.open())
			{
				double[] coordinates = transformer.transform(centroidX, centroidY);
				this.longitude = coordinates[0];
				this.latitude = coordinates[1];
			}
		}
	}

	@Override
	public boolean isGridCell()
	{
		return gridCell;
	}

	@Override
	public Geometry getGeometry()
	{
		return geometry;
	}

	@Override
	public boolean isFixed()
	{
		return false;
	}

	@Override
	public int[] toIndices(GridGeometry query)
	{
		if (geometry == null)
		{
			throw new ModelException("Geometry could not be retrieved for element \"" + identifier.getName() + "\".");
		}

		// The geometry goes from this element's key to the grid's key before the grid picks
		// indices; the transformer is closed after each call.
		try (CoordinateTransformer transformer = CoordinateTransformer.builder().setSource(getKey())
				.setTarget(query.getGridKey())
				.open())
		{
			return query.indicesFor(transformer.transform(geometry));
		}
	}

	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BuiltElement that = (BuiltElement) o;
		// Only identifier and geometry count, so key, coordinates and grid-cell flag never
		// distinguish two elements.
		return identifier.equals(that.identifier) && Objects.equals(geometry, that.geometry);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(identifier, geometry);
	}
}
