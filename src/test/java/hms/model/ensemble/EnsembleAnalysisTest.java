/*
 * Computes an ensemble analysis over two runs whose basins differ only in a constant source flow,
 * 12.5 and 7.5 m3/s. It checks the statistic series written at the shared outlet. ComputedRun
 * supplies the project, the first basin and the shared met and control. The second run is added by
 * hand, and a fresh store reread from the project confirms the analysis point was kept.
 */
package hms.model.ensemble;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.TemporaryHomeTest;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.project.SimulationRun;
import hms.results.ComputedRun;
import hms.results.PointResultsView;

import hec.io.TimeSeriesContainer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * An ensemble of two runs whose sources send 12.5 and 7.5 m3/s to the same outlet.
 */
class EnsembleAnalysisTest extends TemporaryHomeTest {

    /**
     * Builds a metric basin with one source at a constant discharge flowing into the sink Outlet,
     * so the outlet's outflow equals that discharge at every time step.
     */
    private static String basin(String name, double flow) {
        return String.join("\n", "Basin: " + name, "     Unit System: Metric", "End:", "",
                "Source: Inflow", "     Downstream: Outlet", "     Flow Method: Constant Flow",
                "     Discharge: " + flow, "End:", "", "Sink: Outlet", "End:", "");
    }

    /**
     * The analysis computes both runs and keeps at its point the statistics of their outflows:
     * the mean 10, the largest 12.5 and the smallest 7.5, the bands about the mean held within
     * them; the point and its series are kept with the project.
     */
    @Test
    void statisticsOfTheMembersOutflowsAreWrittenAndListed() throws Exception {
        String met = String.join("\n", "Meteorology: Storm", "     Unit System: Metric",
                "     Precipitation Method: No Precipitation", "End:", "");
        try (ComputedRun computed = new ComputedRun(home, basin("Network", 12.5), met)) {
            Project project = DataStore.getProject();
            Path other = home.resolve("Other.basin");
            Files.writeString(other, basin("Other", 7.5));
            project.importBasin(other.toString(), "Other");
            // The second run reuses the first run's met model and control, so the two members
            // differ only in their basins.
            SimulationRun second = new SimulationRun("Run 2");
            second.setBasinName("Other");
            second.setMetName(computed.simulation.getMetName());
            second.setControlName(computed.simulation.getControlName());
            project.getRunManager().addRun(second);

            EnsembleAnalysisStore store = project.getEnsembleAnalysisManager();
            EnsembleAnalysis analysis = new EnsembleAnalysis("Spread");
            analysis.getMemberNames().addAll(List.of("Run 1", "Run 2"));
            analysis.addPoint("Outlet").addTimeSeriesType(SeriesDescriptor.of(SeriesType.OUTFLOW));
            store.add(analysis);
            // The analysis must be in the store before compute, and compute must return 0, before
            // any statistics are read.
            assertEquals(0, analysis.compute());

            PointResultsView view = new PointResultsView(analysis.findPoint("Outlet"));
            // The mean is (12.5 + 7.5) / 2 = 10. Each member lies 2.5 from the mean, so the
            // deviation taken over the two members is 2.5, which puts the bands at exactly the
            // largest and smallest flows.
            Map<StatisticType, Double> expected = Map.of(StatisticType.MEAN, 10.0, StatisticType.MAXIMUM, 12.5,
                    StatisticType.MINIMUM, 7.5, StatisticType.MEAN_PLUS_STD_DEV, 12.5,
                    StatisticType.MEAN_MINUS_STD_DEV, 7.5);
            for (Map.Entry<StatisticType, Double> statistic : expected.entrySet()) {
                SeriesDescriptor descriptor = SeriesDescriptor.of(SeriesType.OUTFLOW);
                descriptor.setStatistic(statistic.getKey());
                List<HmsTimeSeries> series = view.loadTimeSeries(descriptor);
                assertEquals(1, series.size(), statistic.getKey().toString());
                TimeSeriesContainer values = new TimeSeriesContainer();
                series.get(0).read(values, false);
                // The flows are constant, so each of the seven values holds the same statistic,
                // and index 3 stands for any of them.
                assertEquals(7, values.numberValues);
                assertEquals(statistic.getValue(), values.values[3], 1e-9, statistic.getKey().toString());
            }

            // A new store built from the project reads the analysis back, which shows the point
            // and its series type were kept with the project, not only in memory.
            EnsembleAnalysis read = new EnsembleAnalysisStore(project).findAnalysis("Spread");
            assertEquals(List.of(SeriesDescriptor.of(SeriesType.OUTFLOW)), read.findPoint("Outlet").getTimeSeriesTypes());
        }
    }
}
