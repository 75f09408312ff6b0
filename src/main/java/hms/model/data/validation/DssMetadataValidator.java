/*
 * Checks a single-part DSS grid by reading only the first catalog record that matches the
 * reference's pathname. The base run sends METADATA to validateMetadata, which confirms the file
 * exists, opens the DSS file, checks that record's structure and hands its pathname and grid info
 * to a GridTypeChecker. DATA requests always succeed.
 */
package hms.model.data.validation;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ValidationResult;
import hms.model.data.grid.DataReference;
import hms.model.data.time.TimeWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

final class DssMetadataValidator extends BaseGridValidator {

    DssMetadataValidator(DataReference model) {
        super(model);
    }

    @Override
    public ValidationResult validateMetadata() {
        ValidationResult fileExistResult = checkFileExists(model.getSource().getFilePath());
        // A missing file returns its failure without firing any event to listeners.
        if (!fileExistResult.isValid())
            return fileExistResult;

        return createDss(model);
    }

    @Override
    public ValidationResult validateData(TimeWindow window) {
        return ValidationResult.success();
    }

    /**
     * Ensures the file at the given path exists.
     *
     * @param filePath the string path to the file
     * @return a validation result
     */
    private static ValidationResult checkFileExists(String filePath) {
        Path path = Path.of(filePath);
        if (!Files.isRegularFile(path) || Files.notExists(path))
            return ValidationResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19902, filePath));

        return ValidationResult.success();
    }

    /**
     * Reads the first DSS grid record matching the given model's pathname and validates its
     * metadata.
     *
     * @param source the grid data
     * @return a validation result
     */
    private ValidationResult createDss(DataReference source) {
        var dataType = source.getDataType();
        String filePath = source.getSource().getFilePath();
        String pathName = source.getSource().getPathname();
        var pathname = new DSSPathname(pathName);
        // With the D and E parts wildcarded, the catalog search matches records at any time, as
        // long as their other parts agree with the stored pathname.
        pathname.setDPart("*");
        pathname.setEPart("*");

        var data = new GriddedData();
        data.setDSSFileName(filePath);

        String[] matches = data.getCatalog(true, pathname.toString());
        if (matches.length == 0) {
            // The session is closed before the early return, so no file handle stays open.
            data.done();
            return ValidationResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19903, filePath, pathname));
        }

        data.setPathname(matches[0]);
        // failWithMessage fires the error event and calls done on the session before it returns.
        if (data.getGridStructVersion() == 0)
            return failWithMessage(data, filePath);

        GridInfo info = data.retrieveGriddedData();
        // The session closes right after the read, so the checker below works only on the
        // retrieved info.
        data.done();

        var errors = new ArrayList<String>();
        var combination = new GridTypeChecker(dataType);
        // Only error events add messages to the result, but every event from the checker is passed
        // on to this validator's listeners.
        combination.addListener(event -> {
            if (PROPERTY_ERROR.equals(event.getPropertyName()))
                errors.add(String.valueOf(event.getNewValue()));
            listeners.firePropertyChange(event);
        });

        // Validity comes from the checker's boolean, checked against the first matching record
        // only.
        return ValidationResult.of(combination.validate(new DSSPathname(matches[0]), info), errors);
    }

}
