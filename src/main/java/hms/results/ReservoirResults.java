/*
 * Holds a reservoir's run results: the three observed gage names copied from the basin element,
 * their XML persistence, summary statistics and the series values for the run. Gage names are kept
 * non-null, with an empty string meaning no gage, so writeXml can test length and omit absent
 * gages while readXml restores only those present. getStatistics fills a ReservoirSummary after
 * the base class values, scaling volume and storage by 1/1000 in unit system 2. getResults reads
 * the simulated storage and elevation with unit conversion, and the observed inflow, storage and
 * elevation series as stored, into a ReservoirValuesBuilder and builds the values from it.
 */
package hms.results;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.model.basin.BasinElement;
import hms.model.basin.ReservoirElement;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.results.StatisticValue;
import hms.model.data.results.SummaryStatistic;
import hms.model.project.ElementType;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Objects;

import org.jdom.Element;

public class ReservoirResults extends ResultData
{
    // Gage names for the observed series (Observed Inflow, Observed Storage,
    // Observed Pool Elevation). An empty name means no gage; never null.
    private String observedInflowGage;
    private String observedStorageGage;
    private String observedPoolElevationGage;

    /**
     * Construct an instance from the ReservoirElement, copying gage
     * names from it.
     */
    ReservoirResults(ElementStore store, BasinElement element, String runName)
    {
        super(store, element, runName);

        // The cast requires a ReservoirElement; any other element type throws ClassCastException
        // here.
        ReservoirElement element2 = (ReservoirElement) element;
        // Each setter maps a null gage name from the reservoir data to the empty string.
        setObservedInflowGage(element2.getReservoirData().getObservedInflowGage());
        setObservedStorageGage(element2.getReservoirData().getObservedStorageGage());
        setObservedPoolElevationGage(element2.getReservoirData().getObservedPoolElevationGage());
    }

    /**
     * Construct an instance of this element type by providing all parameters.
     */
    ReservoirResults(ElementStore store, String name, String fileName)
    {
        // No basin element is available on this path, so all three gages start empty until readXml
        // sets any that were saved.
        super(store, name, ElementType.RESERVOIR, fileName);

        setObservedInflowGage("");
        setObservedStorageGage("");
        setObservedPoolElevationGage("");
    }

    // ========= class methods =======

    @Override
    public ElementType getElementType()
    {
        return ElementType.RESERVOIR;
    }

    private String getObservedInflowGage()
    {
        return observedInflowGage;
    }

    /**
     * requireNonNullElse turns null into the empty string; for example, a gage node read without a
     * name attribute ends up as no gage.
     */
    private void setObservedInflowGage(String observedInflowGage)
    {
    	// must never be null
        this.observedInflowGage = Objects.requireNonNullElse(observedInflowGage, "");
    }

    private String getObservedStorageGage()
    {
        return observedStorageGage;
    }

    private void setObservedStorageGage(String observedStorageGage)
    {
    	// must never be null
        this.observedStorageGage = Objects.requireNonNullElse(observedStorageGage, "");
    }

    private String getObservedPoolElevationGage()
    {
        return observedPoolElevationGage;
    }

    /**
     * Same null-to-empty rule as the other two setters, written as an explicit branch.
     */
    private void setObservedPoolElevationGage(String observedPoolElevationGage)
    {
    	// must never be null
    	if (observedPoolElevationGage == null)
    	{
    		this.observedPoolElevationGage = "";
    	}
    	else
    	{
    		this.observedPoolElevationGage = observedPoolElevationGage;
    	}
    }

    /**
     * Update properties specific to this type of element, from the BasinElement.
     */
    @Override
    protected void update(BasinElement newElement, ZonedDateTime startTime)
    {
        // The base class update runs first; the gage names are then refreshed from the new
        // element, so a gage removed there becomes empty here.
        super.update(newElement, startTime);

        ReservoirElement element2 = (ReservoirElement) newElement;
        setObservedInflowGage(element2.getReservoirData().getObservedInflowGage());
        setObservedStorageGage(element2.getReservoirData().getObservedStorageGage());
        setObservedPoolElevationGage(element2.getReservoirData().getObservedPoolElevationGage());
    }

    // ================= XML ========================

    /**
     * Add XML data specific to this Element type.
     */
    @Override
    protected void writeXml(Element elementNode)
    {
        // A gage child is written only for a non-empty name, so a reservoir with no gages adds
        // none; the length test relies on the field never being null.
        String gage = getObservedInflowGage();
        if (gage.length() > 0)
        {
            Element observedInflowGageNode = new Element("ObservedInflowGage");
            observedInflowGageNode.setAttribute("name",gage);
            elementNode.addContent(observedInflowGageNode);
        }

        gage = getObservedStorageGage();
        if (gage.length() > 0)
        {
            Element observedStorageGageNode = new Element("ObservedStorageGage");
            observedStorageGageNode.setAttribute("name",gage);
            elementNode.addContent(observedStorageGageNode);
        }

        gage = getObservedPoolElevationGage();
        if (gage.length() > 0)
        {
            Element observedPoolElevationGageNode = new Element("ObservedPoolElevationGage");
            observedPoolElevationGageNode.setAttribute("name",gage);
            elementNode.addContent(observedPoolElevationGageNode);
        }

        // Gage children are added before the base class content, so they come first under the
        // element node.
        super.writeXml(elementNode);
    }

    /**
     * Read results data for a RESERVOIR.
     */
    @Override
    protected void readXml(Element resultsNode)
    {
        // Each gage is set only if its child exists; a missing child leaves the current name
        // unchanged, which is empty for the name-only constructor.
        Element gageNode = resultsNode.getChild("ObservedInflowGage");
        if (gageNode != null)
        {
            setObservedInflowGage(gageNode.getAttributeValue("name"));
        }
        gageNode = resultsNode.getChild("ObservedStorageGage");
        if (gageNode != null)
        {
            setObservedStorageGage(gageNode.getAttributeValue("name"));
        }
        gageNode = resultsNode.getChild("ObservedPoolElevationGage");
        if (gageNode != null)
        {
            setObservedPoolElevationGage(gageNode.getAttributeValue("name"));
        }

        // The base class reads its part of the same node after the gage children.
        super.readXml(resultsNode);
    }

    /**
     * Return summary statistics from a run.
     * @return an instance of ReservoirSummary.
     */
    @Override
    public ElementStatistics getStatistics()
    {
        ReservoirSummary summary = new ReservoirSummary();
        // Base fields are filled first so an early return still carries them.
        super.fill(summary);   // base class first

        // if results aren't available, return the summary base class values
        if (getEntries() == null || getEntries().size() < 1)
        {
            // With no entries, every reservoir field keeps its default: an empty HecDouble or a
            // null time.
            return summary;
        }

        // Each statistic is optional; a null lookup leaves the matching summary field at its
        // default. A present value must be a HecDouble for the cast to succeed.
        StatisticValue maximumInflow = getStatistic(SummaryStatistic.INFLOW_MAXIMUM);
        if (maximumInflow != null)
        {
            HecDouble value = (HecDouble)maximumInflow.getValue();
            summary.inflowMaximum.set(value);
            // Precision comes from the shared DataStore settings, here the flow precision.
            summary.inflowMaximum.setPrecision(DataStore.instance().getFlowPrecision());
        }

        StatisticValue maximumInflowTime = getStatistic(SummaryStatistic.INFLOW_MAXIMUM_TIME);
        if (maximumInflowTime != null)
        {
            // Time statistics are cast to LocalDateTime and stored without a zone.
            summary.inflowMaximumTime   = (LocalDateTime)maximumInflowTime.getValue();
        }

        StatisticValue minimumInflow = getStatistic(SummaryStatistic.INFLOW_MINIMUM);
        if (minimumInflow != null)
        {
            HecDouble value = (HecDouble)minimumInflow.getValue();
            summary.inflowMinimum.set(value);
            summary.inflowMinimum.setPrecision(DataStore.instance().getFlowPrecision());
        }

        StatisticValue minimumInflowTime = getStatistic(SummaryStatistic.INFLOW_MINIMUM_TIME);
        if (minimumInflowTime != null)
        {
            summary.inflowMinimumTime = (LocalDateTime)minimumInflowTime.getValue();
        }

        StatisticValue volume = getStatistic(SummaryStatistic.INFLOW_VOLUME);
        if (volume != null)
        {
            HecDouble value = (HecDouble)volume.getValue();
            // unit system 2: volume is scaled by 1/1000
            if (getUnitSystem() == 2)
            {
                // For example, a volume of 25000 becomes 25 in unit system 2; other unit systems
                // pass the value through unchanged.
                value.divide(1000.0);
            }
            summary.inflowVolume.set(value);
            // Volume uses the storage precision, as storage maximum does.
            summary.inflowVolume.setPrecision(DataStore.instance().getStoragePrecision());
        }

        StatisticValue depth = getStatistic(SummaryStatistic.INFLOW_DEPTH);
        if (depth != null)
        {
            HecDouble value = (HecDouble)depth.getValue();
            summary.inflowDepth.set(value);
            // Depth gets its own precision setting.
            summary.inflowDepth.setPrecision(DataStore.instance().getDepthPrecision());
        }

        StatisticValue storageMax = getStatistic(SummaryStatistic.STORAGE_MAXIMUM);
        if (storageMax != null)
        {
            HecDouble value = (HecDouble)storageMax.getValue();
            // unit system 2: storage is scaled by 1/1000
            if (getUnitSystem() == 2)
            {
                // Same scaling as the inflow volume: 3000 becomes 3 in unit system 2.
                value.divide(1000.0);
            }
            summary.storageMaximum.set(value);
            summary.storageMaximum.setPrecision(DataStore.instance().getStoragePrecision());
        }

        StatisticValue poolElevationMax = getStatistic(SummaryStatistic.POOL_ELEVATION_MAXIMUM);
        if (poolElevationMax != null)
        {
            HecDouble value = (HecDouble)poolElevationMax.getValue();
            summary.poolElevationMaximum.set(value);
            // Pool elevation uses the elevation precision, matching the elevation getters of
            // ReservoirValues.
            summary.poolElevationMaximum.setPrecision(DataStore.instance().getElevationPrecision());
        }

        return summary;
    }

    public ReservoirValues getResults()
    {
        // Each series is optional; a missing one leaves its builder map empty, which the matching
        // has method of ReservoirValues reports as false.
        ReservoirValuesBuilder builder = new ReservoirValuesBuilder();

        HmsTimeSeries storage = getSeries(SeriesDescriptor.forType(SeriesType.STORAGE));
        if (storage != null)
        {
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            // Simulated series go through a TimeSeriesContainer so they can be converted to the
            // run's unit system before their times and values are copied.
            storage.read(tsc, false);
            HecDataConversion.convertUnits(tsc, getUnitSystem());

            builder.setStorage(tsc.getTimes(), new HecDoubleArray(tsc.getValues()));
        }

        HmsTimeSeries reservoirElevation = getSeries(SeriesDescriptor.forType(SeriesType.RESERVOIR_ELEVATION));
        if (reservoirElevation != null)
        {
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            reservoirElevation.read(tsc, false);
            HecDataConversion.convertUnits(tsc, getUnitSystem());

            builder.setReservoirElevation(tsc.getTimes(), new HecDoubleArray(tsc.getValues()));
        }

        // Observed series are copied as stored, without the unit conversion applied above.
        loadObservedInflow(builder);
        loadObservedStorage(builder);
        loadObservedElevation(builder);

        fill(builder);
        // The cast changes the static type so overload resolution can pick the ResultSink form of
        // fill; the uncast call picks the overload that best matches ReservoirValuesBuilder.
        fill((ResultSink) builder);

        // The new ReservoirValues takes the builder's maps as its own.
        return builder.build();
    }

    /**
     * Times and values are read into separate arrays that the builder pairs by index; clear is
     * called on the series only after its data is in the builder maps.
     */
    private void loadObservedInflow(ReservoirValuesBuilder builder)
    {
        HmsTimeSeries openSeries = getSeries(SeriesDescriptor.forType(SeriesType.OBSERVED_INFLOW));
        if (openSeries != null)
        {
            HecTimeArray times = new HecTimeArray();
            openSeries.getTimes(times);
            HecDoubleArray data = new HecDoubleArray();
            openSeries.getData(data);
            builder.setObservedInflow(times, data);
            openSeries.clear();
        }
    }

    private void loadObservedStorage(ReservoirValuesBuilder builder)
    {
        // Same steps as the observed inflow, for observed storage.
        HmsTimeSeries openSeries = getSeries(SeriesDescriptor.forType(SeriesType.OBSERVED_STORAGE));
        if (openSeries != null)
        {
            HecTimeArray times = new HecTimeArray();
            openSeries.getTimes(times);
            HecDoubleArray data = new HecDoubleArray();
            openSeries.getData(data);
            builder.setObservedStorage(times, data);
            openSeries.clear();
        }
    }

    public void loadObservedElevation(ReservoirValuesBuilder builder)
    {
        // Same steps as the other observed series, for observed reservoir elevation.
        HmsTimeSeries openSeries = getSeries(SeriesDescriptor.forType(SeriesType.OBSERVED_RESERVOIR_ELEVATION));
        if (openSeries != null)
        {
            HecTimeArray times = new HecTimeArray();
            openSeries.getTimes(times);
            HecDoubleArray data = new HecDoubleArray();
            openSeries.getData(data);
            builder.setObservedReservoirElevation(times, data);
            openSeries.clear();
        }
    }
}
