/*
 * Copies a named project item to a new name and gives the copy the new description. The item can
 * be a basin model, meteorologic model, control specification, terrain, zone configuration, gage,
 * parameter grid or paired data. execute saves the whole project, then hands off to one static
 * copy method chosen by the node type. Basin, meteorologic, gage, grid and paired-data copies that
 * produce nothing are logged, and execute still returns 0. An exception is reported and returns
 * -1.
 */
package hms.basin.task;

import hms.NodeType;
import hms.ErrorProcessor;
import hms.Hms;
import hms.geo.Terrain;
import hms.geo.TerrainSource;
import hms.map.MapPanel;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

public class ElementCopyTask implements Callable {

  private static final Logger LOGGER = Logger.getLogger(ElementCopyTask.class.getName());

  private final NodeType elementType;
  private final String name;
  private final String newName;
  private final String description;
  /**
   * Read only for ZONE_CONFIGURATION, where it must hold the BasinProxy whose zone configuration is
   * copied. It stays null unless setArgument is called.
   */
  private Object argument = null;

  public ElementCopyTask(NodeType elementType, String name,
                         String newName, String description) {

    this.elementType = elementType;
    this.name = name;
    this.newName = newName;
    this.description = description;
  }

  public void setArgument(Object argument) {
    this.argument = argument;
  }

  public Integer execute() throws Exception {
    try {
      // The save comes before every branch, so a save that throws stops the task with -1 before
      // anything is copied.
      DataStore.getProject().saveAll();
      // The branches are tested in order and the first match wins. A type that matches none copies
      // nothing and still returns 0. Only Exception is caught here, so an Error is not reported
      // and leaves call.
      if (elementType.equals(NodeType.BASIN)) {
        copyBasin(name, newName, description);
      } else if (elementType.equals(NodeType.MET)) {
        copyMet(name, newName, description);
      } else if (elementType.equals(NodeType.CONTROL)) {
        copyControl(name, newName, description);
      } else if (elementType.equals(NodeType.TERRAIN)) {
        copyTerrain(name, newName, description);
      } else if (elementType.equals(NodeType.ZONE_CONFIGURATION)) {
        // A null or non-BasinProxy argument makes this step throw, which ends in -1 like any other
        // failure.
        updateBasin((BasinProxy) argument, name, newName, description);
      } else if (elementType.isGage()) {
        copyGage(elementType.getGageType(), name, newName, description);
      } else if (elementType.isGrid()) {
        copyParameterGrid(elementType.getGridType(), name, newName, description);
      } else if (elementType.isPairedData()) {
        copyPairedData(elementType.getPairedDataType(), name, newName, description);
      }
    } catch (Exception ex) {
      ErrorProcessor.notifyError(ex);
      return -1;
    }
    return 0;
  }

  private static void copyBasin(String name, String newName, String description) {
    final Project project = DataStore.getProject();
    final BasinProxy basinProxy = project.copyBasin(project.getBasinProxy(name), newName, false);
    // A name that another model holds makes no copy, and that model keeps its own description.
    if (basinProxy == null) {
      LOGGER.info(() -> "Failed to copy basin model: " + newName);
      return;
    }
    // The copy is held only while the description is set. The release runs even if setting the
    // description fails.
    final BasinModel basinModel = basinProxy.acquire();
    try {
      basinModel.setDescription(description);
    } finally {
      basinProxy.release();
    }
  }

  private static void copyMet(String name, String newName, String description) {
    final Project project = DataStore.getProject();
    final MetFile metfileProxy = project.copyMet(project.getMetProxy(name), newName, false);
    // As with basin models, a taken name makes no copy and leaves the other model's description.
    if (metfileProxy == null) {
      LOGGER.info(() -> "Failed to copy meteorologic model: " + newName);
      return;
    }
    final MeteorologicModel metModel = metfileProxy.acquireModel();
    try {
      metModel.setDescription(description);
    } finally {
      metfileProxy.release();
    }
  }

  private static void copyTerrain(String name, String newName, String description) {

    // The map panel is refreshed only when a main frame exists, and the refresh happens before the
    // terrain is copied.
    Optional
        .ofNullable(Hms.hmsFrame())
        .map(frame -> frame.getMapPanel())
        .ifPresent(MapPanel::refresh);

    final TerrainSource source = DataStore.getTerrainStore();
    final Terrain data = source.get(name);
    // The copy is not checked here; a null copy makes setDescription throw, so execute returns -1.
    final Terrain copy = source.copy(data, newName);
    copy.setDescription(description);
  }

  private static void copyControl(String name, String newName, String description) {
    final Project project = DataStore.getProject();
    // copyControl gets only the new name, so the source must be opened first. The description and
    // the save then go to whatever control the project holds after the copy.
    project.openControl(name);
    project.copyControl(newName);
    project.control().setDescription(description);
    project.saveControl();
  }

  private static void updateBasin(BasinProxy basinProxy, String name, String newName, String description) {
    // The zone configuration is copied within the same basin model, which stays held until the
    // finally block releases it.
    final BasinModel basin = basinProxy.acquire();
    try {
      basin.copyZoneConfiguration(name, newName, description);
    } finally {
      basinProxy.release();
    }
  }

  private static void copyGage(GageType type, String name, String newName, String description) {

    // The copy is looked up again by its new name and type. If no gage is found, the failure is
    // only logged and the description is left unset.
    DataStore.getGageStore().addUniqueGage(name, newName, type);
    final SeriesRecord gage = DataStore.getGageStore().findGage(newName, type);
    if (gage == null) {
      LOGGER.info(() -> "Failed to copy gage: " + newName);
      return;
    }
    gage.setBPart(description);

  }

  private static void copyPairedData(DataType type, String name, String newName, String description) {

    // As with gages, a missing copy is only logged and gets no description.
    DataStore.getPairedDataStore().copyPairedData(name, newName, type);
    final DataRecord data = DataStore.getPairedData(newName, type);
    if (data == null) {
      LOGGER.info(() -> "Failed to copy paired data: " + newName);
      return;
    }
    data.setDescription(description);

  }

  private static void copyParameterGrid(DataType type, String name, String newName, String description) {

    // Same lookup by new name and type as for gages and paired data.
    DataStore.getGridStore().copyGridAs(name, newName, type);
    final DataReference grid = DataStore.getGridStore().getGrid(newName, type);
    if (grid == null) {
      LOGGER.info(() -> "Failed to copy parameter grid: " + newName);
      return;
    }
    grid.setDescription(description);

  }

  @Override
  public Object call() throws Exception {
    return execute();
  }
}
