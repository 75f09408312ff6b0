package hms.model;

import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.Transform;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a parameter whose value is part of a frequency analysis.
 * 
 *
 */
public class UncertaintyParameter extends Parameter<ParameterValue> {

    private static final Logger logger = Logger.getLogger( Parameter.class.getName() );

    /**
     * NumberFormat is not thread-safe, so every parse of this shared instance is synchronized.
     * Locale.US fixes '.' as the decimal separator.
     */
    private static final NumberFormat numberFormat = DecimalFormat.getInstance(Locale.US);

    private boolean fullPrecision;

    /**
     * Owned copy. setValue copies into it rather than replacing it, so references from getValue
     * stay attached to this parameter.
     */
    private final ParameterValue value;

    /**
     * Creates a new ParameterImpl
     * @param spec specification for the parameter
     * @param precision units precision
     * @param value value
     */
    public UncertaintyParameter( final ModelOption spec, final int precision, final ParameterValue value ){

        super( spec, precision );
        // Copied so that later changes to the caller's value do not leak in. The option is then
        // forced to spec.
        this.value = new ParameterValue( value );
        this.value.setOption( spec );
        this.fullPrecision = false;
    }

    public UncertaintyParameter( final ModelOption spec, final ParameterValue value ){

        this( spec, 0, value );
    }

    public UncertaintyParameter( final ModelOption spec, final int precision, final ParameterValue value, final boolean fullPrecision ) {

        this( spec, precision, value );
        this.fullPrecision = fullPrecision;
    }

    public UncertaintyParameter( final ModelOption spec,  final ParameterValue value, final boolean fullPrecision ) {

        this( spec, 0, value, fullPrecision );
    }

    public UncertaintyParameter( final UncertaintyParameter param ){

        super( param );
        // setOption is not called here. The option is whatever the copied value carries.
        this.value = new ParameterValue( param.getValue() );
        this.fullPrecision = param.isFullPrecision();
    }

    public UncertaintyParameter( final UncertaintyParameter param, final int precision ){

        this( param );
        value.setPrecision( precision );
    }

    /**
     * @param o Object instance to compare this with
     * @return  true if the specified object is equal to this preference
     */
    @Override
    public boolean equals( final Object o ) {

        if ( this == o ) return true;

        if ( o == null || getClass() != o.getClass() ) return false;

        final UncertaintyParameter that = (UncertaintyParameter) o;

        // Compares only the value's text, type and settings. Option and fullPrecision are ignored.
        // hashCode uses the same three fields.
        return  Objects.equals( this.getValue().toString(), that.getValue().toString() ) &&
                Objects.equals( this.getValue().getType(),             that.getValue().getType() ) &&
                Objects.equals( this.getValue().getSettings(),         that.getValue().getSettings() );
    }

    /**
     * @return  a hash code based on the values of the fields
     */
    @Override
    public int hashCode() {

        return Objects.hash( this.getValue().toString(), this.getValue().getType(), this.getValue().getSettings());
    }
    
    public ParameterValue getValue() {
        return value;
    }

    public void setValue( final ParameterValue value ){
        this.value.setFrom( value );
    }

    @Override
    public int setHecDouble( final HecDouble value ){
        return this.value.setValue( value );
    }

    @Override
    public String getFormattedValue() {

        return getValue().getFormattedValue();
    }
    
    @Override
    public String getUnits() {
        return value.getUnits();
    }

    @Override
    public String getDescription() {
        return value.getDescription();
    }

    public void setSampler( Displayable sampler ) {

        getValue().setSampler( sampler );
    }

    @Override
    public void setPrecision( int precision ) {
        getValue().setPrecision( precision );
    }

    @Override
    public boolean isFullPrecision(){
        return fullPrecision;
    }

    public int printTo( final PrintWriter out ) {
        return printToVerbose( out, false );
    }

    /**
     * Prints to the out stream, an uncertainty parameter
     * @param out   outstream to write to
     * @param verbose If the parameter should print information about the modeler defaults
     * @return number of parameters printed to the stream
     */
    public int printToVerbose(final PrintWriter out, final boolean verbose) {

        int returnValue = 0;
        final ParameterValue pv = getValue();
        // In verbose mode a parameter with no value still prints as "     name:" and counts as one
        // printed line.
        if ( pv.hasValue() || verbose ) {
            if ( isFullPrecision() ) {
                StringBuilder parString = new StringBuilder( "     " );
                parString.append( getOption().getInternalName() );
                parString.append(":");
                if ( pv.hasValue() ) {
                    parString.append(" ");
                    parString.append(pv.toFullPrecisionString());
                }
                out.println( parString );
            }
            else {
                StringBuilder parString = new StringBuilder( "     " );
                parString.append( getOption().getInternalName()  );
                parString.append(":");
                if ( pv.hasValue() ) {
                    parString.append(" ");
                    parString.append(pv.format( 2 ) );
                }
                out.println( parString );
            }
            returnValue++;
        }
        return returnValue;
    }

    @Override
    public boolean setFromString( final String val ) {
        // Text that matches the current value, ignoring case, is treated as no change and is not
        // parsed.
        if ( value.toString().equalsIgnoreCase(val) ) {
            return false;
        }
        boolean changed = true;
        // Precision comes from the DataStore, not from this parameter.
        final int precision = DataStore.getInstance().getPrecision();
        int ierr = value.parse( val, precision );
        // Only error code -3 throws. Any other result is reported as a change.
        if ( ierr == -3 ) {
            throw new NumberFormatException( val );
        }
        return changed;
    }

    public boolean setTransform( final Transform newTransform ) {
        if ( value.getTransform().equals(newTransform) ) {
            return false;
        }
        value.setTransform( newTransform );
        return true;
    }

    public boolean setLabel( final String newLabel ){
        if ( DataPaths.getInstance().equals( value.getLabel(), newLabel) ) {
            return false;
        }
        value.setLabel( newLabel );
        return true;
    }

    /**
     * Handles any format of numerical input that user may have given for the given property.
     * @param sProperty Input object from the user interface
     * @return Numeric value for property in HecDouble object
     */
    public static HecDouble parseHecDouble( final String sProperty ) {
        
        final HecDouble property = new HecDouble();
        // Null or empty input gives an undefined value.
        if ( sProperty == null || sProperty.length() == 0 ) {
            property.setUndefined( );
            return property;
        }
        try{
            Number value = null;
            // With a ParsePosition, parsing returns null on failure instead of throwing. It stops
            // at the first unparsable character, so "12abc" gives 12.
            final ParsePosition position = new ParsePosition( 0 );
            synchronized( numberFormat ){
                value = numberFormat.parse( sProperty, position );
            }
            if ( value == null ) {
                property.setUndefined( );
            }
            else if ( value instanceof Long ) {
                final double number = ((Long) value).doubleValue();
                int decimalPrecision = 0;
                if ( sProperty.indexOf(".") >= 0 ) {
                    decimalPrecision = sProperty.length() - (sProperty.indexOf(".") + 1);
                }
                property.set(number, decimalPrecision);
            }
            else if ( value instanceof Double && (((Double)value).isInfinite() || ((Double)value).isNaN()) ) {
                property.setUndefined( );
            }
            else if ( value instanceof Double ) {
                final double number = ((Double) value).doubleValue();
                int decimalPrecision = 0;
                // For "2.50" the parsed Double is 2.5 and the precision is 2.
                if ( sProperty.indexOf(".") >= 0 ) {
                    decimalPrecision = sProperty.length() - (sProperty.indexOf(".") + 1);
                }
                property.set(number, decimalPrecision);
            }
        }
        catch( NullPointerException e ){
            logger.log(Level.WARNING, e , e::getMessage);
            property.setUndefined( );
        }
        return property;
    }

    /**
     * Returns a copy of this parameter.
     *
     * @return a Paramater copy
     */
    @Override
    public Parameter<ParameterValue> copy() {
        return new UncertaintyParameter( this );
    }

    /**
     * Get the size/length of the parameter from its value
     * @return size of parameter
     */
    @Override
    public int getSize() {

        return value.getSize();
    }
    
    /**
     *  the min value for uncertainty parameters, is defined as the min (or Low) sampler's value. In the most
     *  basic implementation, this would be the min (or Low) of the simple sampler.
     *
     * @return HecDouble minimum value of parameter
     */
    @Override
    public HecDouble getMinimum() {

        // The minimum comes from the minimum sampler, not from the parameter's own value.
        return getValue().getMinimumSampler().getHecDouble();
    }
    
    /**
     *  the max value for uncertainty parameters, is defined as the max (or High) sampler's value. In the most
     *  basic implementation, this would be the max (or High) of the simple sampler.
     *
     * @return HecDouble maximum value of parameter
     */
    @Override
    public HecDouble getMaximum() {

        return getValue().getMaximumSampler().getHecDouble();
    }
    
    /**
     * Return the available samplers as a Collection of strings
     * @return Collection of samplers
     */
    @Override
    public Collection<String> getSamplerNames() {

        // Insertion order is kept for display. Identical localized labels collapse into one entry.
        final Set<String> list = new LinkedHashSet<>();

        list.add( Messages.getString( "UncertaintyParm_Sampler_Simple" ) );
        list.add( Messages.getString( "UncertaintyParm_Sampler_Dependent" ) );
        list.add( Messages.getString( "UncertaintyParm_Sampler_Copula" ) );
        list.add( Messages.getString( "UncertaintyParm_Sampler_Monthly" ) );
        list.add( Messages.getString( "UncertaintyParm_Sampler_SpecifiedSequence" ) );
        list.add( Messages.getString( "UncertaintyParm_Sampler_SpecifiedRandomIndependent" ) );
        list.add( Messages.getString( "UncertaintyParm_Sampler_SpecifiedRandomSame" ) );
        // The time-series sampler is offered only for derived options.
        if (getOption().isDerived())
            list.add( Messages.getString( "UncertaintyParm_Sampler_TimeSeries" ) );

        return list;
    }

    @Override
    public Object getParameter() {
        return getValue();
    }

    @Override
    public int getUnitSystem() {
        return value.getUnitSystem();
    }

    /**
     * Converts the number, so that a value set in one unit system reads in another.
     */
    @Override
    public void setUnitSystem(int system) {
        value.convertTo(system);
    }

    @Override
    public double getDoubleValue() {
        return value.value();
    }

    /**
     * A value shown without decimal places holds a whole number, such as a count of subreaches.
     */
    @Override
    public boolean isInteger() {
        return value.getPrecision() == 0;
    }

    /**
     * A value that varies in time is linked to the pattern or series it varies by.
     */
    @Override
    public Collection<String> getLinkedNames() {
        return value.hasVariation() ? List.of(value.getLabel()) : List.of();
    }
}
