/*
 * Closes the observed-data frame on any project change reported by the manager it observes; the
 * dispose is queued on the event thread.
 */
package hms.gui.observed;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectCloseListener extends ProjectObserver {

  final ObservedDataFrame owner;

  ProjectCloseListener(ObservedDataFrame owner, ProjectManager manager) {
    super(manager);
    this.owner = owner;
  }

  @Override
  public void onProjectChanged(Project project) {
    this.owner.closeWindow();
  }
}
