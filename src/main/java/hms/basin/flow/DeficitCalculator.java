/*
 * Estimates, for each subbasin of a basin, an initial deficit, a wetting front suction and related
 * soil values from two soil feature sources, each joined to its own table of records, and returns
 * one DeficitResult per subbasin. Both public compute methods follow the same path: read records
 * and features, join records onto features by configured columns, reproject soil geometry to the
 * subbasin layer's spatial reference when the WKT text differs, intersect with the subbasin
 * polygons, then take area-weighted averages per subbasin name. computeDeficitsWithLookup keeps
 * the two soil sources apart and interpolates deficit and suction from a lookup table keyed by
 * pore size, while computeDeficits intersects everything into one set of pieces and takes
 * geometric means straight from their attributes. Every path and attribute name comes from
 * DeficitCalculatorBuilder and is fixed at construction, and each call rereads all inputs.
 */
package hms.basin.flow;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileNames;
import hms.hydrology.geometry.AttributeJoiner;
import hms.hydrology.geometry.FeatureOverlay;
import hms.fileio.AttributeRecord;
import hms.fileio.DoubleAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSource;
import hms.fileio.IntAttribute;
import hms.fileio.TabularReader;
import hms.geo.transform.CoordinateTransformer;
import hms.model.ModelElement;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

public class DeficitCalculator
{

	/**
	 * Receives SEVERE entries for unreadable features, unknown saturation conditions and missing
	 * lookup neighbours; none of these stops the computation.
	 */
	private static final Logger logger = Logger.getLogger(DeficitCalculator.class.getName());

	/**
	 * Key passed to DataStore.getBasinProxy; the basin's file supplies the subbasin2d layer and
	 * its network supplies the subbasin names.
	 */
	private final String basinId;
	/**
	 * Path of the primary feature source, whose features are join targets for the records read
	 * from primaryTableColumns; the secondary pair below works the same way.
	 */
	private final String primaryTable;
	private final String primaryTableColumns;
	private final String secondaryTable;
	private final String secondaryTableColumns;
	/**
	 * Path of the pore-size lookup table, reread for every subbasin by computeDeficitsWithLookup
	 * and never read by computeDeficits.
	 */
	private final String lookupTableColumns;
	/**
	 * A feature attribute named primaryIdColumn is matched with a record attribute named
	 * primaryFilterColumn; the secondary pair does the same for the other source.
	 */
	private final String primaryIdColumn;
	private final String primaryFilterColumn;
	private final String secondaryIdColumn;
	private final String secondaryFilterColumn;
	/**
	 * Attribute names read from each overlay piece; their values are parsed from toString, so
	 * numbers stored as text or as numbers both parse.
	 */
	private final String sandAttribute;
	private final String clayAttribute;
	private final String rockAttribute;
	private final String saturationConditionAttribute;
	private final String porosityAttribute;
	private final String poreSizeAttribute;
	private final String conductivityAttribute;
	/**
	 * In computeDeficitsWithLookup these name lookup table columns; computeDeficits reads the
	 * value, type, ratio and suction names as attributes of each piece instead, and never uses the
	 * key.
	 */
	private final String lookupKeyAttribute;
	private final String lookupValueAttribute;
	private final String lookupTypeAttribute;
	private final String lookupRatioAttribute;
	private final String lookupSuctionAttribute;
	/**
	 * Listener list with this calculator as event source; listeners join it through
	 * addChangeListener.
	 */
	private final PropertyChangeSupport changeSupport;

	/**
	 * Reached through DeficitCalculatorBuilder.build; each builder field is copied once, so later
	 * builder calls do not change this calculator, and no value is checked for null here.
	 */
	DeficitCalculator(DeficitCalculatorBuilder builder)
	{
		this.basinId = builder.basinId;
		this.primaryTable = builder.primaryTable;
		this.primaryTableColumns = builder.primaryTableColumns;
		this.secondaryTable = builder.secondaryTable;
		this.secondaryTableColumns = builder.secondaryTableColumns;
		this.lookupTableColumns = builder.lookupTableColumns;
		this.primaryIdColumn = builder.primaryIdColumn;
		this.primaryFilterColumn = builder.primaryFilterColumn;
		this.secondaryIdColumn = builder.secondaryIdColumn;
		this.secondaryFilterColumn = builder.secondaryFilterColumn;
		this.sandAttribute = builder.sandAttribute;
		this.clayAttribute = builder.clayAttribute;
		this.rockAttribute = builder.rockAttribute;
		this.saturationConditionAttribute = builder.saturationConditionAttribute;
		this.porosityAttribute = builder.porosityAttribute;
		this.poreSizeAttribute = builder.poreSizeAttribute;
		this.conductivityAttribute = builder.conductivityAttribute;
		this.lookupKeyAttribute = builder.lookupKeyAttribute;
		this.lookupValueAttribute = builder.lookupValueAttribute;
		this.lookupTypeAttribute = builder.lookupTypeAttribute;
		this.lookupRatioAttribute = builder.lookupRatioAttribute;
		this.lookupSuctionAttribute = builder.lookupSuctionAttribute;
		this.changeSupport = new PropertyChangeSupport(this);
	}

	public static DeficitCalculatorBuilder newBuilder()
	{
		return new DeficitCalculatorBuilder();
	}

	/**
	 * Returns one result per subbasin, in network order. The primary source gives sand, clay and
	 * rock averages and the area shares in NORMAL, WET and DRY condition; the secondary source
	 * gives porosity, pore size and conductivity. A failure opening or reading any of the three
	 * feature sources is rethrown as IOException carrying message 100170 formatted with that path,
	 * while TabularReader failures propagate unwrapped.
	 */
	public List<DeficitResult> computeDeficitsWithLookup() throws IOException
	{

		var primaryRecords = TabularReader.builder().setPath(primaryTableColumns).build().readRecords();

		String primarySoilsSpatialRef;
		List<SpatialFeature> gssurgo;
		try (FeatureSource gssurgoSource = FeatureSource.builder().setPath(primaryTable).build())
		{
			primarySoilsSpatialRef = gssurgoSource.getSpatialReferenceWkt();
			gssurgo = gssurgoSource.readFeatures();
		}
		catch (Exception ex)
		{
			Object[] messageArgs = {primaryTable};
			String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, messageArgs);
			throw new IOException(message, ex);
		}

		// Joins records to features where the feature's primaryIdColumn matches the record's
		// primaryFilterColumn. The cast throws ClassCastException if the join yields anything but
		// SpatialFeature.
		List<SpatialFeature> primaryJoin = AttributeJoiner.builder().setTargets(gssurgo).setJoinAttribute(primaryIdColumn).setSources(primaryRecords).setSourceJoinAttribute(primaryFilterColumn).build().join().stream().map(SpatialFeature.class::cast).toList();

		var secondaryRecords = TabularReader.builder().setPath(secondaryTableColumns).build().readRecords();

		String ssurgoSpatialRef;
		List<SpatialFeature> ssurgo;
		try (FeatureSource ssurgoSource = FeatureSource.builder().setPath(secondaryTable).build())
		{
			ssurgoSpatialRef = ssurgoSource.getSpatialReferenceWkt();
			ssurgo = ssurgoSource.readFeatures();
		}
		catch (Exception ex)
		{
			Object[] messageArgs = {secondaryTable};
			String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, messageArgs);
			throw new IOException(message, ex);
		}

		List<SpatialFeature> secondaryJoin = AttributeJoiner.builder().setTargets(ssurgo).setJoinAttribute(secondaryIdColumn).setSources(secondaryRecords).setSourceJoinAttribute(secondaryFilterColumn).build().join().stream().map(SpatialFeature.class::cast).toList();

		BasinProxy basin = DataStore.getInstance().getBasinProxy(basinId);
		String basinAbsolutePath = BasinFileNames.getAbsolutePath(basin).toString();
		String subbasinsSpatialRef;
		List<SpatialFeature> subbasins;

		try (FeatureSource subbasinsSource = FeatureSource.builder().setPath(basinAbsolutePath).setLayerName("subbasin2d").build())
		{
			subbasinsSpatialRef = subbasinsSource.getSpatialReferenceWkt();
			subbasins = subbasinsSource.readFeatures();
		} catch (Exception ex)
		{
			Object[] messageArgs = {basinAbsolutePath};
			String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100170, messageArgs);
			throw new IOException(message, ex);
		}

		List<SpatialFeature> primarySoilsInBasinSpatialRef = new ArrayList<>();
		// The references are compared as exact WKT strings, so two texts for the same system still
		// trigger a transform; when they match, the joined list itself is used.
		if (!primarySoilsSpatialRef.equals(subbasinsSpatialRef))
		{
			// Each transformed feature is rebuilt with the new geometry and the original attribute
			// collection, and the transformer is closed after the loop.
			try (CoordinateTransformer transformer = CoordinateTransformer.builder().source(primarySoilsSpatialRef).target(subbasinsSpatialRef).build())
			{
				for (SpatialFeature primarySoil : primaryJoin)
				{
					primarySoilsInBasinSpatialRef.add(SpatialFeature.builder()
							                                  .geometry(transformer.transform(primarySoil.getGeometry()))
							                                  .attributes(primarySoil.getAttributes()).build());
				}
			}
		}
		else
		{
			primarySoilsInBasinSpatialRef = primaryJoin;
		}

		List<SpatialFeature> secondarySoilsInBasinSpatialRef = new ArrayList<>();
		if (!ssurgoSpatialRef.equals(subbasinsSpatialRef))
		{
			try (CoordinateTransformer transformer = CoordinateTransformer.builder().source(ssurgoSpatialRef).target(subbasinsSpatialRef).build())
			{
				for (SpatialFeature secondarySoil : secondaryJoin)
				{
					secondarySoilsInBasinSpatialRef.add(SpatialFeature.builder()
							                                    .geometry(transformer.transform(secondarySoil.getGeometry()))
							                                    .attributes(secondarySoil.getAttributes()).build());
				}
			}
		}
		else
		{
			secondarySoilsInBasinSpatialRef = secondaryJoin;
		}

		// Each soil source is intersected with the subbasins separately; the loop below counts a
		// piece only when its "name" attribute equals a subbasin name, so pieces with no or
		// another name are left out of every subbasin.
		List<SpatialFeature> primarySoilsInBasins = FeatureOverlay.create(primarySoilsInBasinSpatialRef, subbasins).intersectAll();
		List<SpatialFeature> secondarySoilsInBasins = FeatureOverlay.create(secondarySoilsInBasinSpatialRef, subbasins).intersectAll();

		// Names are collected while the basin is acquired, and the proxy is released before the
		// per-subbasin work begins.
		List<String> subbasinNames = basin.acquire().getNetwork().getElements(ElementType.SUBBASIN).stream().map(ModelElement::getName).toList();
		basin.release();

		List<DeficitResult> deficitResults = new ArrayList<>();

		// The range stream is sequential, so results are appended in the same order as
		// subbasinNames.
		IntStream.range(0, subbasinNames.size()).forEach(i ->
		{
			String subbasinName = subbasinNames.get(i);

			List<SpatialFeature> primarySubbasinAggregateFeatures = primarySoilsInBasins.stream()
					                                                  .filter(feature -> feature.getAttribute("name") != null)
					                                                  .filter(feature -> feature.getAttribute("name").getValue().equals(subbasinName)).toList();

			List<Double> areas = new ArrayList<>();
			List<Double> aggregateSand = new ArrayList<>();
			List<Double> aggregateClay = new ArrayList<>();
			List<Double> aggregateRock = new ArrayList<>();

			List<Double> dryMapUnitAreas = new ArrayList<>();
			List<Double> wetMapUnitAreas = new ArrayList<>();
			List<Double> normalMapUnitAreas = new ArrayList<>();

			// primary table
			for (SpatialFeature primaryFeature : primarySubbasinAggregateFeatures)
			{
				try
				{
					// calculate the Dtheta array components

					Double area = primaryFeature.getGeometry().getArea();

					double sandPct = Double.parseDouble(primaryFeature.getAttribute(sandAttribute).getValue().toString());
					double clayPct = Double.parseDouble(primaryFeature.getAttribute(clayAttribute).getValue().toString());
					double rockPct = Double.parseDouble(primaryFeature.getAttribute(rockAttribute).getValue().toString());

					// The area is counted only after all three percentages parse, so a feature
					// failing there adds nothing; one whose condition read then fails still counts
					// in the denominator without joining any condition class.
					areas.add(area);
					// A -9999 value is left out of its weighted sum while its area stays in
					// aggregateAreas: sand 40 on area 1 and -9999 on area 1 gives 40 / 2 = 20.
					if (sandPct != -9999)
					{
						aggregateSand.add(sandPct * area);
					}
					if (clayPct != -9999)
					{
						aggregateClay.add(clayPct * area);
					}
					if (rockPct != -9999)
					{
						aggregateRock.add(rockPct * area);
					}

					String satCondition = (String) primaryFeature.getAttribute(saturationConditionAttribute).getValue();
					if (satCondition.equalsIgnoreCase("NORMAL"))
					{
						normalMapUnitAreas.add(area);
					}
					else if (satCondition.equalsIgnoreCase("WET"))
					{
						wetMapUnitAreas.add(area);
					}
					else if (satCondition.equalsIgnoreCase("DRY"))
					{
						dryMapUnitAreas.add(area);
					}
					else
					{
						// This area still sits in aggregateAreas, so the normal, wet and dry
						// shares then sum to less than 1.
						logger.log(Level.SEVERE, "The Dtheta saturation condition could not be determined.");
					}


				}
				catch (NullPointerException | NumberFormatException e)
				{
					logger.log(Level.SEVERE, e, e::getMessage);
				}
			}

			// With no matching features this sum is 0 and every average below becomes 0/0 = NaN,
			// which String.format writes as "NaN".
			double aggregateAreas = areas.stream().mapToDouble(Double::doubleValue).sum();
			// calculate initial deficit variables
			double arrayDthetaSand = aggregateSand.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			double arrayDthetaClay = aggregateClay.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			double arrayDthetaRock = aggregateRock.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			// Condition shares of counted area: areas 3 NORMAL and 1 WET give 0.75 and 0.25.
			double arrayDthetaNormal = normalMapUnitAreas.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			double arrayDthetaWet = wetMapUnitAreas.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			double arrayDthetaDry = dryMapUnitAreas.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;

			// secondary table
			List<SpatialFeature> secondarySoilsInSubbasins = secondarySoilsInBasins.stream()
					                                .filter(feature -> feature.getAttribute("name") != null)
					                                .filter(feature -> feature.getAttribute("name").getValue().equals(subbasinName)).toList();

			List<Double> areas2 = new ArrayList<>();
			List<Double> weightedPorosity = new ArrayList<>();
			List<Double> weightedPoreSize = new ArrayList<>();
			List<Double> weightedSaturatedConductivity = new ArrayList<>();

			for (SpatialFeature secondarySoil : secondarySoilsInSubbasins)
			{
				try
				{
					double area2 = secondarySoil.getGeometry().getArea();
					double porosity = Double.parseDouble(secondarySoil.getAttribute(porosityAttribute).getValue().toString());
					double poreSize = Double.parseDouble(secondarySoil.getAttribute(poreSizeAttribute).getValue().toString());
					// A zero pore size becomes 0.01 because log10(0) is -Infinity, which would
					// pull the geometric mean to 0.
					if (poreSize == 0)
					{
						poreSize = 0.01;
					}
					double saturatedConductivity = Double.parseDouble(secondarySoil.getAttribute(conductivityAttribute).getValue().toString());

					areas2.add(area2);
					if (porosity != -9999)
					{
						weightedPorosity.add(porosity * area2);
					}
					if (poreSize != -9999)
					{
						weightedPoreSize.add(Math.log10(poreSize) * area2);
					}
					if (saturatedConductivity != -9999)
					{
						weightedSaturatedConductivity.add(saturatedConductivity * area2);
					}
				}
				catch (NullPointerException | NumberFormatException e)
				{
					logger.log(Level.SEVERE, e, e::getMessage);
				}
			}

			double aggregateAreas2 = areas2.stream().mapToDouble(Double::doubleValue).sum();
			double arrayPorosity = weightedPorosity.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas2;
			// Pore size is a geometric mean, 10 raised to the area-weighted mean of log10: equal
			// areas with 0.1 and 10 give 10^0 = 1.
			double arrayPoreSize = Math.pow(10, weightedPoreSize.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas2);
			double arraySaturatedConductivity = weightedSaturatedConductivity.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas2;

			// Example: clay 20, conductivity 50 and porosity 40 give 20 + 0.5 × 40 = 40.
			double deficit = arrayDthetaClay + (arraySaturatedConductivity/100.0) * arrayPorosity;
			if (deficit > 100) // the deficit should never be more than 100%
			{
				deficit = 100.0;
			}

			double arrayWettingFrontSuction = arrayPoreSize;
			// The factor 1 + (rock − 10) / 90 is 1 at rock 10, 1.5 at rock 55, 2 at rock 100 and
			// below 1 under rock 10; pore sizes of 1.2 or more pass through unscaled.
			if (arrayPoreSize < 1.2)
			{
				arrayWettingFrontSuction = (1 + (arrayDthetaRock - 10.0) / (90)) * arrayPoreSize; // scale the pore size by the rock percent above 10
			}


			// The two scans below each keep at most one record, the first match in file order.
			var lookupTableRecords = TabularReader.builder().setPath(lookupTableColumns).build().readRecords();
			// Double.MIN_VALUE, the smallest positive double, marks a neighbour not yet found; the
			// check before the interpolation tests for it.
			double correspondingKeyLesser = Double.MIN_VALUE;
			double correspondingKeyGreater = Double.MIN_VALUE;
			double correspondingDeficitLesser = Double.MIN_VALUE;
			double correspondingDeficitGreater = Double.MIN_VALUE;
			double correspondingSuctionLesser = Double.MIN_VALUE;
			double correspondingSuctionGreater = Double.MIN_VALUE;

			// find the table entries just below and just above the pore size
			for (AttributeRecord record : lookupTableRecords)
			{
				// Only the type column is tested for both DoubleAttribute and IntAttribute; key,
				// value, ratio and suction are cast straight to double, and a type of any other
				// class leaves lookupType 0.
				double key = (double) record.getAttribute(lookupKeyAttribute).getValue();

				// Lower neighbour: key at or below the pore size by at most 0.010001, so pore size
				// 1.235 matches key 1.23 (difference 0.005) but not 1.22 (0.015).
				if (arrayPoreSize - key <= 0.010001 && arrayPoreSize - key >= 0)
				{
					double lookupValue = (double) record.getAttribute(lookupValueAttribute).getValue();

					double lookupType = 0;

					if (record.getAttribute(lookupTypeAttribute) instanceof DoubleAttribute)
					{
						lookupType = (Double) record.getAttribute(lookupTypeAttribute).getValue();
					}
					else if (record.getAttribute(lookupTypeAttribute) instanceof IntAttribute)
					{
						lookupType = (Integer) record.getAttribute(lookupTypeAttribute).getValue();
					}

					double ratio = (double) record.getAttribute(lookupRatioAttribute).getValue();

					// Each row's deficit blends its three columns by the condition shares: shares
					// 0.75 NORMAL and 0.25 WET with values 4 and 8 give 3 + 2 = 5.
					correspondingDeficitLesser = (lookupValue * arrayDthetaNormal) + (lookupType * arrayDthetaWet) + (ratio * arrayDthetaDry);
					correspondingSuctionLesser = (double) record.getAttribute(lookupSuctionAttribute).getValue();
					correspondingKeyLesser = key;

					break; // once we find the value we were looking for, stop looking

				}
			}

			for (AttributeRecord record : lookupTableRecords)
			{
				double key = (double) record.getAttribute(lookupKeyAttribute).getValue();

				// Upper neighbour: key strictly above the pore size by at most 0.01, so 1.235
				// matches 1.24.
				if (arrayPoreSize - key < 0 && arrayPoreSize - key >= -0.01)
				{
					double lookupValue = (double) record.getAttribute(lookupValueAttribute).getValue();

					double lookupType = 0;

					if (record.getAttribute(lookupTypeAttribute) instanceof DoubleAttribute)
					{
						lookupType = (Double) record.getAttribute(lookupTypeAttribute).getValue();
					}
					else if (record.getAttribute(lookupTypeAttribute) instanceof IntAttribute)
					{
						lookupType = (Integer) record.getAttribute(lookupTypeAttribute).getValue();
					}

					double ratio = (double) record.getAttribute(lookupRatioAttribute).getValue();

					correspondingDeficitGreater = (lookupValue * arrayDthetaNormal) + (lookupType * arrayDthetaWet) + (ratio * arrayDthetaDry);
					correspondingSuctionGreater = (double) record.getAttribute(lookupSuctionAttribute).getValue();
					correspondingKeyGreater = key;

					break; // once we find the value we were looking for, stop looking
				}
			}

			// A missing neighbour is logged, and the interpolated deficit and suction then become
			// NaN, unless the pore size is the lower entry's own key, whose values the interpolation
			// returns as they are.
			if (correspondingKeyLesser == Double.MIN_VALUE || correspondingKeyGreater == Double.MIN_VALUE)
			{
				logger.log(Level.SEVERE, "xksat value not found in lookup table");
				if (arrayPoreSize != correspondingKeyLesser)
				{
					correspondingSuctionLesser = Double.NaN;
					correspondingDeficitLesser = Double.NaN;
				}
			}

			// linear interpolation between the two table entries
			double suctionGradient = (correspondingSuctionGreater - correspondingSuctionLesser) / (correspondingKeyGreater - correspondingKeyLesser);
			double interpolatedDepletion =  correspondingSuctionLesser + (arrayPoreSize - correspondingKeyLesser) * suctionGradient;

			double deficitGradient = (correspondingDeficitGreater - correspondingDeficitLesser) / (correspondingKeyGreater - correspondingKeyLesser);
			double interpolatedDeficit =  correspondingDeficitLesser + (arrayPoreSize - correspondingKeyLesser) * deficitGradient;

			// Values are stored as formatted strings, two decimals except deficitPercent with one;
			// adjustedPoreSize holds the rock-scaled pore size.
			DeficitResult deficitResult = DeficitResult.builder()
					                              .subbasinName(subbasinName)
					                              .deficitLabel("Initial Deficit")
					                              .deficitValue(String.format("%.2f", interpolatedDeficit))
					                              .suctionLabel("Wetting Front Suction")
					                              .suctionValue(String.format("%.2f", interpolatedDepletion))
					                              .deficitPercent(String.format("%.1f", deficit))
					                              .adjustedPoreSize(String.format("%.2f", arrayWettingFrontSuction))
					                              .sandFraction(String.format("%.2f", arrayDthetaSand))
					                              .build();

			deficitResults.add(deficitResult);

			Object[] messageArgs = {subbasinName,
					arrayPoreSize,
					arrayWettingFrontSuction,
					arrayPorosity,
					arraySaturatedConductivity,
					deficit};
			// Message 19820 goes to the display list as a NOTE for each subbasin, with pore size,
			// scaled pore size, porosity, conductivity and deficit percent in that order.
			ErrorProcessor.notifyError(19820, messageArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		});
		return deficitResults;
	}

	/**
	 * Returns one result per subbasin in network order, reading every attribute from the pieces of
	 * a single three-way overlay; deficit and suction are area-weighted geometric means of piece
	 * attributes, with no lookup table. Exceptions from the feature sources leave the method as
	 * thrown, after try-with-resources closes the source, without the 100170 message.
	 */
	public List<DeficitResult> computeDeficits() throws Exception
	{
		var primaryRecords = TabularReader.builder().setPath(primaryTableColumns).build().readRecords();

		String primarySoilsSpatialRef;
		List<SpatialFeature> gssurgo;
		try (FeatureSource gssurgoSource = FeatureSource.builder().setPath(primaryTable).build())
		{
			primarySoilsSpatialRef = gssurgoSource.getSpatialReferenceWkt();
			gssurgo = gssurgoSource.readFeatures();
		}

		List<SpatialFeature> primaryJoin = AttributeJoiner.builder().setTargets(gssurgo).setJoinAttribute(primaryIdColumn).setSources(primaryRecords).setSourceJoinAttribute(primaryFilterColumn).build().join().stream().map(SpatialFeature.class::cast).toList();

		var secondaryRecords = TabularReader.builder().setPath(secondaryTableColumns).build().readRecords();

		String ssurgoSpatialRef;
		List<SpatialFeature> ssurgo;
		try (FeatureSource ssurgoSource = FeatureSource.builder().setPath(secondaryTable).build())
		{
			ssurgoSpatialRef = ssurgoSource.getSpatialReferenceWkt();
			ssurgo = ssurgoSource.readFeatures();
		}
		List<SpatialFeature> secondaryJoin = AttributeJoiner.builder().setTargets(ssurgo).setJoinAttribute(secondaryIdColumn).setSources(secondaryRecords).setSourceJoinAttribute(secondaryFilterColumn).build().join().stream().map(SpatialFeature.class::cast).toList();

		BasinProxy basin = DataStore.getInstance().getBasinProxy(basinId);
		String basinAbsolutePath = BasinFileNames.getAbsolutePath(basin).toString();
		String subbasinsSpatialRef;
		List<SpatialFeature> subbasins;
		try (FeatureSource subbasinsSource = FeatureSource.builder().setPath(basinAbsolutePath).setLayerName("subbasin2d").build())
		{
			subbasinsSpatialRef = subbasinsSource.getSpatialReferenceWkt();
			subbasins = subbasinsSource.readFeatures();
		}

		List<SpatialFeature> primarySoilsInBasinSpatialRef = new ArrayList<>();
		if (!primarySoilsSpatialRef.equals(subbasinsSpatialRef))
		{
			try (CoordinateTransformer transformer = CoordinateTransformer.builder().source(primarySoilsSpatialRef).target(subbasinsSpatialRef).build())
			{
				for (SpatialFeature primarySoil : primaryJoin)
				{
					primarySoilsInBasinSpatialRef.add(SpatialFeature.builder()
							                                  .geometry(transformer.transform(primarySoil.getGeometry()))
							                                  .attributes(primarySoil.getAttributes()).build());
				}
			}
		}
		else
		{
			primarySoilsInBasinSpatialRef = primaryJoin;
		}

		List<SpatialFeature> secondarySoilsInBasinSpatialRef = new ArrayList<>();
		if (!ssurgoSpatialRef.equals(subbasinsSpatialRef))
		{
			try (CoordinateTransformer transformer = CoordinateTransformer.builder().source(ssurgoSpatialRef).target(subbasinsSpatialRef).build())
			{
				for (SpatialFeature secondarySoil : secondaryJoin)
				{
					secondarySoilsInBasinSpatialRef.add(SpatialFeature.builder()
							                                    .geometry(transformer.transform(secondarySoil.getGeometry()))
							                                    .attributes(secondarySoil.getAttributes()).build());
				}
			}
		}
		else
		{
			secondarySoilsInBasinSpatialRef = secondaryJoin;
		}

		// Secondary soils are intersected with primary soils first, and that result with the
		// subbasins next; secondarySoilsInBasins holds the three-way pieces the loop reads.
		List<SpatialFeature> primarySoilsInBasins = FeatureOverlay.create(secondarySoilsInBasinSpatialRef, primarySoilsInBasinSpatialRef).intersectAll();
		List<SpatialFeature> secondarySoilsInBasins = FeatureOverlay.create(subbasins, primarySoilsInBasins).intersectAll();

		List<String> subbasinNames = basin.acquire().getNetwork().getElements(ElementType.SUBBASIN).stream().map(ModelElement::getName).toList();
		basin.release();

		List<DeficitResult> deficitResults = new ArrayList<>();

		IntStream.range(0, subbasinNames.size()).forEach(i ->
		{
			String subbasinName = subbasinNames.get(i);

			// A piece whose attribute read throws NullPointerException or NumberFormatException is
			// logged and contributes nothing from that read onward.
			List<SpatialFeature> primarySubbasinAggregateFeatures = secondarySoilsInBasins.stream()
					                                                  .filter(feature -> feature.getAttribute("name") != null)
					                                                  .filter(feature -> feature.getAttribute("name").getValue().equals(subbasinName)).toList();

			List<Double> areas = new ArrayList<>();
			List<Double> weightedDthetaSand = new ArrayList<>();
			List<Double> weightedDthetaClay = new ArrayList<>();
			List<Double> weightedDthetaRock = new ArrayList<>();
			List<Double> weightedDthetaAccordingToCondition = new ArrayList<>();
			List<Double> weightedSuctionAccordingToCondition = new ArrayList<>();
			List<Double> weightedPorosity = new ArrayList<>();
			List<Double> weightedPoreSize = new ArrayList<>();
			List<Double> weightedSaturatedConductivity = new ArrayList<>();

			for (SpatialFeature feature : primarySubbasinAggregateFeatures)
			{
				try
				{
					// calculate the Dtheta array components

					double area = feature.getGeometry().getArea();

					double sandPct = Double.parseDouble(feature.getAttribute(sandAttribute).getValue().toString());
					double clayPct = Double.parseDouble(feature.getAttribute(clayAttribute).getValue().toString());
					double rockPct = Double.parseDouble(feature.getAttribute(rockAttribute).getValue().toString());

					// The area enters the shared denominator right after the percentages parse, so
					// a later failed read leaves it counted with only some sums filled.
					areas.add(area);
					if (sandPct != -9999)
					{
						weightedDthetaSand.add(sandPct * area);
					}
					if (clayPct != -9999)
					{
						weightedDthetaClay.add(clayPct * area);
					}
					if (rockPct != -9999)
					{
						weightedDthetaRock.add(rockPct * area);
					}

					String satCondition = (String) feature.getAttribute(saturationConditionAttribute).getValue();
					// NORMAL, WET and DRY read a value from the feature, from lookupValueAttribute,
					// lookupTypeAttribute and lookupRatioAttribute, as in computeDeficitsWithLookup.
					// Any other condition is logged and contributes log10(1e-8) = -8 times its area.
					double weightedConditionValue = 0.00000001; // we can't use zero for log10() so we use a very small but nonzero number
					if (satCondition.equalsIgnoreCase("NORMAL"))
					{
						weightedConditionValue = Double.parseDouble(feature.getAttribute(lookupValueAttribute).getValue().toString());
					}
					else if (satCondition.equalsIgnoreCase("WET"))
					{
						weightedConditionValue = Double.parseDouble(feature.getAttribute(lookupTypeAttribute).getValue().toString());
					}
					else if (satCondition.equalsIgnoreCase("DRY"))
					{
						weightedConditionValue = Double.parseDouble(feature.getAttribute(lookupRatioAttribute).getValue().toString());
					}
					else
					{
						logger.log(Level.SEVERE, "The Dtheta saturation condition could not be determined.");
					}
					// Summing logs makes the average a geometric mean; a parsed 0 gives -Infinity
					// and drives arrayDtheta to 0, and a negative value gives NaN.
					weightedDthetaAccordingToCondition.add(Math.log10(weightedConditionValue) * area);

					double suction = Double.parseDouble(feature.getAttribute(lookupSuctionAttribute).getValue().toString());
					if (suction != -9999)
					{
						weightedSuctionAccordingToCondition.add(Math.log10(suction) * area);
					}

					double porosity = Double.parseDouble(feature.getAttribute(porosityAttribute).getValue().toString());
					double poreSize = Double.parseDouble(feature.getAttribute(poreSizeAttribute).getValue().toString());
					if (poreSize == 0)
					{
						poreSize = 0.01;
					}
					double saturatedConductivity = Double.parseDouble(feature.getAttribute(conductivityAttribute).getValue().toString());

					if (porosity != -9999)
					{
						weightedPorosity.add(porosity * area);
					}
					if (poreSize != -9999)
					{
						weightedPoreSize.add(Math.log10(poreSize) * area);
					}
					if (saturatedConductivity != -9999)
					{
						weightedSaturatedConductivity.add(saturatedConductivity * area);
					}

				}
				catch (NullPointerException | NumberFormatException e)
				{
					logger.log(Level.SEVERE, e, e::getMessage);
				}
			}

			// All averages share this one denominator; with no pieces it is 0 and every value is
			// NaN.
			double aggregateAreas = areas.stream().mapToDouble(Double::doubleValue).sum();
			double arrayDthetaSand = weightedDthetaSand.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			double arrayDthetaClay = weightedDthetaClay.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			double arrayDthetaRock = weightedDthetaRock.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			// Equal areas with condition values 0.1 and 0.4 give 10^((−1 − 0.398) / 2) ≈ 10^−0.699
			// ≈ 0.2.
			double arrayDtheta = Math.pow(10, weightedDthetaAccordingToCondition.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas);
			double arrayWettingFrontSuction = Math.pow(10, weightedSuctionAccordingToCondition.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas);
			double arrayPorosity = weightedPorosity.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;
			double arrayPoreSize = Math.pow(10, weightedPoreSize.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas);
			double arraySaturatedConductivity = weightedSaturatedConductivity.stream().mapToDouble(Double::doubleValue).sum() / aggregateAreas;

			double scaledSC = (arraySaturatedConductivity/100.0) * arrayPorosity;
			// Half the smaller term is subtracted: clay 20, conductivity 50 and porosity 40 give
			// scaled 20, then 20 + 20 − 10 = 30.
			double deficit = arrayDthetaClay + scaledSC - (Math.min(arrayDthetaClay, scaledSC) / 2);

			if (deficit > 100) // the deficit should never be more than 100%
			{
				deficit = 100.0;
			}

			double arrayPoreSize2 = arrayPoreSize;
			// Same rock factor as computeDeficitsWithLookup, but the threshold here is 1.05
			// instead of 1.2.
			if (arrayPoreSize < 1.05)
			{
				arrayPoreSize2 = (1 + (arrayDthetaRock - 10.0) / (90)) * arrayPoreSize; // scale the pore size by the rock percent above 10
			}

			// deficitValue and suctionValue take the geometric means arrayDtheta and
			// arrayWettingFrontSuction directly.
			DeficitResult deficitResult = DeficitResult.builder().subbasinName(subbasinName).deficitLabel("Initial Deficit")
					                              .deficitValue(String.format("%.2f", arrayDtheta))
					                              .suctionLabel("Wetting Front Suction")
					                              .suctionValue(String.format("%.2f", arrayWettingFrontSuction))
					                              .deficitPercent(String.format("%.1f", deficit))
					                              .adjustedPoreSize(String.format("%.2f", arrayPoreSize2))
					                              .sandFraction(String.format("%.2f", arrayDthetaSand))
					                              .build();

			deficitResults.add(deficitResult);

			Object[] messageArgs = {subbasinName, arrayPoreSize, arrayPoreSize2, arrayPorosity, arraySaturatedConductivity, deficit};
			ErrorProcessor.notifyError(19820, messageArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

		});
		return deficitResults;
	}

	/**
	 * PropertyChangeSupport takes no action for a null listener.
	 */
	public void addChangeListener(PropertyChangeListener listener)
	{
		this.changeSupport.addPropertyChangeListener(listener);
	}

}
