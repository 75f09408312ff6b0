/*
 * Creates one new named project item of the kind the node type gives: a basin, meteorologic or
 * control model, a time-series gage, a paired-data table or pattern, or a terrain. execute picks
 * the store through a chain of type checks, then always tries to add a parameter grid of the same
 * name, which happens only when the type maps to a known grid type. Any exception from either step
 * is reported through ErrorProcessor and gives -1; 0 means both steps finished. A type that no
 * branch matches creates no item but still reaches the grid step.
 */
package hms.basin.task;

import hms.NodeType;
import hms.ErrorProcessor;
import hms.geo.Terrain;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

import java.util.concurrent.Callable;

/**
 * call() just runs execute, so a task can be handed to an executor and its Integer result read
 * from the returned Object.
 */
public class ElementCreateTask implements Callable {

  private final NodeType elementType;
  private final String name;
  private final String description;

  /**
   * The name and description go unchanged to whichever store is chosen; only the terrain branch
   * checks the description for null.
   */
  public ElementCreateTask(NodeType elementType, String name, String description) {
    this.elementType = elementType;
    this.name = name;
    this.description = description;
  }

  public Integer execute() throws Exception {

    try {

      // Types are compared with equals on the field, so a null type throws here; the catch below
      // reports it and the method returns -1.
      if (this.elementType.equals(NodeType.BASIN)) {
        // Basin, meteorologic and control models are created on the project itself, while gages,
        // paired data and terrains go to separate stores reached through DataStore.
        DataStore.getProject().createNewBasin(name, description, false);
      } else if (this.elementType.equals(NodeType.MET)) {
        DataStore.getProject().createNewMet(name, description, false);
      } else if (this.elementType.equals(NodeType.CONTROL)) {
        DataStore.getProject().createNewControl(name, description, false);

      } else if (this.elementType.equals(NodeType.TS_PRECIP_GAGE)) {
        // Every gage kind goes to the gage store with one GageType, and the names do not always
        // match the node type; for example, TS_DISCHARGE_GAGE creates a FLOW_GAGE, TS_SOLAR_GAGE a
        // RADIATION gage and TS_CROP_GAGE a CROP_COEFFICIENT gage.
        DataStore.getGageStore().createGage(name, description, GageType.PRECIP_GAGE);
      } else if (this.elementType.equals(NodeType.TS_DISCHARGE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.FLOW_GAGE);
      } else if (this.elementType.equals(NodeType.TS_STORAGE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.STORAGE_GAGE);
      } else if (this.elementType.equals(NodeType.TS_STAGE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.STAGE_GAGE);
      } else if (this.elementType.equals(NodeType.TS_CROP_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.CROP_COEFFICIENT);
      } else if (this.elementType.equals(NodeType.TS_SOLAR_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.RADIATION);
      } else if (this.elementType.equals(NodeType.TS_TEMPERATURE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.TEMPERATURE_GAGE);
      } else if (this.elementType.equals(NodeType.TS_SWE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.SWE_GAGE);
      } else if (this.elementType.equals(NodeType.TS_WINDSPEED_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.WINDSPEED);
      } else if (this.elementType.equals(NodeType.TS_SEDIMENT_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.SEDIMENT_LOAD);
      } else if (this.elementType.equals(NodeType.TS_CONCENTRATION_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.CONCENTRATION);
      } else if (this.elementType.equals(NodeType.TS_AIR_PRESSURE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.AIR_PRESSURE);
      } else if (this.elementType.equals(NodeType.TS_HUMIDITY_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.HUMIDITY);
      } else if (this.elementType.equals(NodeType.TS_ALTITUDE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.ALTITUDE);
      } else if (this.elementType.equals(NodeType.TS_PERCENT_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.PERCENT);
      } else if (this.elementType.equals(NodeType.TS_ET_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.ET_GAGE);
      } else if (this.elementType.equals(NodeType.TS_SUNSHINE_GAGE)) {
        DataStore.getGageStore().createGage(name, description, GageType.SUNSHINE_HOURS);

      } else if (this.elementType.equals(NodeType.SD_FUNCTION)) {
        // Each function, curve and pattern kind maps to one DataType, and the names do not
        // always match; for example, ED_FUNCTION creates a STAGE_FLOW_TABLE.
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.STORAGE_OUTFLOW_TABLE);
      } else if (this.elementType.equals(NodeType.ES_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.ELEVATION_STORAGE_TABLE);
      } else if (this.elementType.equals(NodeType.EA_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.ELEVATION_AREA_TABLE);
      } else if (this.elementType.equals(NodeType.ED_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.STAGE_FLOW_TABLE);
      } else if (this.elementType.equals(NodeType.UH_CURVES)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.UHG_TABLE);
      } else if (this.elementType.equals(NodeType.SG_CURVES)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.PERCENT_TABLE);
      } else if (this.elementType.equals(NodeType.CROSS_SECTIONS)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.DISTANCE_ELEVATION_TABLE);
      } else if (this.elementType.equals(NodeType.INFLOW_LAG_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.INFLOW_LAG_TABLE);
      } else if (this.elementType.equals(NodeType.OUTFLOW_K_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.OUTFLOW_K_TABLE);
      } else if (this.elementType.equals(NodeType.ID_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.INFLOW_DIVERSION_TABLE);
      } else if (this.elementType.equals(NodeType.EW_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.ELEVATION_WIDTH_TABLE);
      } else if (this.elementType.equals(NodeType.EWP_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.ELEVATION_PERIMETER_TABLE);
      } else if (this.elementType.equals(NodeType.DP_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.DIAMETER_PERCENT_TABLE);
      } else if (this.elementType.equals(NodeType.DURP_FUNCTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.DURATION_PRECIP);

      } else if (this.elementType.equals(NodeType.ATI_MELTRATE)) {
        // From here on the paired-data kinds keep the same name in DataType as in NodeType.
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.ATI_MELTRATE);
      } else if (this.elementType.equals(NodeType.ATI_COLDRATE)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.ATI_COLDRATE);
      } else if (this.elementType.equals(NodeType.PERCENT_PATTERN)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.PERCENT_PATTERN);
      } else if (this.elementType.equals(NodeType.PARAMETER_VALUE_PATTERN)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.PARAMETER_VALUE_PATTERN);
      } else if (this.elementType.equals(NodeType.STORAGE_PATTERN)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.STORAGE_PATTERN);
      } else if (this.elementType.equals(NodeType.ELEVATION_PATTERN)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.ELEVATION_PATTERN);
      } else if (this.elementType.equals(NodeType.DAILY_ELEVATION_PATTERN)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.DAILY_ELEVATION_PATTERN);
      } else if (this.elementType.equals(NodeType.PROBABILITY_DISTRIBUTION)) {
        DataStore.getPairedDataStore().createPairedData(name, description, hms.model.data.grid.DataType.PROBABILITY_DISTRIBUTION);
      } else if (this.elementType.equals(NodeType.TERRAIN)) {
        // A terrain is created from its name alone; the description is set afterwards and only
        // when it is not null, so a null description leaves the terrain as the store made it.
        final Terrain basin = DataStore.getTerrainStore().create(name);
        if (description != null) {
          basin.setDescription(description);
        }
      }

      // Runs after every branch, not only when no branch matched, so a type that both creates an
      // item above and maps to a grid type gets both.
      writeGridFunction(this.elementType, name, description);

    } catch (Exception ex) {
      // Errors from the stores and from the grid step both land here; if the item was created and
      // the grid step then fails, the item remains while the result is still -1.
      ErrorProcessor.notifyError(ex);
      return -1;
    }
    return 0;
  }

  // Adds a parameter grid when the element type maps to a known grid type
  private static void writeGridFunction(NodeType elementType, String name, String description) {
    // The node type alone decides the grid type; UNKNOWN means the type has no parameter grid and
    // nothing is added.
    final DataType dataType = DataType.fromElementType(elementType);
    if (dataType.equals(DataType.UNKNOWN)) {
      return;
    }
    // The grid takes the same name as the item created in execute, and its description is set as
    // given, null included.
    final DataReference grid = DataReference.create(name, dataType);
    grid.setDescription(description);
    // This method makes no check for an existing grid of the same name before adding.
    DataStore.getGridStore().addGrid(grid);
  }

  @Override
  public Object call() throws Exception {
    // execute catches every Exception itself, so a failed creation reaches a Callable caller as -1
    // rather than as a thrown exception.
    return execute();
  }
}
