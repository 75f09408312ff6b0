package hms.model.basin.erosion;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.sediment.SedimentSpec;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.project.RunInfo;
import hms.results.cache.TimeSeriesResultsManager;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The sediment series of an element, one per grain size class plus their total, such as the
 * sediment load leaving a subbasin. The classes are those of the first grid or gradation stored,
 * so a store needs no profile until it receives values. Window, interval, units and record names
 * set before then apply to the series when they are made.
 */
public class ConcentrationStore {

    private final SedimentSpec spec;
    private SeriesDescriptor descriptor;
    private final DssDataType dataType;

    private SoilProfile profile;
    private final List<ManagedTimeSeries> classSeries = new ArrayList<>();
    private ManagedTimeSeries total;

    /** The unit system the series are written in, 1 for US customary and 2 for SI. */
    private int unitSystem = 2;
    private TimeSeriesResultsManager<?> results;
    private int interval;
    private LocalDateTime start;
    private LocalDateTime end;
    private String fileName;
    private String bPart;
    private String cPart;
    private String fPart;

    /**
     * @param spec the sediment settings of the basin model the series belong to
     * @param descriptor the kind of series
     * @param dataType the data type the series are written with
     */
    public ConcentrationStore(SedimentSpec spec, SeriesDescriptor descriptor, DssDataType dataType) {
        this.spec = spec;
        this.descriptor = descriptor;
        this.dataType = dataType;
    }

    /** @return the sediment settings of the basin model the series belong to */
    public SedimentSpec getSedimentSpec() {
        return spec;
    }

    /**
     * Makes the series of the classes of a profile, once; later profiles are ignored.
     */
    private synchronized void ensureSeries(SoilProfile classes) {
        if (profile != null) {
            return;
        }
        profile = classes;
        for (int i = 0; i < classes.getElementCount(); i++) {
            classSeries.add(newSeries("-" + classes.getElement(i).getName().toUpperCase()));
        }
        total = newSeries("");
    }

    /**
     * @param suffix the text added to the C part to tell the series apart
     * @return a series with the store's settings
     */
    private ManagedTimeSeries newSeries(String suffix) {
        // The values are computed in SI units; the unit system chosen is the one they are written in.
        ManagedTimeSeries series = new ManagedTimeSeries(dataType, 2, new DataUnits("TONNES", "TONS", 1.10231));
        series.setOutputUnitSystem(unitSystem);
        series.getSeries().setDescriptor(descriptor);
        if (interval > 0) {
            series.setTimeInterval(interval);
        }
        if (start != null) {
            series.setTimeWindow(start, end, interval);
        }
        if (cPart != null) {
            series.setPathnameParts(fileName, bPart, cPart + suffix, fPart);
        }
        if (results != null) {
            series.setResults(results);
        }
        return series;
    }

    /** @return the class series and then the total series */
    private List<ManagedTimeSeries> allSeries() {
        List<ManagedTimeSeries> all = new ArrayList<>(classSeries);
        if (total != null) {
            all.add(total);
        }
        return all;
    }

    /** @return the number of classes, 0 before the store has values */
    public int getCount() {
        return classSeries.size();
    }

    /** @return the series of the total over the classes, null before the store has values */
    public ManagedTimeSeries getSeries() {
        return total;
    }

    /**
     * @return the windowed series of the classes and their total, with the store's descriptor; a
     *         class's series is labelled with the class's name
     */
    public List<HmsTimeSeries> getSeriesList() {
        List<HmsTimeSeries> list = new ArrayList<>();
        List<ManagedTimeSeries> all = allSeries();
        for (int i = 0; i < all.size(); i++) {
            HmsTimeSeries windowed = all.get(i).getWindowedSeries();
            if (windowed != null) {
                windowed.setDescriptor(i < classSeries.size()
                        ? SeriesDescriptor.of(descriptor.getType(), profile.getElement(i).getName()) : descriptor);
                list.add(windowed);
            }
        }
        return list;
    }

    /**
     * Hands the series to the results manager of a run, which decides which of them it writes.
     *
     * @param results the run's results manager
     */
    public void setSpec(TimeSeriesResultsManager<?> results) {
        this.results = results;
        allSeries().forEach(series -> series.setResults(results));
    }

    /**
     * @param spec the kind of series
     */
    public void setSpec(SeriesDescriptor spec) {
        descriptor = spec;
        allSeries().forEach(series -> series.getSeries().setDescriptor(spec));
    }

    /**
     * @param minutes the interval of the values
     */
    public void setTimeInterval(int minutes) {
        interval = minutes;
        allSeries().forEach(series -> series.setTimeInterval(minutes));
    }

    /**
     * @param system the unit system the values are written in, 1 for US customary and 2 for SI
     */
    public void setUnitSystem(int system) {
        unitSystem = system;
        allSeries().forEach(series -> series.setOutputUnitSystem(system));
    }

    /**
     * @param startTime the start of the window
     * @param endTime the end of the window
     * @param minutesPerInterval the interval of the values
     */
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int minutesPerInterval) {
        start = startTime;
        end = endTime;
        interval = minutesPerInterval;
        allSeries().forEach(series -> series.setTimeWindow(startTime, endTime, minutesPerInterval));
    }

    /**
     * Names the records; each class series adds its class name to the C part.
     *
     * @param file the record file
     * @param b the B part
     * @param c the C part
     * @param f the F part
     */
    public void setPathnameParts(String file, String b, String c, String f) {
        fileName = file;
        bPart = b;
        cPart = c;
        fPart = f;
        for (int i = 0; i < classSeries.size(); i++) {
            classSeries.get(i).setPathnameParts(file, b, c + "-" + profile.getElement(i).getName().toUpperCase(), f);
        }
        if (total != null) {
            total.setPathnameParts(file, b, c, f);
        }
    }

    /**
     * Same as {@link #setPathnameParts(String, String, String, String)}.
     *
     * @param file the record file
     * @param b the B part
     * @param c the C part
     * @param f the F part
     */
    public void setPathname(String file, String b, String c, String f) {
        setPathnameParts(file, b, c, f);
    }

    /**
     * Stores the values of the classes at a step, and their sum as the total.
     *
     * @param step the step
     * @param grid a value per class
     */
    public void setValues(TimeStep step, GrainClassValues grid) {
        ensureSeries(grid.getProfile());
        double sum = 0.0;
        for (int i = 0; i < classSeries.size(); i++) {
            classSeries.get(i).setEndValue(step, grid.get(i));
            sum += grid.get(i);
        }
        total.setEndValue(step, sum);
    }

    /**
     * Same as {@link #setValues(TimeStep, GrainClassValues)}.
     *
     * @param step the step
     * @param grid a value per class
     */
    public void setValue(TimeStep step, GrainClassValues grid) {
        setValues(step, grid);
    }

    /**
     * @param step the step
     * @return the values of the classes at the step's end, null before the store has values
     */
    public GrainClassValues getValues(TimeStep step) {
        if (profile == null) {
            return null;
        }
        GrainClassValues grid = new GrainClassValues(profile);
        for (int i = 0; i < classSeries.size(); i++) {
            grid.set(i, classSeries.get(i).getEndValue(step));
        }
        return grid;
    }

    /**
     * Same as {@link #getValues(TimeStep)}.
     *
     * @param step the step
     * @return the values of the classes at the step's end
     */
    public GrainClassValues getValue(TimeStep step) {
        return getValues(step);
    }

    /**
     * The values held at the end of a step, for stores of a quantity held rather than passed; same
     * as {@link #getValues(TimeStep)}.
     *
     * @param step the step
     * @return the values of the classes at the step's end
     */
    public GrainClassValues getState(TimeStep step) {
        return getValues(step);
    }

    /**
     * Stores the values held at the end of a step, for stores of a quantity held rather than
     * passed; same as {@link #setValues(TimeStep, GrainClassValues)}.
     *
     * @param step the step
     * @param grid a value per class
     */
    public void setState(TimeStep step, GrainClassValues grid) {
        setValues(step, grid);
    }

    /**
     * Splits the loads of the steps into the classes by the gradation's fraction of each: class i
     * gets load·fraction(i)/100 at each step. loads[k] is the load of the step with index k + 1.
     *
     * @param loads the loads of the steps
     * @param totals the gradation of the load
     */
    public void addLoads(double[] loads, ErosionTotals totals) {
        ensureSeries(totals.getProfile());
        TimeStep step = TimeStep.first(new RunInfo() {
            @Override
            public LocalDateTime getStartTime() {
                return start;
            }

            @Override
            public LocalDateTime getEndTime() {
                return end;
            }

            @Override
            public int getInterval() {
                return interval;
            }

            @Override
            public ZonedDateTime getSimStart() {
                return start.atZone(ZoneOffset.UTC);
            }
        });
        for (int k = 0; k < loads.length - 1; k++, step = step.next()) {
            double sum = 0.0;
            for (int i = 0; i < classSeries.size(); i++) {
                double value = loads[k] * totals.getFraction(i) / 100.0;
                classSeries.get(i).setEndValue(step, value);
                sum += value;
            }
            total.setEndValue(step, sum);
        }
    }

    /**
     * Writes the values once an interval of the compute is done.
     *
     * @param minutes the interval done
     */
    public void finalizeInterval(int minutes) {
        allSeries().forEach(series -> series.finalizeInterval(minutes));
    }

    /** Writes the values. */
    public void commit() {
        allSeries().forEach(ManagedTimeSeries::commit);
    }
}
