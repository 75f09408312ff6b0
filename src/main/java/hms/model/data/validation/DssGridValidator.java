package hms.model.data.validation;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ValidationResult;
import hms.model.data.grid.DataReference;
import hms.model.data.time.TimeWindow;
import hms.util.HecTimeConverter;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link GridValidator} used for validating DSS grids with multiple parts.
 */
final class DssGridValidator extends BaseGridValidator {

    /**
     * Creates an instance of {@code DssGridValidator} for the given model.
     *
     * @param model the grid data reference
     */
    DssGridValidator(DataReference model) {
        super(model);
    }

    @Override
    ValidationResult validateMetadata() {
        return new DssMetadataValidator(model)
                .setParts(ValidationTarget.METADATA)
                .run();
    }

    /**
     * Performs a full inspection of the DSS file specified in the model's metadata.
     *
     * @param window time window to validate data against
     * @return a validation result
     */
    @Override
    ValidationResult validateData(TimeWindow window) {
        var source = model.getSource();
        String filePath = source.getFilePath();
        String dssPattern = source.getPathname();
        boolean successful = true;
        var errors = new ArrayList<String>();

        // Ensure DSS file exists and is a valid DSS file
        Path path = Path.of(filePath);
        if (!Files.isRegularFile(path) || Files.notExists(path)) {
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19902, filePath);
            listeners.firePropertyChange(PROPERTY_ERROR, null, message);
            return ValidationResult.of(false, message);
        }
        // Only names ending in lower-case .dss or upper-case .DSS pass; a mixed-case extension
        // such as .Dss is rejected.
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**/*.{dss,DSS}");
        if (!matcher.matches(path)) {
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19923, path);
            listeners.firePropertyChange(PROPERTY_ERROR, null, message);
            return ValidationResult.of(false, message);
        }

        // Discern the pathnames that meet the pattern in the address
        var pattern = new DSSPathname(dssPattern);
        // The D and E parts become wildcards so the catalog lists every record of the series,
        // whatever its start and end parts.
        pattern.setDPart("*");
        pattern.setEPart("*");
        var data = new GriddedData();
        data.setDSSFileName(filePath, true);
        String[] matches = data.getCatalog(true, pattern.toString());
        if (matches.length == 0) {
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19903, filePath, pattern);
            listeners.firePropertyChange(PROPERTY_ERROR, null, message);
            data.done();
            return ValidationResult.of(false, message);
        }

        // Events from the sampling method are passed on to this validator's listeners unchanged.
        var combination = new GridTypeChecker(model.getDataType());
        combination.addListener(listeners::firePropertyChange);
        // Reference grid: the first record that reads successfully; every later record is compared
        // against it.
        GridInfo firstInfo = null;
        // Counts every record handled, unreadable ones included, and is used only to compute
        // progress.
        AtomicInteger completed = new AtomicInteger();
        String[] filtered = filterCatalog(matches, window);
        for (String match : filtered) {
            data.setPathname(match);
            // A struct version of 0 is treated as an unreadable grid record. The record is skipped
            // and can never become the reference grid.
            if (data.getGridStructVersion() == 0) {
                String message = formatError(filePath);
                // The message names only the file, so it would be identical for every bad record;
                // keeping one copy avoids repeats.
                if (!errors.contains(message)) {
                    errors.add(message);
                    listeners.firePropertyChange(PROPERTY_ERROR, null, message);
                }
                successful = false;

                // Progress uses the filtered record count as the divisor. For example, 3 records done
                // of 4 filtered records gives (int) (0.75 * 100) = 75.
                int progress = (int) ((completed.incrementAndGet() / (float) filtered.length) * 100.0f);
                listeners.firePropertyChange(PROPERTY_PROGRESS, null, progress);
                // Cancelling returns a success result, and the errors gathered so far are not
                // included.
                if (cancelled.get()) {
                    data.done();
                    return ValidationResult.success();
                }

                continue;
            }
            GridInfo info = data.retrieveGriddedData();
            var pathname = new DSSPathname(data.pathname());

            // The first readable record has nothing to compare against, so these checks start with
            // the second one.
            if (firstInfo != null) {
                // Ensure cell size is the same
                float infoCell = info.getCellSize();
                float firstCell = firstInfo.getCellSize();
                // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
                // ==.
                if (Float.compare(infoCell, firstCell) != 0) {
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19905, pathname);
                    listeners.firePropertyChange(PROPERTY_ERROR, null, message);
                    successful = false;
                    errors.add(message);
                }

                // Ensure origin is the same
                if (info.getLowerLeftCellX() != firstInfo.getLowerLeftCellX()
                        || info.getLowerLeftCellY() != firstInfo.getLowerLeftCellY()) {
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19906, pathname);
                    listeners.firePropertyChange(PROPERTY_ERROR, null, message);
                    successful = false;
                    errors.add(message);
                }

                // Ensure grid size is the same
                if (info.getNumberOfCellsX() !=  firstInfo.getNumberOfCellsX()
                        || info.getNumberOfCellsY() !=  firstInfo.getNumberOfCellsY()) {
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19907, pathname);
                    listeners.firePropertyChange(PROPERTY_ERROR, null, message);
                    successful = false;
                    errors.add(message);
                }

                // Ensure spatial reference system name is the same
                if (!info.getSpatialReferenceSystem().equals(firstInfo.getSpatialReferenceSystem())) {
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19916, pathname);
                    listeners.firePropertyChange(PROPERTY_ERROR, null, message);
                    successful = false;
                    errors.add(message);
                }

                // Determine whether temporal duration is the same
                if (!sameDuration(firstInfo, info)) {
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 19917, pathname);
                    listeners.firePropertyChange(PROPERTY_ERROR, null, message);
                    errors.add(message);
                }

                // Ensure all other metadata is the same
                if (!equalIgnoringTimes(firstInfo, info)) {
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19915, pathname);
                    listeners.firePropertyChange(PROPERTY_ERROR, null, message);
                    successful = false;
                    errors.add(message);
                }
            }

            // Validate the record against the data type
            try {
                // A false result fails validation. An UnsupportedOperationException is reported to
                // listeners but does not fail it.
                if (!combination.validate(pathname, info))
                    successful = false;
            } catch (UnsupportedOperationException e) {
                listeners.firePropertyChange(PROPERTY_ERROR, null, e.getMessage());
            }

            // The reference is set after the comparisons, so the first record is never compared
            // with itself.
            if (firstInfo == null)
                firstInfo = info;

            int progress = (int) ((completed.incrementAndGet() / (float) filtered.length) * 100.0f);
            listeners.firePropertyChange(PROPERTY_PROGRESS, null, progress);
            if (cancelled.get()) {
                data.done();
                return ValidationResult.success();
            }
        }

        // Reached when the loop finishes; a cancelled return closes the session before returning.
        data.done();
        return ValidationResult.of(successful, errors);
    }

    /**
     * Returns a filtered array of paths that are in the given {@code window}.
     *
     * @param paths  the paths
     * @param window the time window
     * @return filtered array of paths
     */
    private static String[] filterCatalog(String[] paths, TimeWindow window) {
        // An unbounded window means no filtering, and every catalog path is returned as is.
        if (!TimeWindow.isBounded(window))
            return paths;

        return Arrays.stream(paths)
                .filter(path -> inTimeWindow(path, window))
                .toArray(String[]::new);
    }

    /**
     * Returns {@code true} if the path is in the time window.
     *
     * @param path   the DSS path
     * @param window window to test
     * @return {@code true} if the path is in the time window
     */
    private static boolean inTimeWindow(String path, TimeWindow window) {
        // The pathname "/A/B/C/D/E/F/" splits into "", A, B, C, D, E, F, "". Index 4 is the D
        // part, read as start time, and index 5 is the E part, read as end time.
        String[] parts = path.split("/", 8);
        String startTimeString = parts[4];
        String endTimeString = parts[5];
        LocalDateTime startTime = HecTimeConverter.parseDate(startTimeString);
        LocalDateTime endTime = HecTimeConverter.parseDate(endTimeString);
        LocalDateTime windowStart = window.getLocalStart();
        LocalDateTime windowEnd = window.getLocalEnd();
        // Strict overlap test. With a record from hour 0 to 1 and a window from 1 to 2, the end is
        // not after the window start, so the record is excluded.
        return startTime.isBefore(windowEnd) && endTime.isAfter(windowStart);
    }

    /**
     * Returns {@code true} if the two grids represent the same duration of time
     *
     * @param first   the first grid's info
     * @param another another grid's info
     * @return {@code true} if the two grids represent the same duration of time
     */
    private boolean sameDuration(GridInfo first, GridInfo another) {
        var firstStart = new HecTime(first.getStartTime());
        // The duration is end minutes minus start minutes. For example, a grid from minute 600 to
        // minute 660 lasts 60.
        var firstDuration = new HecTime(first.getEndTime()).getMinutes() - firstStart.getMinutes();

        var anotherStart = new HecTime(another.getStartTime());
        var secondDuration = new HecTime(another.getEndTime()).getMinutes() - anotherStart.getMinutes();

        return firstDuration == secondDuration;
    }

    /**
     * Returns {@code true} if the two grids are equal and if their grid times are not considered.
     *
     * @param first       the first grid's info
     * @param another     another grid's info
     * @return {@code true} if the two grids are equal and if their grid times are not considered.
     */
    private boolean equalIgnoringTimes(GridInfo first, GridInfo another) {
        var copy1 = new GridInfo(first);
        var copy2 = new GridInfo(another);
        // Both sides get the same fixed times, so only the remaining fields decide equality.
        copy1.setGridTimes(new Date(0), new Date(0));
        copy2.setGridTimes(new Date(0), new Date(0));
        return copy1.equals(copy2);
    }

}
