/*
 * Collects the inputs for a ReportGenerationWorker through chained package-private setters. build
 * passes this object to the worker constructor, which reads the fields directly. A field that is
 * never set stays null, and each build call creates a new worker that shares the same references.
 */
package hms.gui.statsreport;

import hms.gui.widgets.ProgressDialog;
import hms.summary.StatisticResult;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.RunType;
import hms.summary.kind.Statistic;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

public class ReportGenerationWorkerBuilder {
    SummaryReporter source;
    Path output;
    Map<Statistic, List<StatisticResult>> records;
    ProgressDialog progressDialog;
    JDialog parentDialog;
    RunType options;

    ReportGenerationWorkerBuilder setSource(SummaryReporter src) {
        this.source = src;
        return this;
    }

    ReportGenerationWorkerBuilder setOutput(Path out) {
        this.output = out;
        return this;
    }

    ReportGenerationWorkerBuilder setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return this;
    }

    ReportGenerationWorkerBuilder setParentDialog(JDialog parentDialog) {
        this.parentDialog = parentDialog;
        return this;
    }

    ReportGenerationWorkerBuilder setOptions(RunType opts) {
        this.options = opts;
        return this;
    }

    /**
     * Can be called more than once; each worker gets the values present at the time of that call.
     */
    public ReportGenerationWorker build() {
        return new ReportGenerationWorker(this);
    }
}
