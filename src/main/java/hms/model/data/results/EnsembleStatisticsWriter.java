package hms.model.data.results;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesTransformer;
import hms.model.data.StatisticType;
import hms.results.cache.TimeSeriesResultsManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.commons.math3.util.FastMath;

/**
 * Used to write ensemble statistics to the results DSS file based on the received ensemble members.
 *
 */
public class EnsembleStatisticsWriter {
    private final SeriesDescriptor owner;
    /**
     * Set by the first sample. getStatisticPathname, setDssFileName and the write methods all need
     * it.
     */
    private ManagedTimeSeries ensembleSeries;
    /**
     * Holds one SummaryStatistics per time step, indexed like the values of the first sample.
     */
    private final List<SummaryStatistics> statistics;
    private TimeSeriesResultsManager<?> dataStore;

    /**
     * Construct an EnsembleStatisticsWriter object with default properties.
     *
     * @param owner the owner of the ensemble series
     */
    public EnsembleStatisticsWriter(SeriesDescriptor owner) {
        this.owner = owner;
        ensembleSeries = null;
        statistics = new ArrayList<SummaryStatistics>();
    }

    public SeriesDescriptor getOwner() {
        return this.owner;
    }

    /**
     * Return DSS pathname for the given statistic.
     *
     * @return the DSS pathname for the given statistic.
     */
    public String getStatisticPathname(StatisticType oStatistic) {
        // These suffixes must match the C parts used by the write methods. Any other statistic
        // returns the pathname unchanged.
        DSSPathname oPathname = new DSSPathname(ensembleSeries.getPathname());
        String sCPart = oPathname.cPart();
        if (oStatistic.equals(StatisticType.MEAN)) {
            oPathname.setCPart(sCPart.concat("-MEAN"));
        } else if (oStatistic.equals(StatisticType.MINIMUM)) {
            oPathname.setCPart(sCPart.concat("-MINIMUM"));
        } else if (oStatistic.equals(StatisticType.MAXIMUM)) {
            oPathname.setCPart(sCPart.concat("-MAXIMUM"));
        } else if (oStatistic.equals(StatisticType.MEAN_PLUS_STD_DEV)) {
            oPathname.setCPart(sCPart.concat("-MEAN PLUS STANDARD DEVIATION"));
        } else if (oStatistic.equals(StatisticType.MEAN_MINUS_STD_DEV)) {
            oPathname.setCPart(sCPart.concat("-MEAN MINUS STANDARD DEVIATION"));
        }
        return oPathname.getPathname();
    }

    /**
     * Set the output filename.
     *
     * @param sFileName filename to use.
     */
    public void setDssFileName(String sFileName) {
        ensembleSeries.setFPart(sFileName);
    }

    /**
     * Returns an empty label until a sample has been added.
     */
    public String getRecordName(int units) {
        if (ensembleSeries != null) {
            return ensembleSeries.getUnitLabelFor(units);
        } else {
            return "";
        }
    }

    /**
     * Write ensemble statistics to the output file. These statistics are based on the ensemble members that were sent
     * to the ensemble statistics instruction. The current implementation of the ensemble statistics instruction provides
     * five different statistics: 1) MINIMUM, 2) MAXIMUM, 3) MEAN, 4) MEAN - STANDARD DEVIATION and 5) MEAN + STANDARD
     * DEVIATION
     *
     * @param units units to apply
     */
    public void writeStatistics(int units) {
        // Needs at least one added sample and a data store. Writes minimum, maximum, mean, mean
        // minus and mean plus standard deviation, in that order.
        writeMinimum(units);
        writeMaximum(units);
        writeMean(units);
        writeMeanMinusStdDev(units);
        writeMeanPlusStdDev(units);
    }

    /**
     * Add time-series data and update ensemble statistics.
     * <p>
     *
     * @param oTimeSeries time-series to be added.
     */
    public synchronized void addEnsembleSample(ManagedTimeSeries oTimeSeries, String outputFileName) {
        double adTimeSeriesData[] = oTimeSeries.getValues();
        SummaryStatistics oStatistic;
        // The first sample fixes the template series and the step count. A later sample longer
        // than the first would fail on get(i).
        if (statistics.isEmpty()) {
            ensembleSeries = new ManagedTimeSeries(oTimeSeries, false);
            ensembleSeries.getWindowedSeries().setDSSFileName(outputFileName);
            for (int i = 0; i < adTimeSeriesData.length; i++) {
                statistics.add(new SummaryStatistics());
            }
        }

        for (int i = 0; i < adTimeSeriesData.length; i++) {
            // Undefined values are skipped, so each step's statistics cover only members with data
            // there. A step with no data yields NaN.
            if (adTimeSeriesData[i] != -3.4028234663852886E38) {
                oStatistic = statistics.get(i);
                oStatistic.addValue(adTimeSeriesData[i]);
            }
        }
    }

    // Add the minimum values to the DSS output file
    private void writeMinimum(int units) {
        SummaryStatistics oStatistic;
        double[] minValues = new double[statistics.size()];
        for (int i = 0; i < minValues.length; i++) {
            oStatistic = statistics.get(i);
            minValues[i] = oStatistic.getMin();
        }
        writeSeries(ensembleSeries.getCPart().concat("-MINIMUM"), minValues, units);
    }

    // Add the maximum values to the DSS output file
    private void writeMaximum(int units) {
        SummaryStatistics oStatistic;
        double[] maxValues = new double[statistics.size()];
        for (int i = 0; i < maxValues.length; i++) {
            oStatistic = statistics.get(i);
            maxValues[i] = oStatistic.getMax();
        }
        writeSeries(ensembleSeries.getCPart().concat("-MAXIMUM"), maxValues, units);
    }

    // Add the ensemble mean values to the DSS output file
    private void writeMean(int units) {
        SummaryStatistics oStatistic;
        double[] meanValues = new double[statistics.size()];
        for (int i = 0; i < meanValues.length; i++) {
            oStatistic = statistics.get(i);
            meanValues[i] = oStatistic.getMean();
        }
        writeSeries(ensembleSeries.getCPart().concat("-MEAN"), meanValues, units);
    }

    // Add the mean plus standard deviation values to the output file
    private void writeMeanPlusStdDev(int units) {
        SummaryStatistics oStatistic;
        double[] meanPlusStdDevValues = new double[statistics.size()];
        for (int i = 0; i < meanPlusStdDevValues.length; i++) {
            oStatistic = statistics.get(i);
            // Clamped to the member maximum so the upper band never exceeds any member.
            meanPlusStdDevValues[i] = FastMath.min(oStatistic.getMax(),
                    oStatistic.getMean() + oStatistic.getStandardDeviation());
        }
        writeSeries(ensembleSeries.getCPart().concat("-MEAN PLUS STANDARD DEVIATION"), meanPlusStdDevValues, units);
    }

    // Add the mean minus standard deviation values to the output file
    private void writeMeanMinusStdDev(int units) {
        SummaryStatistics oStatistic;
        double[] meanMinusStdDevValues = new double[statistics.size()];
        for (int i = 0; i < meanMinusStdDevValues.length; i++) {
            oStatistic = statistics.get(i);
            // Clamped to the member minimum. For example, members 1, 2 and 9 have mean 4 and
            // sample standard deviation about 4.36, so the result is 1, not -0.36.
            meanMinusStdDevValues[i] = FastMath
                    .max(oStatistic.getMin(), oStatistic.getMean() - oStatistic.getStandardDeviation());
        }
        writeSeries(ensembleSeries.getCPart().concat("-MEAN MINUS STANDARD DEVIATION"), meanMinusStdDevValues, units);
    }

    private void writeSeries(String cPart, double[] values, int unitSystem) {
        // A copy of the ensemble series with only the C part renamed for this statistic.
        ManagedTimeSeries series = new ManagedTimeSeries(ensembleSeries, false);
        series.setResults(dataStore);
        series.getWindowedSeries().setCPart(cPart);
        series.setOutputUnitSystem(unitSystem);

        // Writes one record per transform the data store lists for this element. A transform that
        // returns null is skipped.
        List<String> transformIds = dataStore.getControlsFor(series.getBPart(), getOwner());
        TimeSeriesContainer data = series.toContainer();
        data.setValues(values);

        HecTimeSeries oWriteDss = new HecTimeSeries();
        oWriteDss.setDSSFileName(series.getDssFileName());
        for (String transformId : transformIds) {
            TimeSeriesContainer t_data = SeriesTransformer.fromId(transformId).transform(data);
            if (t_data != null) {
                HecDataConversion.convertUnits(t_data, unitSystem);
                oWriteDss.write(t_data);
                // Cleared after each write so the next transformed record starts from an empty
                // writer.
                oWriteDss.clear();
            }
        }
        // Called once, after every transform has been written.
        oWriteDss.done();
    }

    /**
     * Sets the data manager. This is used to determine how the data is converted.
     *
     * @param resultsData The data manager for this run.
     */
    public void setDataStore(TimeSeriesResultsManager<?> resultsData) {
        // Must be set before writeStatistics, because writeSeries reads the transform list from
        // it.
        this.dataStore = resultsData;
    }
}
