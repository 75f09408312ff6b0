package hms.gui.usgs;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.gui.widgets.ProgressMessageDialog;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import mil.army.usace.hec.usgs.io.UsgsGageRecords;
import mil.army.usace.hec.usgs.io.UsgsTimeZoneCode;
import mil.army.usace.hec.usgs.io.UsgsValuesParser;
import mil.army.usace.hec.usgs.io.UsgsValuesRequest;

/**
 * Imports the sites of the import dialog off the event thread: sites that share a time zone are
 * fetched from the USGS service a few at a time, each site's values are written to its DSS file,
 * its gage is brought up to date, and the progress dialog tells how each site went. Sites whose
 * write failed are collected for the dialog to mark.
 */
class ImportWorker extends SwingWorker<Void, Void>
{
    private final ImportDialog dialog;
    private final ProgressMessageDialog progressDialog;
    private final List<GageSite> failedSites;

    /**
     * @param dialog the import dialog whose sites are imported
     * @param progressDialog shows the progress and a line for each site
     * @param failedSites receives the sites that failed
     */
    ImportWorker(ImportDialog dialog, ProgressMessageDialog progressDialog, List<GageSite> failedSites)
    {
        this.dialog = dialog;
        this.progressDialog = progressDialog;
        this.failedSites = failedSites;
    }

    @Override
    protected Void doInBackground()
    {
        Instant start = Instant.now();
        // Closing the progress dialog ends the import, so it can't be closed while one runs.
        progressDialog.setCloseEnabled(false);
        List<GageSite> sites = dialog.table.getSiteModel().getSites();
        Map<String, SiteRecord> containerBySiteId = new LinkedHashMap<>();
        for (GageSite site : sites)
        {
            containerBySiteId.put(site.siteId, new SiteRecord(site));
        }

        int imported = 0;
        for (List<GageSite> group : ImportDialog.groupSites(sites, true).values())
        {
            UsgsTimeZoneCode zone = zoneOf(group.getFirst());
            for (List<GageSite> batchSites : ImportDialog.partitionIntoBatches(group))
            {
                SiteBatch batch = new SiteBatch(batchSites, zone);
                importBatch(batch, containerBySiteId);
                dialog.finalizeAll(batch, containerBySiteId, progressDialog);
                imported += batch.sites.size();
                progressDialog.setProgress(100 * imported / sites.size());
            }
        }
        dialog.saveDatabase(progressDialog);
        dialog.reportElapsed(progressDialog, sites.size(), start);
        return null;
    }

    /**
     * Fetches the values of a batch in one request and writes each site's records. A failed
     * request fails every site of the batch, and the import goes on with the next batch.
     */
    private void importBatch(SiteBatch batch, Map<String, SiteRecord> containerBySiteId)
    {
        ImportParameters request = dialog.owner;
        // The times typed in the query frame are read on the clock of the zone chosen for the
        // sites, so the window asked for is the one they show.
        ZonedDateTime begin = atZone(request.getStart(), batch.zone);
        ZonedDateTime end = atZone(request.getEnd(), batch.zone);
        UsgsGageRecords result;
        try
        {
            result = UsgsValuesParser.parse(UsgsValuesRequest.builder()
                    .setService(request.getService())
                    .addMonitoringLocations(batch.sites.stream().map(site -> site.monitoringLocation).toList())
                    .setParameter(request.getParameter())
                    .setBeginTime(begin)
                    .setEndTime(end)
                    .setApiKey(request.getApiKey())
                    .build()
                    .retrieve());
        }
        catch (RuntimeException ex)
        {
            ImportDialog.LOGGER.log(Level.WARNING, ex, ex::getMessage);
            for (GageSite site : batch.sites)
            {
                var params = new Object[] { "Failed to retrieve data for site " + site.siteId + " (" + site.siteNumber
                                            + ") - " + ex.getMessage() };
                progressDialog.appendMessage(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100135, params));
                if (!failedSites.contains(site))
                {
                    failedSites.add(site);
                }
            }
            return;
        }
        for (GageSite site : batch.sites)
        {
            dialog.importSiteRecords(site, result, batch.zone, failedSites, containerBySiteId.get(site.siteId));
        }
    }

    /**
     * The zone chosen for a site in the table; a name that is no zone code counts as undefined.
     */
    private static UsgsTimeZoneCode zoneOf(GageSite site)
    {
        for (UsgsTimeZoneCode code : UsgsTimeZoneCode.values())
        {
            if (code.toString().equals(site.timeZoneId))
            {
                return code;
            }
        }
        return UsgsTimeZoneCode.UNDEFINED;
    }

    private static ZonedDateTime atZone(LocalDateTime time, UsgsTimeZoneCode zone)
    {
        return time == null ? null : time.atZone(zone.getZoneOffset());
    }

    /**
     * Lets the progress dialog be closed again; closing it hands the failed sites to the import
     * dialog.
     */
    @Override
    protected void done()
    {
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
            ImportDialog.LOGGER.log(Level.SEVERE, "USGS import failed", e.getCause());
            var params = new Object[] { String.valueOf(e.getCause().getMessage()) };
            progressDialog.appendMessage(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100135, params));
        }
        progressDialog.setProgress(100);
        progressDialog.setCloseEnabled(true);
    }
}
