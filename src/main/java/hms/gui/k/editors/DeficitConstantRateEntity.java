/*
 * Holds one loss model's initial deficit, maximum deficit, percolation rate and percent impervious
 * as text for table editing. The values are copied at construction. Setters fire property events,
 * and each ...Modified method compares the held text with the model's current toString. Two
 * listeners, one for the loss values and one for the element name, feed model changes back into
 * these fields until refresh detaches them. compute pushes all four values into the model.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.DeficitConstantListener;
import hms.model.basin.loss.LossParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class DeficitConstantRateEntity
    implements
    Disposable,
    ElementView,
    ParameterSettable {
  private static final Logger logger =
      Logger.getLogger( DeficitConstantRateEntity.class.getName() );

  private final DeficitConstantMethod basin;
 /**
  * Package-private so DeficitConstantRateNameListener can update it on a rename.
  */
 String name;
  /**
   * Package-private so the name listener can fire its event through it.
   */
  final PropertyChangeSupport changeSupport;
  private String initialDeficit;
  private String maximumDeficit;
  private String constantRate;
  private String percentImpervious;
  private final DeficitConstantListener deficitListener;
  private final ElementListener nameListener;

  /**
   * The fields are assigned directly rather than through the setters, so construction fires no
   * events.
   */
  public DeficitConstantRateEntity( DeficitConstantMethod lossModel ) {
    basin = lossModel;
    this.name = lossModel.getBasin().getName();
    changeSupport = new PropertyChangeSupport( this );
    this.initialDeficit = lossModel.getInitialDeficit().toString();
    this.maximumDeficit = lossModel.getMaximumDeficit().toString();
    this.constantRate = lossModel.getPercolationRate().toString();
    this.percentImpervious = lossModel.getPercentImpervious().toString();
    deficitListener = new DeficitConstantRateBasinListener( this, lossModel );
    nameListener = new DeficitConstantRateNameListener( this, lossModel.getBasin() );
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public ElementIdentifier getModel() {
    return ReachKeys.of( this.name );
  }

  public String getInitialDeficit() {
    return this.initialDeficit;
  }

  public void setInitialDeficit( String initialDeficit ) {
    String oldValue = this.initialDeficit;
    this.initialDeficit = initialDeficit;
    changeSupport.firePropertyChange( "initialDeficit", oldValue, initialDeficit );
  }

  public boolean isInitialDeficitModified() {
    return !this.initialDeficit.equals( basin.getInitialDeficit().toString() );
  }

  public String getMaximumDeficit() {
    return this.maximumDeficit;
  }

  public void setMaximumDeficit( String maximumDeficit ) {
    String oldValue = this.maximumDeficit;
    this.maximumDeficit = maximumDeficit;
    changeSupport.firePropertyChange( "maximumDeficit", oldValue, maximumDeficit );
  }

  public boolean isMaximumDeficitModified() {
    return !this.maximumDeficit.equals( basin.getMaximumDeficit().toString() );
  }

  public String getConstantRate() {
    return this.constantRate;
  }

  public void setConstantRate( String constantRate ) {
    String oldValue = this.constantRate;
    this.constantRate = constantRate;
    changeSupport.firePropertyChange( "constantRate", oldValue, constantRate );
  }

  public boolean isConstantRateModified() {
    return !this.constantRate.equals( basin.getPercolationRate().toString() );
  }

  public String getPercentImpervious() {
    return this.percentImpervious;
  }

  public void setPercentImpervious( String percentImpervious ) {
    String oldValue = this.percentImpervious;
    this.percentImpervious = percentImpervious;
    changeSupport.firePropertyChange( "percentImpervious", oldValue, percentImpervious );
  }

  public boolean isPercentImperviousModified() {
    return !this.percentImpervious.equals( basin.getPercentImpervious().toString() );
  }

  @Override
  public void compute() {
    // A nonzero result from a model setter clears the held text to an empty string and fires an
    // event. Example: if setInitialDeficit returns 1 for the held text, initialDeficit becomes "".
    // Each value is tried on its own, so one nonzero result does not stop the others.
    if ( basin.setInitialDeficit( this.initialDeficit ) != 0 ) {
      setInitialDeficit( "" );
    }
    if ( basin.setMaximumDeficit( this.maximumDeficit ) != 0 ) {
      setMaximumDeficit( "" );
    }
    if ( basin.setPercolationRate( this.constantRate ) != 0 ) {
      setConstantRate( "" );
    }
    if ( basin.setPercentImpervious( this.percentImpervious ) != 0 ) {
      setPercentImpervious( "" );
    }
  }


  @Override
  public void addPropertyListener( PropertyChangeListener listener ) {
    changeSupport.addPropertyChangeListener( listener );
  }

  @Override
  public void removePropertyListener( PropertyChangeListener listener ) {
    changeSupport.removePropertyChangeListener( listener );
  }
  @Override
  public void refresh() {
    // Detaches both listeners; after this, model changes no longer update this entity.
    deficitListener.detach();
    nameListener.detach();
  }

  @Override
  public void setParameter( String name, String value ) {
    // Names are matched against each parameter's display name with the false argument. Any other
    // name throws IllegalArgumentException.
    if ( name.equals( LossParameter.INITIAL_DEFICIT.getDisplayName(false) ))
    {
      setInitialDeficit( value );
    } else if ( name.equals( LossParameter.MAXIMUM_DEFICIT.getDisplayName(false) ))
    {
      setMaximumDeficit( value );
    } else if ( name.equals( LossParameter.PERCOLATION_RATE.getDisplayName(false) ))
    {
      setConstantRate( value );
    } else if (name.equals(LossParameter.PERCENT_IMPERVIOUS.getDisplayName(false))) {
      setPercentImpervious( value );
    } else {
      throw new IllegalArgumentException( "Invalid parameter = " + name );
    }
  }
}
