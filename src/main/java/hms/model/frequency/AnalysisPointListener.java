package hms.model.frequency;

import hms.model.data.SeriesDescriptor;

/**
 * An observer of one ordinate of a frequency analysis, added to it with addListener. Every event
 * does nothing unless a subclass overrides it.
 */
public class AnalysisPointListener {

    /** The ordinate is being disposed. */
    public void analysisPointDisposed() {
    }

    /** @param aep the new annual exceedance probability */
    public void aepChanged(String aep) {
    }

    /** @param name the new meteorologic model */
    public void metModelNameChanged(String name) {
    }

    /** @param name the new basin model */
    public void basinModelNameChanged(String name) {
    }

    /** @param name the new element */
    public void elementNameChanged(String name) {
    }

    /** @param type the new kind of series */
    public void timeSeriesTypeChanged(SeriesDescriptor type) {
    }
}
