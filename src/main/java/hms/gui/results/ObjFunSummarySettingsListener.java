/*
 * Program-settings listener that rebuilds the summary panel's SWE-or-flow placeholder when the
 * settings report an index change. It logs any NullPointerException as a warning, including one
 * raised after detach clears the owner.
 */
package hms.gui.results;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

class ObjFunSummarySettingsListener extends ProgramSettingsListener
{
    private ObjectiveFunctionPanel owner;

    /**
     * The stored panel comes from the object argument.
     */
    public ObjFunSummarySettingsListener(ObjectiveFunctionPanel owner, ProgramSettings settings, ObjectiveFunctionPanel object)
    {
        super(settings);

        this.owner = object;
    }

    @Override
    public void detach()
    {
        super.detach();

        this.owner = null;
    }

    @Override
    public void onIndexChanged(int currentIndex)
    {
        try
        {
            owner.buildSweOrFlowPlaceholder();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
