package hms.gui.usgs;

import hms.geo.BufferUnit;
import hms.geo.buffer.BufferApplier;
import hms.geo.transform.CoordinateTransformer;
import hms.gui.widgets.MessageDialog;
import hms.gui.widgets.ProgressDialog;
import hms.hydrology.geometry.SubbasinData;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import mil.army.usace.hec.usgs.io.UsgsMonitoringLocation;
import mil.army.usace.hec.usgs.io.UsgsParameter;
import mil.army.usace.hec.usgs.io.UsgsService;
import mil.army.usace.hec.usgs.io.UsgsTimeSeriesMetadata;
import mil.army.usace.hec.usgs.io.UsgsTimeSeriesQuery;

/**
 * Finds the USGS gages of the query frame off the event thread: the area of the basin model or
 * shapefile, widened by the buffer, is taken to longitude and latitude, the USGS time series of
 * the chosen parameter and service inside its bounding box are looked up, and every gage that
 * lies in the area gets a row with the part of its record that falls in the time window. The
 * rows and any problems are shown when the search ends.
 */
class QueryWorker extends SwingWorker<Void, Void>
{
    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final UsgsGageDataQueryFrame frame;
    private final boolean basinModelSelected;
    private final String basinName;
    private final String shapefile;
    private final List<UsgsMonitoringLocation> siteEntries;
    private final BufferUnit bufferUnit;
    private final double bufferDistance;
    private final ZonedDateTime[] dateTimes;
    private final String apiKey;
    private final List<GageRecord> queryResults;
    private final List<String> queryLog;
    private final ProgressDialog progressDialog;
    private final UsgsParameter parameter;
    private final UsgsService service;

    /**
     * Reads the parameter, service and time window from the frame, so it must be made on the
     * event thread. The lists and the two-slot array are filled by the search.
     *
     * @param frame the query frame
     * @param basinModelSelected true to search the area of a basin model, false a shapefile's
     * @param basinName the basin model searched
     * @param shapefile the shapefile searched
     * @param siteEntries receives the locations found in the area
     * @param bufferUnit the unit of the buffer distance
     * @param bufferDistance how far around the area gages are searched; 0 for none
     * @param dateTimes receives the start and end of the time window, in UTC
     * @param apiKey the key for the USGS service, or null
     * @param queryResults receives a record for each gage found
     * @param queryLog receives the problems met
     * @param progressDialog shown while the search runs; closed when it ends
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    QueryWorker(UsgsGageDataQueryFrame frame, boolean basinModelSelected, String basinName, String shapefile,
                List siteEntries, BufferUnit bufferUnit, double bufferDistance, ZonedDateTime[] dateTimes,
                String apiKey, List queryResults, List queryLog, ProgressDialog progressDialog)
    {
        this.frame = frame;
        this.basinModelSelected = basinModelSelected;
        this.basinName = basinName;
        this.shapefile = shapefile;
        this.siteEntries = siteEntries;
        this.bufferUnit = bufferUnit;
        this.bufferDistance = bufferDistance;
        this.dateTimes = dateTimes;
        this.apiKey = apiKey;
        this.queryResults = queryResults;
        this.queryLog = queryLog;
        this.progressDialog = progressDialog;
        this.parameter = frame.basinParamBox.selectedParameter();
        this.service = frame.frequencyBox.selectedService();
        dateTimes[0] = frame.zonedStartDateTime();
        dateTimes[1] = frame.zonedEndDateTime();
    }

    @Override
    protected Void doInBackground()
    {
        SubbasinData area = basinModelSelected
                ? UsgsGageDataQueryFrame.loadBasinModel(basinName)
                : UsgsGageDataQueryFrame.loadBasinGeometry(shapefile);
        if (area == null || area.getGeometry() == null || area.getGeometry().isEmpty())
        {
            queryLog.add("No area to search: " + (basinModelSelected ? basinName : shapefile));
            return null;
        }
        SubbasinData searched = BufferApplier.buffer2(area, bufferDistance, bufferUnit);

        // The USGS places its gages by longitude and latitude.
        Geometry geographic;
        try (var transformer = CoordinateTransformer.builder().fromCrs(searched.getCrs()).toGeographic().build())
        {
            geographic = transformer.transform(searched.getGeometry());
        }
        Envelope box = geographic.getEnvelopeInternal();
        List<UsgsTimeSeriesMetadata> found = UsgsTimeSeriesQuery.builder()
                .setService(service)
                .setParameter(parameter)
                .setBoundingBox(box.getMinX(), box.getMinY(), box.getMaxX(), box.getMaxY())
                .setApiKey(apiKey)
                .build()
                .retrieve();

        for (UsgsTimeSeriesMetadata series : found)
        {
            UsgsMonitoringLocation location = series.monitoringLocation();
            // The box holds gages outside the area near its corners; only those in it are kept.
            if (!geographic.covers(FACTORY.createPoint(new Coordinate(location.getLongitude(), location.getLatitude()))))
            {
                continue;
            }
            ZonedDateTime first = UsgsGageDataQueryFrame.latestOf(series.beginTime(), dateTimes[0]);
            ZonedDateTime last = UsgsGageDataQueryFrame.earliestOf(series.endTime(), dateTimes[1]);
            // A record wholly outside the window has nothing to import.
            if (first != null && last != null && first.isAfter(last))
            {
                continue;
            }
            siteEntries.add(location);
            queryResults.add(new GageRecord(location, series, first, last));
        }
        if (queryResults.isEmpty())
        {
            queryLog.add("No USGS gages with data in the time window were found in the area.");
        }
        return null;
    }

    /**
     * Shows the gages found and any problems, and closes the progress dialog.
     */
    @Override
    protected void done()
    {
        progressDialog.setVisible(false);
        progressDialog.dispose();
        try
        {
            get();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e)
        {
            UsgsGageDataQueryFrame.LOG.log(Level.WARNING, "USGS gage query failed", e.getCause());
            queryLog.add(String.valueOf(e.getCause().getMessage()));
        }
        frame.dataTable.getGageModel().setRecords(queryResults);
        if (!queryLog.isEmpty())
        {
            var dialog = new MessageDialog(queryLog);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
        }
    }
}
