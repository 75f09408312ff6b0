package hms.model.met.depthArea;

import hms.common.station.StationDistance;
import hms.grid.FloatGrid;
import hms.model.GeometryIndexCache;
import hms.model.BuiltElementBuilder;
import hms.model.SpatialElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.data.DataStore;
import hms.model.data.grid.GridDataSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Reads the depths of a hypothetical storm from a precipitation-frequency grid for the subbasins
 * draining to a computation point. The storm's area is the sum of their areas. A subbasin's depth
 * is the mean of the grid over its shape; the uniform depth, kept under the basin model's name, is
 * the area-weighted mean of those. With a separate pattern grid, each subbasin's depth is the
 * uniform depth scaled by the subbasin's mean of the pattern over the area-weighted mean of the
 * pattern. Messages about a failure go to the registered listeners.
 */
public class FrequencyGridCalculator
{
	private final GridDataSet frequencyGrid;
	private final String basinName;
	private final String computationPoint;
	private final DepthMode depthMode;
	private final PatternType patternType;
	private final GridDataSet spatialPattern;
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private double areaKm2;
	private StationDistanceMap depths;

	/**
	 * Collects the settings of a calculator.
	 */
	public static final class Builder
	{
		private GridDataSet frequencyGrid;
		private String basinName;
		private String computationPoint;
		private DepthMode depthMode = DepthMode.UNIFORM_DEPTH;
		private PatternType patternType = PatternType.UNKNOWN;
		private GridDataSet spatialPattern;

		/** @param grid the precipitation-frequency grid @return this builder */
		public Builder frequencyGrid(GridDataSet grid)
		{
			frequencyGrid = grid;
			return this;
		}

		/** @param name the basin model of the computation point @return this builder */
		public Builder basinName(String name)
		{
			basinName = name;
			return this;
		}

		/** @param name the computation point @return this builder */
		public Builder computationPoint(String name)
		{
			computationPoint = name;
			return this;
		}

		/** @param mode whether the storm's depth is uniform @return this builder */
		public Builder depthMode(DepthMode mode)
		{
			depthMode = mode;
			return this;
		}

		/** @param type the spatial pattern of a variable depth @return this builder */
		public Builder patternType(PatternType type)
		{
			patternType = type;
			return this;
		}

		/** @param grid the pattern grid, or null @return this builder */
		public Builder spatialPattern(GridDataSet grid)
		{
			spatialPattern = grid;
			return this;
		}

		/** @return the calculator */
		public FrequencyGridCalculator build()
		{
			return new FrequencyGridCalculator(this);
		}
	}

	private FrequencyGridCalculator(Builder builder)
	{
		frequencyGrid = builder.frequencyGrid;
		basinName = builder.basinName;
		computationPoint = builder.computationPoint;
		depthMode = builder.depthMode;
		patternType = builder.patternType;
		spatialPattern = builder.spatialPattern;
	}

	/**
	 * @return a builder of a calculator
	 */
	public static Builder builder()
	{
		return new Builder();
	}

	/**
	 * @param listener a listener for the calculator's messages
	 */
	public void addListener(PropertyChangeListener listener)
	{
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * @param listener a listener to stop telling
	 */
	public void removeListener(PropertyChangeListener listener)
	{
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * @return the area draining to the computation point, in square kilometres
	 */
	public Quantity<?> getArea()
	{
		Unit<Length> km = MetricPrefix.KILO(Units.METRE);
		return Quantities.getQuantity(areaKm2, km.multiply(km));
	}

	/**
	 * @return the depths found, in millimetres, under each subbasin's name and the basin model's
	 */
	public StationDistanceMap getDepths()
	{
		return depths;
	}

	/**
	 * @param grid a grid
	 * @param element a place
	 * @return the mean of the grid over the place, in the grid's SI units; a grid without times,
	 *         such as an ASCII grid, is read whole
	 */
	private static double meanOver(GridDataSet grid, SpatialElement element)
	{
		LocalDateTime start = grid.getStartTime() == null ? null : grid.getStartTime().toLocalDateTime();
		LocalDateTime end = grid.getEndTime() == null ? null : grid.getEndTime().toLocalDateTime();
		FloatGrid values = grid.getGrid(start, end, 2);
		return values.valueAt(new GeometryIndexCache(grid.getGridDefinition()).getIndices(element));
	}

	/**
	 * @param subbasin a subbasin
	 * @return the subbasin as a place, named after it, with its shape
	 */
	private static SpatialElement placeOf(Subbasin subbasin)
	{
		final String name = subbasin.getName();
		ElementIdentifier identifier = () -> name;
		return new BuiltElementBuilder().setIdentifier(identifier).setGeometry(subbasin.getFootprint())
				.setGridCell(false).build();
	}

	/**
	 * Finds the area and the depths.
	 *
	 * @return false when the basin model, the computation point or its subbasins cannot be found
	 */
	public boolean compute()
	{
		BasinProxy proxy = DataStore.getProject().getBasinProxy(basinName);
		if (proxy == null || frequencyGrid == null)
		{
			listeners.firePropertyChange("message", null, "No basin model " + basinName + " or frequency grid.");
			return false;
		}
		BasinModel basin = proxy.acquire();
		try
		{
			BasinElement point = basin.getElement(computationPoint);
			if (point == null)
			{
				listeners.firePropertyChange("message", null, "No computation point " + computationPoint + ".");
				return false;
			}
			List<Subbasin> subbasins = new ArrayList<>();
			List<BasinElement> elements = new ArrayList<>(basin.getUpstreamElements(point));
			elements.add(point);
			for (BasinElement element : elements)
			{
				if (element instanceof Subbasin subbasin && !subbasins.contains(subbasin))
				{
					subbasins.add(subbasin);
				}
			}
			if (subbasins.isEmpty())
			{
				listeners.firePropertyChange("message", null, "No subbasin drains to " + computationPoint + ".");
				return false;
			}
			double[] areas = new double[subbasins.size()];
			double[] means = new double[subbasins.size()];
			double[] pattern = new double[subbasins.size()];
			double weighted = 0.0;
			double weightedPattern = 0.0;
			areaKm2 = 0.0;
			for (int i = 0; i < areas.length; i++)
			{
				SpatialElement place = placeOf(subbasins.get(i));
				areas[i] = subbasins.get(i).getArea().getSiValue().value();
				means[i] = meanOver(frequencyGrid, place);
				pattern[i] = spatialPattern != null ? meanOver(spatialPattern, place) : means[i];
				areaKm2 += areas[i];
				weighted += areas[i] * means[i];
				weightedPattern += areas[i] * pattern[i];
			}
			double uniform = areaKm2 > 0.0 ? weighted / areaKm2 : 0.0;
			double patternMean = areaKm2 > 0.0 ? weightedPattern / areaKm2 : 0.0;
			Unit<Length> mm = MetricPrefix.MILLI(Units.METRE);
			depths = new StationDistanceMap(new StationDistance[0], mm);
			depths.putDistance(basinName, Quantities.getQuantity(uniform, mm));
			for (int i = 0; i < areas.length; i++)
			{
				double depth = means[i];
				if (depthMode == DepthMode.VARIABLE_DEPTH && patternType == PatternType.PATTERN_GRID && patternMean > 0.0)
				{
					depth = uniform * pattern[i] / patternMean;
				}
				depths.putDistance(subbasins.get(i).getName(), Quantities.getQuantity(depth, mm));
			}
			return true;
		}
		finally
		{
			proxy.release();
		}
	}
}
