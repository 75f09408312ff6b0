/*
 * Downloads gridded data for a basin from one or more sources and resamples it onto the basin's
 * grid. It then writes one DSS file per variable and builds a meteorologic model and a forecast
 * alternative from those files, then submits a compute. run() works in a fixed order: read grid
 * specs from the basin, download each source to an .nc file, then for each variable read, filter,
 * resample, gap-fill, write and register the grids and set the met methods, and finally create the
 * forecast. Status, progress, error and completion go to listeners as property change events. The
 * shared cancelled flag is set on download or read errors and stops the run at several
 * checkpoints.
 */
package hms.model.forecast.gridded;

import hec.heclib.grid.GriddedData;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.StructuredElement;
import hms.model.basin.network.BasinNodeSource;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.GridModelStore;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.GriddedPrecip;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.temperature.TemperatureGrid;
import hms.model.met.temperature.TemperatureMethod;
import hms.util.DateTimes;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import hms.util.HecTimeConverter;
import hms.basin.task.ForecastBatchTask;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import mil.army.usace.hec.vortex.VortexData;
import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.geo.GeographicProcessor;
import mil.army.usace.hec.vortex.geo.WktFactory;
import mil.army.usace.hec.vortex.io.DataReadException;
import mil.army.usace.hec.vortex.io.DataReader;
import mil.army.usace.hec.vortex.io.DataWriter;

import org.locationtech.jts.geom.Envelope;

public class GriddedForecastImporter {

    private final String basinName;
    private final String metName;
    private final String outputDir;
    private final List<GriddedSource> datasets;
    private final Set<ForecastVariable> variables;
    private final int lookbackDays;
    /**
     * Shared with the builder, so whoever holds it can cancel a running import; run() also sets it
     * when a download or read fails.
     */
    private final AtomicBoolean cancelled;
    private final PropertyChangeSupport changeSupport;

    /**
     * Package-private, so instances come from builder(); the dataset list is copied but the
     * variable set and the cancel flag are kept by reference.
     */
    GriddedForecastImporter(GriddedImporterBuilder builder) {
        this.basinName = builder.basinName;
        this.metName = builder.metName;
        this.outputDir = builder.outputDir;
        this.datasets = new ArrayList<>(builder.datasets);
        this.variables = builder.variables;
        this.lookbackDays = builder.lookbackDays;
        this.cancelled = builder.cancelled;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static GriddedImporterBuilder builder() {
        return new GriddedImporterBuilder();
    }

    /**
     * Runs the whole import on the calling thread. It returns early, without creating a forecast,
     * whenever cancelled is seen at a checkpoint, and releases the met file on every return after
     * that file is created.
     */
    public void run() {
        // Get the model boundary
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(basinName);
        // The model is held only while bounds and discretization specs are read and is released
        // before any download begins.
        BasinModel basinModel = basinProxy.acquire();
        BasinNodeSource outputs = basinModel.getOutputs();

        // Determine grid specs from basin model
        Envelope unprojectedEnvelope = outputs.getBounds();
        Envelope projectedEnvelope = outputs.getProjectedBounds();
        String boundsWkt = outputs.getWkt();
        Set<Double> cellSizes = new HashSet<>();
        Set<String> projections = new HashSet<>();
        for (Subbasin subbasin : basinModel.<Subbasin>getElements(hms.model.project.ElementType.SUBBASIN)) {
            Discretization e = subbasin.getDiscretization();
            if (e instanceof StructuredElement structuredElement) {
                cellSizes.add(structuredElement.getCellSize());
                projections.add(WktFactory.fromEpsg(structuredElement.getEpsgCode()));
            }
        }
        // A single cell size shared by all structured subbasins is used as is; with no structured
        // subbasins or differing sizes it falls back to 2000, e.g. {500} gives 500 and {500, 1000}
        // gives 2000.
        double cellSize = (cellSizes.size() == 1) ? cellSizes.iterator().next() : 2000;
        // Likewise a single shared EPSG projection becomes the target WKT; otherwise the basin
        // outputs' WKT is used.
        String wkt = (projections.size() == 1) ? projections.iterator().next() : outputs.getWkt();

        basinProxy.release();

        Map<GriddedSource, String> gridFiles = new LinkedHashMap<>();

        // Download grids for each source
        for (GriddedSource source : datasets) {
            DownloadRequest request = DownloadRequest.create(source);
            // Any "error" event from a download cancels the run and is forwarded unchanged to this
            // importer's listeners.
            request.addListener((e)-> {
                if (e.getPropertyName().equals("error")) {
                    cancelled.set(true);
                    changeSupport.firePropertyChange(e);
                }
            });

            // Build Query
            Set<String> variableNames = new HashSet<>();
            for (ForecastVariable v : variables) {
                variableNames.add(source.getVariableName(v));
            }
            // Each source gets its own file named after toString(), e.g. outputDir/HRRR.nc; the
            // LinkedHashMap keeps the dataset order, which later sets which source wins where
            // times overlap.
            String gridFile = Paths.get(outputDir, source.toString() + ".nc").toString();
            gridFiles.put(source, gridFile);

            ZonedDateTime latestUpdate = request.getLastUpdate();
            ZonedDateTime startTime = ZonedDateTime.now().minusDays(lookbackDays);
            // Forecast sources download from their last update as given; an analysis source starts
            // no earlier than lookbackDays before now, e.g. last update five days ago with a
            // lookback of 2 starts two days ago.
            if (!source.isForecast() && startTime.isAfter(latestUpdate)) {
                latestUpdate = startTime;
            }

            // Send request
            changeSupport.firePropertyChange(
                    "status", null, Messages.get("AF_Retrieving") + " " + source
            );
            // Stops before sending another query once an earlier download has reported an error.
            if (cancelled.get()) return;
            // The query box is the basin's unprojected bounds widened by 1 on every side, e.g. a
            // max Y of 40.5 requests north 41.5.
            request.query()
                    .setVariables(variableNames)
                    .setStart(latestUpdate)
                    .setEnd(request.getEndTime())
                    .setNorth(unprojectedEnvelope.getMaxY() + 1)
                    .setWest(unprojectedEnvelope.getMinX() - 1)
                    .setEast(unprojectedEnvelope.getMaxX() + 1)
                    .setSouth(unprojectedEnvelope.getMinY() - 1)
                    .setOutputPath(gridFile)
                    .build();
        }
        changeSupport.firePropertyChange("status", null, Messages.get("AF_Importing"));
        changeSupport.firePropertyChange("progress", null, 0);

        // Settings for GeographicProcessor: clip to the basin's projected bounds, then resample
        // bilinearly to the chosen cell size and projection.
        Map<String, String> gridInfo = new HashMap<>();
        gridInfo.put("minX", Double.toString(projectedEnvelope.getMinX()));
        gridInfo.put("maxX", Double.toString(projectedEnvelope.getMaxX()));
        gridInfo.put("minY", Double.toString(projectedEnvelope.getMinY()));
        gridInfo.put("maxY", Double.toString(projectedEnvelope.getMaxY()));
        gridInfo.put("envWkt", boundsWkt);
        gridInfo.put("targetCellSize", Double.toString(cellSize));
        gridInfo.put("targetWkt", wkt);
        gridInfo.put("resamplingMethod", "Bilinear");

        GridModelStore store = DataStore.getGridStore();
        Project project = DataStore.getProject();
        // An existing met model with the same name is deleted so the new one replaces it.
        if (DataStore.getProject().getMetNameList().contains(metName)) {
            project.deleteMet(metName);
        }
        MetFile metFile = project.createNewMet(metName, "", false);
        MeteorologicModel metModel = metFile.acquireModel();
        metModel.setMissingDataToDefault(true);
        metModel.addBasinName(basinName);
        LocalDateTime startTime = null;
        LocalDateTime endTime = null;
        boolean startTimeDone = false;
        LocalDateTime firstGridStart = null;
        // Convert grid to dss for each desired variable
        AtomicInteger progress = new AtomicInteger();
        // One progress step per variable and source pair, e.g. 2 variables and 3 sources give 6
        // steps.
        AtomicInteger total = new AtomicInteger(variables.size() * gridFiles.size());
        for (ForecastVariable targetVariable : variables) {
            String dssFile = outputDir + File.separator + targetVariable.toString().toLowerCase() + ".dss";
            List<VortexData> allTheData = new ArrayList<>();
            // Starts at the earliest possible instant so the first source keeps all of its grids.
            ZonedDateTime lastEndTime = Instant.ofEpochMilli(Long.MIN_VALUE).atZone(ZoneId.of("UTC"));

            for (Map.Entry<GriddedSource, String> entry : gridFiles.entrySet()) {
                GriddedSource source = entry.getKey();
                String gridFile = entry.getValue();
                // Breaking out here leads to the check after the loop, which releases the met file
                // and returns.
                if (cancelled.get()) break;
                String variableName = source.getVariableName(targetVariable);
                List<VortexGrid> allTheGrids;

                try {
                    // Reads only this variable from the source file and keeps the VortexGrid
                    // entries.
                    allTheGrids = DataReader.builder().path(gridFile).variable(variableName).build().getDtos().stream()
                            .filter(VortexGrid.class::isInstance).map(VortexGrid.class::cast).collect(Collectors.toList());
                } catch (DataReadException ex) {
                    cancelled.set(true);
                    Object[] messageArguments = {targetVariable.toDataVariable().getDisplayName(), variableName};
                    String error = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19924, messageArguments);
                    ErrorProcessor.notifyError(error, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    changeSupport.firePropertyChange("error", null, error);
                    break;
                }
                ZonedDateTime finalLastEndTime = lastEndTime;
                // Drops grids with no valid cell and grids that start before the latest end of
                // earlier sources, so a later source only extends the record past earlier ones;
                // e.g. with the first source ending at 12:00, a later 11:00-12:00 grid is dropped
                // but 12:00-13:00 is kept.
                allTheGrids.removeIf((grid) -> !hasValidData(grid) || grid.startTime().isBefore(finalLastEndTime));
                // If nothing is left from this source, the previous end time carries over.
                lastEndTime = allTheGrids.stream()
                        .map(VortexGrid::endTime)
                        .max(Comparator.comparing(ZonedDateTime::toInstant)).orElse(lastEndTime);

                // startTimeDone is never reset, so only the first forecast source of the first
                // variable sets the forecast date; if it has no grids left, the date becomes the
                // minimum-instant sentinel.
                if (source.isForecast() && !startTimeDone) {
                    // The forecast date is the earliest grid start of the first forecast source
                    firstGridStart = allTheGrids.stream().map(VortexGrid::startTime)
                            .min(Comparator.comparing(ZonedDateTime::toInstant))
                            .orElse(Instant.ofEpochMilli(Long.MIN_VALUE).atZone(ZoneOffset.UTC))
                            .toLocalDateTime();
                    startTimeDone = true;
                }

                // A new processor is made for each source from the same settings.
                GeographicProcessor processor = new GeographicProcessor(gridInfo);
                allTheData.addAll(processor.process(allTheGrids).stream()
                        .map(VortexData.class::cast).collect(Collectors.toList())
                );
                progress.incrementAndGet();
                // Percent of pairs done, e.g. 3 of 6 gives 50.
                int percentProgress = (int) ((float) progress.get() / total.get() * 100.0F);
                changeSupport.firePropertyChange("progress", null, percentProgress);
            }
            if (cancelled.get()) {
                metFile.release();
                return;
            }

            // Gaps are filled after all sources are merged, so fillers can bridge the seam between
            // two sources.
            fillMissingGrids(allTheData);

            // The DSS file is written before the cancel check, so a cancel during the write still
            // leaves the file on disk.
            DataWriter.builder().destination(dssFile).data(allTheData).build().write();
            if (cancelled.get()) {
                metFile.release();
                return;
            }

            // Get time range
            GriddedData gridData = new GriddedData();
            gridData.setDSSFileName(dssFile);
            // The first catalog pathname gives this file's start and the last gives its end.
            String[] pathnames = gridData.getCatalog(true, null);
            gridData.setPathname(pathnames[0]);
            LocalDateTime rangeStartTime =  DateTimes.parseDateTimeValue(gridData.retrieveGriddedData().getStartTime());
            // The forecast start is one day after the range start, and a later variable replaces
            // it only if its range start is after the stored value; e.g. precipitation from day 1
            // 00:00 gives day 2 00:00, and temperature from day 1 06:00 leaves that unchanged.
            if (startTime == null || rangeStartTime.isAfter(startTime)) {
                startTime = rangeStartTime.plusDays(1);
            }
            gridData.setPathname(pathnames[pathnames.length - 1]);
            LocalDateTime rangeEndTime = DateTimes.parseDateTimeValue(gridData.retrieveGriddedData().getEndTime());
            gridData.done();
            // The end is the earliest range end across variables, so the forecast window ends
            // where the shortest variable's data does; null ends are skipped.
            if (rangeEndTime != null && (endTime == null || rangeEndTime.isBefore(endTime))) {
                endTime = rangeEndTime;
            }

            // Register grid
            DataReference ref = DataReference.create(metName, targetVariable.toDataVariable());

            RecordLocation dss = RecordLocation.create(
                    EntryType.EXTERNAL_DSS,
                    dssFile,
                    pathnames[0]
            );
            ref.setDataSource(dss);
            store.addGrid(ref);

            if (targetVariable.equals(ForecastVariable.PRECIPITATION)) {
                // The gridded precipitation method looks up its grids by the met name, which
                // matches the reference registered above.
                GriddedPrecip precipMethod = (GriddedPrecip) metModel.setPrecipMethod(PrecipMethodType.GRIDDED_PRECIP);
                precipMethod.setMetName(metName);
            }

            if (targetVariable.equals(ForecastVariable.TEMPERATURE)) {
                // Gridded temperature is set as the air temperature method, and it also switches
                // evapotranspiration to gridded Hamon.
                TemperatureGrid tempMethod = (TemperatureGrid) metModel.setTemperatureMethod(TemperatureMethod.GRID_TEMPERATURE);
                tempMethod.setMetName(metName);
                metModel.setEvapMethod(EvapotranspirationKind.GRIDDED_HAMON);
            }
        }

        changeSupport.firePropertyChange("status", null, Messages.get("AF_Retrieving_Flow"));
        // Get flow immediately preceding the met model
        ZonedDateTime flowStart = HecTimeConverter.localToZoned(startTime).minusDays(1);
        DataStore.getGageStore().clearData(GageType.FLOW_GAGE, flowStart);

        changeSupport.firePropertyChange("status", null, Messages.get("AF_Generating"));
        // Generate forecast with MetModel
        if (cancelled.get()) {
            metFile.release();
            return;
        }

        // The forecast date is never earlier than the start time, which also replaces the
        // minimum-instant sentinel or a missing date.
        if (firstGridStart == null || firstGridStart.isBefore(startTime)) firstGridStart = startTime;
        ForecastManager forecastManager = DataStore.getProject().getForecastManager();
        Map<String, String> options = new HashMap<>();
        // Existing forecasts with this name are removed before the new one is created, so at most
        // one alternative carries the name.
        forecastManager.removeForecasts(metName);

        ForecastAlternative forecast = forecastManager.createForecast(metName, options);
        forecast.setBasinModelName(basinName);
        forecast.setMetModelName(metName);
        forecast.setStartTime(startTime);
        forecast.setForecastDate(firstGridStart);
        forecast.setEndTime(endTime);
        forecast.setTimeInterval(30);

        forecastManager.addForecast(forecast);
        metFile.release();
        if (cancelled.get()) return;

        // "complete" is fired once the forecast alternative is added, just before the compute is
        // submitted.
        changeSupport.firePropertyChange("complete", null, null);

        Map<String, String> tasks = new HashMap<>();
        // Computed under the alternative's own name, as the Compute tab computes a forecast, so
        // the Results tab finds the results in the store of that name.
        tasks.put(metName, metName);
        TaskRunner.submit(new ForecastBatchTask(tasks));
    }

    /**
     * Returns true at the first cell that StringUtil.isValidValue accepts; an empty grid returns
     * false.
     */
    private boolean hasValidData(VortexGrid grid) {
        float[] data = grid.data();
        for (float n : data) {
            if (StringUtil.isValidValue(n)) return true;
        }
        return false;
    }

    /**
     * Fills gaps between consecutive grids with a grid averaged from its two neighbours.
     * @param vortexData List of data from grids to validate and fill
     */
    private void fillMissingGrids(List<VortexData> vortexData) {
        List<VortexGrid> grids = vortexData.stream()
                .filter(VortexGrid.class::isInstance)
                .map(VortexGrid.class::cast)
                .filter(d -> !d.startTime().equals(d.endTime()))
                .toList();
        List<VortexGrid> filledGrids = new ArrayList<>();

        for (int i = 1; i < grids.size(); i++) {
            VortexGrid currentGrid = grids.get(i);
            VortexGrid previousGrid = grids.get(i - 1);

            if (previousGrid.endTime().isBefore(currentGrid.startTime())) {
                float[] data1 = currentGrid.data();
                float[] data2 = previousGrid.data();
                float[] dataFiller = new float[data1.length];

                for (int j = 0; j < data1.length; j++) {
                    dataFiller[j] = (data1[j] + data2[j]) / 2.f;
                }

                Duration duration = Duration.between(previousGrid.endTime(), currentGrid.startTime());

                // Apart from times and data, the filler copies its grid shape, projection, units
                // and names from the later grid.
                VortexGrid filledGrid = VortexGrid.builder()
                        .dx(currentGrid.dx())
                        .dy(currentGrid.dy())
                        .nx(currentGrid.nx())
                        .ny(currentGrid.ny())
                        .originX(currentGrid.originX())
                        .originY(currentGrid.originY())
                        .wkt(currentGrid.wkt())
                        .data(dataFiller)
                        .noDataValue(currentGrid.noDataValue())
                        .units(currentGrid.units())
                        .fileName(currentGrid.fileName())
                        .shortName(currentGrid.shortName())
                        .fullName(currentGrid.fullName())
                        .description(currentGrid.description())
                        .startTime(previousGrid.endTime())
                        .endTime(currentGrid.startTime())
                        .interval(duration)
                        .build();
                filledGrids.add(filledGrid);
            }
        }

        vortexData.addAll(filledGrids);
        // Sorting by start time moves each filler between the two grids it bridges.
        vortexData.sort(Comparator.comparing(VortexData::startTime));
    }

    /**
     * Listeners receive "status", "progress", "error" and "complete" events from run().
     */
    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
