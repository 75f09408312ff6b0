package hms.model.met.dewpoint;

import hms.ParameterValue;
import hms.model.met.MetGroupMember;

/**
 * Member of a {@link PrecipIndexHumidityMethod} that is notified when its parameters change.
 */
public class ParameterListener extends MetGroupMember
{

    /**
     * Create an instance.
     *
     * @param model the method.
     */
    public ParameterListener( PrecipIndexHumidityMethod model )
    {
        // Instances are found by filtering the method's members, so a listener is notified only
        // while it is one of those members.
        super( model );
    }

    /**
     * The handlers do nothing by default; subclasses override only the changes they care about.
     */
    public void onRateThresholdChanged( ParameterValue arg )
    {
    }


    public void onWetHumidityChanged( ParameterValue arg )
    {
    }

    public void onDryHumidityChanged( ParameterValue arg )
    {
    }

}
