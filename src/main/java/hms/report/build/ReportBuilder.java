/*
 * Gathers a reporter, output path, per-statistic results and run type through chainable setters,
 * then passes itself to the StatisticsReport constructor, which can read the package-private
 * fields directly.
 */
package hms.report.build;

import hms.summary.StatisticResult;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.RunType;
import hms.summary.kind.Statistic;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public final class ReportBuilder {

    SummaryReporter context;
    Path path;
    Map<Statistic, List<StatisticResult>> resultsByStatistic;
    RunType options;

    /**
     * Package-private, so only code in this package can start a builder.
     */
    ReportBuilder() {
    }

    public ReportBuilder setContext(SummaryReporter context) {
        this.context = context;
        return this;
    }

    public ReportBuilder setPath(Path path) {
        this.path = path;
        return this;
    }

    public ReportBuilder setResultsByStatistic(Map<Statistic, List<StatisticResult>> resultsByStatistic) {
        this.resultsByStatistic = resultsByStatistic;
        return this;
    }

    public ReportBuilder setOptions(RunType options) {
        this.options = options;
        return this;
    }

    /**
     * Nothing here checks that each setter was called, so any unset field reaches StatisticsReport
     * as null.
     */
    public StatisticsReport build() {
        return new StatisticsReport(this);
    }

}
