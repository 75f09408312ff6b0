/*
 * Passes project events to the query frame. Basin changes, selections and description changes
 * rebuild its basin list, while selecting a run or saving the project re-checks whether the
 * control button is enabled.
 */
package hms.gui.usgs;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinProxy;
import hms.model.project.TimingControl;

/** Refreshes the query frame's basins or control button when the project changes. */
class ProjectChangeListener extends ProjectListenerAdapter
{

    final UsgsGageDataQueryFrame panel;

    ProjectChangeListener(UsgsGageDataQueryFrame panel, Project project)
    {
        super(project);
        this.panel = panel;
    }

    @Override
    public void onBasinChanged(BasinProxy basin)
    {
        panel.refreshBasins();
    }

    @Override
    public void onSelected(String name)
    {
        panel.refreshBasins();
    }

    @Override
    public void onDescriptionChanged(String path, String description)
    {
        panel.refreshBasins();
    }

    @Override
    public void onRunSelected(TimingControl timing)
    {
        // The button is enabled exactly when the frame reports that it has controls.
        panel.controlButton.setEnabled(panel.hasControls());
    }

    @Override
    public void onSaved(String name)
    {
        panel.controlButton.setEnabled(panel.hasControls());
    }
}
