package hms.model.data.validation;

import hms.ValidationResult;
import hms.model.data.grid.DataReference;
import hms.model.data.time.TimeWindow;

import java.beans.PropertyChangeListener;

public interface GridValidator {

    /**
     * Property names fired through PropertyChangeSupport. Listeners should match on these strings.
     */
    String PROPERTY_PROGRESS = "progress";
    String PROPERTY_ERROR = "error";

    /**
     * Creates an instance of the gridded-data validator based on the model.
     *
     * @param model the grid model
     * @return a gridded-data validator instance
     */
    static GridValidator create(DataReference model) {
        var entryType = model.getSource().getEntryType();
        return switch (entryType) {
            // Manual entries are stored as DSS, so they are routed to the DSS validators.
            case MANUAL_ENTRY, EXTERNAL_DSS, MODIFIABLE_DSS -> createDss(model);
            case ASCII, GEOTIFF -> new RasterValidator(model);
            case NETCDF -> new NetCdfValidator(model);
            // Any other entry type fails with an exception instead of returning a result.
            default -> throw new IllegalArgumentException("Unsupported grid type: " + entryType);
        };
    }

    /**
     * Returns the name of the grid model.
     *
     * @return the name of the model
     */
    String getName();

    /**
     * Specifies which part of the grid model to validate.
     *
     * @param parts parts to validate
     * @return this validator
     */
    GridValidator setParts(ValidationTarget... parts);

    /**
     * Sets the time window of this grid model.
     *
     * @param window the time window
     * @return this instance
     */
    GridValidator setWindow(TimeWindow window);

    /**
     * Runs the validation on the request parts of measured-data at the given time window.
     *
     * @return a validation result
     */
    ValidationResult run();

    /**
     * Cancels the task.
     */
    void cancel();

    /**
     * Adds a listener to this request to receive event notifications.
     *
     * @param listener the listener to add
     */
    void addListener(PropertyChangeListener listener);

    /**
     * Creates a DSS grid validator based on whether the model's data type is multi-part.
     *
     * @param model the model to validate against
     * @return a gridded-data validator instance
     */
    private static GridValidator createDss(DataReference model) {
        // Multi-part types get a full check of every record; other types get only a metadata check
        // of the first record.
        if (model.getDataType().isMultiPart())
            return new DssGridValidator(model);
        else
            return new DssMetadataValidator(model);
    }

}
