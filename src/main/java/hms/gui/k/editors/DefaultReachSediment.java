/*
 * Holds an editable text copy of one reach's sediment settings for a table row, and writes that
 * copy back to the reach on compute. The constructor copies each value from ReachSedimentSettings
 * into a string field. Setters change those fields and fire PropertyChangeSupport events, and each
 * ...Modified method compares the held text with the reach's current value. Four listener objects
 * feed model changes into the same setters, so changes from the basin raise the same events as
 * table edits, until refresh detaches them. compute writes back the curve name, erosion limit,
 * deposition method, bed values, temperature source and, for the percent method, the percent
 * table.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.gui.widgets.SelectableComboBox;
import hms.model.ElementListener;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.sediment.ReachSedimentListener;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.sediment.DepositionMethod;
import hms.model.basin.erosion.ErosionLimit;
import hms.model.basin.sediment.SedimentParameter;
import hms.model.basin.sediment.SedimentTable;
import hms.model.basin.sediment.SedimentTableListener;
import hms.model.data.DataAdapter;
import hms.model.data.DataStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class DefaultReachSediment 
implements
    Disposable,
    ElementView,
    ParameterSettable 
{
    /**
     * Display labels for the two temperature methods. temperatureMethod holds one of them, and the
     * basin listener, the table model and applyTemperatureMethod compare against these same
     * constants with equals.
     */
    static final String temperatureGageMethod = Messages.get("ReachSed_TempMethod_Gage");
    static final String temperatureAverageMethod = Messages.get("ReachSed_TempMethod_Average");

    /**
     * The reach settings this view reads in loadFromBasin and the ...Modified checks, and writes
     * in compute.
     */
    private final ReachSedimentSettings reach;

    /**
     * Package-private so ReachSedimentNameListener can keep it current after a rename; getModel
     * builds the row key from it.
     */
    String name;
    /**
     * An empty string here is what setGradCurve stores for the combo box's NONE entry.
     */
    private String gradCurve;
    /**
     * These values are held as text, as shown and edited in the table; the ...Modified methods
     * compare them with the toString of the reach values.
     */
    private String erosionLimit;
    private String depositionMethod;
    private String temperatureMethod;
    private String averageTemperature;
    private String temperatureGage;
    /**
     * Stays empty unless the reach's deposition method was percent when the values were loaded.
     */
    private String percentDepositionLimit;
    private String bedWith;
    private String bedDepth;
    private String activeLayerFactor;

    private final ReachSedimentListener basinListener;
    private final DataAdapter dataListener;
    private final ElementListener nameListener;
    /**
     * Not final because it is replaced each time the percent table is read or written back. It
     * stays null for a reach loaded with another deposition method.
     */
    private SedimentTableListener curveListener;
    /**
     * Package-private so the listener classes can fire events through it.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * The support object is built before the listeners, whose callbacks fire through it.
     * loadFromBasin assigns the fields directly, so the initial load raises no events.
     */
    public DefaultReachSediment(SedimentRouting source) {        
        reach = source.getSettings();
        name = reach.getElement().getName();
        changeSupport = new PropertyChangeSupport( this );
        basinListener = createBasinListener();
        dataListener = createTableListener();
        nameListener = createNameListener();
        loadFromBasin();
    }

    private ReachSedimentListener createBasinListener() {
        return new ReachSedimentBasinListener( this, reach );
    }

    private ElementListener createNameListener() {
        return new ReachSedimentNameListener( this, reach.getElement() );
    }

    private DataAdapter createTableListener() {
        return new ReachSedimentTableListener( this, DataStore.getPairedDataStore() );
    }

    /**
     * Detaches the previous curve listener before attaching a new one to the reach's current
     * sediment table, so calls here never leave two attached. The cast throws ClassCastException
     * if that table is not a SedimentTable.
     */
    private void rebindCurveListener() {
        if ( curveListener != null ) {
            curveListener.detach();
        }
        curveListener = new ReachSedimentCurveListener( this, (SedimentTable)reach.getSedimentTable() );
    }

    @Override
    public void refresh() {
        // Detaches every listener, including the curve listener when one exists. After this, model
        // changes no longer reach this view's fields.
        basinListener.detach();
        nameListener.detach();
        dataListener.detach();
        if ( curveListener != null ) {
            curveListener.detach();
        }
    }

    /**
     * Order matters: loadTemperatureState clears percentDepositionLimit, so
     * loadPercentDepositionLimit must run after it to set the value for a percent reach.
     */
    private void loadFromBasin() {
        erosionLimit = reach.getErosionLimit().getValue().getName();
        averageTemperature = reach.getAverageTemperature().toString();
        temperatureGage = reach.getTemperatureGage();
        // Stored by the method's name, the same form isDepositionMethodModified and the table's
        // editability checks compare against.
        depositionMethod = reach.getSedimentTable().getMethod().getName();
        bedWith = reach.getBedWidth().toString();
        bedDepth = reach.getBedDepth().toString();
        activeLayerFactor = reach.getActiveLayerFactor().toString();
        gradCurve = reach.getGradCurve().getName();
        loadTemperatureState();
        loadPercentDepositionLimit();
    }

    /**
     * If the reach uses the temperature gage, loads the gage method name to the temperature method
     * property and the gage name to the gage property. Otherwise, loads the temperature average
     * method name to the temperature method property and loads the average temperature to its
     * respective property.
    */
    private void loadTemperatureState() {
        // Every load starts with an empty limit; loadPercentDepositionLimit, which runs next,
        // fills it only for the percent method.
        percentDepositionLimit = "";
        if ( reach.usesTemperatureGage() ) {
            temperatureMethod = temperatureGageMethod;
            temperatureGage = reach.getTemperatureGage();
        } else {
            temperatureMethod = temperatureAverageMethod;
            averageTemperature = reach.getAverageTemperature().toString();
        }
    }

    /**
     * If the reach's deposition method is percent, loads the Silt deposition limit value
     * to the percent deposition limit property and re-binds a new curve listener.
     */
    private void loadPercentDepositionLimit() {
        // Other deposition methods keep the empty limit and attach no curve listener.
        if ( !reach.getSedimentTable().getMethod().equals( DepositionMethod.PERCENT ) ) {
            return;
        }
        // Only the silt entry is read. writeBackPercentCurve stores the same value in every grain
        // size class, so after a compute any class would give the same text.
        percentDepositionLimit = getPercentCurve()
                .getValue( GrainSizeGroup.SILT )
                .toString();
        rebindCurveListener();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * {@return the percent table of this reach entity.}
     */
    private SedimentTable getPercentCurve() {
        // The cast throws ClassCastException unless the reach's sediment table is a SedimentTable.
        // Callers check for the percent method or use instanceof first.
        return (SedimentTable)reach.getSedimentTable();
    }

    public String getGradCurve() {
        // Maps the stored empty string back to the combo box's NONE entry for display.
        return gradCurve.isBlank() ? SelectableComboBox.NONE : gradCurve;        
    }

    public void setGradCurve( String gradCurve ) {
        String oldGradCurve = this.gradCurve;
        // Example: setGradCurve(NONE) stores "", while the event on the next line carries NONE as
        // the new value.
        this.gradCurve = gradCurve.equals(SelectableComboBox.NONE) ? "" : gradCurve;
        changeSupport.firePropertyChange( "gradCurve", oldGradCurve, gradCurve );
    }

    public boolean isGradCurveModified() {
        // Compares the stored form, so a stored empty string matches only an empty curve name on
        // the reach.
        return !gradCurve.equals( reach.getGradCurve().getName() );
    }

    public String getErosionLimit() {
        return erosionLimit;
    }

    public void setErosionLimit( String erosionLimit ) {
        String oldErosionLimit = this.erosionLimit;
        this.erosionLimit = erosionLimit;
        changeSupport.firePropertyChange( "erosionLimit", oldErosionLimit, erosionLimit );
    }

    public boolean isErosionLimitModified() {
        return !erosionLimit.equals( reach.getErosionLimit().getValue().getName() );
    }

    public String getDepositionMethod() {
        return depositionMethod;
    }

    public void setDepositionMethod( String depositionMethod ) {
        String oldDepositionMethod = this.depositionMethod;
        this.depositionMethod = depositionMethod;
        changeSupport.firePropertyChange( "depositionMethod", oldDepositionMethod, depositionMethod );
    }

    public boolean isDepositionMethodModified() {
        return !depositionMethod.equals( reach.getSedimentTable().getMethod().getName() );
    }

    public String getPercentDepositionLimit() {
        return percentDepositionLimit;
    }

    public void setPercentDepositionLimit( String percentDepositionLimit ) {
        String oldPercentDepositionLimit = this.percentDepositionLimit;
        this.percentDepositionLimit = percentDepositionLimit;
        changeSupport.firePropertyChange( "percentDepositionLimit", oldPercentDepositionLimit, percentDepositionLimit );
    }

    public boolean isPercentDepositionLimitModified() {
        // Without a SedimentTable there is no percent value to compare, so this cell never counts
        // as modified.
        if ( reach.getSedimentTable() instanceof SedimentTable ) {
            return !percentDepositionLimit.equals( getPercentCurve()
                    .getValue( GrainSizeGroup.SILT )
                    .toString() );
        } else {
            return false;
        }
    }

    public String getTemperatureMethod() {
        return temperatureMethod;
    }

    public void setTemperatureMethod( String temperatureMethod ) {
        String oldTemperatureMethod = this.temperatureMethod;
        this.temperatureMethod = temperatureMethod;
        changeSupport.firePropertyChange( "temperatureMethod", oldTemperatureMethod, temperatureMethod );
    }

    /**
     * Compares the held method with the one the reach uses.
     */
    public boolean isTemperatureMethodModified() {
        String expected = reach.usesTemperatureGage() ? temperatureGageMethod : temperatureAverageMethod;
        // Objects.equals lets a null method compare without throwing. Holding the gage label for a
        // reach that uses the average counts as modified.
        return !Objects.equals( this.temperatureMethod, expected );
    }

    public String getAverageTemperature() {
        return averageTemperature;
    }

    public void setAverageTemperature( String averageTemperature ) {
        String oldAverageTemperature = this.averageTemperature;
        this.averageTemperature = averageTemperature;
        changeSupport.firePropertyChange( "averageTemperature", oldAverageTemperature, averageTemperature );
    }

    public boolean isAverageTemperatureModified() {
        return !averageTemperature.equals( reach.getAverageTemperature().toString() );
    }

    public String getTemperatureGage() {
        return temperatureGage;
    }

    public void setTemperatureGage( String temperatureGage ) {
        String oldTemperatureGage = this.temperatureGage;
        this.temperatureGage = temperatureGage;
        changeSupport.firePropertyChange( "temperatureGage", oldTemperatureGage, temperatureGage );
    }

    public boolean isTemperatureGageModified() {
        // Requires a non-null held gage name, because equals is called on it.
        return !temperatureGage.equals( reach.getTemperatureGage() );
    }


    public String getBedWith() {
        return bedWith;
    }

    public void setBedWith( String bedWidth ) {
        String oldBedWith = this.bedWith;
        this.bedWith = bedWidth;
        changeSupport.firePropertyChange( "bedWith", oldBedWith, bedWidth );
    }

    public boolean isBedWithModified() {
        return !bedWith.equals( reach.getBedWidth().toString() );
    }

    public String getBedDepth() {
        return bedDepth;
    }

    public void setBedDepth( String bedDepth ) {
        String oldBedDepth = this.bedDepth;
        this.bedDepth = bedDepth;
        changeSupport.firePropertyChange( "bedDepth", oldBedDepth, bedDepth );
    }

    public boolean isBedDepthModified() {
        return !bedDepth.equals( reach.getBedDepth().toString() );
    }

    public String getActiveLayerFactor() {
        return activeLayerFactor;
    }

    public void setActiveLayerFactor( String activeLayerFactor ) {
        String oldActiveLayerFactor = this.activeLayerFactor;
        this.activeLayerFactor = activeLayerFactor;
        changeSupport.firePropertyChange( "activeLayerFactor", oldActiveLayerFactor, activeLayerFactor );
    }

    public boolean isActiveLayerFactorModified() {
        return !activeLayerFactor.equals( reach.getActiveLayerFactor().toString() );
    }

    @Override
    public ElementIdentifier getModel() {
        // The key follows the current name, which the name listener updates on a rename.
        return ReachKeys.of( name );
    }

    @Override
    public void compute() {
        // The deposition method is set before writeBackPercentCurve checks it. The temperature
        // source is written by applyTemperatureMethod according to the held method label.
        reach.getGradCurve().setName( gradCurve );
        reach.setErosionLimit( ErosionLimit.fromName( erosionLimit ) );
        reach.setDepositionMethod( DepositionMethod.fromName( depositionMethod ) );
        reach.setBedWidth( bedWith );
        reach.setBedDepth( bedDepth );
        reach.setActiveLayerFactor( activeLayerFactor );
        applyTemperatureMethod();
        writeBackPercentCurve();
    }

    private void writeBackPercentCurve() {
        // This check runs after compute has set the deposition method, so the table's current
        // method decides whether the held limit is written.
        if ( reach.getSedimentTable().getMethod().equals( DepositionMethod.PERCENT ) ) {
            // the same value is applied to every grain size class
            getPercentCurve().setValue( GrainSizeGroup.CLAY, getPercentDepositionLimit() );
            getPercentCurve().setValue( GrainSizeGroup.SILT, getPercentDepositionLimit() );
            getPercentCurve().setValue( GrainSizeGroup.SAND, getPercentDepositionLimit() );
            getPercentCurve().setValue( GrainSizeGroup.GRAVEL, getPercentDepositionLimit() );
            getPercentCurve().setValue( GrainSizeGroup.COBBLE, getPercentDepositionLimit() );
            getPercentCurve().setValue( GrainSizeGroup.BOULDER, getPercentDepositionLimit() );
            // Attaches the curve listener to the table the reach holds now and drops the earlier
            // one.
            rebindCurveListener();
        }
    }

    // writes the selected temperature source back to the reach
    private void applyTemperatureMethod() {
        // The held gage name or average is written for the selected method.
        if ( Objects.equals( temperatureMethod, temperatureGageMethod ) ) {
            // Only the value for the selected method is written; the other held value is not
            // applied. A method that matches neither label, such as null, writes nothing and
            // leaves the reach's temperature settings as they were.
            reach.setUseTemperatureGage( true );
            reach.setTemperatureGage( temperatureGage );
        } else if ( Objects.equals( temperatureMethod, temperatureAverageMethod ) ) {
            reach.setUseTemperatureGage( false );
            reach.setAverageTemperature( averageTemperature );
        }
        setTemperatureMethod( temperatureMethod );
    }


    @Override
    public void removePropertyListener( PropertyChangeListener listener ) {
        changeSupport.removePropertyChangeListener( listener );
    }

    @Override
    public void addPropertyListener( PropertyChangeListener listener ) {
        changeSupport.addPropertyChangeListener( listener );
    }

    @Override
    public void setParameter(String name, String value) {
        // Only the five parameters below are accepted, and any other name throws
        // IllegalArgumentException. Each goes through the matching setter, so it fires the same
        // event as a table edit.
        SedimentParameter parameter = SedimentParameter.fromName( name, false );
        if ( parameter.equals( SedimentParameter.PERCENT_DEPOSITION ) ) {
            setPercentDepositionLimit( value );
        } else if ( parameter.equals( SedimentParameter.BED_WIDTH ) ) {
            setBedWith( value );
        } else if ( parameter.equals( SedimentParameter.BED_DEPTH ) ) {
            setBedDepth( value );
        } else if ( parameter.equals( SedimentParameter.ACTIVE_LAYER ) ) {
            setActiveLayerFactor( value );
        } else if ( parameter.equals( SedimentParameter.TEMPERATURE_AVERAGE ) ) {
            setAverageTemperature( value );
        } else {
            throw new IllegalArgumentException( "Invalid parameter = " + name );
        }
    }
}
