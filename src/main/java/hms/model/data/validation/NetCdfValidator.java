package hms.model.data.validation;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ValidationResult;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.SampleValues;

import java.util.Optional;
import java.util.Set;

/**
 * Reuses the raster file-exists and format checks, but takes the format from the sample values
 * instead of the file path. The data phase is inherited and always succeeds.
 */
final class NetCdfValidator extends RasterValidator {

    /**
     * Creates an instance of {@code NetCdfValidator} for the given model.
     *
     * @param model the grid data reference
     */
    NetCdfValidator(DataReference model) {
        super(model);
    }

    /**
     * Attempts to perform an inspection of the NetCDF file's metadata.
     *
     * @return a validation result
     */
    @Override
    ValidationResult validateMetadata() {
        ValidationResult fileResult = checkFileExists();
        if (!fileResult.isValid())
            return fileResult;

        Optional<SampleValues> values = model.getSpec().getSampleValues();
        // The format is null when the spec has no sample values.
        String format = values.map(SampleValues::getFormat).orElse(null);
        ValidationResult formatResult = checkRasterFormat(format);

        // All checks run and are combined, so every problem is reported, not just the first one.
        // Missing sample values always fail.
        return values
                .map(v -> ValidationResult.combine(formatResult, checkVariable(v.getVariable()), checkTimeStep(v)))
                .orElseGet(() -> ValidationResult.combine(formatResult, failWithCode(19932)));
    }

    private ValidationResult checkTimeStep(SampleValues values) {
        // When sample values are disabled, the time checks and the interval check are skipped.
        if (!values.isEnabled())
            return ValidationResult.success();

        // True only when end is strictly after start; equal times count as no time range.
        boolean enabled = values.getEndTime().isAfter(values.getStartTime());
        // Data types without a case here go straight to the interval check.
        switch (values.getDataType()) {
            case INSTANTANEOUS -> {
                // Instantaneous has no ValidStart times, or ValidEnd time
                if (enabled)
                    return failWithCode(19930);
            }
            case ACCUMULATION, AVERAGE -> {
                // Accumulation or average must have valid start and end times
                if (!enabled)
                    return failWithCode(19928);
            }
        }

        // Check interval
        boolean hasInterval = model.getSpec().getInterval() != null;
        return hasInterval ? ValidationResult.success() : failWithCode(19931);
    }

    /**
     * Checks that {@code variable} is a valid name for data of this model's data type.
     *
     * @param variable the variable to test
     * @return a validation result
     */
    private ValidationResult checkVariable(String variable) {
        Set<String> names;
        try {
            names = GridTypeChecker.getVariableNames(model.getDataType());
        } catch (UnsupportedOperationException e) {
            listeners.firePropertyChange(GridValidator.PROPERTY_ERROR, null, e.getMessage());
            return ValidationResult.success();
        }

        // Trimmed and upper-cased before lookup, so the name set must hold upper-case entries. The
        // message shows the normalised name.
        variable = variable.trim().toUpperCase();
        if (names.contains(variable))
            return ValidationResult.success();

        var source = model.getSource();
        String errorMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19929,
                variable, source.getPathname(), source.getFilePath());
        listeners.firePropertyChange(GridValidator.PROPERTY_ERROR, null, errorMessage);
        return ValidationResult.of(false, errorMessage);
    }

    /**
     * Every code used here is formatted with the pathname and then the file path.
     */
    private ValidationResult failWithCode(int code) {
        var source = model.getSource();
        String errorMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, code,
                source.getPathname(), source.getFilePath());
        listeners.firePropertyChange(GridValidator.PROPERTY_ERROR, null, errorMessage);
        return ValidationResult.of(false, errorMessage);
    }

}
