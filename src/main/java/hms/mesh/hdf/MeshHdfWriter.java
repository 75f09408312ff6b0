/*
 * Writes 2D mesh geometry, bathymetry, flow-area parameters and boundary-condition lines into an
 * HDF5 file through the HDF Java object API. Each of the four overriding steps opens the file at
 * getFilePath() through HdfFileHandle, runs one private routine and wraps any failure in an
 * IOException naming the path. prepare removes "Geometry/2D Flow Areas", writeEntries rebuilds it
 * per model, writeIndex writes boundary lines and per-type condition datasets, and finish removes
 * those two boundary groups again. The dataset helpers look a dataset up by its full path, create
 * it with chunked, row-unlimited dimensions only when it is absent, and then write values.
 * Attributes are replaced by deleting any attribute with the same name before writing.
 */
package hms.mesh.hdf;

import hdf.hdf5lib.HDF5Constants;
import hdf.object.Attribute;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.h5.H5CompoundDS;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5ScalarDS;

import hec.heclib.dss.HecDataConversion;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.mesh.MeshModel;
import hms.mesh.MeshParameters;
import hms.model.basin.boundary.BoundaryCondition;
import hms.util.Hdf5Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

/** Methods for writing mesh HDF files. */
public class MeshHdfWriter extends DataFileTransaction {
	/**
	 * Written by writeGeometry as the "Version" string attribute of the Geometry group on every
	 * geometry write.
	 */
	private static String geometryVersion = "1.0.17";
	/**
	 * Used as the maximum of the row dimension of every dataset created here, so rows are
	 * extendable while column maxima stay at the created width.
	 */
	public final static int UNLIMITED_SIZE = HDF5Constants.H5S_UNLIMITED;
	private static final double CUBIC_FEET_PER_CUBIC_METRE = Math.pow(3.280839895013123, 3.0);

	/**
	 * File path, coordinate system and unit system are read later through inherited getters; this
	 * writer adds no instance fields of its own.
	 */
	public MeshHdfWriter(DataFileTransactionBuilder builder) {
		super(builder);
	}

	/**
	 * Resolves the HDF5 format, opens the file and delegates to writeGeometry with the inherited
	 * coordinate system and unit system. The catch also catches IOExceptions raised inside (blank
	 * CRS, unknown unit system, a mesh without attributes or geometry, an empty model map), so
	 * callers receive them as the cause of a second IOException naming the path. The handle is
	 * closed by try-with-resources on success and on failure alike.
	 */
	@Override
	public void writeEntries(Map<String, MeshModel> models) throws IOException {
		FileFormat format = FileFormat.getFileFormat("HDF5");
		// getFileFormat returns null when no HDF5 format is available; that case is reported
		// before any file is opened.
		if (format == null) {
			throw new IOException("Unable to get the HDF5 file format for file: " + getFilePath());
		}

		String path = getFilePath();
		try (HdfFileHandle handle = HdfFileHandle.createFile(format, path)) {
			writeGeometry(handle.getFile(), models, getCoordinateSystem(), getUnitSystem());
		} catch (Exception e) {
			throw new IOException("An exception occurred while writing data to HDF5 file: " + path, e);
		}
	}

	/**
	 * Deletes the "Geometry/2D Flow Areas" group. Without this, writeMeshAreaAttributes would find
	 * an existing "Attributes" table and leave it unchanged, and the table writers would write
	 * into old datasets instead of creating them with the new sizes and labels.
	 */
	@Override
	public void prepare() throws IOException {
		FileFormat format = FileFormat.getFileFormat("HDF5");
		if (format == null) {
			throw new IOException("Unable to get the HDF5 file format for file: " + getFilePath());
		}

		String path = getFilePath();
		try (HdfFileHandle handle = HdfFileHandle.createFile(format, path)) {
			deleteGeometry(handle.getFile());
		} catch (Exception e) {
			throw new IOException("An exception occurred while deleting mesh data from HDF5 file: " + path, e);
		}
	}

	/**
	 * Opens the file and writes the boundary line tables and the per-type condition datasets
	 * gathered from every model in the map.
	 */
	@Override
	public void writeIndex(Map<String, MeshModel> models) throws IOException {
		FileFormat format = FileFormat.getFileFormat("HDF5");
		if (format == null) {
			throw new IOException("Unable to get the HDF5 file format for file: " + getFilePath());
		}

		String path = getFilePath();
		try (HdfFileHandle handle = HdfFileHandle.createFile(format, path)) {
			writeBoundaryLines(handle.getFile(), models);
		} catch (Exception e) {
			throw new IOException("An exception occurred while writing data to HDF5 file: " + path, e);
		}
	}

	/**
	 * Deletes both the "Geometry/Boundary Condition Lines" group and the "Event
	 * Conditions/Unsteady/Boundary Conditions" group that writeIndex fills, wrapping any failure
	 * with the path.
	 */
	@Override
	public void finish() throws IOException {
		FileFormat format = FileFormat.getFileFormat("HDF5");
		if (format == null) {
			throw new IOException("Unable to get the HDF5 file format for file: " + getFilePath());
		}

		String path = getFilePath();
		try (HdfFileHandle handle = HdfFileHandle.createFile(format, path)) {
			deleteBoundaryLines(handle.getFile());
		} catch (Exception e) {
			throw new IOException("An exception occurred while deleting boundary data from HDF5 file: " + path, e);
		}
	}

	/**
	 * Writes the root projection attributes first, so a blank CRS or an unknown unit system aborts
	 * before any group is created. Then, for each model, it writes the geometry datasets and, when
	 * present, the bathymetry datasets under "Geometry/2D Flow Areas/<mesh name>", collecting each
	 * model's parameter set by name. The flow-area Attributes table is written last from that
	 * collection.
	 */
	private void writeGeometry (FileFormat format, Map<String, MeshModel> models,
									String crs, int unitSystem) throws Exception {
		Group rootGroup = (Group) format.get("/");

		writeProjectionAttributes(format, rootGroup, crs, unitSystem);

		Group geometryGroup = Hdf5Utils.getOrCreateGroup(format, rootGroup, new String[] { "Geometry" });

		// writeStringAttribute removes any attribute with this name first, so repeated writes
		// replace the Version rather than adding a second one.
		writeStringAttribute(format, geometryGroup, "Version", geometryVersion);

		Group area2DFlowAreasGroup = Hdf5Utils.getOrCreateGroup(format, rootGroup,
				new String[] { "Geometry", "2D Flow Areas" });

		// Keyed by mesh name; putIfAbsent keeps the first parameter set when two models share a
		// name, while the later model's geometry is still written into the same mesh group.
		Map<String, MeshParameters> parameterSets = new HashMap<>();
		for(MeshModel model : models.values()) {
			String name = model.getName();
			// Both lookups use the model's own name as key; a missing parameter set or geometry
			// reports an error with the path and mesh name and stops the whole write.
			MeshParameters parameterSet = model.getParameterSet(name);
			MeshGeometry geometry = model.getGeometry(name);
			if(parameterSet == null || geometry == null) {
				ErrorProcessor.notifyError(19758, new Object[] { getFilePath(), name },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				// The message says "attributes" whenever the parameter set is missing, even if the
				// geometry is also missing; otherwise it says "geometry".
				throw new IOException("2D mesh \"" + name + "\" has no " + (parameterSet == null ? "attributes" : "geometry") + " to write to HDF5 file: " + getFilePath());
			}

			Group meshGroup = Hdf5Utils.getOrCreateGroup(format, rootGroup, new String[] { "Geometry", "2D Flow Areas", name });

			parameterSets.putIfAbsent(name, parameterSet);

			writeGeometryDatasets(format, meshGroup, geometry, unitSystem);
			// Bathymetry is optional; a mesh without it gets only the geometry datasets.
			MeshBathymetry bathymetry = model.getBathymetry(name);
			if (bathymetry != null) {
				writeBathymetryDatasets(format, meshGroup, bathymetry, unitSystem);
			}
		}

		// Reached only with an empty model map, because every model that passes the check above
		// adds an entry or already has one.
		if(parameterSets.isEmpty()) {
			ErrorProcessor.notifyError(19754, new Object[] { getFilePath() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IOException("No 2D Flow Area attributes to write to HDF5 file: " + getFilePath());
		}

		// Written after the loop so the table has one row per distinct mesh name.
		writeMeshAreaAttributes(format, area2DFlowAreasGroup, parameterSets);
	}

	/**
	 * Called from prepare so that the next writeGeometry builds the flow-area groups and tables
	 * anew.
	 */
	private void deleteGeometry(FileFormat format) throws Exception {
		Group rootGroup = (Group) format.get("/");

		Hdf5Utils.deleteGroup(format, rootGroup, new String[] { "Geometry", "2D Flow Areas" });
	}

	/**
	 * Gathers the boundary conditions of all models into one list without duplicates, keeping
	 * first occurrences in model iteration order, creates the line and event-condition groups, and
	 * writes the three boundary outputs only when the list is non-empty.
	 */
	private void writeBoundaryLines(FileFormat format, Map<String, MeshModel> models) throws Exception {
		List<BoundaryCondition> boundaryGroups = new ArrayList<>();
		for(MeshModel model : models.values()) {
			// The model's collection is copied into a new list before the loop iterates it.
			Collection<BoundaryCondition> modelGroups = new ArrayList<>(model.getBoundaryGroups());
			for(BoundaryCondition condition : modelGroups) {
				// contains relies on BoundaryCondition.equals, so a condition shared by two models
				// is written once.
				if(!boundaryGroups.contains(condition)) {
					boundaryGroups.add(condition);
				}
			}
		}

		Group rootGroup = (Group) format.get("/");

		Group boundaryLinesGroup = Hdf5Utils.getOrCreateGroup(format, rootGroup,
				new String[] { "Geometry", "Boundary Condition Lines" });

		// Created even when there are no conditions, so both groups exist after every writeIndex.
		Hdf5Utils.getOrCreateGroup(format, rootGroup,
				new String[] { "Event Conditions", "Unsteady", "Boundary Conditions"});

		if(!boundaryGroups.isEmpty()) {
			// All three writers iterate the same list, so row i of the Attributes table, row i of
			// the polyline info table and the i-th condition dataset describe the same condition.
			writeAttributesTable(format, boundaryLinesGroup, boundaryGroups);
			writePolylines(format, boundaryLinesGroup, boundaryGroups);
			writeBoundaryConditions(format, boundaryGroups);
		}
	}

	private void deleteBoundaryLines(FileFormat format) throws Exception {
		Group rootGroup = (Group) format.get("/");

		Hdf5Utils.deleteGroup(format, rootGroup, new String[] { "Geometry", "Boundary Condition Lines"});
		Hdf5Utils.deleteGroup(format, rootGroup, new String[] { "Event Conditions", "Unsteady", "Boundary Conditions"});
	}

	/**
	 * Builds a four-field compound "Attributes" dataset under the boundary-lines group with one
	 * row per condition: its name, the name of its flow area, the fixed type "External", and its
	 * geometry length as a float. Field names, datatype classes and sizes come from
	 * HdfAttributeName. When a dataset of that name already exists nothing is written here.
	 */
	private void writeAttributesTable(FileFormat format, Group boundaryLinesGroup, List<BoundaryCondition> boundaryGroups) throws IOException {
		
		try {
			int numColumns = 4;
			int rowCount = boundaryGroups.size();
			String polYlineInfoDatasetName = "Attributes";

			Dataset attributesTable = (Dataset) format.get(boundaryLinesGroup.getFullName() + "/" + polYlineInfoDatasetName);

			List<String> names = new ArrayList<String>();
			List<String> areaNames = new ArrayList<String>();
			List<String> types = new ArrayList<String>();
			List<Float> lengths = new ArrayList<Float>();
			
			List<String> fieldNames = new ArrayList<String>();
			List<Datatype> fieldTypes = new ArrayList<Datatype>();
			List<Integer> fieldOffsets = new ArrayList<Integer>();
			List<Long> fieldDimensions = new ArrayList<Long>();
			
			int offset = 0;

			// Field order here fixes the column order of the table and must match the order of the
			// data arrays added to objects below.
			fieldNames.add(HdfAttributeName.NAME.getDatasetName());
			fieldTypes.add(new H5Datatype(HdfAttributeName.NAME.getDatatype(),
									Integer.valueOf(HdfAttributeName.NAME.getTypeNumberBytes()).intValue(),
									Datatype.NATIVE, Datatype.NATIVE));
			
			fieldNames.add(HdfAttributeName.TWO_D_AREA_NAME.getDatasetName());
			fieldTypes.add(new H5Datatype(HdfAttributeName.TWO_D_AREA_NAME.getDatatype(),
					Integer.valueOf(HdfAttributeName.TWO_D_AREA_NAME.getTypeNumberBytes()).intValue(),
					Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(HdfAttributeName.TYPE.getDatasetName());
			fieldTypes.add(new H5Datatype(HdfAttributeName.TYPE.getDatatype(),
					Integer.valueOf(HdfAttributeName.TYPE.getTypeNumberBytes()).intValue(),
					Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(HdfAttributeName.LENGTH.getDatasetName());
			fieldTypes.add(new H5Datatype(HdfAttributeName.LENGTH.getDatatype(),
					Integer.valueOf(HdfAttributeName.LENGTH.getTypeNumberBytes()).intValue(),
					Datatype.NATIVE, Datatype.NATIVE));
			
			for (int i = 0; i < numColumns; i += 1) {
				fieldOffsets.add(Integer.valueOf(0));
			}

			for (int i = 0; i < numColumns; i += 1) {
				fieldDimensions.add(Long.valueOf(1));
			} 

			
			// Only a missing table is built; an existing one is left as it is.
			if (attributesTable == null) {
				for (BoundaryCondition boundaryGroup : boundaryGroups) {
					names.add(boundaryGroup.getName());
					offset += Integer.valueOf(HdfAttributeName.NAME.getTypeNumberBytes()).intValue();

					areaNames.add(boundaryGroup.getFlowArea().getName());
					
					offset += Integer.valueOf(HdfAttributeName.TWO_D_AREA_NAME.getTypeNumberBytes()).intValue();
					
					types.add("External");
					
					offset += Integer.valueOf(HdfAttributeName.TYPE.getTypeNumberBytes()).intValue();
					
					// The geometry length is narrowed from double to float, keeping about seven
					// significant digits.
					lengths.add((float) boundaryGroup.getGeometry().getLength());
					
					offset += Integer.valueOf(HdfAttributeName.LENGTH.getTypeNumberBytes()).intValue();
				}

				long[] dims = {rowCount};
				long[] maxdims = {UNLIMITED_SIZE};
				// With numColumns 4 the column part of the chunk is 4 and the row part is capped
				// at rowCount.
				long[] chunks = chunkDimensions(rowCount, numColumns, offset);
				long[] currentSize = new long[1];
				// Only the row count of the chunk is kept, as a one-element chunk shape for the
				// one-dimensional compound dataset.
				currentSize[0] = chunks[0];

				String[] fieldNamesArray = new String[numColumns];
				for (int i = 0; i < numColumns; i++) {
					fieldNamesArray[i] = fieldNames.get(i);
				}
				Datatype[] typesArray = new Datatype[fieldTypes.size()];
				for (int i = 0; i < fieldTypes.size(); i++) {
					typesArray[i] = fieldTypes.get(i);
				}
				int[] fieldOffsetsArray = new int[fieldOffsets.size()];
				for (int i = 0; i < fieldOffsets.size(); i++) {
					fieldOffsetsArray[i] = fieldOffsets.get(i);
				}
				long[][] fieldDimensionArray = new long[numColumns][1];
				for (int i = 0; i < numColumns; i++) {
					fieldDimensionArray[i][0] = 0;
				}

				// creating array objects to the correct type
				String[] namesArray = new String[names.size()];
				for (int i = 0; i < names.size(); i++) {
					namesArray[i] = names.get(i);
				}
				String[] areaNamesArray = new String[areaNames.size()];
				for (int i = 0; i < areaNames.size(); i++) {
					areaNamesArray[i] = areaNames.get(i);
				}
				String[] typesArray2 = new String[types.size()];
				for (int i = 0; i < types.size(); i++) {
					typesArray2[i] = types.get(i);
				}
				Float[] lengthsArray = new Float[lengths.size()];
				for (int i = 0; i < lengths.size(); i++) {
					lengthsArray[i] = lengths.get(i);
				}

				// Column order must match fieldNamesArray: name, area name, type, length.
				List<Object> objects = new ArrayList<>(numColumns);
				objects.add((Object) namesArray);
				objects.add((Object) areaNamesArray);
				objects.add((Object) typesArray2);
				objects.add((Object) lengthsArray);
				
				attributesTable = H5CompoundDS.create(polYlineInfoDatasetName, boundaryLinesGroup, dims, maxdims,
						currentSize, 1, fieldNamesArray, typesArray, fieldOffsetsArray,
						fieldDimensionArray, objects);
			}

		} catch (Exception e) {
			// Any failure, including a condition with no flow area, is reported as a write failure
			// of "<group>/Attributes".
			throw datasetWriteException(getFilePath(), boundaryLinesGroup.getFullName() + "/Attributes", e);
		}
	}

	/**
	 * Flattens every condition's LineString into one point table plus an index table whose rows
	 * give each line's first point index and point count. Example: lines of 3 and 4 points give
	 * info rows {0, 3} and {3, 4} and a 7-row point table. Nothing is written for a null or empty
	 * list.
	 */
	private void writePolylines(FileFormat format, Group boundaryLinesGroup, List<BoundaryCondition> boundaryGroups)
			throws IOException {
		Map<String, String[]> arrayAttributeMap = new HashMap<>();
		int rowIndex = 0;
		int pointStartIndex = 0;

		List<Float> x = new ArrayList<>();
		List<Float> y = new ArrayList<>();
		if (boundaryGroups != null && !boundaryGroups.isEmpty()) {

			int[][] indexMatrix = new int[boundaryGroups.size()][2];

			for (BoundaryCondition boundaryGroup : boundaryGroups) {
				// The cast needs each condition's geometry to be a LineString; any other geometry
				// throws ClassCastException, which writeIndex wraps with the path.
				LineString line = (LineString) boundaryGroup.getGeometry();
				int numberOfPoints = line.getNumPoints();
				indexMatrix[rowIndex][0] = pointStartIndex;
				indexMatrix[rowIndex][1] = line.getNumPoints();
				pointStartIndex += numberOfPoints;
				rowIndex++;

				for (int currentPoint = 0; currentPoint < numberOfPoints; currentPoint++) {
					Coordinate c = line.getCoordinateN(currentPoint);
					x.add((float) c.getX());
					y.add((float) c.getY());
				}
			}

			// Coordinates were narrowed to float when collected, so this double matrix carries
			// only float precision.
			double[][] pointMatrix = new double[x.size()][2];

			for (int index = 0; index < x.size(); index += 1) {
				pointMatrix[index][0] = x.get(index);
				pointMatrix[index][1] = y.get(index);
			}

			arrayAttributeMap.put("Column", new String[] { "Point Start Index", "Point Count" });
			arrayAttributeMap.put("Feature Type", new String[] { "Polyline" });
			arrayAttributeMap.put("Row", new String[] { "Part" });

			// Info rows are written before points, but both depend only on the lists built above,
			// not on each other.
			writeIntTable(format, boundaryLinesGroup, GeometryDataset.POLYLINE_INFO, indexMatrix, arrayAttributeMap);

			// The map still holds "Feature Type" from the info table, so the points table also
			// receives "Feature Type" = "Polyline"; only Column and Row are replaced.
			arrayAttributeMap.put("Column", new String[] { "X", "Y" });
			arrayAttributeMap.put("Row", new String[] { "Points" });

			writeDoubleTable(format, boundaryLinesGroup, GeometryDataset.POLYLINE_POINTS, pointMatrix, arrayAttributeMap);
		}
	}

	/**
	 * Validates before writing anything: a null or blank CRS, or a unit system other than 1 or 2,
	 * reports an error and throws IOException. Then replaces four root attributes: file type, file
	 * version built from AppVersion, projection and units system.
	 */
	private void writeProjectionAttributes(FileFormat format, Group rootGroup, String crs, int unitSystem)
			throws IOException {
		if (crs == null || crs.isBlank()) {
			ErrorProcessor.notifyError(19756, new Object[] { getFilePath() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IOException("No coordinate reference system supplied for file: " + getFilePath());
		}

		String unitsSystemAttributeValue = "";
		// Unit system 1 is labelled "US Customary" and 2 "SI"; the same 2 selects the conversion
		// factors in the dataset writers.
		if (unitSystem == 1) {
			unitsSystemAttributeValue = "US Customary";
		} else if (unitSystem == 2) {
			unitsSystemAttributeValue = "SI"; 
		}
		else {
			ErrorProcessor.notifyError(19753, new Object[] { getFilePath() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new IOException("Unknown unit system for file: " + getFilePath());
		}

		writeStringAttribute(format, rootGroup, "File Type", "HEC-HMS Geometry");
		writeStringAttribute(format, rootGroup, "File Version", "HEC-HMS " + AppVersion.getVersion());
		writeStringAttribute(format, rootGroup, "Projection", crs);
		writeStringAttribute(format, rootGroup, "Units System", unitsSystemAttributeValue);
	}

	/**
	 * Writes the mesh topology and geometry tables into the mesh group. For unit system 2, lengths
	 * are multiplied by the factor HecDataConversion returns for codes 200 and 100 and areas by
	 * the factor for 210 and 110; otherwise both factors stay 1. One attribute map is reused for
	 * every table, and each write sets both Column and Row so each table gets its own labels.
	 * Index and count tables are written unchanged.
	 */
	private void writeGeometryDatasets(FileFormat format, Group meshGroup, MeshGeometry meshGeometry, int unitSystem)
			throws IOException {
		Map<String, String[]> arrayAttributeMap = new HashMap<String, String[]>();
		double lengthFactor = 1.0;
		double areaFactor = 1.0;
		
		// SI output: length and area conversion factors
		if(unitSystem == 2) {
			lengthFactor = HecDataConversion.conversionFactor(200, 100);
			areaFactor = HecDataConversion.conversionFactor(210, 110);
		}
		
		double[][] cellCoordinates = meshGeometry.getCellCoordinates();
		// Sized from the first row, so a mesh with no cells throws ArrayIndexOutOfBoundsException
		// here; only columns 0 and 1 are scaled and copied, and any further columns stay zero.
		double[][] cellCentersForOutput = new double[cellCoordinates.length][cellCoordinates[0].length];
		for (int index = 0; index < cellCoordinates.length; index++) {
			cellCentersForOutput[index][0] = cellCoordinates[index][0] * lengthFactor;
			cellCentersForOutput[index][1] = cellCoordinates[index][1] * lengthFactor;
		}
		
		arrayAttributeMap.put("Column", new String[] { "X", "Y" });
		arrayAttributeMap.put("Row", new String[] { "Cell" });
		
		writeDoubleTable(format, meshGroup, GeometryDataset.CELLS_CENTER_COORDINATE, cellCentersForOutput,
				arrayAttributeMap);

		double[] cellTravelLength = meshGeometry.getCellTravelLength(); //may be null if not set
		// A null travel-length array skips the CELLS_TRAVEL_LENGTH dataset entirely, so that
		// dataset may be absent from a mesh group.
		if(cellTravelLength != null) {
			double[] cellTravelLengthForOutput = new double[cellTravelLength.length];
			for (int index = 0; index < cellTravelLength.length; index++) {
				cellTravelLengthForOutput[index] = cellTravelLength[index] * lengthFactor;
			}
			
			arrayAttributeMap.put("Column", new String[] { "Travel Length" });
			arrayAttributeMap.put("Row", new String[] { "Cell" });
			writeDoubleVector(format, meshGroup, GeometryDataset.CELLS_TRAVEL_LENGTH, cellTravelLengthForOutput,
					arrayAttributeMap);
		}
		
		// Face-orientation and node-index tables are passed straight through; their values are
		// indices and counts and take no unit factor.
		int[][] cellsFaceOrientationInfo = meshGeometry.getCellFaceOrientationInfo();
		arrayAttributeMap.put("Column", new String[] { "Starting Index", "Count" });
		arrayAttributeMap.put("Row", new String[] { "Cell" });

		writeIntTable(format, meshGroup, GeometryDataset.CELLS_FACE_ORIENTATION_INFO, cellsFaceOrientationInfo,
				arrayAttributeMap);

		int[][] cellsFaceOrientationValues = meshGeometry.getCellFaceOrientationValues();

		arrayAttributeMap.put("Column", new String[] { "Face Index", "Orientation" });
		arrayAttributeMap.put("Row", new String[] { "row" });

		writeIntTable(format, meshGroup, GeometryDataset.CELLS_FACE_ORIENTATION_VALUES, cellsFaceOrientationValues,
				arrayAttributeMap);

		int[][] cellsNodeIndexes = meshGeometry.getCellNodeIndices();
		arrayAttributeMap.put("Column", new String[] { "Face Point Indexes" });
		arrayAttributeMap.put("Row", new String[] { "Cell" });
		writeIntTable(format, meshGroup, GeometryDataset.CELLS_NODE_INDEXES, cellsNodeIndexes, arrayAttributeMap);

		double[] cellSurfaceAreas = meshGeometry.getCellAreas();
		// Areas are scaled by the area factor and narrowed to float for the float vector dataset.
		float[] cellSurfaceAreasForOutput = new float[cellSurfaceAreas.length];
		for (int i = 0; i < cellSurfaceAreas.length; i++) {
			cellSurfaceAreasForOutput[i] = (float) (cellSurfaceAreas[i] * areaFactor);
		}

		arrayAttributeMap.put("Column", new String[] { "Surface Area" });
		arrayAttributeMap.put("Row", new String[] { "Cell" });
		writeFloatVector(format, meshGroup, GeometryDataset.CELLS_SURFACE_AREA, cellSurfaceAreasForOutput,
				arrayAttributeMap);

		// The flat value vector is written before the info table that is labelled with its
		// starting indexes and counts; both come straight from the geometry object.
		int[] nodeCellIndexValues = meshGeometry.getNodeCellValues();

		arrayAttributeMap.put("Column", new String[] { "Cell Index" });
		arrayAttributeMap.put("Row", new String[] { "row" });

		writeIntVector(format, meshGroup, GeometryDataset.NODES_CELL_INDEX_VALUES, nodeCellIndexValues,
				arrayAttributeMap);

		int[][] nodesCellInfo = meshGeometry.getNodeCellInfo();

		arrayAttributeMap.put("Column", new String[] { "Starting Index", "Count" });
		arrayAttributeMap.put("Row", new String[] { "Face Point" });

		writeIntTable(format, meshGroup, GeometryDataset.NODES_CELL_INFO, nodesCellInfo, arrayAttributeMap);

		double[][] nodeCoordinates = meshGeometry.getNodeCoordinates();
		// Each scaled coordinate is cast to float before being stored in the double array, so node
		// coordinates keep float precision while cell centres keep full double precision.
		double[][] nodeCoordinatesForOutput = new double[nodeCoordinates.length][nodeCoordinates[0].length];
		for (int index = 0; index < nodeCoordinates.length; index++) {
			nodeCoordinatesForOutput[index][0] = (float) (nodeCoordinates[index][0] * lengthFactor);
			nodeCoordinatesForOutput[index][1] = (float) (nodeCoordinates[index][1] * lengthFactor);
		}

		arrayAttributeMap.put("Column", new String[] { "X", "Y" });
		arrayAttributeMap.put("Row", new String[] { "Face Point" });

		writeDoubleTable(format, meshGroup, GeometryDataset.NODES_COORDINATE, nodeCoordinatesForOutput, arrayAttributeMap);

		int[][] nodesFaceOrientationInfo = meshGeometry.getNodeFaceOrientationInfo();

		arrayAttributeMap.put("Column", new String[] { "Start Index", "Count" });
		arrayAttributeMap.put("Row", new String[] { "Face Point" });

		writeIntTable(format, meshGroup, GeometryDataset.NODES_FACE_ORIENTATION_INFO, nodesFaceOrientationInfo,
				arrayAttributeMap);

		int[][] nodesFaceOrientationValues = meshGeometry.getNodeFaceOrientationValues();
		arrayAttributeMap.put("Column", new String[] { "Face Index", "Orientation" });
		arrayAttributeMap.put("Row", new String[] { "row" });

		writeIntTable(format, meshGroup, GeometryDataset.NODES_FACE_ORIENTATION_VALUES, nodesFaceOrientationValues,
				arrayAttributeMap);

		int[][] facesNodeIndexes = meshGeometry.getFaceNodeIndices();

		arrayAttributeMap.put("Column", new String[] { "Face Point A", "Face Point B" });
		arrayAttributeMap.put("Row", new String[] { "Face" });
		writeIntTable(format, meshGroup, GeometryDataset.FACES_NODE_INDEXES, facesNodeIndexes, arrayAttributeMap);

		// Columns 0 and 1 copy the normal's components without a unit factor; column 2 takes the
		// face length from the parallel facesLengths array, which must be at least as long as
		// facesVector, and scales it by the length factor.
		double[][] facesVector = meshGeometry.getFaceNormalVector();
		double[] facesLengths = meshGeometry.getFaceVectorLength();
		float[][] facesVectorForOutput = new float[facesVector.length][3];
		for (int i = 0; i < facesVector.length; i++) {
			facesVectorForOutput[i][0] = (float) facesVector[i][0];
			facesVectorForOutput[i][1] = (float) facesVector[i][1];
			facesVectorForOutput[i][2] = (float) (facesLengths[i] * lengthFactor);
		}
		arrayAttributeMap.put("Column", new String[] { "X Component", "Y Component", "Face Length" });
		arrayAttributeMap.put("Row", new String[] { "Face" });
		writeFloatTable(format, meshGroup, GeometryDataset.FACES_NORMAL_VECTOR_LENGTH, facesVectorForOutput,
				arrayAttributeMap);
	}

	/**
	 * Writes the cell elevation-volume and face elevation-area tables, each preceded by an info
	 * table labelled "Starting Index" and "Count". For unit system 2, elevations and wetted
	 * perimeters use the length factor, volumes the factor HecDataConversion returns for codes 220
	 * and 120, and areas the area factor; Manning's n keeps a factor of 1.
	 */
	private void writeBathymetryDatasets(FileFormat format, Group meshGroup, MeshBathymetry bathymetry, int unitSystem)
			throws IOException {
		Map<String, String[]> arrayAttributeMap = new HashMap<String, String[]>();
		double lengthFactor = 1.0;
		double areaFactor = 1.0;
		double volumeFactor = 1.0;
		double unitless = 1.0;
		
		// SI output: length, area and volume conversion factors
		if(unitSystem == 2) {
			lengthFactor = HecDataConversion.conversionFactor(200, 100);
			areaFactor = HecDataConversion.conversionFactor(210, 110);
			volumeFactor = HecDataConversion.conversionFactor(220, 120);
		}

		int[][] cellsVolumeElevationInfo = bathymetry.getCellVolumeElevationInfo();

		arrayAttributeMap.put("Column", new String[] { "Starting Index", "Count" });
		arrayAttributeMap.put("Row", new String[] { "Cell" });

		writeIntTable(format, meshGroup, GeometryDataset.CELLS_VOLUME_ELEVATION_INFO, cellsVolumeElevationInfo,
				arrayAttributeMap);

		double[][] cellsVolumeElevationValues = bathymetry.getCellVolumeElevationValues();
		// Output width follows the input row width, but only columns 0 and 1 are filled; an empty
		// values array throws on the [0] lookup.
		float[][] cellsVolumeElevationValuesForOutput = new float[cellsVolumeElevationValues.length][cellsVolumeElevationValues[0].length];
		for (int index = 0; index < cellsVolumeElevationValues.length; index++) {
			cellsVolumeElevationValuesForOutput[index][0] = (float) (cellsVolumeElevationValues[index][0] * lengthFactor);
			cellsVolumeElevationValuesForOutput[index][1] = (float) (cellsVolumeElevationValues[index][1] * volumeFactor);
		}

		arrayAttributeMap.put("Column", new String[] { "Elevation", "Volume" });
		arrayAttributeMap.put("Row", new String[] { "row" });

		writeFloatTable(format, meshGroup, GeometryDataset.CELLS_VOLUME_ELEVATION_VALUES, cellsVolumeElevationValuesForOutput, arrayAttributeMap);

		int[][] facesAreaElevationInfo = bathymetry.getFaceAreaElevationInfo();

		arrayAttributeMap.put("Column", new String[] { "Starting Index", "Count" });
		arrayAttributeMap.put("Row", new String[] { "Face" });

		writeIntTable(format, meshGroup, GeometryDataset.FACES_AREA_ELEVATION_INFO, facesAreaElevationInfo,
				arrayAttributeMap);

		double[][] facesAreaElevationValues = bathymetry.getFaceAreaElevationValues();
		// Rows need at least four columns because indices 0 to 3 are filled: Z and wetted
		// perimeter by the length factor, area by the area factor, Manning's n by 1.
		float[][] facesAreaElevationValuesForOutput = new float[facesAreaElevationValues.length][facesAreaElevationValues[0].length];
		for (int index = 0; index < facesAreaElevationValues.length; index++) {
			facesAreaElevationValuesForOutput[index][0] = (float) (facesAreaElevationValues[index][0] * lengthFactor);
			facesAreaElevationValuesForOutput[index][1] = (float) (facesAreaElevationValues[index][1] * areaFactor);
			facesAreaElevationValuesForOutput[index][2] = (float) (facesAreaElevationValues[index][2] * lengthFactor);
			facesAreaElevationValuesForOutput[index][3] = (float) (facesAreaElevationValues[index][3] * unitless);
		}

		arrayAttributeMap.put("Column", new String[] { "Z", "Area", "Wetted Perimeter", "Manning's n" });
		arrayAttributeMap.put("Row", new String[] { "row" });

		writeFloatTable(format, meshGroup, GeometryDataset.FACES_AREA_ELEVATION_VALUES, facesAreaElevationValuesForOutput,
				arrayAttributeMap);
	}
	
	/**
	 * For each condition, maps its boundary type to one group under "Event
	 * Conditions/Unsteady/Boundary Conditions" and writes one dataset through the matching type
	 * writer. Example: a FLOW condition on area "A" with line "L" goes to group "Flow Hydrographs"
	 * as dataset "SA: A BCLine: L". A type not listed reports an error and throws
	 * IllegalArgumentException before its group is created; the second switch repeats that branch.
	 */
	private void writeBoundaryConditions(FileFormat hdfFile, List<BoundaryCondition> boundaryGroups) throws Exception {
		Group rootGroup = (Group) hdfFile.get("/");

		for (BoundaryCondition boundaryGroup : boundaryGroups) {
			MeshBoundary meshBoundary = boundaryGroup.getMeshBoundary();
			String groupName = null;
			MeshBoundaryType boundaryType = meshBoundary.getBoundaryType();
			// A null boundary type makes the switch throw NullPointerException, which writeIndex
			// wraps with the path.
			switch (boundaryType) {
				case NORMAL_DEPTH:
					groupName = "Normal Depths";
					break;
				case RATING_CURVE:
					groupName = "Rating Curves";
					break;
				case STAGE:
					groupName = "Stage Hydrographs";
					break;
				case FLOW:
					groupName = "Flow Hydrographs";
					break;
				case NONE:
					groupName = "Nones";
					break;
					
				default:
					ErrorProcessor.notifyError(19750, new Object[] { getFilePath(), boundaryType },
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new IllegalArgumentException("Unknown boundary type: " + boundaryType);
			}

			Group boundaryConditionGroup = Hdf5Utils.getOrCreateGroup(hdfFile, rootGroup, new String[] {
					"Event Conditions", "Unsteady", "Boundary Conditions", groupName });

			// When the group lookup returns null the condition is skipped, with no dataset written
			// and no error reported.
			if (boundaryConditionGroup != null) {
				// starting to write datasets
				String datasetName = "SA: " + boundaryGroup.getFlowArea().getName() + " BCLine: " + meshBoundary.getBCLineName();

				switch (boundaryType) {
					case NORMAL_DEPTH:
						writeNormalDepthCondition(hdfFile, datasetName, boundaryConditionGroup, meshBoundary);
						break;
					case RATING_CURVE:
						writeRatingCurveCondition(hdfFile, datasetName, boundaryConditionGroup, meshBoundary);
						break;
					case STAGE:
						writeStageHydrographCondition(hdfFile, datasetName, boundaryConditionGroup, meshBoundary);
						break;
					case FLOW:
						writeFlowHydrographCondition(hdfFile, datasetName, boundaryConditionGroup, meshBoundary);
						break;
					case NONE:
						writeNoneCondition(hdfFile, datasetName, boundaryConditionGroup, meshBoundary);
						break;
						
					default:
						ErrorProcessor.notifyError(19750, new Object[] { getFilePath(), boundaryType },
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						throw new IllegalArgumentException("Unknown boundary type: " + boundaryType);
				}
			}
		}
	}

	/**
	 * Stores the slope as a one-element float dataset, creating it when absent or rewriting it in
	 * place, then attaches the common boundary attributes and the baseflow ratio.
	 */
	private void writeNormalDepthCondition(FileFormat hdfFile, String datasetName, Group parentGroup, MeshBoundary meshBoundary) throws Exception {
		Dataset baseDataset;
		float slope[] = new float[1];
		slope[0] = (float) meshBoundary.getSlope();

		// The dataset is found by the full path of the parent group plus the dataset name built by
		// writeBoundaryConditions.
		baseDataset = (Dataset) hdfFile.get(parentGroup.getFullName() + "/" + datasetName);

		if (baseDataset == null) {
			baseDataset = createScalarDataset(datasetName, parentGroup, slope);
		} else {
			baseDataset.write(slope);
		}
		
		writeCommonBoundaryAttributes(hdfFile, meshBoundary, baseDataset);

		writeBaseflowRatio(hdfFile, meshBoundary, baseDataset);
	}

	/**
	 * Builds an n×2 float table of stage and flow pairs, n being the number of stages; the flow
	 * array must have at least n entries. An existing dataset is rewritten in place and its shape
	 * is not changed here. Then the common attributes, "Rating Curve Name" and the baseflow ratio
	 * are written.
	 */
	private void writeRatingCurveCondition(FileFormat hdfFile, String datasetName, Group parentGroup, MeshBoundary meshBoundary) throws Exception {
		Dataset baseDataset;
		
		double[] stages = meshBoundary.getRatingCurveStage();
		double[] flows = meshBoundary.getRatingCurveFlow();
		int numberRows = stages.length;
		
		float[][] dataSlope = new float[numberRows][2];

		for (int index = 0; index < numberRows; index += 1) {
			dataSlope[index][0] = (float) stages[index];
			dataSlope[index][1] = (float) flows[index];
		}

		baseDataset = (Dataset) hdfFile.get(parentGroup.getFullName() + "/" + datasetName);

		if (baseDataset == null) {
			baseDataset = createColumnDataset(datasetName, parentGroup, dataSlope, numberRows);
			
		} else {

			baseDataset.write(dataSlope);
		}
		
		writeCommonBoundaryAttributes(hdfFile, meshBoundary, baseDataset);
		
		writeStringAttribute(hdfFile, baseDataset,
				"Rating Curve Name", meshBoundary.getRatingCurveName());

		writeBaseflowRatio(hdfFile, meshBoundary, baseDataset);
	}

	/**
	 * Attaches the common attributes, "Use Initial Stage" as the text "true" or "false" from
	 * String.valueOf, the stage gage name, and the baseflow ratio.
	 */
	private void writeStageHydrographCondition(FileFormat hdfFile, String datasetName, Group parentGroup,
			MeshBoundary meshBoundary) throws Exception {
		Dataset baseDataset;
		float dataSlope[][] = new float[2][2];

		int hydrographRows = dataSlope.length;

		baseDataset = (Dataset) hdfFile.get(parentGroup.getFullName() + "/" + datasetName);

		if (baseDataset == null) {

			baseDataset = createColumnDataset(datasetName, parentGroup, dataSlope, hydrographRows);

		} else {

			baseDataset.write(dataSlope);
		}

		writeCommonBoundaryAttributes(hdfFile, meshBoundary, baseDataset);
		
		writeStringAttribute(hdfFile, baseDataset, "Use Initial Stage", String.valueOf(meshBoundary.isUseInitialStage()));
		
		writeStringAttribute(hdfFile, baseDataset,
			      "Stage Gage Name", meshBoundary.getStageGageName());

		writeBaseflowRatio(hdfFile, meshBoundary, baseDataset);
		
	}
	
	/**
	 * Besides the common attributes, stores the boundary slope as the "EG Slope For Distributing
	 * Flow" float attribute and the flow gage name, then the baseflow ratio.
	 */
	private void writeFlowHydrographCondition(FileFormat hdfFile, String datasetName, Group parentGroup,
			MeshBoundary meshBoundary) throws Exception {
		Dataset baseDataset;
		float dataSlope[][] = new float[2][2];

		int hydrographRows = dataSlope.length;

		baseDataset = (Dataset) hdfFile.get(parentGroup.getFullName() + "/" + datasetName);

		if (baseDataset == null) {

			baseDataset = createColumnDataset(datasetName, parentGroup, dataSlope, hydrographRows);

		} else {

			baseDataset.write(dataSlope);
		}

		writeCommonBoundaryAttributes(hdfFile, meshBoundary, baseDataset);
		
		float[] slope = new float[1];
		slope[0] = (float) meshBoundary.getSlope();
		
		writeFloatAttribute(hdfFile, baseDataset, "EG Slope For Distributing Flow", slope);
		
		writeStringAttribute(hdfFile, baseDataset,
			      "Flow Gage Name", meshBoundary.getFlowGageName());

		writeBaseflowRatio(hdfFile, meshBoundary, baseDataset);
		
	}
	
	/**
	 * The dataset holds a single 0.0 float, the default of the new array; the condition's
	 * information is carried by its attributes.
	 */
	private void writeNoneCondition(FileFormat hdfFile, String datasetName, Group parentGroup,
			MeshBoundary meshBoundary) throws Exception {
		
		Dataset baseDataset;
		float noneDataSet[] = new float[1];

		baseDataset = (Dataset) hdfFile.get(parentGroup.getFullName() + "/" + datasetName);

		if (baseDataset == null) {

			baseDataset = createScalarDataset(datasetName, parentGroup, noneDataSet);

		} else {

			baseDataset.write(noneDataSet);

		}
		
		writeCommonBoundaryAttributes(hdfFile, meshBoundary, baseDataset);
		
		writeBaseflowRatio(hdfFile, meshBoundary, baseDataset);
	}
	
	/**
	 * Writes the flow area and BC line names as strings, the face fractions narrowed to float, and
	 * the face and node indexes as integer arrays; each write first removes any attribute with the
	 * same name.
	 */
	private void writeCommonBoundaryAttributes(FileFormat hdfFile, MeshBoundary boundary, Dataset baseDataset)
			throws IOException {
		writeStringAttribute(hdfFile, baseDataset, "2D Flow Area", boundary.getFlowAreaName());
		writeStringAttribute(hdfFile, baseDataset, "BC Line", boundary.getBCLineName());

		double[] faceFractions = boundary.getFaceFractions();
		// Each fraction is narrowed from double to float one by one because the float attribute
		// writer takes a float array.
		float[] outputFaceFactions = new float[faceFractions.length];
		for (int index = 0; index < faceFractions.length; index += 1) {
			outputFaceFactions[index] = (float) faceFractions[index];
		}

		writeFloatAttribute(hdfFile, baseDataset, "Face Fraction", outputFaceFactions);
		writeIntAttribute(hdfFile, baseDataset, "Face Indexes", boundary.getFaceIndexes());
		writeIntAttribute(hdfFile, baseDataset, "Face Point Indexes", boundary.getNodeIndexes());
	}
	
	/**
	 * Writes the subbasin baseflow ratio as a one-element float attribute.
	 */
	private void writeBaseflowRatio(FileFormat hdfFile, MeshBoundary boundary, Dataset baseDataset) throws IOException {
		float[] outputRatio = new float[1];
		outputRatio[0] = (float) boundary.getRatioOfSubbasinBaseflow();
		writeFloatAttribute(hdfFile, baseDataset, "Ratio of Subbasin Baseflow", outputRatio);
	}

	/**
	 * Creates a one-row, row-extendable native float dataset holding dataSet. chunkDimensions(1,
	 * 1, Float.BYTES) gives a budget of 1,048,576 / 4 = 262,144, rounded down to 262,100, then
	 * capped at the row count, so the chunk is one row.
	 */
	private Dataset createScalarDataset(String datasetName, Group parentGroup, Object dataSet) throws Exception {
		Dataset baseDataset;
		long[] dims = new long[1];
		dims[0] = 1;

		long[] maxDims = new long[1];
		maxDims[0] = UNLIMITED_SIZE;

		long[] chunks = new long[1];
		chunks[0] = MeshHdfWriter.chunkDimensions(1, 1, Float.BYTES)[0];
		
		H5Datatype dType = new H5Datatype(Datatype.CLASS_FLOAT, Datatype.NATIVE, Datatype.NATIVE, Datatype.NATIVE);

		baseDataset = H5ScalarDS.create(datasetName, parentGroup, dType, dims, maxDims, chunks, 1, dataSet);
		return baseDataset;
	}

	/**
	 * Creates a numberRows×2 native float dataset with unlimited rows and two fixed columns. The
	 * chunk row count is min(262,100, numberRows) by the same arithmetic as createScalarDataset,
	 * so 50 rows give a 50×2 chunk.
	 */
	private Dataset createColumnDataset(String datasetName, Group parentGroup, Object dataSet, int numberRows)
			throws Exception {
		Dataset baseDataset;
		long[] dims = new long[2];
		dims[0] = numberRows;
		dims[1] = 2;

		long[] maxDims = new long[2];
		maxDims[0] = UNLIMITED_SIZE;
		maxDims[1] = 2;

		long[] chunks = new long[2];
		chunks[0] = MeshHdfWriter.chunkDimensions(numberRows, 1, Float.BYTES)[0];
		chunks[1] = 2;
		
		H5Datatype dType = new H5Datatype(Datatype.CLASS_FLOAT, Datatype.NATIVE, Datatype.NATIVE, Datatype.NATIVE);

		baseDataset = H5ScalarDS.create(datasetName, parentGroup, dType, dims, maxDims, chunks, 1, dataSet);
		return baseDataset;
	}

	/**
	 * Calculates sizes for the chunks in an HDF dataset. The row budget is based on 1 MiB (1,024 x 1,024 bytes)
	 * divided by <code>rowSize</code>, rounded down to a multiple of 100 and never less than 100.
	 * 
	 * @param rowCount Number of rows in the dataset.
	 * @param columnCount Number of columns in the dataset.
	 * @param rowSize Number of bytes per row.
	 * @return An array with the number of rows and columns per chunk. The row count is at least 1 and at most
	 * 		   <code>rowCount</code>; the column count is <code>columnCount</code>.
	 */
	public static long[] chunkDimensions(int rowCount, int columnCount, int rowSize) {
		// Integer division truncates at each step. Example: rowCount 5000, columnCount 2, rowSize
		// 8 give 1,048,576 / 8 = 131,072, then /100*100 = 131,000; the column chunk is 2 and the
		// row chunk 131,000 / 2 = 65,500, capped to 5,000. A rowSize of 0 throws
		// ArithmeticException.
		int MAX_CHUNK_SIZE = (1024 * 1024) / rowSize / 100 * 100;
		int MIN_CHUNK_SIZE = 100;
		long[] chunkDimensions = new long[2];
		chunkDimensions[1] = columnCount / 1;
		// Raising to 100 and then taking the minimum with columnCount always lands back on
		// columnCount.
		chunkDimensions[1] = Math.max(chunkDimensions[1], MIN_CHUNK_SIZE);
		chunkDimensions[1] = Math.min(chunkDimensions[1], columnCount);
		// A rowSize above 10,485 makes the budget round below 100 (20,000 gives 52, then 0), so
		// the floor of 100 applies before dividing by the column count.
		chunkDimensions[0] = Math.max(MAX_CHUNK_SIZE, MIN_CHUNK_SIZE) / chunkDimensions[1];
		// Keeps at least one row per chunk when the column count exceeds the budget, as with 100 /
		// 200 = 0 becoming 1.
		chunkDimensions[0] = Math.max(chunkDimensions[0], 1);
		chunkDimensions[0] = Math.min(chunkDimensions[0], rowCount);
		return chunkDimensions;
	}

	/**
	 * Looks the dataset up by name under the group; when absent it creates a rows×columns dataset
	 * of the GeometryDataset's type and size with unlimited rows and writes the Column/Row labels,
	 * then writes the data in both cases. Labels are written only on creation. The column count
	 * comes from the first row, so an empty array fails and is reported as a dataset write error
	 * naming format.getName().
	 */
	private void writeDoubleTable(FileFormat format, Group area2DTable, GeometryDataset geometryDataset, double[][] data, Map<String, String[]> arrayAttributeMap) throws IOException {
		try {
			String polYlineInfoDatasetName = geometryDataset.getDatasetName();
			Dataset pointsTable = (Dataset) format.get(area2DTable.getFullName() + "/" + polYlineInfoDatasetName);
			if (pointsTable == null) {
				int numColumns = data[0].length;
				int rowCount = data.length;
				int typeSize = geometryDataset.getTypeNumberBytes();
				H5Datatype dataType = new H5Datatype(geometryDataset.getDatatype(), typeSize, Datatype.NATIVE, Datatype.NATIVE); 
				long[] dims = {rowCount, numColumns};
				long[] maxdims = {UNLIMITED_SIZE, numColumns};
				long[] chunks = chunkDimensions(rowCount, numColumns, typeSize);
				pointsTable = H5ScalarDS.create(polYlineInfoDatasetName, area2DTable, dataType, dims, maxdims, chunks, 1, data);
				writeStringArrayAttributes(format, pointsTable, arrayAttributeMap);
			}
			pointsTable.write(data);
		} catch (Exception e) {
			throw datasetWriteError(format.getName(), geometryDataset, e);
		}
	}

	/**
	 * Same flow as writeDoubleTable for a one-dimensional dataset: dims are {rowCount}, and the
	 * row count from chunkDimensions(rowCount, 1, typeSize) is passed as a one-element chunk
	 * shape. Being static, it reports failures through the static error helpers with the
	 * FileFormat name rather than getFilePath().
	 */
	public static void writeDoubleVector(FileFormat h5File, Group area2DTable, GeometryDataset geometryDataset,
			double[] data, Map<String, String[]> arrayAttributeMap) throws IOException {
		try {
			String polYlineInfoDatasetName = geometryDataset.getDatasetName();
			Dataset cellsTravelLengthTable = (Dataset) h5File
					.get(area2DTable.getFullName() + "/" + polYlineInfoDatasetName);

			if (cellsTravelLengthTable == null) {
				int numColumns = 1;
				int rowCount = data.length;
				int typeSize = geometryDataset.getTypeNumberBytes();
				H5Datatype dType = new H5Datatype(geometryDataset.getDatatype(), typeSize, Datatype.NATIVE, Datatype.NATIVE);

				long[] dims = {rowCount};

				long[] maxdims = {UNLIMITED_SIZE};

				long[] chunks = chunkDimensions(rowCount, numColumns, typeSize);
				long[] currentSize = new long[1];
				currentSize[0] = chunks[0];

				cellsTravelLengthTable = H5ScalarDS.create(polYlineInfoDatasetName, area2DTable, dType, dims, maxdims,
						currentSize, 1, data);

				writeStringArrayAttributes(h5File, cellsTravelLengthTable, arrayAttributeMap);
			}
			// Runs for both new and existing datasets, so an existing dataset receives the new
			// values without being recreated.
			cellsTravelLengthTable.write(data);
		} catch (Exception e) {
			throw datasetWriteError(h5File.getName(), geometryDataset, e);
		}
	}

	/**
	 * Float counterpart of writeDoubleTable, with the same create-once-then-write flow and the
	 * same failure on an empty array.
	 */
	private void writeFloatTable(FileFormat format, Group area2DTable, GeometryDataset geometryDataset, float[][] data, Map<String, String[]> arrayAttributeMap) throws IOException {
		try {
			String polYlineInfoDatasetName = geometryDataset.getDatasetName();
			Dataset pointsTable = (Dataset) format.get(area2DTable.getFullName() + "/" + polYlineInfoDatasetName);
			if (pointsTable == null) {
				int numColumns = data[0].length;
				int rowCount = data.length;
				int typeSize = geometryDataset.getTypeNumberBytes();
				H5Datatype dataType = new H5Datatype(geometryDataset.getDatatype(), typeSize, Datatype.NATIVE, Datatype.NATIVE);
				long[] dims = {rowCount, numColumns};
				long[] maxdims = {UNLIMITED_SIZE, numColumns};
				long[] chunks = chunkDimensions(rowCount, numColumns, typeSize);
				pointsTable = H5ScalarDS.create(polYlineInfoDatasetName, area2DTable, dataType, dims, maxdims, chunks, 1, data);
				writeStringArrayAttributes(format, pointsTable, arrayAttributeMap);
			}
			pointsTable.write(data);
		} catch (Exception e) {
			throw datasetWriteError(format.getName(), geometryDataset, e);
		}
	}

	/**
	 * Float counterpart of writeDoubleVector; here it carries the cell surface areas.
	 */
	private void writeFloatVector(FileFormat h5File, Group area2DTable, GeometryDataset geometryDataset,
			float[] data, Map<String, String[]> arrayAttributeMap) throws IOException {
		try {
			String polYlineInfoDatasetName = geometryDataset.getDatasetName();
			Dataset cellsTravelLengthTable = (Dataset) h5File
					.get(area2DTable.getFullName() + "/" + polYlineInfoDatasetName);

			if (cellsTravelLengthTable == null) {
				int numColumns = 1;
				int rowCount = data.length;
				int typeSize = geometryDataset.getTypeNumberBytes();
				H5Datatype dType = new H5Datatype(geometryDataset.getDatatype(), typeSize, Datatype.NATIVE, Datatype.NATIVE);

				long[] dims = {rowCount};
				long[] maxdims = {UNLIMITED_SIZE};
				long[] chunks = chunkDimensions(rowCount, numColumns, typeSize);
				long[] currentSize = new long[1];
				currentSize[0] = chunks[0];

				cellsTravelLengthTable = H5ScalarDS.create(polYlineInfoDatasetName, area2DTable, dType, dims, maxdims,
						currentSize, 1, data);
						

				writeStringArrayAttributes(h5File, cellsTravelLengthTable, arrayAttributeMap);
			}
			cellsTravelLengthTable.write(data);
		} catch (Exception e) {
			throw datasetWriteError(h5File.getName(), geometryDataset, e);
		}
	}

	/**
	 * Integer counterpart of writeDoubleVector; here it carries the node cell index values.
	 */
	private void writeIntVector(FileFormat h5File, Group area2DTable, GeometryDataset geometryDataset, int[] data, Map<String, String[]> arrayAttributeMap) throws IOException {
		try {
			String polYlineInfoDatasetName = geometryDataset.getDatasetName();
			Dataset cellsTravelLengthTable = (Dataset) h5File.get(area2DTable.getFullName() + "/" + polYlineInfoDatasetName);
			if (cellsTravelLengthTable == null) {
				int numColumns = 1;
				int rowCount = data.length;
				int typeSize = geometryDataset.getTypeNumberBytes();
				H5Datatype dType = new H5Datatype(geometryDataset.getDatatype(), typeSize, Datatype.NATIVE, Datatype.NATIVE);
				long[] dims = {rowCount};
				long[] maxdims = {UNLIMITED_SIZE};
				long[] chunks = chunkDimensions(rowCount, numColumns, typeSize);
				long[] currentSize = new long[1];
				currentSize[0] = chunks[0];
				cellsTravelLengthTable = H5ScalarDS.create(polYlineInfoDatasetName, area2DTable, dType, dims, maxdims, currentSize, 1, data);
				writeStringArrayAttributes(h5File, cellsTravelLengthTable, arrayAttributeMap);
			}
			cellsTravelLengthTable.write(data);
		} catch (Exception e) {
			throw datasetWriteError(h5File.getName(), geometryDataset, e);
		}
	}

	/**
	 * Integer counterpart of writeDoubleTable; it carries every index, info and orientation table,
	 * whose width is taken from the first row.
	 */
	private void writeIntTable(FileFormat format, Group area2DTable, GeometryDataset geometryDataset, int[][] data, Map<String, String[]> arrayAttributeMap) throws IOException {
		try {
			String polYlineInfoDatasetName = geometryDataset.getDatasetName();
			Dataset pointsTable = (Dataset) format.get(area2DTable.getFullName() + "/" + polYlineInfoDatasetName);
			if (pointsTable == null) {
				int numColumns = data[0].length;
				int rowCount = data.length;
				int typeSize = geometryDataset.getTypeNumberBytes();
				H5Datatype dataType = new H5Datatype(geometryDataset.getDatatype(), typeSize, Datatype.NATIVE, Datatype.NATIVE);
				long[] dims = {rowCount, numColumns};
				long[] maxdims = {UNLIMITED_SIZE, numColumns};
				long[] chunks = chunkDimensions(rowCount, numColumns, typeSize);
				pointsTable = H5ScalarDS.create(polYlineInfoDatasetName, area2DTable, dataType, dims, maxdims, chunks, 1, data);
				writeStringArrayAttributes(format, pointsTable, arrayAttributeMap);
			}
			pointsTable.write(data);
		} catch (Exception e) {
			throw datasetWriteError(format.getName(), geometryDataset, e);
		}
	}

	/**
	 * Builds the compound "Attributes" table of the "2D Flow Areas" group with one row per
	 * parameter set, in the map's iteration order, which for a HashMap is unspecified. Field names
	 * and types come from seventeen GeometryParameter constants, and each row takes its values
	 * from MeshParameters getters in the same positional order. The table is built only when no
	 * dataset of that name exists.
	 */
	private void writeMeshAreaAttributes(FileFormat format, Group wrapper2DFlowAreas, Map<String, MeshParameters> parametersMap) throws IOException {
		try {
			// The copy loops below read numColumns entries from the seventeen-entry field lists,
			// so the number of GeometryParameter constants must match the seventeen fields added
			// here.
			int numColumns = GeometryParameter.values().length;
			int rowCount = parametersMap.size();
			String polYlineInfoDatasetName = "Attributes";

			Dataset areaTreeTable = (Dataset) format.get(wrapper2DFlowAreas.getFullName() + "/" + polYlineInfoDatasetName);

			List<String> names = new ArrayList<>();
			List<Float> startTimes = new ArrayList<>();
			List<Short> subCells = new ArrayList<>();
			List<Float> endTimes = new ArrayList<>();
			List<Float> cellVolumnTolerance = new ArrayList<>();
			List<Float> mins = new ArrayList<>();
			List<Float> faceCutLineTolerance = new ArrayList<>();
			List<Float> maximums = new ArrayList<>();
			List<Float> faceCutLineAreaTolerance = new ArrayList<>();
			List<Float> initials = new ArrayList<>();
			List<Float> cellVolumeRatios = new ArrayList<>();
			List<Float> laminarDepths = new ArrayList<>();
			List<Float> dxs = new ArrayList<>();
			List<Integer> dys = new ArrayList<>();
			List<Short> dx0s = new ArrayList<>();
			List<Short> dy0s = new ArrayList<>();
			List<Float> shifts = new ArrayList<>();

			List<String> fieldNames = new ArrayList<>();
			List<Datatype> fieldTypes = new ArrayList<>();
			List<Integer> fieldOffsets = new ArrayList<>();
			List<Long> fieldDimensions = new ArrayList<>();

			int offset = 0;

			fieldNames.add(GeometryParameter.NAME.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.NAME.getDatatype(),
					GeometryParameter.NAME.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.MANNINGS_N.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.MANNINGS_N.getDatatype(),
					GeometryParameter.MANNINGS_N.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.MULTIPLE_FACE_MANNINGS_N.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.MULTIPLE_FACE_MANNINGS_N.getDatatype(),
					GeometryParameter.MULTIPLE_FACE_MANNINGS_N.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.CELL_VOLUME_TOLERANCE.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.CELL_VOLUME_TOLERANCE.getDatatype(),
					GeometryParameter.CELL_VOLUME_TOLERANCE.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.CELL_MIN_AREA_FRACTION.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.CELL_MIN_AREA_FRACTION.getDatatype(),
					GeometryParameter.CELL_MIN_AREA_FRACTION.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.FACE_PROFILE_TOLERANCE.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.FACE_PROFILE_TOLERANCE.getDatatype(),
					GeometryParameter.FACE_PROFILE_TOLERANCE.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.FACE_AREA_TOLERANCE.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.FACE_AREA_TOLERANCE.getDatatype(),
					GeometryParameter.FACE_AREA_TOLERANCE.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.FACE_CONVEYANCE_RATIO.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.FACE_CONVEYANCE_RATIO.getDatatype(),
					GeometryParameter.FACE_CONVEYANCE_RATIO.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.LAMINAR_DEPTH.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.LAMINAR_DEPTH.getDatatype(),
					GeometryParameter.LAMINAR_DEPTH.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.SPACING_DX.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.SPACING_DX.getDatatype(),
					GeometryParameter.SPACING_DX.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.SPACING_DY.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.SPACING_DY.getDatatype(),
					GeometryParameter.SPACING_DY.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.SHIFT_DX.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.SHIFT_DX.getDatatype(),
					GeometryParameter.SHIFT_DX.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.SHIFT_DY.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.SHIFT_DY.getDatatype(),
					GeometryParameter.SHIFT_DY.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.CELL_COUNT.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.CELL_COUNT.getDatatype(),
					GeometryParameter.CELL_COUNT.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.LOCKED.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.LOCKED.getDatatype(),
					GeometryParameter.LOCKED.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.COMPOSITE_LC.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.COMPOSITE_LC.getDatatype(),
					GeometryParameter.COMPOSITE_LC.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			fieldNames.add(GeometryParameter.MIN_FACE_LENGTH_RATIO.getDatasetName());
			fieldTypes.add(new H5Datatype(GeometryParameter.MIN_FACE_LENGTH_RATIO.getDatatype(),
					GeometryParameter.MIN_FACE_LENGTH_RATIO.getTypeNumberBytes(), Datatype.NATIVE, Datatype.NATIVE));

			for (int i = 0; i < numColumns; i++) {
				fieldOffsets.add(Integer.valueOf(0));
				fieldDimensions.add(Long.valueOf(1));
			}

			// An existing table is left as it is; prepare's deletion of the group is what lets a
			// fresh table be built.
			if (areaTreeTable == null) {

				for (MeshParameters parameters : parametersMap.values()) {
					// one row per 2D flow area
					names.add(parameters.getName());
					offset += Integer.valueOf(GeometryParameter.NAME.getTypeNumberBytes());

					// Each quantity's value() is narrowed to float for the float fields; status,
					// precision and flags are shorts and count an int.
					startTimes.add((float) parameters.getStartTime().value());
					offset += Integer.valueOf(GeometryParameter.MANNINGS_N.getTypeNumberBytes());

					subCells.add(parameters.getStatus());
					offset += Integer.valueOf(GeometryParameter.MULTIPLE_FACE_MANNINGS_N.getTypeNumberBytes());

					endTimes.add((float) parameters.getEndTime().value());
					offset += Integer.valueOf(GeometryParameter.CELL_VOLUME_TOLERANCE.getTypeNumberBytes());

					cellVolumnTolerance.add((float) parameters.getInterval().value());
					offset += Integer.valueOf(GeometryParameter.CELL_MIN_AREA_FRACTION.getTypeNumberBytes());

					mins.add((float) parameters.getMinimum().value());
					offset += Integer.valueOf(GeometryParameter.FACE_PROFILE_TOLERANCE.getTypeNumberBytes());

					maximums.add((float) parameters.getMaximum().value());
					offset += Integer.valueOf(GeometryParameter.FACE_AREA_TOLERANCE.getTypeNumberBytes());

					faceCutLineTolerance.add((float) parameters.getInitial().value());
					offset += Integer.valueOf(GeometryParameter.FACE_CONVEYANCE_RATIO.getTypeNumberBytes());

					faceCutLineAreaTolerance.add((float) parameters.getScale().value());
					offset += Integer.valueOf(GeometryParameter.LAMINAR_DEPTH.getTypeNumberBytes());

					initials.add((float) parameters.getOffset().value());
					offset += Integer.valueOf(GeometryParameter.SPACING_DX.getTypeNumberBytes());

					cellVolumeRatios.add((float) parameters.getTolerance().value());
					offset += Integer.valueOf(GeometryParameter.SPACING_DY.getTypeNumberBytes());

					// A threshold equal to Float.MIN_VALUE after narrowing is stored as NaN; the
					// Float is unboxed for ==, so this is a numeric comparison.
					float laminarDepth = (float) parameters.getThreshold().value();
					if (laminarDepth == new Float(Float.MIN_VALUE)) {
						laminarDepth = Float.NaN;
					}
					laminarDepths.add(laminarDepth);
					offset += Integer.valueOf(GeometryParameter.SHIFT_DX.getTypeNumberBytes());

					// The limit follows the same rule: a value equal to Float.MIN_VALUE after
					// narrowing becomes NaN.
					float dx = (float) parameters.getLimit().value();
					if (dx == new Float(Float.MIN_VALUE)) {
						dx = Float.NaN;
					}
					dxs.add(dx);
					offset += Integer.valueOf(GeometryParameter.SHIFT_DY.getTypeNumberBytes());

					dys.add(parameters.getCount());
					offset += Integer.valueOf(GeometryParameter.CELL_COUNT.getTypeNumberBytes());

					dx0s.add(parameters.getPrecision());
					offset += Integer.valueOf(GeometryParameter.LOCKED.getTypeNumberBytes());

					dy0s.add(parameters.getFlags());
					offset += Integer.valueOf(GeometryParameter.COMPOSITE_LC.getTypeNumberBytes());

					shifts.add((float) parameters.getExtra().value());
					offset += Integer.valueOf(GeometryParameter.MIN_FACE_LENGTH_RATIO.getTypeNumberBytes());
				}

				long[] dims = { rowCount };
				long[] maxdims = { UNLIMITED_SIZE };
				// Only the row count of the chunk is kept below, as the one-element chunk shape of
				// the one-dimensional table.
				long[] chunks = chunkDimensions(rowCount, numColumns, offset);
				long[] chunkDims = new long[1];
				chunkDims[0] = chunks[0];

				String[] fieldNamesArray = new String[numColumns];
				for (int i = 0; i < numColumns; i++) {
					fieldNamesArray[i] = fieldNames.get(i);
				}
				Datatype[] typesArray = new Datatype[numColumns];
				for (int i = 0; i < numColumns; i++) {
					typesArray[i] = fieldTypes.get(i);
				}
				int[] offsetsArray = new int[numColumns];
				for (int i = 0; i < numColumns; i++) {
					offsetsArray[i] = fieldOffsets.get(i);
				}
				long[][] dimensionsArray = new long[numColumns][1];
				for (int i = 0; i < numColumns; i++) {
					dimensionsArray[i][0] = 0;
				}

				// creating array objects to the correct type
				String[] namesArray = new String[names.size()];
				for (int i = 0; i < names.size(); i++) {
					namesArray[i] = names.get(i);
				}
				float[] startTimesArray = new float[startTimes.size()];
				for (int i = 0; i < startTimes.size(); i++) {
					startTimesArray[i] = startTimes.get(i);
				}
				short[] subCellsArray = new short[subCells.size()];
				for (int i = 0; i < subCells.size(); i++) {
					subCellsArray[i] = subCells.get(i);
				}
				float[] endTimesArray = new float[endTimes.size()];
				for (int i = 0; i < endTimes.size(); i++) {
					endTimesArray[i] = endTimes.get(i);
				}
				float[] cellVolumnToleranceArray = new float[cellVolumnTolerance.size()];
				for (int i = 0; i < cellVolumnTolerance.size(); i++) {
					cellVolumnToleranceArray[i] = cellVolumnTolerance.get(i);
				}
				float[] minimumsArray = new float[mins.size()];
				for (int i = 0; i < mins.size(); i++) {
					minimumsArray[i] = mins.get(i);
				}
				float[] maximumsArray = new float[maximums.size()];
				for (int i = 0; i < maximums.size(); i++) {
					maximumsArray[i] = maximums.get(i);
				}
				float[] faceCutLineToleranceArray = new float[faceCutLineTolerance.size()];
				for (int i = 0; i < faceCutLineTolerance.size(); i++) {
					faceCutLineToleranceArray[i] = faceCutLineTolerance.get(i);
				}
				float[] faceCutLineAreaToleranceArray = new float[faceCutLineAreaTolerance.size()];
				for (int i = 0; i < faceCutLineAreaTolerance.size(); i++) {
					faceCutLineAreaToleranceArray[i] = faceCutLineAreaTolerance.get(i);
				}
				float[] initialsArray = new float[initials.size()];
				for (int i = 0; i < initials.size(); i++) {
					initialsArray[i] = initials.get(i);
				}
				float[] cellVolumeRatiosArray = new float[cellVolumeRatios.size()];
				for (int i = 0; i < cellVolumeRatios.size(); i++) {
					cellVolumeRatiosArray[i] = cellVolumeRatios.get(i);
				}
				float[] laminarDepthsArray = new float[laminarDepths.size()];
				for (int i = 0; i < laminarDepths.size(); i++) {
					laminarDepthsArray[i] = laminarDepths.get(i);
				}
				float[] dxsArray = new float[dxs.size()];
				for (int i = 0; i < dxs.size(); i++) {
					dxsArray[i] = dxs.get(i);
				}
				int[] dysArray = new int[dys.size()];
				for (int i = 0; i < dys.size(); i++) {
					dysArray[i] = dys.get(i);
				}
				short[] dx0sArray = new short[dx0s.size()];
				for (int i = 0; i < dx0s.size(); i++) {
					dx0sArray[i] = dx0s.get(i);
				}
				short[] dy0sArray = new short[dy0s.size()];
				for (int i = 0; i < dy0s.size(); i++) {
					dy0sArray[i] = dy0s.get(i);
				}
				float[] ratio2Array = new float[shifts.size()];
				for (int i = 0; i < shifts.size(); i++) {
					ratio2Array[i] = shifts.get(i);
				}

				// Position in dataVector decides the field: index 2 (status, short) lands in
				// MULTIPLE_FACE_MANNINGS_N, 13 (count, int) in CELL_COUNT, and 14 and 15
				// (precision and flags, shorts) in LOCKED and COMPOSITE_LC, so each array's
				// element type must suit that field's datatype.
				List<Object> dataVector = new ArrayList<>(numColumns);
				dataVector.add((Object) namesArray);
				dataVector.add((Object) startTimesArray);
				dataVector.add((Object) subCellsArray);
				dataVector.add((Object) endTimesArray);
				dataVector.add((Object) cellVolumnToleranceArray);
				dataVector.add((Object) minimumsArray);
				dataVector.add((Object) maximumsArray);
				dataVector.add((Object) faceCutLineToleranceArray);
				dataVector.add((Object) faceCutLineAreaToleranceArray);
				dataVector.add((Object) initialsArray);
				dataVector.add((Object) cellVolumeRatiosArray);
				dataVector.add((Object) laminarDepthsArray);
				dataVector.add((Object) dxsArray);
				dataVector.add((Object) dysArray);
				dataVector.add((Object) dx0sArray);
				dataVector.add((Object) dy0sArray);
				dataVector.add((Object) ratio2Array);

				areaTreeTable = H5CompoundDS.create(polYlineInfoDatasetName, wrapper2DFlowAreas, dims, maxdims,
						chunkDims, 1, fieldNamesArray, typesArray, offsetsArray, dimensionsArray, dataVector);
			}
		} catch (Exception exception) {
			// Any failure, including a null quantity from a getter, is reported as a write failure
			// of "<group>/Attributes" with this writer's path.
			throw datasetWriteException(getFilePath(), wrapper2DFlowAreas.getFullName() + "/Attributes", exception);
		}
	}

	/**
	 * For each map entry removes any attribute with the same name, then writes a fixed-width
	 * string array attribute whose width is the longest value plus one, with one element per
	 * value. Example: {"X", "Y"} gives width 2 and two elements; {"Point Start Index", "Point
	 * Count"} gives width 18. Static so the static writeDoubleVector can call it.
	 */
	private static void writeStringArrayAttributes(FileFormat hdfFile, HObject hObject,
			Map<String, String[]> attributeMap) throws IOException {
		String attributeName = null;

		try {
			for (Map.Entry<String, String[]> entry : attributeMap.entrySet()) {
				// Kept outside the loop body so a failure names the attribute being written at
				// that moment; a null value in the array fails here and is reported with its key.
				attributeName = entry.getKey();
				removeAttribute(hObject, attributeName);

				String[] attributeValues = entry.getValue();
				int maxStringLength = 0;
				for (String value : attributeValues) {
					maxStringLength = Math.max(maxStringLength, value.length());
				}

				// Width is the longest value's character count plus one; shorter values share that
				// width.
				Datatype stringAttributeDataType = new H5Datatype(Datatype.CLASS_STRING, maxStringLength + 1, -1, -1);
				long[] attrDims = new long[1];
				attrDims[0] = attributeValues.length;
				Attribute stringAttribute = new Attribute(attributeName, stringAttributeDataType, attrDims);
				stringAttribute.setValue(attributeValues);
				hdfFile.writeAttribute(hObject, stringAttribute, false);
			}
		} catch (Exception e) {
			throw attributeWriteException(hdfFile.getName(), attributeName, hObject, e);
		}
	}

	/**
	 * Replaces the named attribute with a one-dimensional float array attribute of
	 * attributeValue.length elements.
	 */
	private void writeFloatAttribute(FileFormat hdfFile, HObject hObject, String attributeName, float[] attributeValue)
			throws IOException {
		try {
			removeAttribute(hObject, attributeName);
			Datatype stringAttributeDataType = new H5Datatype(Datatype.CLASS_FLOAT, -1, -1, -1);
			long[] attrDims = new long[1];
			attrDims[0] = attributeValue.length;
			Attribute fileTypeAttribute = new Attribute(attributeName, stringAttributeDataType, attrDims);
			fileTypeAttribute.setValue(attributeValue);
			hdfFile.writeAttribute(hObject, fileTypeAttribute, false);
		} catch (Exception e) {
			throw attributeWriteError(attributeName, hObject, e);
		}
	}

	/**
	 * Replaces the named attribute with a one-dimensional integer array attribute of
	 * attributeValue.length elements.
	 */
	private void writeIntAttribute(FileFormat hdfFile, HObject hObject, String attributeName, int[] attributeValue)
			throws IOException {
		try {
			removeAttribute(hObject, attributeName);
			Datatype stringAttributeDataType = new H5Datatype(Datatype.CLASS_INTEGER, -1, -1, -1);
			long[] attrDims = new long[1];
			attrDims[0] = attributeValue.length;
			Attribute fileTypeAttribute = new Attribute(attributeName, stringAttributeDataType, attrDims);
			fileTypeAttribute.setValue(attributeValue);
			hdfFile.writeAttribute(hObject, fileTypeAttribute, false);
		} catch (Exception e) {
			throw attributeWriteError(attributeName, hObject, e);
		}
	}

	// this method will always overwrite an existing attribute
	private void writeStringAttribute(FileFormat hdfFile, HObject hObject, String attributeName, String attributeValue)
			throws IOException {
		// Replacement comes from removeAttribute below, not from this flag. A null value is
		// written as an empty string, and the string type is sized to the value's character count
		// plus one.
		boolean overWrite = false;

		if (attributeValue == null) {
			attributeValue = "";
		}

		try {
			removeAttribute(hObject, attributeName);
			Datatype stringAttributeDataType = new H5Datatype(Datatype.CLASS_STRING, attributeValue.length() + 1, -1,
					-1);
			Attribute fileTypeAttribute = new Attribute(attributeName, stringAttributeDataType, null);
			fileTypeAttribute.setValue(new String[] { attributeValue });
			hdfFile.writeAttribute(hObject, fileTypeAttribute, overWrite);
		} catch (Exception e) {
			throw attributeWriteError(attributeName, hObject, e);
		}
	}

	/**
	 * Scans the object's metadata and removes the first attribute whose name matches ignoring
	 * case, so "version" would also remove "Version"; later matches stay. A null metadata list
	 * does nothing.
	 */
	@SuppressWarnings("unchecked")
	private static void removeAttribute(HObject hObject, String attributeName) throws Exception {
		List<Attribute> metadata = hObject.getMetadata();
		if (metadata != null) {
			for (Attribute attribute : metadata) {
				if (attribute.getName().equalsIgnoreCase(attributeName)) {
					hObject.removeMetadata(attribute);
					break;
				}
			}
		}
	}

	/**
	 * Uses this writer's file path; the static writers pass the FileFormat name to
	 * attributeWriteException instead.
	 */
	private IOException attributeWriteError(String attributeName, HObject hObject, Exception exception) {
		return attributeWriteException(getFilePath(), attributeName, hObject, exception);
	}

	static private IOException attributeWriteException(String fileName, String attributeName, HObject hObject,
			Exception exception) {
		return new IOException("Unable to write attribute \"" + attributeName + "\" to \"" + hObject.getFullName()
				+ "\" in HDF5 file: " + fileName, exception);
	}

	/**
	 * Dataset errors name only the GeometryDataset's dataset name, without the group path or mesh
	 * name.
	 */
	static private IOException datasetWriteError(String fileName, GeometryDataset geometryDataset, Exception e) {
		return datasetWriteException(fileName, geometryDataset.getDatasetName(), e);
	}

	static private IOException datasetWriteException(String fileName, String datasetName, Exception e) {
		return new IOException(
				"Unable to write dataset \"" + datasetName + "\" in HDF5 file: " + fileName, e);
	}

}
