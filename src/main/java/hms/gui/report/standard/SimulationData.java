package hms.gui.report.standard;

import hms.report.basin.SummaryReporter;

import java.util.List;
import java.util.Map;

/**
 * What the standard report dialog offers for one loaded simulation: the report source and the
 * names that its parameter and time-series trees let the user pick from.
 */
final class SimulationData {
    private final SummaryReporter reportData;
    private final Map<String, List<String>> globalParameters;
    private final Map<String, List<String>> elementParameters;
    private final List<String> timeSeriesNames;

    /**
     * @param reportData the report source of the simulation
     * @param globalParameters element names grouped under their type, for the global parameter summary
     * @param elementParameters element names grouped under their type, for the element parameter summary
     * @param timeSeriesNames the time-series names that the results hold
     */
    SimulationData(SummaryReporter reportData, Map<String, List<String>> globalParameters,
                   Map<String, List<String>> elementParameters, List<String> timeSeriesNames) {
        this.reportData = reportData;
        this.globalParameters = globalParameters;
        this.elementParameters = elementParameters;
        this.timeSeriesNames = timeSeriesNames;
    }

    /**
     * @return the report source of the simulation
     */
    SummaryReporter getReportData() {
        return reportData;
    }

    /**
     * @return element names grouped under their type, for the global parameter summary
     */
    Map<String, List<String>> getGlobalParameters() {
        return globalParameters;
    }

    /**
     * @return element names grouped under their type, for the element parameter summary
     */
    Map<String, List<String>> getElementParameters() {
        return elementParameters;
    }

    /**
     * @return the time-series names that the results hold
     */
    List<String> getTimeSeriesNames() {
        return timeSeriesNames;
    }
}
