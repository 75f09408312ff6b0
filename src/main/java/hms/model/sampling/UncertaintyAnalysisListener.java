/*
 * Receives settings changes for one uncertainty analysis and leaves registration and teardown to
 * ProjectListener. Every setter here has an empty body, so a call changes no state in this class.
 */
package hms.model.sampling;

import hms.ParameterValue;
import hms.model.data.PairedDataStore;
import hms.model.project.OutputControl;
import hms.model.project.ProjectListener;

import java.time.LocalDateTime;
import java.util.TimeZone;

/**
 * Settings listener bound to one UncertaintyAnalysis, which is passed to ProjectListener on
 * construction.
 */
public class UncertaintyAnalysisListener extends ProjectListener {

    public UncertaintyAnalysisListener(UncertaintyAnalysis table) {
        super(table);
    }

    @Override
    public void detach() {
        // The override adds no work of its own, so detaching behaves exactly as in
        // ProjectListener.
        super.detach();
    }

    public void setDescription(String description) {

    }

    public void setUnits(String units) {

    }

    public void setTimestamp(long timestamp) {

    }

    public void setGeometry(ParameterValue geometry) {

    }

    public void setStartTime(LocalDateTime startTime) {

    }

    public void setEndTime(LocalDateTime endTime) {

    }

    public void setInterval(int interval) {

    }

    public void setTimeZone(TimeZone timeZone) {

    }

    public void setMetricUnits(AnalysisVariable metricUnits) {

    }

    public void setPeriodType(AnalysisVariable peiodType) {

    }

    public void setAggregation(AnalysisVariable aggregation) {

    }

    public void setVersion(String version) {

    }

    public void setDataSource(PairedDataStore dataSource) {

    }

    /**
     * Unlike setDataSource, this call carries the store together with its enabled flag, so the
     * caller names which store is being switched on or off.
     */
    public void setDataSourceEnabled(PairedDataStore dataSource, boolean enabled) {

    }

    public void setParameter(AnalysisPoint parameter) {

    }

    public void setTimeRange(OutputControl timeRange) {

    }

    public void setNotes(String notes) {

    }
}
