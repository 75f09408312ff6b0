package hms.gui.snowpack;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * A row of the Snow Pack table.
 */
class SnowpackRow {
    /**
     * Each value is kept twice: the current text and the text at the last commit. A value counts
     * as modified when the two differ.
     */
    private String originalAti = "";
    private String ati = "";
    private String originalMelt = "";
    private String melt = "";
    private String originalRate = "";
    private String rate = "";
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Constructor.
     */
    SnowpackRow() {
    }

    /**
     * Constructor.
     *
     * @param oati  the original ATI value
     * @param omelt the original melt value
     * @param ati   the current ATI value
     * @param melt  the current melt value
     */
    private SnowpackRow(String oati, String omelt, String ati, String melt) {
        this.originalAti = oati;
        this.originalMelt = omelt;
        this.ati = ati;
        this.melt = melt;
    }

    /**
     * Convienence method that creates an instance of SnowpackRow where both present
     * value and original value are equal to 0.
     *
     * @return the new SnowpackRow.
     */
    static SnowpackRow createDefault() {
        // Only ATI and melt are set to "0". Rate stays "" in both the current and the original
        // copy, so the row is neither empty nor modified.
        return new SnowpackRow("0", "0", "0", "0");
    }

    /**
     * Access the Antecedant Temperature Index.
     *
     * @return the ATI value.
     */
    String getAti() {
        return this.ati;
    }

    /**
     * Change the ATI value.
     *
     * @param ati the new ATI value.
     */
    void setAti(String ati) {
        String oldvalue = this.ati;
        this.ati = ati;
        // No event is fired when the old and new values are equal and non-null. The table model
        // listens to these events to keep a blank trailing row.
        changeSupport.firePropertyChange("ati", oldvalue, ati);
    }

    /**
     * Determines if the ATI value has been modified since the last commit.
     *
     * @return true if modified; false otherwise.
     */
    boolean isAtiModified() {
        // Values are compared as text, so changing "0" to "0.0" counts as a modification.
        return !Objects.equals(this.originalAti, this.ati);
    }

    /**
     * Access the Melt.
     *
     * @return the Melt value.
     */
    String getMelt() {
        return melt;
    }

    /**
     * Change the Melt.
     *
     * @param melt the new Melt.
     */
    void setMelt(String melt) {
        String oldvalue = this.melt;
        this.melt = melt;
        changeSupport.firePropertyChange("melt", oldvalue, melt);
    }

    /**
     * Determines if all values of the row are empty.
     *
     * @return true if the row is empty; false otherwise.
     */
    boolean isEmpty2() {
        // Whitespace-only values count as empty. All three values must be non-null; the model's
        // setValueAt passes "" for null.
        return this.ati.trim().isEmpty() && this.melt.trim().isEmpty() && this.rate.trim().isEmpty();
    }

    /**
     * Determines if the melt has been modified since the last commit.
     *
     * @return true if modified; false otherwise.
     */
    boolean isMeltModified() {
        return !Objects.equals(this.originalMelt, this.melt);
    }

    /**
     * Access the Melt Rate.
     *
     * @return the Melt Rate value.
     */
    String getRate() {
        return rate;
    }

    /**
     * Change the Melt Rate.
     *
     * @param rate the new Melt Rate.
     */
    void setRate(String rate) {
        String oldvalue = this.rate;
        this.rate = rate;
        changeSupport.firePropertyChange("rate", oldvalue, rate);
    }

    /**
     * Determines if the melt rate has been modified since the last commit.
     *
     * @return true if modified; false otherwise.
     */
    boolean isRateModified() {
        return !Objects.equals(this.originalRate, this.rate);
    }

    /**
     * Clears every modified flag without firing an event. SnowpackTableModel.commitRows fires the
     * table update afterwards.
     */
    void commitChanges() {
        this.originalAti = this.ati;
        this.originalMelt = this.melt;
        this.originalRate = this.rate;
    }

    void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

}
