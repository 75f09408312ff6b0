/*
 * Keeps one editable row of an area pattern table as two strings, area text and pattern name,
 * taken from an AreaPattern or left blank when none is given. The owning table model listens to
 * each entry; every setter fires a change event, and the model redraws on it. The change checks
 * reread the source pattern and compare its text with the current text. buildPattern turns the
 * current text into a new AreaPattern and leaves the source untouched.
 */
package hms.gui.area.pattern;

import hms.ParameterValue;
import hms.gui.element.ElementView;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.data.DataStore;
import hms.model.met.depthArea.AreaPattern;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Row data for the area-dependent pattern table.
 *
 * <p>Holds the area and pattern name of an {@link AreaPattern} as text and
 * builds a new pattern from them via {@link #buildPattern()}. Edits are
 * reported to registered property change listeners.</p>
 */
class AreaPatternEntry implements ElementView {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Null for rows made by createEmpty; the read helpers then yield empty strings, so a blank row
     * compares as unchanged until someone types into it.
     */
    private final AreaPattern sourcePattern;

    private String patternName;
    private String area;

    private static final Logger logger = Logger.getLogger(AreaPatternEntry.class.getName());

    private AreaPatternEntry(AreaPattern sourcePattern) {
        this.sourcePattern = sourcePattern;
        this.patternName = readPatternName();
        this.area = readArea();
    }

    static AreaPatternEntry create(AreaPattern p) {
        return new AreaPatternEntry(p);
    }

    static AreaPatternEntry createEmpty() {
        return new AreaPatternEntry(null);
    }

    void setArea(String area) {
        this.area = area;
        // The old value is passed as null, so PropertyChangeSupport fires on every call, even when
        // the text is the same as before.
        changeSupport.firePropertyChange("area", null, area);
    }

    void setPatternName(String name) {
        this.patternName = name;
        changeSupport.firePropertyChange("pattern name", null, patternName);
    }

    AreaPattern buildPattern() {
        ParameterValue pVal = new ParameterValue();
        // The area text is handed to ParameterValue.setValue together with the DataStore precision
        // setting, then paired with the current pattern name. Validity is judged later by
        // AreaPattern.isValid, which the table model checks.
        int uiUnits = DataStore.getInstance().getPrecision();
        pVal.setValue(area, uiUnits);
        return new AreaPattern(pVal, patternName);
    }

    @Override
    public String getName() {
        logger.warning(() -> "This method should not be used in the area pattern table framework");
        return null;
    }

    @Override
    public ElementIdentifier getModel() {
        return null;
    }

    String getPatternName() {
        return patternName;
    }

    private String readPatternName() {
        return sourcePattern == null ? "" : sourcePattern.getPatternName();
    }

    private String readArea() {
        return sourcePattern == null ? "" : sourcePattern.getArea().toString();
    }

    String getArea() {
        return area;
    }

    boolean isEmpty() {
        // A row counts as empty only when both texts are null or blank; a row holding just a
        // pattern name is not empty.
        boolean isAreaEmpty = area == null || area.isBlank();
        boolean isPatternNameEmpty = patternName == null || patternName.isBlank();

        return isAreaEmpty && isPatternNameEmpty ;
    }

    boolean isPatternNameChanged() {
        String value = readPatternName();
        return !Objects.equals(value, patternName);
    }

    boolean isAreaChanged() {
        String areaText = readArea();
        return !Objects.equals(areaText, this.area);
    }

    @Override
    public void removePropertyListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void compute() {
        logger.warning(() -> "This method should not be used to save values in the area pattern table framework");
    }
}
