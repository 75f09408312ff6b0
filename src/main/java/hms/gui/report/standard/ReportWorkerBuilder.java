/*
 * Collects the settings for one ReportWorker through chained package-private setters. build hands
 * the builder to the worker's constructor, which copies its package-private fields directly.
 * Nothing is checked: any setter left uncalled leaves its field null, and the worker receives that
 * null.
 */
package hms.gui.report.standard;

import hms.gui.widgets.ProgressDialog;
import hms.report.basin.SummaryReporter;
import hms.summary.kind.RunType;
import hms.summary.kind.SummaryKind;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

public class ReportWorkerBuilder {
    /**
     * Read straight from ReportWorker's constructor, so renaming these fields means changing that
     * constructor too.
     */
    SummaryReporter reportData;
    Path outputPath;
    List<SummaryKind> sections;
    Map<String, List<String>> globalParameters;
    Map<String, List<String>> elementParameters;
    List<String> timeSeriesNames;
    ProgressDialog progressDialog;
    JDialog parentDialog;
    RunType simulationType;

    ReportWorkerBuilder setReportData(SummaryReporter reportData) {
        this.reportData = reportData;
        return this;
    }

    ReportWorkerBuilder setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    ReportWorkerBuilder setSections(List<SummaryKind> sections) {
        this.sections = sections;
        return this;
    }

    ReportWorkerBuilder setGlobalParameters(Map<String, List<String>> globalParameters) {
        this.globalParameters = globalParameters;
        return this;
    }

    ReportWorkerBuilder setElementParameters(Map<String, List<String>> elementParameters) {
        this.elementParameters = elementParameters;
        return this;
    }

    ReportWorkerBuilder setTimeSeriesNames(List<String> timeSeriesNames) {
        this.timeSeriesNames = timeSeriesNames;
        return this;
    }

    ReportWorkerBuilder setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return this;
    }

    ReportWorkerBuilder setParentDialog(JDialog parentDialog) {
        this.parentDialog = parentDialog;
        return this;
    }

    ReportWorkerBuilder setSimulationType(RunType simulationType) {
        this.simulationType = simulationType;
        return this;
    }

    /**
     * Each call makes a new worker from the current values; a SwingWorker can only be executed
     * once, so each run needs a fresh build.
     */
    public ReportWorker build() {
        return new ReportWorker(this);
    }
}
