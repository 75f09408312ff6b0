package hms.model.data.validation;

import hec.heclib.grid.GriddedData;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ValidationResult;
import hms.model.data.grid.DataReference;
import hms.model.data.time.TimeWindow;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class BaseGridValidator implements GridValidator {

    final DataReference model;
    final Set<ValidationTarget> requestedParts;
    TimeWindow window;
    final AtomicBoolean cancelled;
    final PropertyChangeSupport listeners;

    BaseGridValidator(DataReference model) {
        this.model = model;
        // The iteration order of this set is the order in which run() validates the parts.
        requestedParts = new LinkedHashSet<>();
        // By default no time filtering is applied until setWindow is called.
        window = TimeWindow.unbounded();
        // An atomic flag, so a cancel() call from another thread is seen by a running validation.
        cancelled = new AtomicBoolean();
        listeners = new PropertyChangeSupport(this);
    }

    @Override
    public String getName() {
        return model.getName();
    }

    @Override
    public GridValidator setParts(ValidationTarget... parts) {
        requestedParts.clear();
        // Set.of throws on duplicate or null targets, and its iteration order is unspecified, so
        // parts may run in a different order than they were passed.
        requestedParts.addAll(Set.of(parts));
        return this;
    }

    @Override
    public GridValidator setWindow(TimeWindow window) {
        this.window = window;
        return this;
    }

    @Override
    public ValidationResult run() {
        var results = new ArrayList<ValidationResult>();
        // The switch expression has to cover every ValidationTarget, so adding a constant will not
        // compile until a case is added here.
        requestedParts.forEach(part -> results.add(switch (part) {
            case METADATA -> validateMetadata();
            case DATA -> validateData(window);
        }));
        return ValidationResult.combine(results.toArray(ValidationResult[]::new));
    }

    /**
     * Attempts to perform a limited inspection of the gridded-data file's metadata.
     *
     * @return a validation result
     */
    abstract ValidationResult validateMetadata();

    /**
     * Attempts to perform a complete inspection of the gridded-data file(s).
     *
     * @param window time window to validate data against
     * @return a validation result
     */
    abstract ValidationResult validateData(TimeWindow window);

    /**
     * Fires an {@code error} event for {@code filePath} and ends the session.
     *
     * @param session  an open session
     * @param filePath the file that is flawed
     * @return a validation result
     */
    ValidationResult failWithMessage(GriddedData session, String filePath) {
        // Report the error to listeners
        String errorMessage = formatError(filePath);
        // Listeners are told before the session is closed and the result is built.
        listeners.firePropertyChange(PROPERTY_ERROR, null, errorMessage);

        // Close open resource and prepare and error result
        session.done();
        return ValidationResult.of(false, errorMessage);
    }

    /**
     * Formats an error message based on the provided path.
     *
     * @param absoluteFileName the absolute path of the file
     * @return a formatted message
     */
    String formatError(String absoluteFileName) {
        // Only the file name, not the directory, appears in the message.
        return ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19926, Path.of(absoluteFileName).getFileName());
    }

    @Override
    public void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

}
