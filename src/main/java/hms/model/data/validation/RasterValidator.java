/*
 * Validates raster grid references by their metadata only. run sends METADATA to validateMetadata,
 * which first checks that the file exists and then checks that the detected raster format is
 * supported. DATA requests always succeed. checkFileExists and checkRasterFormat can be reached
 * from the package so NetCdfValidator can reuse them. Each fires an error event before it returns
 * a failed result.
 */
package hms.model.data.validation;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ValidationResult;
import hms.geo.raster.io.RasterFileInspector;
import hms.geo.crs.CrsUtils;
import hms.model.data.grid.DataReference;
import hms.model.data.time.TimeWindow;

import java.nio.file.Files;
import java.nio.file.Path;

class RasterValidator extends BaseGridValidator {

    /**
     * Creates an instance of {@code RasterValidator} for the given model.
     *
     * @param model the grid data reference
     */
    RasterValidator(DataReference model) {
        super(model);
    }

    @Override
    ValidationResult validateMetadata() {
        ValidationResult fileResult = checkFileExists();
        if (!fileResult.isValid())
            return fileResult;

        String format = RasterFileInspector.detectFormat(model.getSource().getFilePath());
        return checkRasterFormat(format);
    }

    ValidationResult checkFileExists() {
        String filePath = model.getSource().getFilePath();
        Path path = Path.of(filePath);
        // A directory or other non-regular path fails here, just as a missing one does.
        if (!Files.isRegularFile(path) || Files.notExists(path)) {
            String errorMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 45652, filePath);
            listeners.firePropertyChange(PROPERTY_ERROR, null, errorMessage);
            return ValidationResult.of(false, errorMessage);
        }
        return ValidationResult.success();
    }

    ValidationResult checkRasterFormat(String format) {
        String filePath = model.getSource().getFilePath();

        // Check that a supported format was found
        if (!CrsUtils.isSupportedFormat(format)) {
            String message = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19927, filePath);
            listeners.firePropertyChange(PROPERTY_ERROR, null, message);
            return ValidationResult.of(false, message);
        }

        return ValidationResult.success();
    }

    @Override
    ValidationResult validateData(TimeWindow window) {
        return ValidationResult.success();
    }

    /**
     * The base cancelled flag is never set, since no step here loops or waits.
     */
    @Override
    public void cancel() {
        // Nothing to cancel
    }

}
