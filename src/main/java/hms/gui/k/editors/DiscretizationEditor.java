/*
 * Holds an editable copy of one subbasin's discretization file path for table and editor views,
 * and writes it back as a new discretization on compute. The path starts from the model's current
 * discretization, and DiscretizationBinding keeps it in step with later model changes.
 * setPathToFile accepts only paths that exist on disk and fires a "pathToFile" event. compute
 * rebuilds the discretization from the pending path, loading boundary groups through
 * GeometryReader when the file is HDF, and puts it on the subbasin. refresh detaches the model
 * listener, after which model changes stop reaching this editor.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.mesh.hdf.GeometryReader;
import hms.model.ElementListener;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DiscretizationEditor implements Disposable, ElementView {

  private static final Logger LOGGER = Logger.getLogger(DiscretizationEditor.class.getName());
  private final Subbasin basin;
  /**
   * Package-visible so that DiscretizationBinding can fire "name" and "discretization" events
   * through it.
   */
  final PropertyChangeSupport changeSupport;
  private final ElementListener modelListener;
  /** The pending path; the binding sets it to the model's path when the model changes. */
  String pathToFile;

  public DiscretizationEditor(Subbasin basin) {
    this.basin = basin;
    // The cast requires the subbasin's discretization to be a Discretization; any other
    // Discretization throws ClassCastException here.
    this.pathToFile = ((Discretization) basin.getDiscretization()).getPath();
    this.changeSupport = new PropertyChangeSupport(this);
    // Created after changeSupport because the binding's callbacks fire events through
    // changeSupport.
    this.modelListener = new DiscretizationBinding(this, basin);
  }

  @Override
  public String getName() {
    return basin.getName();
  }

  @Override
  public ElementIdentifier getModel() {
    return ReachKeys.forName(basin.getName());
  }

  public String getPathToFile() {
    return pathToFile;
  }

  public void setPathToFile(String path) {
    // Files.notExists is true only when the path is known to be absent, so a path whose existence
    // cannot be determined is accepted; a rejected path fires no event and leaves the pending path
    // unchanged.
    if (Files.notExists(Paths.get(path))) return;

    final String prev = this.pathToFile;
    this.pathToFile = path;
    changeSupport.firePropertyChange("pathToFile", prev, path);
  }

  public boolean isPathToFileChanged() {
    final Discretization element = basin.getDiscretization();
    // Compares the pending path with the model's current path by string equality, so two spellings
    // of the same file count as changed.
    return !pathToFile.equals(element.getPath());
  }

  @Override
  public void compute() {
    // Stays empty for non-HDF files, so the new discretization then carries no boundary
    // conditions.
    final List boundaryConditions = new ArrayList<>();
    if (GeometryReader.isHdfFile(pathToFile)) {
      final String name = basin.getName();
      boundaryConditions.addAll(
          GeometryReader.builder()
              .file(pathToFile)
              .elementName(name)
              .displayName(name)
              .subbasin(basin)
              .interactive(false)
              .build()
              .loadBoundaryGroups());
    }

    final Discretization discretization =
        Discretization.builder()
            .path(pathToFile)
            .boundaryConditions(boundaryConditions)
            .build();
    // Replaces the subbasin's discretization with a freshly built object; boundary conditions from
    // the previous one are not carried over.
    basin.setDiscretization(discretization);
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    this.changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void refresh() {
    this.modelListener.detach();
  }
}
