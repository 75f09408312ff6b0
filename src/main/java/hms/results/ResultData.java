package hms.results;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.model.basin.BasinElement;
import hms.model.basin.Link;
import hms.model.basin.LinkType;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.results.BasinResults;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.model.project.ElementType;
import hms.util.DateTimes;
import hms.util.HecTimeConverter;
import hms.util.StringUtil;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The stored results of one basin element in an {@link ElementStore}: when the element was
 * computed, the flows that arrive at it, the summary statistics of the compute and the records of
 * its result series in the run's .dss file. The record is filled from the element after a compute
 * and kept in the store's results file; the series values stay in the .dss file and are read when
 * asked for. Subclasses add the statistics and series of their kind of element.
 */
public abstract class ResultData
{
	private final ElementStore store;
	private final String name;
	private final ElementType type;
	/** The directory that relative .dss file names are resolved against. */
	private final String directory;
	private int unitSystem = 1;
	private ZonedDateTime computeTime = DateTimes.minDateTime;
	private final List<ResultEntry> entries = new ArrayList<>();
	private final List<StatisticValue> statistics = new ArrayList<>();
	private final List<TimeSeriesRecord> series = new ArrayList<>();
	private final List<TimeSeriesRecord> sedimentSeries = new ArrayList<>();
	/** The observation gages of the element, by the kind of observed series they hold. */
	private final Map<SeriesType, String> gages = new EnumMap<>(SeriesType.class);

	/**
	 * A record for an element of a basin model; its results come with {@link #update}.
	 *
	 * @param store the store that holds the record
	 * @param element the element
	 * @param directory the directory that relative .dss file names are resolved against
	 */
	protected ResultData(ElementStore store, BasinElement element, String directory)
	{
		this(store, element.getName(), element.getElementType(), directory);
		unitSystem = element.getUnitSystem();
	}

	/**
	 * A record read back from a results file; its results come with {@link #readXml}.
	 *
	 * @param store the store that holds the record
	 * @param name the element's name
	 * @param type the element's type
	 * @param directory the directory that relative .dss file names are resolved against
	 */
	protected ResultData(ElementStore store, String name, ElementType type, String directory)
	{
		this.store = store;
		this.name = name;
		this.type = type;
		this.directory = directory;
	}

	/**
	 * @return the element's name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the element's type
	 */
	public ElementType getElementType()
	{
		return type;
	}

	/**
	 * @return the unit system of the results: 1 for US customary units, 2 for SI
	 */
	public int getUnitSystem()
	{
		return unitSystem;
	}

	/**
	 * @return when the element was last computed; minDateTime before any compute
	 */
	public ZonedDateTime getComputeTime()
	{
		return computeTime;
	}

	/**
	 * @return the start of the time window of the results
	 */
	public LocalDateTime getStartTime()
	{
		return store.getWindowStart();
	}

	/**
	 * @return the end of the time window of the results
	 */
	public LocalDateTime getEndTime()
	{
		return store.getWindowEnd();
	}

	/**
	 * Results are available once the element was computed and left at least one series.
	 *
	 * @return true when the record holds results to show
	 */
	public boolean isAvailable()
	{
		return DateTimes.isValid(computeTime) && !series.isEmpty();
	}

	/**
	 * @return the flows that arrive at the element, one entry per upstream element
	 */
	public List<ResultEntry> getEntries()
	{
		return entries;
	}

	/**
	 * @return the summary statistics of the element, in the order the compute listed them
	 */
	public List<StatisticValue> getStatisticValues()
	{
		List<StatisticValue> values = new ArrayList<>();
		for (StatisticValue value : statistics)
		{
			values.add(new StatisticValue(value));
		}
		return values;
	}

	/**
	 * A copy is returned, so a caller may scale its value without changing the record.
	 *
	 * @param statistic the statistic wanted
	 * @return the statistic's value, or null when the compute gave none
	 */
	public StatisticValue getStatistic(SummaryStatistic statistic)
	{
		for (StatisticValue value : statistics)
		{
			if (value.getType() == statistic)
			{
				return new StatisticValue(value);
			}
		}
		return null;
	}

	/**
	 * The outflow statistics of the element; subclasses add those of their kind.
	 *
	 * @return the statistics, at the precisions that the program's settings give
	 */
	public ElementStatistics getStatistics()
	{
		ElementStatistics stats = new ElementStatistics();
		fill(stats);
		return stats;
	}

	/**
	 * Copies the outflow statistics into a statistics view. Statistics the compute did not give
	 * keep their empty values; the count takes the unit system, which views read to pick their
	 * unit labels.
	 *
	 * @param stats the view to fill
	 */
	protected void fill(ElementStatistics stats)
	{
		stats.count = unitSystem;
		copy(SummaryStatistic.OUTFLOW_MAXIMUM, stats.maximum, DataStore.instance().getFlowPrecision());
		stats.maximumTime = time(SummaryStatistic.OUTFLOW_MAXIMUM_TIME);
		copy(SummaryStatistic.OUTFLOW_MINIMUM, stats.minimum, DataStore.instance().getFlowPrecision());
		stats.minimumTime = time(SummaryStatistic.OUTFLOW_MINIMUM_TIME);
		copy(SummaryStatistic.OUTFLOW_VOLUME, stats.volume, DataStore.instance().getStoragePrecision());
		// Volumes are kept in thousands of cubic metres in SI, as the subclasses show them.
		if (unitSystem == 2 && stats.volume.isDefined())
		{
			stats.volume.divide(1000.0);
		}
		copy(SummaryStatistic.OUTFLOW_DEPTH, stats.depth, DataStore.instance().getDepthPrecision());
	}

	/**
	 * Puts the combined inflow of the element into a basin series.
	 *
	 * @param builder the builder to fill
	 */
	protected void fill(BasinSeriesBuilder builder)
	{
		HmsTimeSeries inflow = getSeries(SeriesDescriptor.of(SeriesType.COMBINED_INFLOW));
		if (inflow != null)
		{
			HecTimeArray times = new HecTimeArray();
			HecDoubleArray values = new HecDoubleArray();
			inflow.getTimes(times);
			inflow.getData(values);
			builder.setInflow(times, values);
		}
	}

	/**
	 * Hands the outflow, observed flow, stage and observed stage of the element to a sink; a
	 * series the element does not have is left out.
	 *
	 * @param sink the receiver of the columns
	 */
	protected void fill(ResultSink sink)
	{
		sink.setUnitSystem(unitSystem);
		SeriesType[] columns = {SeriesType.OUTFLOW, SeriesType.OBSERVED_FLOW, SeriesType.STAGE,
				SeriesType.OBSERVED_STAGE};
		for (int column = 0; column < columns.length; column++)
		{
			HmsTimeSeries values = getSeries(SeriesDescriptor.of(columns[column]));
			if (values != null)
			{
				HecTimeArray times = new HecTimeArray();
				HecDoubleArray data = new HecDoubleArray();
				values.getTimes(times);
				values.getData(data);
				sink.setColumn(column, times, data);
			}
		}
	}

	/**
	 * @param group the kind of series: flow, sediment or all
	 * @return the element's result series of the kind, set to be read over the results' window
	 */
	public List<HmsTimeSeries> getSeries(SeriesGroup group)
	{
		List<HmsTimeSeries> list = new ArrayList<>();
		if (group != SeriesGroup.SEDIMENT)
		{
			for (TimeSeriesRecord record : series)
			{
				list.add(toSeries(record));
			}
		}
		if (group != SeriesGroup.HYDRO)
		{
			for (TimeSeriesRecord record : sedimentSeries)
			{
				list.add(toSeries(record));
			}
		}
		return list;
	}

	/**
	 * @param group the kind of series: flow, sediment or all
	 * @return the element's result series of the kind, as {@link #getSeries(SeriesGroup)}
	 */
	public List<HmsTimeSeries> getTimeSeries(SeriesGroup group)
	{
		return getSeries(group);
	}

	/**
	 * @param descriptor the kind of series
	 * @return the element's series of the kind, set to be read over the results' window, or null
	 *         when the element has none
	 */
	public HmsTimeSeries getSeries(SeriesDescriptor descriptor)
	{
		for (TimeSeriesRecord record : series)
		{
			if (record.getType().equals(descriptor))
			{
				return toSeries(record);
			}
		}
		for (TimeSeriesRecord record : sedimentSeries)
		{
			if (record.getType().equals(descriptor))
			{
				return toSeries(record);
			}
		}
		if (descriptor.getType() == SeriesType.RESIDUAL_FLOW && getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW)) != null)
		{
			// A trial writes the residual of an objective element beside the element's outflow.
			HmsTimeSeries residual = getSeries(SeriesDescriptor.of(SeriesType.OUTFLOW));
			DSSPathname path = new DSSPathname(residual.pathname());
			path.setCPart(SeriesType.RESIDUAL_FLOW.getPartC());
			residual.setPathname(path.pathname());
			residual.setDescriptor(descriptor);
			return residual;
		}
		return observedSeries(descriptor.getType());
	}

	/**
	 * The observed record of a kind is not written with the results: it is read from the gage that
	 * the element had when it was computed, over the results' window.
	 *
	 * @return the gage's series, or null when the element had no gage of the kind
	 */
	private HmsTimeSeries observedSeries(SeriesType kind)
	{
		GageType gageType = switch (kind)
		{
			case OBSERVED_FLOW, OBSERVED_INFLOW -> GageType.FLOW_GAGE;
			case OBSERVED_STAGE, OBSERVED_RESERVOIR_ELEVATION -> GageType.STAGE_GAGE;
			case OBSERVED_STORAGE -> GageType.STORAGE_GAGE;
			case OBSERVED_SWE -> GageType.SWE_GAGE;
			default -> null;
		};
		SeriesRecord gage = gageType == null || !gages.containsKey(kind) ? null
				: DataStore.getGageStore().findGage(gages.get(kind), gageType);
		if (gage == null || gage.getDataSet() == null)
		{
			return null;
		}
		HmsTimeSeries series = new HmsTimeSeries(gage.getDataSet(), false);
		series.setDescriptor(SeriesDescriptor.of(kind));
		if (getStartTime() != null && getEndTime() != null)
		{
			series.setTimeWindow(HecTimeConverter.localToHecTime(getStartTime()),
					HecTimeConverter.localToHecTime(getEndTime()));
		}
		return series;
	}

	/**
	 * @return the records of the element's result series in the .dss file, flow then sediment
	 */
	List<TimeSeriesRecord> getSeriesRecords()
	{
		List<TimeSeriesRecord> records = new ArrayList<>(series);
		records.addAll(sedimentSeries);
		return records;
	}

	/**
	 * @return the unit system of the record's results, to which a graph converts each series it
	 *         plots, as {@link #getUnitSystem()}
	 */
	public int getInterval()
	{
		return unitSystem;
	}

	/**
	 * @return the comparison of the outflow with the observed flow
	 */
	public ObservedFlowSummary flowRecord()
	{
		ObservedFlowSummary record = new ObservedFlowSummary();
		Observed observed = observed(SeriesType.OBSERVED_FLOW, SummaryStatistic.OBSERVED_FLOW_MAXIMUM,
				SummaryStatistic.OBSERVED_FLOW_MAXIMUM_TIME, SummaryStatistic.OBSERVED_FLOW_RMSE_STDEV,
				SummaryStatistic.OBSERVED_FLOW_NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_FLOW_PERCENT_BIAS,
				SummaryStatistic.OBSERVED_FLOW_MODIFIED_KLING_GUPTA);
		if (observed != null)
		{
			copyObserved(observed, record);
			record.peak = new HecDouble(observed.peak);
			record.peakTime = observed.peakTime;
			copy(SummaryStatistic.OBSERVED_FLOW_VOLUME, record.volume, DataStore.instance().getStoragePrecision());
			// In thousands of cubic metres in SI, as the outflow's volume beside it.
			if (unitSystem == 2 && record.volume.isDefined())
			{
				record.volume.divide(1000.0);
			}
			record.acreFeetVolume.set(record.volume);
			copy(SummaryStatistic.OBSERVED_FLOW_DEPTH, record.linearValue, DataStore.instance().getDepthPrecision());
			record.inchVolume.set(record.linearValue);
		}
		return record;
	}

	/**
	 * @return the comparison of the outflow with the observed flow, as {@link #flowRecord()}
	 */
	public ObservedFlowSummary getRecord()
	{
		return flowRecord();
	}

	/**
	 * @return the comparison of the outflow with the observed flow, as {@link #flowRecord()}
	 */
	public ObservedFlowSummary getTimeSeriesRecord()
	{
		return flowRecord();
	}

	/**
	 * @return the comparison of the inflow with the observed inflow
	 */
	public ObservedInflowSummary inflowSummary()
	{
		ObservedInflowSummary summary = new ObservedInflowSummary();
		Observed observed = observed(SeriesType.OBSERVED_INFLOW, SummaryStatistic.OBSERVED_INFLOW_MAXIMUM,
				SummaryStatistic.OBSERVED_INFLOW_MAXIMUM_TIME, SummaryStatistic.OBSERVED_INFLOW_RMSESTDEV,
				SummaryStatistic.OBSERVED_INFLOW_NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_INFLOW_PERCENT_BIAS,
				SummaryStatistic.OBSERVED_INFLOW_MODIFIED_KLING_GUPTA);
		if (observed != null)
		{
			copyObserved(observed, summary);
		}
		return summary;
	}

	/**
	 * @return the comparison of the storage with the observed storage
	 */
	public StageSummary storageSummary()
	{
		StageSummary summary = new StageSummary();
		Observed observed = observed(SeriesType.OBSERVED_STORAGE, SummaryStatistic.OBSERVED_STORAGE_MAXIMUM,
				SummaryStatistic.OBSERVED_STORAGE_MAXIMUM_TIME, SummaryStatistic.OBSERVED_STORAGE_RMSESTDEV,
				SummaryStatistic.OBSERVED_STORAGE_NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_STORAGE_PERCENT_BIAS,
				SummaryStatistic.OBSERVED_STORAGE_MODIFIED_KLING_GUPTA);
		if (observed != null)
		{
			summary.status = 1;
			summary.startTime = getStartTime();
			summary.endTime = getEndTime();
			summary.gageName = observed.gage;
			summary.peakValue = observed.peak;
			summary.peakDateTime = observed.peakTime;
			summary.rmse = observed.rmse;
			summary.nashSutcliffe = observed.nashSutcliffe;
			summary.percentBias = observed.percentBias;
			summary.klingGupta = observed.klingGupta;
		}
		return summary;
	}

	/**
	 * @return the comparison of the stage with the observed stage
	 */
	public FlowSummary stageSummary()
	{
		FlowSummary summary = new FlowSummary();
		Observed observed = observed(SeriesType.OBSERVED_STAGE, SummaryStatistic.OBSERVED_STAGE_MAXIMUM,
				SummaryStatistic.OBSERVED_STAGE_MAXIMUM_TIME, SummaryStatistic.OBSERVED_STAGE_RMSESTDEV,
				SummaryStatistic.OBSERVED_STAGE_NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_STAGE_PERCENT_BIAS,
				SummaryStatistic.OBSERVED_STAGE_MODIFIED_KLING_GUPTA);
		if (observed != null)
		{
			copyObserved(observed, summary);
		}
		return summary;
	}

	/**
	 * @return the comparison of the pool elevation with the observed pool elevation
	 */
	public VolumeSummary poolElevSummary()
	{
		VolumeSummary summary = new VolumeSummary();
		Observed observed = observed(SeriesType.OBSERVED_RESERVOIR_ELEVATION,
				SummaryStatistic.OBSERVED_POOL_ELEVATION_MAXIMUM, SummaryStatistic.OBSERVED_POOL_ELEVATION_MAXIMUM_TIME,
				SummaryStatistic.OBSERVED_POOL_ELEVATION_RMSESTDEV, SummaryStatistic.OBSERVED_POOL_ELEVATION_NASH_SUTCLIFFE,
				SummaryStatistic.OBSERVED_POOL_ELEVATION_PERCENT_BIAS,
				SummaryStatistic.OBSERVED_POOL_ELEVATION_MODIFIED_KLING_GUPTA);
		if (observed != null)
		{
			summary.status = 1;
			summary.startTime = getStartTime();
			summary.endTime = getEndTime();
			summary.gageName = observed.gage;
			summary.peakValue = observed.peak;
			summary.peakDateTime = observed.peakTime;
			summary.rmse = observed.rmse;
			summary.nashSutcliffe = observed.nashSutcliffe;
			summary.percentBias = observed.percentBias;
			summary.klingGupta = observed.klingGupta;
		}
		return summary;
	}

	/**
	 * @return the comparison of the snow water equivalent with the observed one
	 */
	public DepthSummary sweSummary()
	{
		DepthSummary summary = new DepthSummary();
		Observed observed = observed(SeriesType.OBSERVED_SWE, SummaryStatistic.OBSERVED_SWE_MAXIMUM,
				SummaryStatistic.OBSERVED_SWE_MAXIMUM_TIME, SummaryStatistic.OBSERVED_SWE_RMSESTDEV,
				SummaryStatistic.OBSERVED_SWE_NASH_SUTCLIFFE, SummaryStatistic.OBSERVED_SWE_PERCENT_BIAS,
				SummaryStatistic.OBSERVED_SWE_MODIFIED_KLING_GUPTA);
		if (observed != null)
		{
			summary.status = 1;
			summary.startTime = getStartTime();
			summary.gageName = observed.gage;
			summary.peakValue = observed.peak;
			summary.peak = new HecDouble(observed.peak);
			summary.peakDateTime = observed.peakTime;
			summary.peakTime = observed.peakTime;
			summary.rmse = observed.rmse;
			summary.nashSutcliffe = observed.nashSutcliffe;
			summary.percentBias = observed.percentBias;
			summary.klingGupta = observed.klingGupta;
		}
		return summary;
	}

	/**
	 * @return the comparison of the snow water equivalent with the observed one, as
	 *         {@link #sweSummary()}
	 */
	public DepthSummary getDepthSummary()
	{
		return sweSummary();
	}

	/**
	 * Takes the results of the element's last compute: the flows arriving at it, its statistics,
	 * its result series and its observation gages.
	 *
	 * @param element the computed element
	 * @param time when the element was computed
	 */
	protected void update(BasinElement element, ZonedDateTime time)
	{
		computeTime = time == null ? DateTimes.minDateTime : time;
		unitSystem = element.getUnitSystem();

		entries.clear();
		for (Link link : element.getInflowLinks())
		{
			entries.add(new ResultEntry(link.getElementName(), link.getType() == LinkType.DIVERSION));
		}

		statistics.clear();
		BasinResults results = element.getResults();
		if (results != null)
		{
			// The compute gives its statistics in SI units; the record keeps them in the element's.
			for (StatisticValue value : results.getOutputs())
			{
				value.convertUnits(unitSystem);
				statistics.add(value);
			}
		}

		series.clear();
		for (HmsTimeSeries result : element.getTimeSeries(SeriesGroup.HYDRO))
		{
			addRecord(series, result);
		}
		sedimentSeries.clear();
		for (HmsTimeSeries result : element.getTimeSeries(SeriesGroup.SEDIMENT))
		{
			addRecord(sedimentSeries, result);
		}

		gages.clear();
		putGage(SeriesType.OBSERVED_FLOW, element.getObservedFlowGage());
		putGage(SeriesType.OBSERVED_STAGE, element.getObservedStageName());
		if (element instanceof Subbasin subbasin)
		{
			putGage(SeriesType.OBSERVED_SWE, subbasin.getObservedSweGage());
		}
		if (element instanceof ReservoirElement reservoir && reservoir.getReservoirData() != null)
		{
			putGage(SeriesType.OBSERVED_INFLOW, reservoir.getReservoirData().getObservedInflowGage());
			putGage(SeriesType.OBSERVED_STORAGE, reservoir.getReservoirData().getObservedStorageGage());
			putGage(SeriesType.OBSERVED_RESERVOIR_ELEVATION,
					reservoir.getReservoirData().getObservedPoolElevationGage());
		}
	}

	/**
	 * Writes the record's results under its element node of the results file.
	 *
	 * @param node the element node
	 */
	protected void writeXml(Element node)
	{
		Element units = new Element("UnitSystem");
		units.addContent(Integer.toString(unitSystem));
		node.addContent(units);

		// Stored in UTC, as the store's own execution time.
		if (DateTimes.isValid(computeTime))
		{
			Element time = new Element("ComputeTime");
			time.addContent(DateTimes.formatDateAndTime(DateTimes.toUtc(computeTime)));
			node.addContent(time);
		}

		for (ResultEntry entry : entries)
		{
			Element inflow = new Element("Inflow");
			inflow.setAttribute("name", entry.getName());
			inflow.setAttribute("sideFlow", Boolean.toString(entry.isSideFlow()));
			node.addContent(inflow);
		}

		for (Map.Entry<SeriesType, String> gage : gages.entrySet())
		{
			Element gageNode = new Element("ObservedGage");
			gageNode.setAttribute("series", gage.getKey().toString());
			gageNode.setAttribute("name", gage.getValue());
			node.addContent(gageNode);
		}

		for (TimeSeriesRecord record : series)
		{
			record.writeXml(node);
		}
		if (!sedimentSeries.isEmpty())
		{
			Element sediment = new Element("Sediment");
			for (TimeSeriesRecord record : sedimentSeries)
			{
				record.writeXml(sediment);
			}
			node.addContent(sediment);
		}

		Element statisticsNode = new Element("Statistics");
		// Writing converts a value to the unit system it is given; the value's own keeps it in the
		// record's units.
		for (StatisticValue value : statistics)
		{
			new StatisticValue(value).writeTo(statisticsNode, HecDataConversion.getUnitSystem(value.getUnits()));
		}
		node.addContent(statisticsNode);
	}

	/**
	 * Reads the record's results from its element node of the results file, as
	 * {@link #writeXml} wrote them.
	 *
	 * @param node the element node
	 */
	@SuppressWarnings("unchecked")
	protected void readXml(Element node)
	{
		String units = node.getChildText("UnitSystem");
		if (units != null)
		{
			unitSystem = Integer.parseInt(units.trim());
		}
		String time = node.getChildText("ComputeTime");
		if (time != null)
		{
			computeTime = DateTimes.toSystemZone(DateTimes.parseZonedDateTime(time));
		}

		entries.clear();
		for (Element inflow : (List<Element>) node.getChildren("Inflow"))
		{
			entries.add(new ResultEntry(inflow.getAttributeValue("name"),
					Boolean.parseBoolean(inflow.getAttributeValue("sideFlow"))));
		}

		gages.clear();
		for (Element gage : (List<Element>) node.getChildren("ObservedGage"))
		{
			putGage(SeriesType.fromInternalName(gage.getAttributeValue("series")), gage.getAttributeValue("name"));
		}

		series.clear();
		readRecords(node, series, false);
		sedimentSeries.clear();
		Element sediment = node.getChild("Sediment");
		if (sediment != null)
		{
			readRecords(sediment, sedimentSeries, true);
		}

		statistics.clear();
		Element statisticsNode = node.getChild("Statistics");
		if (statisticsNode != null)
		{
			for (Element measure : (List<Element>) statisticsNode.getChildren("StatisticMeasure"))
			{
				statistics.add(new StatisticValue(measure));
			}
		}
	}

	/**
	 * Reads the TimeSeries children of a node, as {@link TimeSeriesRecord} writes them; file names
	 * are stored relative to the base directory.
	 */
	@SuppressWarnings("unchecked")
	private static void readRecords(Element node, List<TimeSeriesRecord> records, boolean byClass)
	{
		for (Element element : (List<Element>) node.getChildren("TimeSeries"))
		{
			Element typeNode = element.getChild("TimeSeriesType");
			SeriesType seriesType = SeriesType.fromInternalName(typeNode.getAttributeValue("type"));
			if (seriesType == null)
			{
				continue;
			}
			SeriesDescriptor descriptor = SeriesDescriptor.of(seriesType);
			// A sediment series of one grain class is labelled with the class, whose name its
			// record's C part ends with.
			String partC = new DSSPathname(element.getChildTextTrim("DssPathname")).cPart();
			if (byClass && partC.startsWith(seriesType.getPartC() + "-"))
			{
				descriptor = SeriesDescriptor.of(seriesType, partC.substring(seriesType.getPartC().length() + 1));
				descriptor.setDisplayString(typeNode.getAttributeValue("displayString"));
			}
			String modifier = typeNode.getAttributeValue("modifier");
			if (modifier != null)
			{
				descriptor.setModifier(StatisticType.fromInternalName(modifier));
			}
			TimeSeriesRecord record = new TimeSeriesRecord();
			record.setType(descriptor);
			record.setUnits(StringUtil.orEmpty(typeNode.getAttributeValue("units")));
			record.setDssFileName(StringUtil.resolvePath(DataPaths.getBaseDirectory(),
					element.getChildTextTrim("DssFileName")));
			record.setDssPathname(element.getChildTextTrim("DssPathname"));
			records.add(record);
		}
	}

	/**
	 * Adds the record of a result series; a series without a pathname was not written and is left
	 * out.
	 */
	private static void addRecord(List<TimeSeriesRecord> records, HmsTimeSeries result)
	{
		String pathname = result.pathname();
		if (pathname == null || pathname.isEmpty())
		{
			return;
		}
		TimeSeriesRecord record = new TimeSeriesRecord();
		record.setType(result.getDescriptor());
		record.setDssFileName(StringUtil.orEmpty(result.DSSFileName()));
		record.setDssPathname(pathname);
		records.add(record);
	}

	/**
	 * Adds the record of a result series written after the element's last update.
	 *
	 * @param result the series, with its descriptor, file and pathname
	 */
	void addSeries(HmsTimeSeries result)
	{
		addRecord(series, result);
	}

	/**
	 * The series of a record, resolved against the record's directory and set to the window of
	 * the results.
	 */
	private HmsTimeSeries toSeries(TimeSeriesRecord record)
	{
		HmsTimeSeries result = new HmsTimeSeries();
		result.setDSSFileName(store.resolveFilePath(directory, record.getDssFileName()));
		result.setPathname(record.getDssPathname());
		result.setDescriptor(record.getType());
		LocalDateTime start = getStartTime();
		LocalDateTime end = getEndTime();
		if (start != null && end != null)
		{
			result.setTimeWindow(HecTimeConverter.localToHecTime(start), HecTimeConverter.localToHecTime(end));
		}
		return result;
	}

	private void putGage(SeriesType seriesType, String gage)
	{
		if (seriesType != null && gage != null && !gage.isEmpty())
		{
			gages.put(seriesType, gage);
		}
	}

	/**
	 * Copies a numeric statistic into a value at a precision; a missing statistic leaves the value
	 * as it was.
	 */
	private void copy(SummaryStatistic statistic, HecDouble target, int precision)
	{
		StatisticValue value = getStatistic(statistic);
		if (value != null && value.getValue() instanceof HecDouble number)
		{
			target.set(number);
			target.setPrecision(precision);
		}
	}

	/**
	 * @return a time statistic, or null when the compute gave none
	 */
	private LocalDateTime time(SummaryStatistic statistic)
	{
		StatisticValue value = getStatistic(statistic);
		return value != null && value.getValue() instanceof LocalDateTime when ? when : null;
	}

	/**
	 * The comparison of a series with its observed record, or null when the element has no gage
	 * of the kind or the compute gave no peak of the observed record.
	 */
	private Observed observed(SeriesType gageType, SummaryStatistic peak, SummaryStatistic peakTime,
			SummaryStatistic rmse, SummaryStatistic nashSutcliffe, SummaryStatistic percentBias,
			SummaryStatistic klingGupta)
	{
		String gage = gages.get(gageType);
		if (gage == null || getStatistic(peak) == null)
		{
			return null;
		}
		Observed observed = new Observed(gage);
		copy(peak, observed.peak, DataStore.instance().getPrecision());
		observed.peakTime = time(peakTime);
		copy(rmse, observed.rmse, 3);
		copy(nashSutcliffe, observed.nashSutcliffe, 3);
		copy(percentBias, observed.percentBias, 2);
		copy(klingGupta, observed.klingGupta, 3);
		return observed;
	}

	/**
	 * Copies a comparison with an observed record into a flow summary over the results' window.
	 */
	private void copyObserved(Observed observed, FlowSummary summary)
	{
		summary.status = 1;
		summary.startTime = getStartTime();
		summary.endTime = getEndTime();
		summary.gageName = observed.gage;
		summary.peakValue = observed.peak;
		summary.peakDateTime = observed.peakTime;
		summary.rmse = observed.rmse;
		summary.nashSutcliffe = observed.nashSutcliffe;
		summary.percentBias = observed.percentBias;
		summary.klingGupta = observed.klingGupta;
	}

	/**
	 * The statistics of a comparison with an observed record, gathered before they are copied
	 * into the summary type that a view asks for.
	 */
	private static final class Observed
	{
		final String gage;
		final HecDouble peak = new HecDouble();
		LocalDateTime peakTime;
		final HecDouble rmse = new HecDouble();
		final HecDouble nashSutcliffe = new HecDouble();
		final HecDouble percentBias = new HecDouble();
		final HecDouble klingGupta = new HecDouble();

		Observed(String gage)
		{
			this.gage = gage;
		}
	}
}
