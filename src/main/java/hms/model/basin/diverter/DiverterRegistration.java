/*
 * Subscribes itself to a diverter on construction; release unsubscribes once and drops the
 * diverter, so later release calls do nothing.
 */
package hms.model.basin.diverter;

public class DiverterRegistration
{
    private AreaDiversionMethod diverter;
    
    DiverterRegistration(AreaDiversionMethod diverter)
    {
        this.diverter = diverter;
        diverter.addListener(this);
    }

    public void release()
    {
        if (diverter != null)
        {
            diverter.removeListener(this);
            diverter = null;
        }
    }    
}
