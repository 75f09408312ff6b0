/*
 * Downloads continuous USGS values for a set of gage records and writes each one as a DSS time
 * series at the record's own file and pathname. run groups the work by file and then by gage type,
 * and sends one request for each pair whose type maps to a USGS parameter, so only flow and stage
 * gages are fetched. Each file's writer is released in a finally block once all its types are done
 * or a failure escapes.
 */
package hms.model.data.usgs;

import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid2.RecordLocation;
import hms.util.LicenseCheck;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import mil.army.usace.hec.usgs.io.UsgsGageRecords;
import mil.army.usace.hec.usgs.io.UsgsMonitoringLocation;
import mil.army.usace.hec.usgs.io.UsgsParameter;
import mil.army.usace.hec.usgs.io.UsgsService;
import mil.army.usace.hec.usgs.io.UsgsValuesParser;
import mil.army.usace.hec.usgs.io.UsgsValuesRequest;

/**
 * USGS time-series writer runnable.
 *
 */
public class UsgsTimeSeriesWriter implements Runnable {

    /**
     * Package-visible so the builder can warn through it.
     */
    static final Logger logger = Logger.getLogger(UsgsTimeSeriesWriter.class.getName());

    /**
     * Copied into a new HashSet, so later changes to the builder's set do not reach the writer.
     */
    private final Set<SeriesRecord> gages;
    private final ZonedDateTime startTime;
    private final ZonedDateTime endTime;
    private final String apiKey;

    UsgsTimeSeriesWriter(UsgsTimeSeriesWriterBuilder builder) {
        this.gages = new HashSet<>(builder.gages);
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.apiKey = builder.apiKey;
    }

    public static UsgsTimeSeriesWriterBuilder builder() {
        return new UsgsTimeSeriesWriterBuilder();
    }

    /**
     * Run the writer task.
     */
    @Override
    public void run() {
        // The service is queried only under a licence, as the query dialogs check it; without
        // gages there is no query.
        if (!gages.isEmpty() && !LicenseCheck.isLicensed()) {
            ErrorProcessor.notifyError(100120, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }
        Set<String> files = gages.stream()
            .map(SeriesRecord::getRecordRef)
            .map(RecordLocation::getFilePath)
            .collect(Collectors.toSet());
        // Example: gages in files f1 and f2 of types flow and stage give two files and two types,
        // so four file and type passes.
        Set<GageType> gageTypes = gages.stream()
            .map(SeriesRecord::getVariableType)
            .collect(Collectors.toSet());

        for (String file : files) {
            HecTimeSeries writer = new HecTimeSeries();
            writer.setDSSFileName(file);
            try {
                for (GageType gageType : gageTypes) {
                    // The part C of each gage matching this file and type becomes a monitoring
                    // location for the request.
                    List<UsgsMonitoringLocation> partCs = gages.stream()
                        .filter(g -> g.getRecordRef().getFilePath().equals(file))
                        .filter(g -> g.getVariableType().equals(gageType))
                        .map(SeriesRecord::getPartC)
                        .map(UsgsMonitoringLocation::from)
                        .toList();

                    UsgsParameter parameter = toUsgsParameter(gageType);
                    if (parameter == UsgsParameter.UNKNOWN)
                        continue;

                    // Network retrieval happens here; an exception leaves the loops, and the
                    // finally block still releases this file's writer.
                    UsgsGageRecords records = UsgsValuesParser.parse(UsgsValuesRequest.builder()
                        .setService(UsgsService.CONTINUOUS)
                        .addMonitoringLocations(partCs)
                        .setParameter(parameter)
                        .setBeginTime(startTime)
                        .setEndTime(endTime)
                        .setApiKey(apiKey)
                        .build()
                        .retrieve()
                    );

                    // Walks the same file and type subset again, skips gages with no part C, and
                    // writes one series per gage.
                    for (SeriesRecord gage : gages) {
                        if (!gage.getRecordRef().getFilePath().equals(file) || !gage.getVariableType().equals(gageType)) continue;
                        String partC = gage.getPartC();
                        if (partC == null || partC.isEmpty()) continue;
                        // filter picks the record for this gage's location; the converter places
                        // the times in UTC.
                        TimeSeriesContainer ts = GageRecordConverter.toTimeSeries(records.filter(UsgsMonitoringLocation.from(partC)).first(), ZoneOffset.UTC);
                        // Replaces the pathname built by the converter with the gage's configured
                        // one.
                        ts.setName(gage.getRecordRef().getPathname());
                        writer.write(ts);
                    }
                }
            } finally {
                // The file is released after every gage type for it has been written, or on failure.
                writer.done();
            }
        }
    }

    /**
     * Any other gage type maps to UNKNOWN and is skipped in run.
     */
    private UsgsParameter toUsgsParameter(GageType gageType) {
        return switch (gageType) {
            case FLOW_GAGE -> UsgsParameter.DISCHARGE_CFS;
            case STAGE_GAGE -> UsgsParameter.STAGE_FT;
            default -> UsgsParameter.UNKNOWN;
        };
    }

}
