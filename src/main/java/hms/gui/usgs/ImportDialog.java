package hms.gui.usgs;

import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Icons;
import hms.Messages;
import hms.gui.WindowBoundsStore;
import hms.gui.widgets.MessageDialog;
import hms.gui.widgets.ProgressMessageDialog;
import hms.model.data.DataStore;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.gage.GageType;
import hms.model.data.usgs.GageRecordConverter;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.data.time.TimeWindow;
import hms.util.StringUtil;
import hms.util.dss.PathnameParts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mil.army.usace.hec.usgs.io.UsgsGageRecord;
import mil.army.usace.hec.usgs.io.UsgsGageRecords;
import mil.army.usace.hec.usgs.io.UsgsMonitoringLocation;
import mil.army.usace.hec.usgs.io.UsgsParameter;
import mil.army.usace.hec.usgs.io.UsgsService;
import mil.army.usace.hec.usgs.io.UsgsTimeZoneCode;

/**
 * Dialog for configuring and executing a USGS gage data import.
 *
 * <p>
 * Presents a table of the monitoring locations selected in the query frame, with columns for the
 * site ID, the DSS pathname parts A, B, C and F, the time zone, the time-series gage and the DSS file.
 * </p>
 *
 * <p>
 * Import executes on a {@link ImportWorker} background thread. Progress is reported
 * through a {@link ProgressMessageDialog}.
 * </p>
 */
@SuppressWarnings("serial")
class ImportDialog extends JDialog
    implements WindowBoundsStore
{

    /**
     * Logger shared by all import helpers in this file. Failures are logged here and also reported
     * in the progress dialog.
     */
    final static Logger LOGGER = Logger.getLogger(ImportDialog.class.getName());
    /**
     * Gage store shared by every dialog. All gage lookups below use the pair of site number and
     * this dialog's gage type as the key.
     */
    private static final DataStore dataStore      = DataStore.getInstance();

    /**
     * Short labels appended to the monitoring location ID to form a site's default gage name. Only
     * these two services have a label; Map.get gives null for any other service, and the name then
     * ends in "null".
     */
    static final Map<UsgsService, String> serviceLabels =
        Map.ofEntries(Map.entry(UsgsService.CONTINUOUS, "Cont"),
                      Map.entry(UsgsService.DAILY, "Daily"));
    static final DateTimeFormatter        TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    final GageTable table;
    final ImportParameters owner;
    final UsgsParameter   parameter;
    /**
     * Gage type derived from the chosen parameter. It is the second half of every findGage key, so
     * one site name can exist once per type.
     */
    final GageType    location;

    /** Creates the import configuration dialog. Must be called on the EDT. */
    ImportDialog(ImportParameters owner)
    {
        setTitle(Messages.get("UsgsGageDataImport_Title"));
        setIconImage(Icons.get("EX_Gage")
                          .getImage());
        this.owner = owner;
        this.parameter = owner.getParameter();
        this.location = GageRecordConverter.toGageType(parameter);

        // GageSite reads owner and location from this dialog, so both fields are assigned before
        // the table and its rows are created.
        table = new GageTable(this);

        add(createTablePanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        applyInitialSize();
        addResizeTracking();

        // Modal, so a caller's setVisible(true) blocks until this dialog is hidden or disposed.
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    // -------------------------------------------------------------------------
    // UI construction
    // -------------------------------------------------------------------------

    private JPanel createTablePanel()
    {
        JScrollPane scrollPane = new JScrollPane(table);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        panel.add(scrollPane);

        return panel;
    }

    private JPanel createButtonPanel()
    {
        JButton importButton = new JButton(Messages.get("UsgsGageDataImport_Import"));
        importButton.setToolTipText(Messages.get("UsgsGageDataImport_Import_TT"));
        importButton.setSelected(true);
        importButton.addActionListener(ev -> startImport());

        JButton cancelButton = new JButton(Messages.get("UsgsGageDataQuery_Cancel"));
        cancelButton.setToolTipText(Messages.get("UsgsGageDataImport_Cancel_TT"));
        cancelButton.addActionListener(ev -> dispose());

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panel.add(cancelButton);
        panel.add(importButton);
        return panel;
    }

    // -------------------------------------------------------------------------
    // WindowBoundsStore
    // -------------------------------------------------------------------------

    @Override
    public Component getComponent()
    {
        return this;
    }

    private void applyInitialSize()
    {
        Dimension saved = loadSize();
        // Falls back to 1200 by 400 pixels when no size has been stored.
        setSize(saved != null ? saved : new Dimension(1200, 400));
    }

    /**
     * Moves the dialog only when a location was stored; otherwise the current position is kept.
     */
    void restoreLocation()
    {
        Point saved = loadLocation();
        if (saved != null)
        {
            setLocation(saved);
        }
    }

    private void addResizeTracking()
    {
        addComponentListener(new DialogResizeListener(this));
    }

    // -------------------------------------------------------------------------
    // Import orchestration
    // -------------------------------------------------------------------------

    private void startImport()
    {
        // Must run before validateSites, which reads the site values from the table model.
        table.stopEditing(true);  // make sure current edit is committed to the data model

        if (!validateSites())
        {
            return;  // validation failed; errors displayed in a dialog
        }

        ProgressMessageDialog progressDialog = new ProgressMessageDialog(this);
        progressDialog.setTitle(Messages.get("UsgsGageDataImport_Progress"));
        progressDialog.setIconImage(Icons.get("EX_Gage")
                                         .getImage());
        progressDialog.setLocationRelativeTo(this);
        progressDialog.setVisible(true);

        // The same list goes to the worker and to the close listener. When the progress dialog
        // closes, a non-empty list keeps this dialog open with those rows marked; an empty list
        // disposes it.
        ArrayList<GageSite> failedSites = new ArrayList<>();
        progressDialog.addWindowListener(new WindowCloseListener(this, failedSites));

        new ImportWorker(this, progressDialog, failedSites).execute();
    }

    /** Partitions sites into consecutive sublists of at most {@code batchSize} elements. */
    static List<List<GageSite>> partitionIntoBatches(List<GageSite> sites)
    {
        // For example, 12 sites give batches of 5, 5 and 2, and an empty list gives no batches.
        // The batches are subList views of sites, so sites must not change structurally while they
        // are in use.
        final int batchSize = 5;

        List<List<GageSite>> batches = new ArrayList<>();
        for (int start = 0; start < sites.size(); start += batchSize)
        {
            batches.add(sites.subList(start, Math.min(start + batchSize, sites.size())));
        }
        return batches;
    }

    /**
     * Groups sites by time zone, preserving insertion order.
     * When {@code subgroupByConfiguredZone} is false only the zone code is used as the key.
     */
    static Map<String, List<GageSite>> groupSites(List<GageSite> sites, boolean subgroupByConfiguredZone)
    {
        // LinkedHashMap keeps the groups in the order each key first appears.
        Map<String, List<GageSite>> groups = new LinkedHashMap<>();
        for (GageSite site : sites)
        {
            String timeZoneId = site.timeZoneId;
            // The subgroup key is the chosen zone, a "|", then the zone the location reports.
            // Sites with the same chosen zone but different reported zones land in separate
            // groups.
            String key = subgroupByConfiguredZone ? timeZoneId + "|" + resolveTimeZone(site) : timeZoneId;
            groups.computeIfAbsent(key, k -> new ArrayList<>())
                  .add(site);
        }
        return groups;
    }

    /** Resolves the time zone for a site's records: the first one its monitoring location reports, or UTC if none. */
    private static UsgsTimeZoneCode resolveTimeZone(GageSite site)
    {
        // Uses only the first zone the location reports. The zone chosen in the table is not
        // consulted here.
        List<UsgsTimeZoneCode> siteTldZones = site.monitoringLocation.getTimeZones();
        return siteTldZones.isEmpty() ? UsgsTimeZoneCode.UTC : siteTldZones.getFirst();
    }

    /**
     * Filters {@code result} to {@code site}'s records, builds a DSS {@link TimeSeriesContainer}, writes it
     * to DSS, and stores the {@link TimeSeriesContainer} in {@link SiteRecord} for {@link #finalizeAll}.
     */
    final void importSiteRecords(GageSite site, UsgsGageRecords result, UsgsTimeZoneCode siteTldZone, List<GageSite> siteTzFailed, SiteRecord siteRecord)
    {
        UsgsMonitoringLocation monitoringLocation = UsgsMonitoringLocation.from(site.siteId);
        // Only the first record of this site's filtered result is written. An empty record returns
        // without touching siteRecord, so finalizeSite warns unless another call wrote data.
        UsgsGageRecords siteResult = result.filter(monitoringLocation);
        UsgsGageRecord siteRecords = siteResult.first();
        if (siteRecords.size() == 0)
        {
            return;  // nothing to write for this site
        }

        // An undefined zone flags the site as failed, but the write still proceeds. The contains
        // check keeps each site in the list at most once.
        if (siteTldZone == UsgsTimeZoneCode.UNDEFINED)
        {
            if (!siteTzFailed.contains(site))
            {
                siteTzFailed.add(site);
            }
        }

        /* Build container for this site */
        TimeSeriesContainer ctr = buildContainer(site, siteRecords, siteTldZone);

        /* Write to DSS */
        if (!writeDss(site, ctr, siteTzFailed))
        {
            // A failed write leaves siteRecord unchanged, so this call adds nothing to the
            // imported window.
            return;
        }

        /* Keep the first and the latest written container for finalizeSite */
        if (siteRecord.importedContainer == null)
        {
            siteRecord.importedContainer = ctr;
        }
        // finalizeSite takes the window start from importedContainer and the window end from
        // finalContainer.
        siteRecord.finalContainer = ctr;
    }

    /**
     * Calls {@link #finalizeSite} for each site in the batch and appends a NOTE or WARNING to
     * the progress dialog. Exceptions are caught and reported; one bad site does not abort the rest.
     */
    void finalizeAll(SiteBatch batch, Map<String, SiteRecord> containerBySiteId, ProgressMessageDialog progressDialog)
    {
        for (GageSite site : batch.sites)
        {
            SiteRecord siteRecord = containerBySiteId.get(site.siteId);
            if (siteRecord == null)
            {
                // Sites for which no SiteRecord was created are skipped without a message.
                continue;
            }
            try
            {
                finalizeSite(siteRecord, progressDialog);
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.WARNING, ex, ex::getMessage);
                var params = new Object[] { "Failed to finalize import for site " + site.siteId + " (" + site.siteNumber +
                                            ") - " + ex.getMessage() };
                progressDialog.appendMessage(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100135, params));
            }
        }
    }

    /**
     * Saves the database and reports any errors via the progress dialog.
     */
    void saveDatabase(ProgressMessageDialog progressDialog)
    {
        try
        {
            // A save failure is reported with the same code as a site finalize failure, but
            // carries only the exception text.
            DataStore.save();
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
            var params = new Object[] { ex.getMessage() };
            progressDialog.appendMessage(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100135, params));
        }
    }

    /** Appends the site count and elapsed-time summary to the progress dialog. */
    void reportElapsed(ProgressMessageDialog progressDialog, long sites, Instant start)
    {
        // For example, 3725 seconds are shown as 1 hour, 2 minutes and 5 seconds.
        long elapsed = Duration.between(start, Instant.now())
                               .toSeconds();
        var params = new Object[] { sites, elapsed / 3600, (elapsed % 3600) / 60, elapsed % 60 };
        progressDialog.appendMessage(ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 100140, params));
    }

    /**
     * Updates the gage record for the given site and appends an informational line to the
     * progress dialog, or a warning line when no data was written for the site.
     */
    private void finalizeSite(SiteRecord siteRecord, ProgressMessageDialog progressDialog)
    {
        GageSite site = siteRecord.site;
        // A null importedContainer means no write succeeded for this site. The site gets warning
        // 100134, and its gage record is left as it was.
        if (siteRecord.importedContainer == null)
        {
            var params = new Object[] { site.siteId, site.siteNumber };
            progressDialog.appendMessage(ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 100134, params));
            return;
        }

        TimeWindow imported = TimeWindow.of(siteRecord.importedContainer.getStartTime().getLocalDateTime(), siteRecord.finalContainer.getEndTime().getLocalDateTime());

        updateRecord(site, siteRecord.importedContainer, imported);

        var params = new Object[] { site.siteId, site.siteNumber };
        progressDialog.appendMessage(ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 100133, params));
    }

    /** Builds a {@link TimeSeriesContainer} from the fetched USGS gage records, taking pathname parts A, B, C and F from the site. */
    private static TimeSeriesContainer buildContainer(GageSite site, UsgsGageRecord gageRecord, UsgsTimeZoneCode tldZone)
    {
        // The resolved zone's offset is applied while the records are converted to a time series.
        var tldOffset = tldZone.getZoneOffset();
        TimeSeriesContainer container = GageRecordConverter.toTimeSeries(gageRecord, tldOffset);

        /* Normalize pathname parts in the container name */
        PathnameParts oldSample = PathnameParts.parse(container.getName());
        // Parts D and E are kept from the converter's pathname. The other parts come from the
        // site's table values.
        PathnameParts newSample = new PathnameParts(site.agency, site.siteName, site.parameterCode, oldSample.getPartD(),
                                                  oldSample.getPartE(), site.source);
        container.setName(newSample.toString());
        return container;
    }

    /** Writes {@code site}'s container to DSS. */
    private static boolean writeDss(GageSite site, TimeSeriesContainer ctr, List<GageSite> siteTzFailed)
    {
        try
        {
            // Creates the DSS file's parent directories. A failure here is only logged, and the
            // write is attempted anyway.
            Path parent = Path.of(site.dssPath)
                              .getParent();
            if (parent != null)
            {
                Files.createDirectories(parent);
            }
        }
        catch (IOException ex)
        {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }

        HecTimeSeries dss = new HecTimeSeries(site.dssPath);
        try
        {
            int status = dss.write(ctr);

            // Zero status means success. Any other status adds the site to siteTzFailed and
            // returns false.
            if (status == 0)
            {
                return true;
            }

            if (!siteTzFailed.contains(site))
            {
                siteTzFailed.add(site);
            }
            LOGGER.warning(() -> "Non-zero status: " + status);
            return false;
        }
        finally
        {
            // Runs after every write attempt, including a non-zero status or an exception, so the
            // file is always released.
            dss.done();
        }
    }

    /**
     * Updates or creates the {@link SeriesRecord} for this site, adding the imported time window
     * and filling in B Part, C Part, latitude, and longitude if not already set.
     */
    private void updateRecord(GageSite site, TimeSeriesContainer ctr, TimeWindow window)
    {
        String siteNumber = site.siteNumber;

        // A new record points its DataSource at this site's DSS file and the container's pathname.
        if (dataStore.findGage(siteNumber, location) == null)
        {
            SeriesRecord newRecord = SeriesRecord.create(siteNumber, location);
            PathnameParts sample = PathnameParts.parse(ctr.getName());
            RecordLocation ds = RecordLocation.create(EntryType.EXTERNAL_DSS, site.dssPath, sample.toString());
            newRecord.setRecord(ds);
            DataStore.getGageManager().putGage(newRecord);
        }

        // Fetched again so that new and existing records both pass through the same updates below.
        SeriesRecord gageRecord = dataStore.findGage(siteNumber, location);

        /* Only set B Part if not already set */
        if (gageRecord.getPartB() == null || gageRecord.getPartB()
                                                       .isBlank())
        {
            gageRecord.setBPart(site.monitoringLocation.getName());
        }
        // Applied only when this exact window is not already listed, so importing the same range
        // again adds nothing.
        if (!gageRecord.getWindows()
                       .contains(window))
        {
            DataStore.getGageManager().applyTimeRange(gageRecord, window);
        }

        /* Only set Latitude/Longitude if not set previously */
        if (!gageRecord.getListenerA()
                       .isSet())
        {
            gageRecord.getListenerA()
                      .set(site.monitoringLocation.getLatitude());
        }
        if (!gageRecord.getListenerB()
                       .isSet())
        {
            gageRecord.getListenerB()
                      .set(site.monitoringLocation.getLongitude());
        }

        /* Only set C Part if not already set */
        if (gageRecord.getPartC() == null || gageRecord.getPartC()
                                                       .isBlank())
        {
            gageRecord.setCPart(site.siteId);
        }
    }

    /**
     * Validates all configured sites before starting the import.
     * Checks that DSS is available, that each time-series gage name is set and unchanged by
     * normalization, and that each DSS file name ends with ".dss".
     * Displays any errors in a {@link MessageDialog} and returns {@code false} if validation failed.
     */
    private boolean validateSites()
    {
        // The messages are shown from the finally block, so the dialog also appears after the
        // early DSS return.
        List<String> messages = new ArrayList<>();
        try
        {
            // When DSS is unavailable, only this error is reported and the per-site checks are
            // skipped.
            if (!hms.util.LicenseCheck.isLicensed())
            {
                messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100120, null));
                return false;
            }

            List<GageSite> tableSites = table.getSiteModel()
                                         .getSites();
            for (GageSite site : tableSites)
            {
                // Time-series gage name validation:
                // (not null or blank) and (unchanged by normalization)
                String siteNumber = site.siteNumber;
                // A gage name must equal its normalized form. A name that differs is rejected, not
                // silently replaced.
                String normalizedNumber = StringUtil.normalize(siteNumber);
                if (siteNumber == null || siteNumber.isBlank())
                {
                    var params = new Object[] { site.siteNumber, site.siteId };
                    messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100130, params));
                }

                if (siteNumber != null && !siteNumber.equals(normalizedNumber))
                {
                    var params = new Object[] { site.siteNumber, site.siteId };
                    messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100131, params));
                }

                /* DSS file path validation:
                 * must end with ".dss" (case-insensitive)
                 */
                String path = site.dssPath;
                // matches() must cover the whole string. "a.DSS" passes, while "a.dss.bak" and an
                // empty path fail.
                if (!path.matches("(?i).*\\.dss"))
                {
                    var params = new Object[] { site.dssPath, site.siteId };
                    messages.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 100132, params));
                }

            }
        }
        finally
        {
            if (!messages.isEmpty())
            {
                MessageDialog errorMessages = new MessageDialog(messages);
                errorMessages.setModal(true);
                errorMessages.setLocationRelativeTo(this);
                errorMessages.setVisible(true);
            }
        }

        return messages.isEmpty();
    }

}
