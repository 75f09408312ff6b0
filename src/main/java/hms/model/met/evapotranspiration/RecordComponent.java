package hms.model.met.evapotranspiration;

import java.io.PrintWriter;

/**
 * A part of an evapotranspiration method kept for one time-series record.
 */
public interface RecordComponent {

    /**
     * @param minutes the time step, in minutes
     */
    void setTimeStep(int minutes);

    /**
     * @param out the summary report
     * @return 0 on success
     */
    int writeSummary(PrintWriter out);

    /**
     * @return the name of the record
     */
    String getRecordName();
}
