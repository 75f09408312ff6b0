/*
 * Project-manager observer that closes the summary panel's view whenever the current project
 * changes. It logs, rather than throws, a NullPointerException, such as one raised after detach
 * has cleared the owner.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

class ObjFunSummaryProjectListener extends ProjectObserver
{
    private ObjectiveFunctionPanel owner;

    /**
     * The stored panel comes from the object argument.
     */
    public ObjFunSummaryProjectListener(ObjectiveFunctionPanel owner, ProjectManager proj, ObjectiveFunctionPanel object)
    {
        super(proj);

        this.owner = object;
    }

    @Override
    public void detach()
    {
        super.detach();

        this.owner = null;
    }

    @Override
    public void onProjectChanged(Project newProject)
    {
        try
        {
            owner.closeView();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
