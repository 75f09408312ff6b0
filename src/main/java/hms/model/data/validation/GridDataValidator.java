package hms.model.data.validation;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ValidationResult;
import hms.model.data.grid.DataReference;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides utility methods for ensuring gridded-data files are valid with caching.
 */
public enum GridDataValidator {

    /**
     * Single shared instance, so both caches are shared by all callers; the concurrent maps allow
     * calls from several threads.
     */
    INSTANCE;

    /**
     * Both maps use the same key: the result and the last-modified time that result was computed
     * for.
     */
    private final Map<ValidationRequest, ValidationResult> validationResultCache = new ConcurrentHashMap<>();
    private final Map<ValidationRequest, Instant> lastModifiedTimeCache = new ConcurrentHashMap<>();

    public ValidationResult validate(ValidationRequest key) {
        DataReference source = key.getReference();

        // These quick checks run on every call and are never cached, so a missing or broken file
        // is reported even when a cached result exists.
        ValidationResult fileExitResult = checkFileExists(source);
        if (!fileExitResult.isValid())
            return fileExitResult;

        ValidationResult isDefinedResult = checkDefined(source);
        if (!isDefinedResult.isValid())
            return isDefinedResult;

        ValidationResult formatResult = checkFormat(source);
        if (!formatResult.isValid())
            return formatResult;

        // There are no file errors, up to this point, so we see if we can re-use the validation result
        Instant modifiedTime = RecordLocation.getLastModified(source.getSource());
        // Instant.MIN as the default forces a full validation the first time a key is seen, unless
        // the source itself reports Instant.MIN.
        Instant prevModifiedTime = lastModifiedTimeCache.getOrDefault(key, Instant.MIN);
        if (!modifiedTime.equals(prevModifiedTime)) {
            // If last-modified times are not the same, we don't have a valid result in cache.
            // Also, because the source is there, a deep-check can be performed
            ValidationResult result = runValidation(key);
            // The time and the result are stored after validation, so the next call with an
            // unchanged file reuses this result. The result goes first, so a caller that finds
            // the time already finds its result.
            validationResultCache.put(key, result);
            lastModifiedTimeCache.put(key, modifiedTime);
            return result;
        } else
            // Return the last-validation for the given source
            return validationResultCache.get(key);
    }

    /**
     * Ensures the source's file exists.
     *
     * @param source the model's data reference
     * @return a validation result
     */
    private ValidationResult checkFileExists(DataReference source) {
        Path filePath = Path.of(source.getSource().getFilePath());
        if (!Files.isRegularFile(filePath) || Files.notExists(filePath))
            return ValidationResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR,
                    19918, filePath.toAbsolutePath(), source.getName()));

        return ValidationResult.success();
    }

    /**
     * Ensures the source is defined.
     *
     * @param model the model's data reference
     * @return a validation result
     */
    private ValidationResult checkDefined(DataReference model) {
        var source = model.getSource();
        if (!RecordLocation.isDefined(source))
            return ValidationResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR,
                    19919, source.getFilePath(), source.getEntryType().getDisplayString()));

        return ValidationResult.success();
    }

    /**
     * Ensures the format of the given model file is valid.
     *
     * @param model the data reference
     * @return a validation result
     */
    private ValidationResult checkFormat(DataReference model) {
        var source = model.getSource();
        if (!RecordLocation.hasValidFormat(source)) {
            // Determine the message code based on the entry type
            EntryType entryType = source.getEntryType();
            String path = source.getFilePath();
            String pathname = source.getPathname();
            // MANUAL_ENTRY shares the DSS code, which matches how GridValidator.create routes it
            // to the DSS validators.
            int messageCode = switch (entryType) {
                case MANUAL_ENTRY, EXTERNAL_DSS, MODIFIABLE_DSS -> 19920;
                case NETCDF -> 19921;
                default -> 19922;
            };
            // Arguments are passed as the pathname first, then the file path.
            return ValidationResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, messageCode, pathname, path));
        }

        return ValidationResult.success();
    }

    /**
     * Attempts to perform a complete inspection of the gridded-data file(s).
     *
     * @param request the request to perform a validation check with
     * @return a validation result
     */
    private static ValidationResult runValidation(ValidationRequest request) {
        return GridValidator.create(request.getReference())
                .setParts(request.getParts())
                .setWindow(request.getWindow())
                .run();
    }

}
