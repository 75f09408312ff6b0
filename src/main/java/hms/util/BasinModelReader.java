/*
 * Reads a basin file block by block into a BasinModel. The first block must start with a "Basin"
 * key and holds basin-level settings. Each later block is dispatched by its first key to a basin
 * section handler, a soil moisture unit, a grouped section or one element, and every handler marks
 * the ParameterLine records it uses as done. Downstream and diversion or auxiliary targets are
 * only collected in two maps while blocks are read, and they are connected after the last block so
 * that a target may appear later in the file. Network updates and model-modified events are
 * suspended for the whole load and restored on every return path.
 */
package hms.util;

import hec.map.WorldRect;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.geo.BasinFileNames;
import hms.mesh.MeshModel;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.SoilMoistureUnit;
import hms.model.basin.SourceElement;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.Baseflow;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.EvapotranspirationElement;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationReader;
import hms.model.basin.discretization.GriddedDiscretization;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionModel;
import app.model.basin.loss.LossMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.TransformElement;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.model.project.ProjectOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses basin model (.basin) files and populates a BasinModel with its elements.
 */
public class BasinModelReader extends FileLoader {

	private static final Logger logger = Logger.getLogger(BasinModelReader.class.getName());
	protected BasinModel basin;
	/**
	 * Element whose block is being read; the type-specific apply methods cast it to the subclass
	 * that matches the block's type.
	 */
	protected BasinElement computationPoint;
	/**
	 * Value of the block's first record, i.e. the element name, used as the key in downstreamMap
	 * and divertMap.
	 */
	protected String currentName;
	/**
	 * Project options fetched at the start of each load; applyProjectMethods overwrites their
	 * method settings from every subbasin and reach block.
	 */
	protected ProjectOptions modelSettings;
	/**
	 * These flags are cleared at the start of each load and set while subbasin loss, transform and
	 * baseflow records are applied; three of them later decide whether the loaded basin is marked
	 * as needing a save.
	 */
	private boolean hasDeficitConstant;
	private boolean hasGreenAmpt;
	private boolean hasClarkTransform;
	private boolean hasLinearReservoir;
	/**
	 * Passed to every connectDownstream and connectAuxiliary call; false unless setStrictMode is
	 * called.
	 */
	private boolean strictMode;
	/**
	 * Several Downstream records in one block append to the same list, so a block with two of them
	 * yields two targets for that name.
	 */
	protected Map<String,List<String>> downstreamMap = new HashMap<>(20);		/* Maps element name to its downstream element names */
	protected Map<String,String> divertMap = new HashMap<>(5);					/* Maps diversion or reservoir name to its diversion or auxiliary flow target */
	/**
	 * Both grid fields are set from the first block and only read by createDiscretization as
	 * fallbacks for subbasins saved before version 4.7.
	 */
	private String gridCellFilePath;
	private String gridRegionName;

	public BasinModelReader() {
		super();
		strictMode = false;
	}

	public void setStrictMode(boolean strict) {
		strictMode = strict;
	}

	/**
	 * Applies the basin-level records of the first block.
	 */
	private int applyBasinRecords(String path) {
		int read = 0;
		// Header records are applied before the loop, so the loop skips any record they marked
		// done.
		applyHeader(basin);
		int end = lines.size();
		for (int j = 0; j < end; j++) {
			currentLine = lines.get(j);
			if (currentLine.done) {
				continue;
			}
			if (currentLine.key == null || (currentLine.key.length() < 1)) {
				currentLine.done = true;
				continue;
			}
			// A record with an empty value is dropped unless its key is one of the section markers
			// listed here. For example "SedimentProperties" with no value survives and is consumed
			// below, while any other key with no value is marked done and never reaches the
			// matches.
			if (currentLine.value == null || currentLine.value.length() < 1) {
				int compare = currentLine.key.toLowerCase().compareTo("end");
				if (compare != 0) {
					compare = currentLine.key.toLowerCase().compareTo("channelaquaticproperties");
				}
				if (compare != 0) {
					compare = currentLine.key.toLowerCase().compareTo("aquaticproperties");
				}
				if (compare != 0) {
					compare = currentLine.key.toLowerCase().compareTo("endaquaticproperties");
				}
				if (compare != 0) {
					compare = currentLine.key.toLowerCase().compareTo("chemicalproperties");
				}
				if (compare != 0) {
					compare = currentLine.key.toLowerCase().compareTo("endchemicalproperties");
				}
				if (compare != 0) {
					compare = currentLine.key.toLowerCase().compareTo("sedimentproperties");
				}
				if (compare != 0) {
					compare = currentLine.key.toLowerCase().compareTo("endsedimentproperties");
				}
				if (compare != 0) {
					currentLine.done = true;
					continue;
				}
			}
			// Each branch below marks its record done, so warnUnprocessed at the end sees only
			// keys no branch matched.
			if (currentLine.key.compareToIgnoreCase("MapFile") == 0) {
				currentLine.done = true;							/* not stored */
			}
			else if (currentLine.key.compareToIgnoreCase("GridCellFile") == 0) {
				// The stored value uses the separator saved with the basin; it is converted first
				// and then resolved against the basin's directory, and the result is also kept for
				// createDiscretization.
				String cellPath = StringUtil.resolvePath(path, StringUtil.withSeparator(currentLine.value, basin.savedFilepathSeparator()));
				basin.registerGridCellFile(cellPath, true);
				gridCellFilePath = cellPath;
				currentLine.done = true;
			}
			else if (currentLine.key.compareToIgnoreCase("GridRegionName") == 0) {
				gridRegionName = currentLine.value;
				currentLine.done = true;
			}
			else if (currentLine.key.compareToIgnoreCase("EnableFlowRatio") == 0) {
				// Any value other than "Yes", ignoring case, turns the option off; the same holds
				// for the other Yes/No keys below.
				if (currentLine.value.compareToIgnoreCase("Yes") == 0) {
					basin.setFlowRatioEnabled(true);
				}
				else {
					basin.setFlowRatioEnabled(false);
				}
				currentLine.done = true;
			} 
			else if (currentLine.key.compareToIgnoreCase("ComputeLocalFlowAtJunctions") == 0) {
				if (currentLine.value.compareToIgnoreCase("Yes") == 0) {
					basin.setLocalFlowAtJunctions(true);
				}
				else {
					basin.setLocalFlowAtJunctions(false);
				}
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("UnregulatedOutputRequired")) {
				basin.setUnregulatedOutputRequired("Yes".equalsIgnoreCase(currentLine.value));
				currentLine.done = true;
			}
			else if (currentLine.key.compareToIgnoreCase("AllowBlending") == 0) {
				currentLine.done = true;				
			}
			else if (currentLine.key.compareToIgnoreCase("MissingFlowToZero") == 0) {
				if (currentLine.value.compareToIgnoreCase("Yes") == 0) {
					basin.setMissingFlowToZero(true);
				}
				else {
					basin.setMissingFlowToZero(false);
				}
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("EnableSedimentRouting")) {
				basin.setSedimentRouting(currentLine.value.equalsIgnoreCase("Yes"));
				currentLine.done = true;
			}
			// The sediment settings stand between the two markers kept above.
			else if (currentLine.key.equalsIgnoreCase("SedimentProperties") || currentLine.key.equalsIgnoreCase("EndSedimentProperties")) {
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("SpecificGravity")) {
				basin.getSedimentBasin().getSedimentSpec().setSpecGravity(currentLine.value);
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("ClayUnitWeight")) {
				basin.getSedimentBasin().getSedimentSpec().setClay(currentLine.value);
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("SiltUnitWeight")) {
				basin.getSedimentBasin().getSedimentSpec().setSilt(currentLine.value);
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("SandUnitWeight")) {
				basin.getSedimentBasin().getSedimentSpec().setSand(currentLine.value);
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("GradeScale")) {
				// GradeScale text is turned into an AguVersion for the basin's sediment settings.
				basin.getSedimentBasin().setAguVersion(hms.model.basin.erosion.AguVersion.fromString(currentLine.value));
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("EnableQualityRouting")) {
				currentLine.done = true;
			}
		}
		// The schematic updater gets the whole record list only after all basin-level keys were
		// consumed.
		if (basin.isSchematicChanged()) {
			basin.getSchematicUpdater().apply(lines);
		}
		warnUnprocessed(basin);
		return read;
	}

	/**
     * Reads the basin file into the given basin model.
     *
     * @return the number of warnings, or -1 if the file could not be read.
	 */
	public int loadBasin(String fileName, BasinModel model, String path, boolean flag) {
		// All per-load state is reset here so one reader can load several basins in turn.
		warningCount = 0;
		downstreamMap.clear();
		divertMap.clear();
		hasDeficitConstant = false;
		hasGreenAmpt = false;
		hasClarkTransform = false;
		hasLinearReservoir = false;
		basin = model;
		// Updates are batched and model-modified events ignored while loading; abortLoad and the
		// end of this method both undo these two calls.
		basin.getNetwork().beginUpdate();
		basin.setAcceptModelModified(false);
		modelSettings = DataStore.instance().getProjectOptions();
		BufferedReader reader = openReader(fileName);
		if (reader == null) {
			return abortLoad(null);
		}
		// A first block with no lines (an empty file) is reported with the same error as a wrong
		// first key.
		if (StringUtil.readLines(reader, lines, false, false) == 0) {
			Object[] args = new Object[1];
			args[0] = fileName;
			ErrorProcessor.notifyError(11051, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return abortLoad(reader);
		}
		currentLine = lines.get(0);
		if (currentLine == null || currentLine.key == null || (currentLine.key.compareToIgnoreCase("Basin") != 0)) {
			Object[] args = new Object[1];
			args[0] = fileName;
			ErrorProcessor.notifyError(11051, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return abortLoad(reader);
		}
		currentLine.done = true;
		// Its return value is not used.
		applyBasinRecords(path);
		// Each pass reads the next block into lines; the loop ends when a read returns no lines.
		while (StringUtil.readLines(reader, lines, false, false) != 0) {
			// The size is taken before any handler runs and bounds the common-record loop below.
			int end = lines.size();
			currentLine = lines.get(0);
			if (currentLine.key == null || (currentLine.key.length() < 1)) {
				currentLine.done = true;
			}
			else {
				// Basin sections are handled by the basin itself; continue skips element lookup
				// for them.
				if (currentLine.key.compareToIgnoreCase("DefaultAttributes") == 0) {
					basin.applyDefaultAttributes(lines);
					warnUnprocessed(basin);
					continue;
				}
				if (currentLine.key.compareToIgnoreCase("BasinLayerProperties") == 0) {
					basin.applyLayerProperties(lines, path);
					continue;
				}
				if (currentLine.key.compareToIgnoreCase("BasinSpatialProperties") == 0) {
					basin.applySpatialProperties(lines, path);
					continue;
				}
				// The schematic fallback is used when no schematic was built, when it has at most
				// one node while the layout already lists components, or when the validator
				// rejects it.
				if (currentLine.key.compareToIgnoreCase("BasinSchematicProperties") == 0) {
					basin.applySchematic(lines, path);
					warnUnprocessed(basin);
					if (basin.getSchematic() == null) {
						basin.applySchematicFallback(lines, path);
						continue;
					}
					if (basin.getSchematic().getNodeCount() <= 1 && basin.getLayout().listComponents(false).size() > 0) {
						basin.applySchematicFallback(lines, path);
						continue;
					}
					if (!basin.getValidator().isValid()) {
						basin.applySchematicFallback(lines, path);
					}
					continue;
				}
				// Grouped sections are split into groups by their begin and end markers; see
				// groupComputationPoints.
				if (currentLine.key.equalsIgnoreCase("ComputationPoint")) {
					groupComputationPoints();
					continue;
				}
				if (currentLine.key.equalsIgnoreCase("ZoneConfiguration")) {
					groupZoneConfigurations();
					continue;
				}
				if (currentLine.key.equalsIgnoreCase("Land-SurfacePoint")) {
					groupLandSurfacePoints();
					continue;
				}
				if (currentLine.key.compareToIgnoreCase("SoilMoistureUnit") == 0) {
					applySoilMoistureUnit();
					warnUnprocessed(basin);
					continue;
				}
				// SmaTime-SeriesTable blocks are consumed and ignored.
				if (currentLine.key.compareToIgnoreCase("SmaTime-SeriesTable") == 0) {
					currentLine.done = true; // not stored in basin
					continue;
				}
				ElementType type;
				// A gridded subbasin block is read as an ordinary subbasin.
				if (currentLine.key.equalsIgnoreCase("GriddedSubbasin")) {
					type = ElementType.SUBBASIN;
				}
				else {
					type = ElementType.fromString(currentLine.key);
				}
				currentName = currentLine.value;
				// Only subbasin and reach blocks get the project-method prescan; other known types
				// only mark their first record done.
				if (type.equals(ElementType.SUBBASIN) || type.equals(ElementType.REACH)) {
					currentLine.done = true;
                    /*
                     *  Scan for project's calculation model settings before getElement.
                     */
					applyProjectMethods();
				}
				else if (type.equals(ElementType.UNSPECIFIED)) {
					// A block whose key names no element type is reported as a note and skipped,
					// with its remaining records warned.
					Object[] args = new Object[2];
					args[0] = fileName;
					args[1] = currentLine.key + ":" + currentLine.value;
					ErrorProcessor.notifyError(11052, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
					warnUnprocessed(basin);
					continue;
				}
				else {
					currentLine.done = true;
				}
				// The element is looked up or created by name and type; when none is returned the
				// block's records are warned and skipped.
				computationPoint = basin.getElement(currentName, type);
				if (computationPoint == null) {
					warnUnprocessed(basin);
					continue;
				}
				// The element stays not ready while its records are applied, and reading them is
				// no edit: the element keeps the time of its last change that the file holds.
				computationPoint.setReady(false);
				// Notifications stay off until every block is read and connected; they are turned
				// back on for all elements after applyConnections.
				computationPoint.setNotifyEnabled(false);
				applyLines(computationPoint);
				// One ParameterValue is reused to parse every numeric record of the block.
				ParameterValue parameterValue = new ParameterValue();
				for (int i = 0; i < end; i++) {
					currentLine = lines.get(i);
					if (currentLine.done)
						continue;
					// This loop handles records shared by all element types; keys it leaves are
					// handled by the type-specific method below.
					if (currentLine.key == null || (currentLine.key.length() < 1)) {
						currentLine.done = true;
						continue;
					}
					// Downstream targets are only recorded here and connected after the whole file
					// is read, since the target's block may come later.
					if (currentLine.key.compareToIgnoreCase("Downstream") == 0) {
						List<String> downstreamList = downstreamMap.get(currentName);
						if (downstreamList == null) {
							downstreamList = new ArrayList<>(2);
						}
						downstreamList.add(currentLine.value);
						downstreamMap.put(currentName, downstreamList);
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.equalsIgnoreCase("ComputationPoint")) {
						computationPoint.setComputationPoint(currentLine.value.equalsIgnoreCase("Yes"));
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("ObservedHydrographGage") == 0) {
						computationPoint.setObservedHydrograph(currentLine.value);
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("ObservedStageGage") == 0) {
						computationPoint.setObservedStage(currentLine.value);
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("ObservedSedimentGage") == 0) {
						computationPoint.setObservedSediment(currentLine.value);
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("ReferenceOutflowGage") == 0) {
						computationPoint.setReferenceOutflow(currentLine.value);
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("ReferenceFlow") == 0) {
						parameterValue.setFromString(currentLine.value, 2);
						computationPoint.setReferenceFlow(parameterValue.getValue());
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("ReferenceFlowLabel") == 0) {
						computationPoint.setReferenceFlowLabel(currentLine.value);
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("ReferencePicture") == 0) {
						// Resolved the same way as GridCellFile: separators converted, then
						// resolved against the basin's directory.
						String pictureFilePath = StringUtil.resolvePath(path, StringUtil.withSeparator(currentLine.value, basin.savedFilepathSeparator()));
						computationPoint.setReferencePicture(pictureFilePath, true);
						currentLine.done = true;
						continue;
					}
					// RatingTableInDSS, and BlendMethod below, are consumed without being stored.
					if (currentLine.key.compareToIgnoreCase("RatingTableInDSS") == 0) {
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("RatingTableName") == 0) {
						computationPoint.setRatingTableName(currentLine.value);
						currentLine.done = true;
						continue;
					}
					if (currentLine.key.compareToIgnoreCase("BlendMethod") == 0) {
						currentLine.done = true;
						continue;					
					}
				}
				// Junction and sink blocks have no type-specific records, so their methods are
				// empty.
				if (type.equals(ElementType.SUBBASIN)) {
					applySubbasinRecords();
				} 
				else if (type.equals(ElementType.REACH)) {
					applyReachRecords();
				}
				else if (type.equals(ElementType.JUNCTION)) {
					applyJunctionRecords();
				} 
				else if (type.equals(ElementType.SOURCE)) {
					applySourceRecords();
				} 
				else if (type.equals(ElementType.SINK)) {
					applySinkRecords();
				} 
				else if (type.equals(ElementType.DIVERSION)) {
					applyDiversionRecords();
				} 
				else if (type.equals(ElementType.RESERVOIR)) {
					applyReservoirRecords();
				}
				// Runs after the type-specific handler, so it sees only records no handler
				// consumed.
				warnUnprocessed(basin);
			}
		}
		// Connections are made only now, when every element of the file exists.
		applyConnections();
		for (BasinElement element : basin.getElementList()) {
			element.setNotifyEnabled(true);
		}
		// Elements still of unspecified type are registered with the basin and made ready; when
		// there are none, the layout's view and extent are set to NaN rectangles.
		List<BasinElement> orphans = (List<BasinElement>) basin.getElementsByType(ElementType.UNSPECIFIED);
		basin.registerElements(orphans);
		for (BasinElement element : orphans) {
			element.setReady(true);
		}
		if (orphans.isEmpty()) {
			basin.getLayout().setViewRect(new WorldRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
			basin.getLayout().setExtentRect(new WorldRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		}
		try {
			reader.close();
		} catch (IOException e) {
			System.out.println("File IO Exception: " + reader.toString());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		// The save checks run only when the load raised no warnings. An empty saved version counts
		// as older than any version compared.
		if (warningCount == 0) {
			// files saved by older versions are marked for saving
			if (basin.savedModelVersion().length() == 0 || AppVersion.compare(basin.savedModelVersion(), "3.0") <= 0) {
				basin.getLayout().resetBounds();
				basin.setNeedsSave(true);
			}
			// The first three checks also need flag; for example a Green-Ampt basin saved by
			// version 3.5 with a snow count above zero is marked for saving only when flag is
			// true.
			if (hasDeficitConstant && flag && basin.getFlowCount() > 0) {
				basin.setNeedsSave(true);
			}
			if (hasGreenAmpt && flag && (basin.savedModelVersion().length() == 0 || AppVersion.compare(basin.savedModelVersion(), "3.5") <= 0) && basin.getSnowCount() > 0) {
				basin.setNeedsSave(true);
			}
			if (hasLinearReservoir && flag && (basin.savedModelVersion().length() == 0 || AppVersion.compare(basin.savedModelVersion(), "4.3") <= 0) && basin.getSoilCount() > 0) {
				basin.setNeedsSave(true);
			}
			// A basin saved by version 3.5 compares as not newer than "4.0", so with any loss
			// count above zero it is marked for saving.
			if ((basin.savedModelVersion().length() == 0 || AppVersion.compare(basin.savedModelVersion(), "4.0") <= 0) && basin.getLossCount() > 0) {
				basin.setNeedsSave(true);
			}
			if ((basin.savedModelVersion().length() == 0 || AppVersion.compare(basin.savedModelVersion(), "4.13") <= 0) && basin.getSedimentCount() > 0) {
				basin.setNeedsSave(true);
			}
			// Any saved version older than the version string returned for 3 marks the basin for
			// saving.
			if (basin.savedModelVersion().length() == 0 || AppVersion.compare(basin.savedModelVersion(), AppVersion.getVersionString(3)) < 0) {
				basin.setNeedsSave(true);
			}
			// With flag set, a basin that needs relocation is written back to the same file and
			// the whole data store is saved.
			if (flag && basin.needsRelocation()) {
				basin.saveToPath(fileName);
				DataStore.saveAll();
			}
		}
		// A file that cannot be written turns off saving for the basin, whether or not warnings
		// were raised.
		if (!new File(fileName).canWrite()) {
			basin.setSavePermitted(false);
		}
		basin.getNetwork().endUpdate();
		basin.setAcceptModelModified(true);
		return warningCount;
	}

	/**
	 * Ends a load that read no basin as a finished load ends: the file is closed, the network's
	 * update ends and model-modified events are taken again.
	 *
	 * @param reader the opened file, or null when it could not be opened
	 * @return -1, the failed load's result
	 */
	private int abortLoad(BufferedReader reader) {
		// reader is null when openReader failed, so there is nothing to close.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, e, e::getMessage);
			}
		}
		basin.getNetwork().endUpdate();
		basin.setAcceptModelModified(true);
		return -1;
	}

	/**
	 * Adds recognized subbasin keys.
	 */
	protected void applySubbasinRecords() {
		// Each missing flag stays true until a record for that method is seen; those still true
		// after the loop get the NONE method.
		ParameterValue parameterValue = new ParameterValue();
		boolean missingCanopy = true;
		boolean missingSnow = true;
		boolean missingSurface = true;
		boolean missingLoss = true;
		boolean missingTransform = true;
		boolean missingBaseflow = true;
		String path;
		Discretization gridded;
		Subbasin subbasin = (Subbasin) computationPoint;
		
		// from version 4.7 the discretization is read from the element records
		if (AppVersion.compare(basin.savedModelVersion(), "4.7") >= 0) {
			gridded = Discretization.fromLines(lines);
			path = BasinFileNames.forModel(basin).toString();
			if (gridded instanceof GriddedDiscretization && !gridded.getSource().equals(path)) {
				gridded = GriddedDiscretization.fromPath(BasinFileNames.forModel(basin).toString());
			}
		}
		else {
			// Older files take the discretization from region or grid cell files through
			// createDiscretization.
			gridded = createDiscretization();
		}
		subbasin.setDiscretization(gridded);
		// A description of the discretization is recorded under the subbasin's name in the file
		// map kept for this basin's name.
		DataStore.getFileMap(basin.name()).put(subbasin.getName(), Discretization.describe(gridded));
		int end = lines.size();
		for (int i = 0; i < end; i++) {
			currentLine = lines.get(i);
			if (currentLine.done)
				continue;
			// Keys are not checked for null here; loadBasin already marked every record with a
			// blank key done before calling this.
			if (currentLine.key.compareToIgnoreCase("Area") == 0) {
				parameterValue.setFromString(currentLine.value, 2);
				computationPoint.setArea(parameterValue.getValue());
				currentLine.done = true;
				continue;
			} else if (currentLine.key.compareToIgnoreCase("FlowRatio") == 0) {
				// A FlowRatio record turns flow ratio on for the whole basin, even when the first
				// block said No.
				basin.setFlowRatioEnabled(true);
				parameterValue.setFromString(currentLine.value, 2);
				subbasin.setFlowRatio(parameterValue.getValue());
				currentLine.done = true;
				continue;
			} else if (currentLine.key.compareToIgnoreCase("ObservedSweGage") == 0) {
				subbasin.setObservedSwe(currentLine.value);
				currentLine.done = true;
				continue;
			} else if (currentLine.key.compareToIgnoreCase("Albedo") == 0) {
				subbasin.setAlbedo(currentLine.value);
				currentLine.done = true;
				continue;
			}
			else if (currentLine.key.equalsIgnoreCase("Canopy") ||
					 currentLine.key.equalsIgnoreCase("Canopy1") ||
					 currentLine.key.equalsIgnoreCase("Canopy2")) {
				currentLine.done = true;
				int slot = 1;
				if (currentLine.key.equalsIgnoreCase("Canopy2")) {
					slot = 2;
				}
				CanopyMethod method = CanopyMethod.fromString(currentLine.value);
				applyCanopy(method, slot);
				missingCanopy = false;
			}
			else if (currentLine.key.equalsIgnoreCase("BeginSnow")) {
				SnowMethod method = SnowMethod.fromString(currentLine.value);
				currentLine.done = true;
				applyBeginSnow(method);
				missingSnow = false;
			}
			else if (currentLine.key.equalsIgnoreCase("Surface") ||
					 currentLine.key.equalsIgnoreCase("Surface1") ||
					 currentLine.key.equalsIgnoreCase("Surface2")) {
				currentLine.done = true;
				int slot = 1;
				if (currentLine.key.equalsIgnoreCase("Surface2")) {
					slot = 2;
				}
				SurfaceMethod method = SurfaceMethod.fromString(currentLine.value);
				applySurface(method, slot);
				missingSurface = false;
			} 
			else if (currentLine.key.equalsIgnoreCase("lossrate") ||
					 currentLine.key.equalsIgnoreCase("lossrate1") ||
					 currentLine.key.equalsIgnoreCase("lossrate2")) {			
				currentLine.done = true;
				int slot = 1;
				if (currentLine.key.equalsIgnoreCase("lossrate2")) {
					slot = 2;
				}
				LossMethod method = LossMethod.fromString(currentLine.value);
				applyLossRate(method, slot);
				missingLoss = false;
				// canopy and surface methods already set by the loss method are not reset below
				if (method.equals(LossMethod.DEFICIT_CONSTANT)) {
					if (missingCanopy && subbasin.canopyMethod().equals(CanopyMethod.SIMPLE)) {
						missingCanopy = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.SIMPLE)) {
						missingSurface = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.DYNAMIC)) {
						missingSurface = false;
					}
				}
				else if (method.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
					if (missingCanopy && subbasin.canopyMethod().equals(CanopyMethod.SIMPLE)) {
						missingCanopy = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.SIMPLE)) {
						missingSurface = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.DYNAMIC)) {
						missingSurface = false;
					}
				}				
				else if (method.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
					if (missingCanopy && subbasin.canopyMethod().equals(CanopyMethod.SIMPLE)) {
						missingCanopy = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.SIMPLE)) {
						missingSurface = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.DYNAMIC)) {
						missingSurface = false;
					}
				}
				else if (method.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
					// The gridded soil moisture method accepts only the gridded canopy and surface
					// variants.
					if (missingCanopy && subbasin.canopyMethod().equals(CanopyMethod.GRIDDED_SIMPLE)) {
						missingCanopy = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.GRIDDED_SIMPLE)) {
						missingSurface = false;
					}
					if (missingSurface && subbasin.surfaceMethod().equals(SurfaceMethod.GRIDDED_DYNAMIC)) {
						missingSurface = false;
					}
				}
			}
			else if (currentLine.key.equalsIgnoreCase("transform")) {
				currentLine.done = true;
				TransformMethod method = TransformMethod.fromString(currentLine.value);
				TransformElement transform = subbasin.transformElement(method);
				if (transform != null) {
					transform.applyRecords(lines);
				}
				if (method.equals(TransformMethod.MOD_CLARK)) {
					hasClarkTransform = true;
				}
				missingTransform = false;
			}
			else if (currentLine.key.equalsIgnoreCase("baseflow")) {
				currentLine.done = true;
				BaseflowMethod method = BaseflowMethod.fromString(currentLine.value);
				Baseflow baseflow = subbasin.baseflowElement(method);
				if (baseflow != null) {
					baseflow.applyRecords(lines);
				}
				if (method.equals(BaseflowMethod.LINEAR_RESERVOIR)) {
					hasLinearReservoir = true;
				}
				missingBaseflow = false;
			}
			else if (currentLine.key.equalsIgnoreCase("waterquality")) {
				currentLine.done = true;
			}
			else if (currentLine.key.equalsIgnoreCase("SedimentErosion")) {
				currentLine.done = true;
				subbasin.setSedimentErosion(currentLine.value.equalsIgnoreCase("Yes"));
			}
			else if (currentLine.key.equalsIgnoreCase("erosion")) {
				// Any erosion method other than NONE or UNSPECIFIED turns sediment erosion on;
				// sizes are assigned only when the erosion model exists and the subbasin reports
				// erosion.
				currentLine.done = true;
				ErosionMethod method = ErosionMethod.fromString(currentLine.value);
				if (method != ErosionMethod.NONE && method != ErosionMethod.UNSPECIFIED) {
					subbasin.setSedimentErosion(true);
				}
				ErosionModel erosion = subbasin.erosionModel(method);
				if (erosion != null && subbasin.hasErosion()) {
					erosion.assignSizes(lines);
				}
			}
		}
		// methods not given in the file are set to none
		if (missingCanopy) {
			subbasin.canopyElement(CanopyMethod.NONE);
			// The second canopy slot, and the second surface and loss slots below, are reset only
			// for kinematic wave subbasins.
			if (subbasin.transformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
				subbasin.canopyElement2(CanopyMethod.NONE);
			}
		}
		if (missingSnow) {
			subbasin.snowElement(SnowMethod.NONE);
		}
		if (missingSurface) {
			subbasin.surfaceElement(SurfaceMethod.NONE);
			if (subbasin.transformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
				subbasin.surfaceElement2(SurfaceMethod.NONE);
			}
		}
		if (missingLoss) {
			subbasin.lossElement(LossMethod.LOSS_RATE_NONE);
			if (subbasin.transformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
				subbasin.lossElement2(LossMethod.LOSS_RATE_NONE);
			}
		}
		if (missingTransform) {
			subbasin.transformElement(TransformMethod.TRANSFORM_NONE);
		}
		if (missingBaseflow) {
			subbasin.baseflowElement(BaseflowMethod.BASEFLOW_NONE);
		}
		// A 2D diffusion wave subbasin with linear reservoir baseflow is switched to the mesh
		// linear reservoir interflow method; this runs after the NONE defaults, so it sees the
		// final methods.
		if (subbasin.transformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE) && subbasin.baseflowMethod().equals(BaseflowMethod.LINEAR_RESERVOIR)) {
			subbasin.baseflowElement(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
		}
	}
	
	/**
	 * Selects the canopy element for the slot and lets it apply the block's records; a slot other
	 * than 1 or 2 applies nothing.
	 */
	private void applyCanopy(CanopyMethod method, int slot) {
		EvapotranspirationElement component = null;
		if (slot == 1) {
			component = ((Subbasin) computationPoint).canopyElement(method);
		}
		else if (slot == 2){
			component = ((Subbasin) computationPoint).canopyElement2(method);			
		}
		if (component != null) {
			component.applyRecords(lines);
		}
	}
	
	/**
	 * Lets the snow element selected for the method apply the block's records.
	 */
	private void applyBeginSnow(SnowMethod method) {
		Object component = null;
		((Subbasin) computationPoint).snowElement(method).applyRecords(lines);	
	}

	/**
	 * Selects the surface element for the slot and lets it apply the block's records; a slot other
	 * than 1 or 2 applies nothing.
	 */
	private void applySurface(SurfaceMethod method, int slot) {
		SurfaceElement component = null;
		if (slot == 1) {
			component = ((Subbasin) computationPoint).surfaceElement(method);
		}
		else if (slot == 2) {
			component = ((Subbasin) computationPoint).surfaceElement2(method);
		}
		if (component != null) {
			component.applyRecords(lines);
		}
	}
	
	/**
	 * Selects the loss element for the slot, lets it apply the block's records, and sets the loss
	 * flags that loadBasin checks after the load.
	 */
	private void applyLossRate(LossMethod method, int slot) {		
		app.model.basin.loss.LossRateMethod component = null;
		if (slot == 1) {
			component = ((Subbasin) computationPoint).lossElement(method);
		}
		else if (slot == 2) {
			component = ((Subbasin) computationPoint).lossElement2(method);
		}
		boolean hasFerrors = false;
		if (component != null) {
			hasFerrors = component.applyRecords(lines);
		}
		if (method.equals(LossMethod.DEFICIT_CONSTANT)) {
			// Set when applyRecords returns true for any deficit-constant subbasin read. The
			// Green-Ampt flag is set for any Green-Ampt subbasin.
			hasDeficitConstant = hasDeficitConstant || hasFerrors;
		}
		else if (method.equals(LossMethod.GREEN_AMPT)) {
			hasGreenAmpt = true;
		}
	}
		
	/**
	 * The reach reads all of its properties from the block itself.
	 */
	protected void applyReachRecords() {
		ReachElement reach = (ReachElement) computationPoint;
		reach.readReachProperties(lines);
	}

	protected void applyJunctionRecords() {
	}

	/**
	 * Adds recognized keys.
	 */
	protected void applySourceRecords() {
		// The source reads all of its properties from the block itself.
		SourceElement source = (SourceElement) computationPoint;
		source.readSourceProperties(lines);
	}

	protected void applySinkRecords() {
	}

	/**
	 * Adds recognized keys.
	 */
	protected void applyDiversionRecords() {
		// After the diversion reads its own properties, a DivertTo record still not done is stored
		// as its target; a second one overwrites the first, so each diversion keeps one target.
		Diversion diversion = (Diversion) computationPoint;
		diversion.readDiversionProperties(lines);
		int end = lines.size();
		for (int i = 0; i < end; i++) {
			currentLine = lines.get(i);
			if (currentLine.done)
				continue;
			if (currentLine.key.compareToIgnoreCase("DivertTo") == 0) {
				divertMap.put(currentName, currentLine.value);
				currentLine.done = true;
			}
		}
	}

	/**
	 * Adds recognized keys.
	 */
	protected void applyReservoirRecords() {
		ReservoirElement reservoir = (ReservoirElement) computationPoint;
		reservoir.readReservoirProperties(lines);
		int end = lines.size();
		for (int i = 0; i < end; i++) {
			currentLine = lines.get(i);
			if (currentLine.done)
				continue;
			// Reservoir auxiliary targets share divertMap with diversions, keyed by the
			// reservoir's name.
			if (currentLine.key.equalsIgnoreCase("AuxiliaryFlowTo")) {
				divertMap.put(currentName, currentLine.value);
				currentLine.done = true;
			}
		}
	}

	/**
	 * Walks the unconsumed records, starting a new group at each ComputationPoint key and passing
	 * the group to the basin at each EndComputationPoint. For example CP, A, End, CP, B, End gives
	 * two calls of three records each. Records after the last end marker are never passed on, and
	 * no record is marked done here.
	 */
	private void groupComputationPoints() {
		List<ParameterLine> group = new ArrayList<>();
		for (ParameterLine line : lines) {
			if (line.done) {
				continue;
			}
			if (line.key.equalsIgnoreCase("ComputationPoint")) {
				group.clear();
				group.add(line);
			}
			else if (line.key.equalsIgnoreCase("EndComputationPoint")) {
				group.add(line);
				basin.applyComputationPoints(group);
			}
			else {
				group.add(line);
			}
		}
	}
	
	/**
	 * Same grouping as groupComputationPoints, with ZoneConfiguration markers.
	 */
	private void groupZoneConfigurations() {
		List<ParameterLine> group = new ArrayList<>();
		for (ParameterLine line : lines) {
			if (line.done) {
				continue;
			}
			if (line.key.equalsIgnoreCase("ZoneConfiguration")) {
				group.clear();
				group.add(line);
			}
			else if (line.key.equalsIgnoreCase("EndZoneConfiguration")) {
				group.add(line);
				basin.applyZoneConfigurations(group);
			}
			else {
				group.add(line);
			}
		}
	}
	
	/**
	 * Same grouping as groupComputationPoints, with Land-SurfacePoint markers.
	 */
	private void groupLandSurfacePoints() {
		List<ParameterLine> group = new ArrayList<>();
		for (ParameterLine line : lines) {
			if (line.done) {
				continue;
			}
			if (line.key.equalsIgnoreCase("Land-SurfacePoint")) {
				group.clear();
				group.add(line);
			}
			else if (line.key.equalsIgnoreCase("EndLand-SurfacePoint")) {
				group.add(line);
				basin.applyLandSurfacePoints(group);
			}
			else {
				group.add(line);
			}
		}
	}

	/**
	 * Prescan for project's default calculation model settings before computation point records.
	 * <p>
	 * Lossrate2 is not used.
	 */
	private void applyProjectMethods() {
		// Records are only read, not marked done, so applySubbasinRecords still sees them later;
		// when a key repeats, the last value wins.
		int end = lines.size();
		for (int i = 0; i < end; i++) {
			currentLine = lines.get(i);
			if (currentLine.done) {
				continue;
			}
			if (currentLine.key.compareToIgnoreCase("Lossrate") == 0 || currentLine.key.compareToIgnoreCase("Lossrate1") == 0) {
				modelSettings.setLossMethod(LossMethod.fromString(currentLine.value));
			}
			else if (currentLine.key.compareToIgnoreCase("Transform") == 0) {
				modelSettings.setTransformMethod(TransformMethod.fromString(currentLine.value));
			}
			else if (currentLine.key.compareToIgnoreCase("Baseflow") == 0) {
				modelSettings.setBaseflowMethod(BaseflowMethod.fromString(currentLine.value));
			}
			else if (currentLine.key.compareToIgnoreCase("Route") == 0) {
				modelSettings.setRouteMethod(RouteMethod.fromString(currentLine.value));
			}
		}
	}

	/**
	 * Identify methods assigned with component keyword.
	 */
	public static boolean isComponentKeyword(String k) {
		// Matching ignores case; unlike applyProjectMethods, Route is not a component key here,
		// while Lossrate2 is.
		if (k.compareToIgnoreCase("Lossrate") == 0) {
			return true;
		}
		if (k.compareToIgnoreCase("Lossrate1") == 0) {
			return true;
		}
		if (k.compareToIgnoreCase("Lossrate2") == 0) {
			return true;
		}
		if (k.compareToIgnoreCase("Transform") == 0) {
			return true;
		}
		if (k.compareToIgnoreCase("Baseflow") == 0) {
			return true;
		}
		return false;
	}

	private void applyConnections() {
		// Only names in the network are visited, so targets recorded for names without an element
		// are never connected. A nonzero result from connectDownstream means the link failed and
		// raises error 11059 for that pair.
		for (String name : basin.getNetwork().getElementNames()) {
			List<String> targets = downstreamMap.get(name);
			if (targets != null) {
				for (String target : targets) {
					if (basin.connectDownstream(name, target, strictMode) != 0) {
						Object[] args = new Object[2];
						args[0] = name;
						args[1] = target;
						ErrorProcessor.notifyError(11059, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}

		// connect mesh boundary groups
		List<Subbasin> elements = (List<Subbasin>) (List) basin.getNetwork().getByTransform(TransformMethod.TWO_D_DIFFUSION_WAVE);
		for (Subbasin element : elements) {
			DiffusionParameters parameters = ((DiffusionParameters) element.getDiffusionParameters());
			MeshModel mesh = parameters.getMesh();
			if (mesh == null) {
				continue;
			}
			for (BoundaryCondition condition : mesh.getBoundaryGroups()) {
				for (String target : condition.getTargets()) {
					if (basin.connectDownstream(condition.getSourceName(), target, strictMode) != 0) {
						Object[] args = new Object[2];
						args[0] = condition.getSourceName();
						args[1] = target;
						ErrorProcessor.notifyError(11061, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}
		// Clearing here and below leaves both maps empty for the next load.
		downstreamMap.clear(); 

		// Each diversion or reservoir gets one auxiliary link to its stored target; failures raise
		// error 11058.
		for (String name : divertMap.keySet()) {
			String target = divertMap.get(name);
			if (basin.connectAuxiliary(name, target, strictMode) != 0) {
				Object[] args = new Object[2];
				args[0] = name;
				args[1] = target;
				ErrorProcessor.notifyError(11058, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		divertMap.clear();			

		basin.refreshConnections();
	}

	private void applySoilMoistureUnit() {
		// The unit is looked up by the block's value; the first record is consumed even when no
		// unit is found, so the rest is warned by loadBasin.
		SoilMoistureUnit unit = DataStore.soilUnits().getUnit(currentLine.value);
		currentLine.done = true;
		if (unit != null) {
			unit.applyRecords(lines);
		}
	}
	
	private Discretization createDiscretization() {
		// Choice order: a GridRegionName record in the subbasin block, then the basin-level
		// GridRegionName, then the GridCellFile. Each choice falls back to the discretization at
		// the model's file name when no existing file is found, e.g. a region not listed in the
		// region file.
		Optional<ParameterLine> line = lines.stream().filter(l -> l.key.equalsIgnoreCase("GridRegionName")).findAny();
		String cellPath = BasinFileNames.forModel(basin).toString();
		Discretization gridded;
		if (line.isPresent()) {		// configuration used a region file
			String regionName = line.get().getValue();
			String regionPath = readRegionFiles().get(regionName);
			if (regionPath != null && Files.exists(Paths.get(regionPath))) {
				gridded = DiscretizationReader.instance().load(regionPath).build();	
			}	
			else {
				gridded = GriddedDiscretization.fromPath(cellPath);
			}
			// The block's GridRegionName record is marked done so that it is not warned.
			line.get().setDone(true);
		}
		else {
			if (gridRegionName != null && !gridRegionName.isEmpty()) {
				String regionPath = readRegionFiles().get(gridRegionName);
				if (regionPath != null && Files.exists(Paths.get(regionPath))) {
					gridded = DiscretizationReader.instance().load(regionPath).build();	
				}
				else {
					gridded = GriddedDiscretization.fromPath(cellPath);
				}
			}
			else {
				if (gridCellFilePath != null && Files.exists(Paths.get(gridCellFilePath))) {
					gridded = DiscretizationReader.instance().load(gridCellFilePath).build();
				}
				else {
					gridded = GriddedDiscretization.fromPath(cellPath);
				}
			}
		}
		return gridded;
	}
	
	private Map<String, String> readRegionFiles() {
		Map<String, String> reserved = new HashMap<>();
		Project project = DataStore.getProject();
		String path = project.projectDirectory();
		// The region file is named after the project with whitespace replaced, e.g. project "Upper
		// Creek" reads Upper_Creek.regn in the project directory.
		String name = project.name().replaceAll("\\s", "_");
		String filePath = path + File.separator + name + ".regn";
		if (Files.exists(Paths.get(filePath))) {
			try (Scanner scan = new Scanner(Paths.get(filePath))) {
				String regionName = null;
				while (scan.hasNext()) {
					String elem = scan.nextLine();
					// "Grid Region:" and "End:" are matched on the untrimmed line, "File Name:" on
					// the trimmed one; a "File Name:" is used only between a region start and its
					// end.
					if (elem.startsWith("Grid Region:")) {
						regionName = elem.split(":")[1].trim();
					}
					if (elem.startsWith("End:")) {
						regionName = null;
					}
					elem = elem.trim();
					if (regionName != null && elem.startsWith("File Name:")) {
						// split once so that a drive letter in the file name is kept
						Path ref = Paths.get(FileUtils.normalizeSeparators(elem.split(":", 2)[1].trim()));
						Path regionPath;
						// Relative file names are resolved against the project directory; names
						// whose file does not exist are logged and left out of the map.
						if (!ref.isAbsolute()) {
							regionPath = Paths.get(path).resolve(ref);
						}
						else {
							regionPath = ref;
						}
						if (Files.exists(regionPath)) {
							reserved.put(regionName, regionPath.toString());
						}
						else {
							logger.warning(() -> "File " + regionPath + " does not exist.");
						}
					}
				}
			} catch (IOException ex) {
				logger.log(Level.SEVERE, ex, ex::getMessage);
			}
		}
		return reserved;
	}
}
