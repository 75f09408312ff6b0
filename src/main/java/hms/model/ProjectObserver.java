/*
 * Base observer of a ProjectManager: it registers on construction and unregisters on detach, and
 * each project callback is empty for subclasses to override.
 */
package hms.model;

import hms.model.project.ControlInfo;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ProjectObserver
{
  private static final Logger LOGGER = Logger.getLogger(ProjectObserver.class.getName());

  protected ProjectManager projectManager = null;

  public ProjectObserver(ProjectManager projectManager)
  {
    this.projectManager = projectManager;
    // A null manager throws NullPointerException here, while detach checks for null.
    this.projectManager.registerObserver(this);
  }

  public void detach()
  {
    if (this.projectManager != null)
    {
      this.projectManager.unregisterObserver(this);
      // Clearing the reference makes a second detach call a no-op.
      this.projectManager = null;
    }
  }

  public void onProjectOpened(Project project) {}

  public void onProjectListChanged(ArrayList<ControlInfo> projectList) {}

  public void onRegistryChanged(ProgramSettings programSettings) {}

  public void onRecentProjectsChanged(ArrayList<ControlInfo> recentProjects) {}

  public void onProjectClosing(Project project) {}

  public void onProjectDeleting(Project project) {}

  public void onProjectRenaming(Project project) {}

  public void onProjectRenamed(Project project) {}

  public void onProjectClosed(Project project) {}

  public void onProjectChanged(Project project) {}

  public void onProjectSaved(Project project) {}
}
