/*
 * Names groups of series, each with a display title and the series types it needs; OUTFLOW sits in
 * both groups, so one type can belong to several.
 */
package hms.report.group;

import hms.model.data.SeriesType;

import java.util.List;

enum SeriesGroup {

    PRECIP_OUTFLOW(
            "Precipitation and Outflow",
            List.of(SeriesType.INCREMENTAL_PRECIP, SeriesType.OUTFLOW, SeriesType.PRECIP_EXCESS)
    ),

    OUTFLOW_OBSERVED(
            "Outflow and Observed Flow",
            List.of(SeriesType.OUTFLOW, SeriesType.OBSERVED_FLOW)
    );

    private final String displayName;
    /**
     * Built with List.of, so callers of getRequiredSeries cannot modify it.
     */
    private final List<SeriesType> requiredSeries;

    SeriesGroup(String displayName, List<SeriesType> requiredSeries) {
        this.displayName = displayName;
        this.requiredSeries = requiredSeries;
    }

    String getDisplayName() {
        return displayName;
    }

    List<SeriesType> getRequiredSeries() {
        return requiredSeries;
    }
}
