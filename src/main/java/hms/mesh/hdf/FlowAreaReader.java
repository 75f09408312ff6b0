/*
 * Reads 2D flow area data from the HDF5 file at the reader's path and loads it into mesh models.
 * Per-area attribute tables become MeshParameters, and cell, face and face-point datasets become
 * MeshGeometry and MeshBathymetry. Boundary condition groups become MeshBoundary and
 * BoundaryCondition pairs, each tied to a polyline. Each public entry point opens the file itself
 * through HdfFileHandle and logs exceptions instead of throwing them, so callers get partial or
 * empty results on failure. readGeometries needs getFiles and readData to list boundary lines in
 * the same order, because a line's row in the attributes table picks its Polyline Info row.
 */
package hms.mesh.hdf;

import hdf.object.Attribute;
import hdf.object.CompoundDS;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.ScalarDS;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.mesh.BoundaryLine;
import hms.mesh.GeometryData;
import hms.mesh.MeshModel;
import hms.mesh.MeshParameters;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.model.data.grid2.EntryType;
import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageType;
import hms.model.data.gage.RecordUnits;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.time.TimeWindow;
import hms.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

/**
 * Extends GeometryReader, whose getPath, getTitle and getGeometryId supply, as used below, the
 * HDF5 path, the name of the 2D flow area to read and the name under which results are stored in
 * the MeshModel.
 */
public class FlowAreaReader extends GeometryReader {

    private static final Logger LOGGER           = Logger.getLogger(FlowAreaReader.class.getName());
    private static final double FT3_TO_M3        = Math.pow(0.3048, 3);

    /**
     * Last unit system found by readParameters or readGeometries. It is 1 for a "US Customary"
     * Units System attribute, 2 for any other string and 0 when the attribute is absent or not a
     * string array.
     */
    private int unitSystem2 = 0;
    /**
     * Projection name taken from the root "Projection" attribute. It is only replaced when that
     * attribute's first string is non-empty, so an earlier value survives a file without one.
     */
    private String projection;
    /**
     * Gage manager, fetched once when the reader is built. storeBoundaryTimeSeries checks names
     * against it and creates flow and stage gages in it.
     */
    private GageManager dataStore = DataStore.getGageManager();
    /**
     * Paired-data store, fetched once when the reader is built. writeRatingCurve uses it to check
     * names, generate names and get rating tables.
     */
    private PairedDataStore geoStore = DataStore.getDataSource();

    public  FlowAreaReader(GeometryReaderBuilder builder) {
        
        super(builder);
    }

    private void setUnitSystem2(int unitSystem) {

        unitSystem2 = unitSystem;
    }

    private void setProjection(String projection) {

        this.projection = projection;
    }

    /**
     * Opens the file at getPath and parses "/Geometry/2D Flow Areas/Attributes" into parameters
     * for every named flow area. A missing HDF5 format or attributes table is reported through
     * ErrorProcessor and gives an empty map. Any exception is logged, including a failed cast when
     * the object is not a CompoundDS. The map is then still empty, because putAll runs as the last
     * step.
     */
    @Override
    public Map<String, MeshParameters> getParameters() {

        Map<String, MeshParameters> hashMap = new HashMap<>();

        String hdf5FileName = getPath();
        
        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);

        if (fileFormat == null) {

            ErrorProcessor.notifyError(17952, new Object[]{hdf5FileName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {

            // The try-with-resources closes the handle whether reading finishes or fails, so the
            // file is open only for the length of this call.
            try (HdfFileHandle hdfFileHandle = HdfFileHandle.openFile(fileFormat, hdf5FileName)){
                
                FileFormat testFile = hdfFileHandle.getFile();
                HObject obj = testFile.get("/Geometry/2D Flow Areas/Attributes");

                if (obj == null) {

                    ErrorProcessor.notifyError(17955, new Object[]{hdf5FileName},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else {
                    CompoundDS cmpdataset = (CompoundDS) obj;
                    
                    hashMap.putAll(parseFlowAreaTable(cmpdataset, hdf5FileName));
                }
            } catch (Exception ex) {

                LOGGER.log(Level.SEVERE, "An exception occurred while reading data from HDF5 file: " + hdf5FileName, ex);
            }
        }
        return hashMap;
    }

    /**
     * Performs the same table parse as getParameters, but on a file the caller already holds open;
     * this method neither opens nor closes it. readParameters uses it to read attributes through
     * the handle it already has. A missing table is reported, and exceptions are logged and not
     * thrown.
     */
    public Map<String, MeshParameters> readFlowAreasFrom(String filePath, FileFormat file) {

        Map<String, MeshParameters> flowAreaMap = new HashMap();
        
        try {
            HObject obj = file.get("/Geometry/2D Flow Areas/Attributes");

            if (obj == null) {

                ErrorProcessor.notifyError(17955, new Object[]{filePath},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {

                CompoundDS cmpdataset = (CompoundDS) obj;

                flowAreaMap.putAll(parseFlowAreaTable(cmpdataset, filePath));
            }
        } catch (Exception ex) {

            LOGGER.log(Level.SEVERE, "An exception occurred while reading data from HDF5 file: " + filePath, ex);
        }
        return flowAreaMap;
    }
    
    /**
     * Parses a 2D Flow Area attributes table into a map of parameters keyed by flow area name.
     *
     * <p>The returned columns are matched to their members by name. Flow areas without a name
     * are skipped with a warning.</p>
     *
     * @param cmpdataset compound dataset holding the 2D Flow Area attributes table
     * @param filePath   path of the HDF5 file being read (used for diagnostics)
     * @return parsed parameters keyed by flow area name (never {@code null})
     * @throws Exception if the compound dataset cannot be read
     */
    private Map<String, MeshParameters> parseFlowAreaTable(CompoundDS cmpdataset, String filePath)
            throws Exception {

        Map<String, MeshParameters> flowAreaMap = new HashMap();

        // The code treats the read result as one column array per compound member, in the same
        // order as getMemberNames, and pairs the two by position.
        List<Object> flowAreaValueList = (List) cmpdataset.read();

        String[] fnames = cmpdataset.getMemberNames();

        // Index every returned column by its member name.
        Map<String, Object> columnByName = new HashMap<>();
        // Math.min keeps the pairing in bounds when the column list and the name array differ in
        // length; the surplus on the longer side is dropped. A repeated member name would
        // overwrite the earlier column.
        for (int i = 0, limit = Math.min(fnames.length, flowAreaValueList.size()); i < limit; i++) {
            columnByName.put(fnames[i], flowAreaValueList.get(i));
        }

        long flowAreaCount[] = cmpdataset.getDims();

        if (flowAreaCount == null || flowAreaCount.length == 0 || flowAreaCount[0] <= 0) {
            // A missing or empty attributes table is not fatal: surface it to the log only.
            LOGGER.log(Level.WARNING, () -> "The 2D Flow Area attributes dataset in file " + filePath
                    + " reports no flow areas; no attributes were read.");
            return flowAreaMap;
        }

        // Only the first dimension counts flow areas. The read helpers compare each column's
        // length against this int count.
        int numEntries = (int) flowAreaCount[0];

        // Each column is fetched by member name, so column order in the file does not matter. A
        // null result means the member was absent, of another array type or too short, and the
        // matching setter below is then skipped for every flow area. Example: with 3 flow areas
        // and a "Mann" column of length 2, tableManning is null and no entry gets setStartTime.
        String[] names = readStringMember(columnByName, "Name", numEntries, filePath);
        float[] tableManning = readFloatMember(columnByName, "Mann", numEntries, filePath);
        short[] tableMultipleFaceManning = readShortMember(columnByName, "Multiple Face Mann n", numEntries, filePath);
        float[] tableCellVolTol = readFloatMember(columnByName, "Cell Vol Tol", numEntries, filePath);
        float[] tableCellMinAreaFraction = readFloatMember(columnByName, "Cell Min Area Fraction", numEntries, filePath);
        float[] tableFaceProfileTol = readFloatMember(columnByName, "Face Profile Tol", numEntries, filePath);
        float[] tableFaceAreaTol = readFloatMember(columnByName, "Face Area Tol", numEntries, filePath);
        float[] tableFaceConvRatio = readFloatMember(columnByName, "Face Conv Ratio", numEntries, filePath);
        float[] tableLaminarDepth = readFloatMember(columnByName, "Laminar Depth", numEntries, filePath);
        float[] tableSpacingDx = readFloatMember(columnByName, "Spacing dx", numEntries, filePath);
        float[] tableSpacingDy = readFloatMember(columnByName, "Spacing dy", numEntries, filePath);
        float[] tableShiftDx = readFloatMember(columnByName, "Shift dx", numEntries, filePath);
        float[] tableShiftDy = readFloatMember(columnByName, "Shift dy", numEntries, filePath);
        int[] tableCellCount = readIntMember(columnByName, "Cell Count", numEntries, filePath);
        short[] tableLocked = readShortMember(columnByName, "Locked", numEntries, filePath);
        short[] tableCompositeLC = readShortMember(columnByName, "Composite LC", numEntries, filePath);
        float[] tableMinFaceLengthRatio = readFloatMember(columnByName, "Min Face Length Ratio", numEntries, filePath);

        for (int i = 0; i < numEntries; i++) {

            // Without a usable Name column every entry has a null name, so every flow area is
            // skipped and the returned map is empty.
            String name = names == null ? null : names[i];
            
            if(name == null || name.isBlank()) {

                final int entryIndex = i;
                LOGGER.log(Level.WARNING, () -> "The 2D Flow Area at index " + entryIndex + " in file "
                        + filePath + " has no name; skipping it.");
                continue;
            }

            // Each attribute goes to the setter paired with it below. When a column is absent,
            // that setter is never called and the MeshParameters value stays as constructed.
            MeshParameters meshParameters = new MeshParameters();
            meshParameters.setName(name);

            if(tableManning != null)
                meshParameters.setStartTime(toHecDouble(tableManning[i]));
            
            if(tableMultipleFaceManning != null)
                meshParameters.setStatus(tableMultipleFaceManning[i]);
            
            if(tableCellVolTol != null)
                meshParameters.setEndTime(toHecDouble(tableCellVolTol[i]));
            
            if(tableCellMinAreaFraction != null)
                meshParameters.setInterval(toHecDouble(tableCellMinAreaFraction[i]));
            
            if(tableFaceProfileTol != null)
                meshParameters.setMinimum(toHecDouble(tableFaceProfileTol[i]));
            
            if(tableFaceAreaTol != null)
                meshParameters.setMaximum(toHecDouble(tableFaceAreaTol[i]));
            
            if(tableFaceConvRatio != null)
                meshParameters.setInitial(toHecDouble(tableFaceConvRatio[i]));
            
            if(tableLaminarDepth != null)
                meshParameters.setScale(toHecDouble(tableLaminarDepth[i]));
            
            if(tableSpacingDx != null)
                meshParameters.setOffset(toHecDouble(tableSpacingDx[i]));
            
            if(tableSpacingDy != null)
            meshParameters.setTolerance(toHecDouble(tableSpacingDy[i]));

            // Shift dx and Shift dy pass through nanToMinValue, so a NaN shift is stored as
            // Float.MIN_VALUE, the smallest positive float, not as zero or NaN.
            if(tableShiftDx != null)
                meshParameters.setThreshold(toHecDouble(nanToMinValue(tableShiftDx[i])));

            if(tableShiftDy != null)
                meshParameters.setLimit(toHecDouble(nanToMinValue(tableShiftDy[i])));

            // Cell Count, Locked and Composite LC, like Multiple Face Mann n above, go to their
            // setters as whole numbers without passing through toHecDouble.
            if(tableCellCount != null)
                meshParameters.setCount(tableCellCount[i]);
            
            if(tableLocked != null)
                meshParameters.setPrecision(tableLocked[i]);
            
            if(tableCompositeLC != null)
                meshParameters.setFlags(tableCompositeLC[i]);

            if (tableMinFaceLengthRatio != null) {

                float tableMinFaceLengthRatio2 = tableMinFaceLengthRatio[i];

                // Both NaN and a value equal to -3.4028234663852886E38 are replaced by
                // Float.MIN_VALUE. The float is widened to double for the comparison, and that
                // double is exactly the negative of Float.MAX_VALUE. Example: -3.4028235E38f
                // becomes 1.4E-45f, while 0.05f passes through unchanged.
                tableMinFaceLengthRatio2 = Float.isNaN(tableMinFaceLengthRatio2) ||
                        tableMinFaceLengthRatio2 == -3.4028234663852886E38 ? Float.MIN_VALUE : tableMinFaceLengthRatio2;

                meshParameters.setExtra(toHecDouble(tableMinFaceLengthRatio2));
            }

            // The map is keyed by name, so a later flow area with the same name replaces an
            // earlier one.
            flowAreaMap.put(name, meshParameters);

        }
        return flowAreaMap;
    }

    /** Replaces a NaN value with {@link Float#MIN_VALUE}. */
    private static float nanToMinValue(float value) {

        // Float.MIN_VALUE is about 1.4E-45 and is positive. Infinities and -Float.MAX_VALUE pass
        // through unchanged here, unlike the Min Face Length Ratio check.
        return Float.isNaN(value) ? Float.MIN_VALUE : value;
    }

    /**
     * Reads a float column for the named member, validating it holds at least {@code expectedCount}
     * values. A missing column is skipped silently; a wrong-typed or too short column is skipped
     * with a warning. A skipped column leaves the corresponding attribute unset.
     */
    private float[] readFloatMember(Map<String, Object> columns, String name, int expectedCount, String filePath) {

        Object column = columns.get(name);
        if (column == null) {
            return null;
        }
        // The pattern variable values is bound only when the column really is a float[]. A
        // double[] or any other array from the file counts as wrong-typed.
        if (!(column instanceof float[] values)) {
            warnMemberType(name, "float[]", column, filePath);
            return null;
        }
        // Columns longer than expectedCount are accepted; parseFlowAreaTable only indexes their
        // first expectedCount values.
        return checkMemberLength(name, values.length, expectedCount, filePath) ? values : null;
    }

    /** Reads a short column for the named member; see {@link #readFloatMember}. */
    private short[] readShortMember(Map<String, Object> columns, String name, int expectedCount, String filePath) {

        Object column = columns.get(name);
        if (column == null) {
            return null;
        }
        if (!(column instanceof short[] values)) {
            warnMemberType(name, "short[]", column, filePath);
            return null;
        }
        return checkMemberLength(name, values.length, expectedCount, filePath) ? values : null;
    }

    /** Reads an int column for the named member; see {@link #readFloatMember}. */
    private int[] readIntMember(Map<String, Object> columns, String name, int expectedCount, String filePath) {

        Object column = columns.get(name);
        if (column == null) {
            return null;
        }
        if (!(column instanceof int[] values)) {
            warnMemberType(name, "int[]", column, filePath);
            return null;
        }
        return checkMemberLength(name, values.length, expectedCount, filePath) ? values : null;
    }

    /** Reads a String column for the named member; see {@link #readFloatMember}. */
    private String[] readStringMember(Map<String, Object> columns, String name, int expectedCount, String filePath) {

        Object column = columns.get(name);
        if (column == null) {
            return null;
        }
        // Only a String[] column is accepted. A Name member read back as any other type leaves
        // every flow area unnamed, so all of them are skipped.
        if (!(column instanceof String[] values)) {
            warnMemberType(name, "String[]", column, filePath);
            return null;
        }
        return checkMemberLength(name, values.length, expectedCount, filePath) ? values : null;
    }

    /** Verifies a column holds at least {@code expectedCount} values, warning and skipping otherwise. */
    private boolean checkMemberLength(String name, int actualCount, int expectedCount, String filePath) {

        // Equality passes, so a column with exactly one value per flow area is kept. Example: 4
        // values for 4 flow areas returns true, while 3 for 4 logs a warning and returns false.
        if (actualCount >= expectedCount) {
            return true;
        }
        LOGGER.log(Level.WARNING, () -> "The 2D Flow Area attribute member \"" + name + "\" in file "
                + filePath + " holds " + actualCount + " value(s) for " + expectedCount
                + " flow area(s); skipping this member.");
        return false;
    }

    /** Logs a warning naming a member whose column was not of the expected array type. */
    private void warnMemberType(String name, String expectedType, Object column, String filePath) {

        // Every caller here returns before reaching this on a null column, so the null branch only
        // matters for other callers.
        String actualType = column == null ? "null" : column.getClass().getSimpleName();
        LOGGER.log(Level.WARNING, () -> "The 2D Flow Area attribute member \"" + name + "\" in file "
                + filePath + " had unexpected type " + actualType + " (expected " + expectedType
                + "); skipping this member.");
    }

    /**
     * Reads "/Geometry/Boundary Condition Lines/Attributes" into BoundaryLine objects keyed by
     * name. Each row's position becomes its index, which buildLine uses to choose that line's
     * Polyline Info row. Lines are created for all rows, then filled one column at a time. They
     * are put into the map only after every column is processed, so any exception, such as a type
     * other than External, leaves the returned map empty.
     */
    @Override
    public Map<String, BoundaryLine> getFiles() {
        
        Map<String, BoundaryLine> hashMap = new HashMap<>();

        String hdf5FileName = getPath();
        
        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);

        if (fileFormat == null) {

            ErrorProcessor.notifyError(17952, new Object[]{hdf5FileName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {

            try (HdfFileHandle hdfFileHandle = HdfFileHandle.openFile(fileFormat, hdf5FileName)){
                
                FileFormat testFile = hdfFileHandle.getFile();
                HObject obj = testFile.get("/Geometry/Boundary Condition Lines/Attributes");

                if (obj == null) {

                    ErrorProcessor.notifyError(17954, new Object[]{hdf5FileName},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {

                    CompoundDS cmpdataset = (CompoundDS) obj;

                    List<Object> lineValueList = (List) cmpdataset.read();

                    String tmp[] = null;

                    long lineCount[] = cmpdataset.getDims();

                    // Only the first dimension is used as the row count. Every column is then
                    // indexed up to numEntries without a length check, so a short column throws
                    // and the result is empty.
                    int numEntries = (int) lineCount[0];

                    BoundaryLine[] lines = new BoundaryLine[numEntries];

                    for (int i = 0; i < numEntries; i++) {
                        lines[i] = new BoundaryLine();
                    }

                    String[] fnames = cmpdataset.getMemberNames();

                    // Iterates over the returned columns and takes each name from fnames at the
                    // same position. There is no Math.min here, so fnames must be at least as long
                    // as the column list.
                    for(int i = 0; i < lineValueList.size(); i++) {

                        String name = fnames[i];

                        if (name.equals("Name")) {
                            tmp = (String[]) lineValueList.get(i);

                            for (int j = 0; j < numEntries; j++) {

                                // setIndex is only called here, so a table without a Name member
                                // leaves every line at the index BoundaryLine starts with.
                                lines[j].setIndex(j);
                                lines[j].setName(tmp[j]);
                            }
                        } else if (name.equals("SA-2D")) {
                            tmp = (String[]) lineValueList.get(i);

                            for (int j = 0; j < numEntries; j++) {
                                lines[j].setFlowArea(tmp[j]);
                            }
                        } else if(name.equals("Type")) {

                            tmp = (String[]) lineValueList.get(i);

                            for (int j = 0; j < numEntries; j++) {

                                // The test is a case-sensitive equals against "External". The
                                // first row that fails it aborts the whole read; rows before it
                                // already have their type set, but the map is never filled because
                                // the exception is caught below.
                                if(!tmp[j].equals("External")) {

                                    ErrorProcessor.notifyError(17975, new Object[]{name,hdf5FileName},
                                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                                    throw new IllegalArgumentException("Error reading Boundary Condition Line: " + name + " within file: " + hdf5FileName +
                                            ".  Only external boundary conditions can currently be imported to HEC-HMS.");
                                }

                                lines[j].setType(tmp[j]);
                            }
                        } else if (name.equals("Length")) {
                            // Lengths are read as floats and passed through toHecDouble before
                            // being stored on each line.
                            float[] data = (float[]) lineValueList.get(i);

                            for (int j = 0; j < numEntries; j++) {
                                lines[j].setLength(toHecDouble(data[j]));
                            }
                        } else {
                            // An unrecognized member only produces a warning that names it; the
                            // remaining columns are still read.
                            ErrorProcessor.notifyError(17958, new Object[]{name},
                                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        }
                    }

                    for (int i = 0; i < numEntries; i++) {

                        // A repeated name collapses entries: the HashMap keeps one line per name,
                        // the one from the last row with that name.
                        hashMap.put(lines[i].getName(), lines[i]);
                    }
                }
            } catch (Exception ex) {

                LOGGER.log(Level.SEVERE, "An exception occurred while reading data from HDF5 file: " + hdf5FileName, ex);
            }
        }

        return hashMap;
    }

    /**
     * Returns the stored row index of the first line whose name matches name, ignoring case. It
     * returns 999 when the map is empty or no name matches. Iteration follows HashMap order, so if
     * two lines match when case is ignored, which one wins is not fixed.
     */
    public int findBoundaryIndex(Map<String, BoundaryLine> lineEntries, String name) {

        int lineIndex = 999;
        
        if(lineEntries.size() <= 0)
            return lineIndex;

        for(Map.Entry<String,BoundaryLine> entry : lineEntries.entrySet()) {

            BoundaryLine line = entry.getValue();
            if(line.getName().equalsIgnoreCase(name)) {
                lineIndex = line.getIndex();
                break;
            }
        }

        return lineIndex;
    }

    /**
     * Loads one flow area's parameters, geometry and bathymetry into meshModel under the subbasin
     * name from getGeometryId. Root attributes set the unit system and projection, then the title
     * and subbasin name are checked, and then attributes, geometry and bathymetry are read in that
     * order. Each validation failure notifies ErrorProcessor and throws an
     * IllegalArgumentException that the catch below logs. meshModel keeps whatever was stored
     * before the failure, such as the settings.
     */
    @Override
    public void readParameters(MeshModel meshModel) {
        
        String hdf5FileName = getPath();

        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);

        if (fileFormat == null) {

            ErrorProcessor.notifyError(17952,
                    new Object[]{hdf5FileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            
            try (HdfFileHandle hdfFileHandle = HdfFileHandle.openFile(fileFormat, hdf5FileName)){

                FileFormat testFile = hdfFileHandle.getFile();

                Group root = (Group) testFile.get("/");
                List metaData = root.getMetadata();

                // Starts at 0, so a file without a string "Units System" attribute keeps 0.
                // readMeshGeometry and readMeshBathymetry convert only for 2, so with 0 the values
                // are read as stored.
                int unitSystem = 0;

                for (Object aMetaData : metaData) 
                {

                    Attribute attr = (Attribute) aMetaData;

                    // Attribute names are compared ignoring case. A value that is not a String[]
                    // is ignored rather than cast.
                    if(attr.getName().equalsIgnoreCase("Projection")
                            && attr.getValue() instanceof String[]) 
                    {
                        String[] projectionName = (String[])attr.getValue();
                        if(projectionName != null && (projectionName.length > 0 && projectionName[0] != null && !projectionName[0].isEmpty())) {
                            setProjection(projectionName[0]);
                        }
                    }

                    if(attr.getName().equalsIgnoreCase("Units System")) {
                        if(attr.getValue() instanceof String[])                     
                        {

                            String[] data = (String[])attr.getValue();
                            if(data != null && (data.length > 0 && data[0] != null))
                            {
                                // Any value other than "US Customary", ignoring case, counts as 2.
                                // An unrecognized or empty string therefore also triggers the
                                // conversions applied for unit system 2.
                                if("US Customary".equalsIgnoreCase(data[0])) {
                                    unitSystem = 1;
                                } else {
                                    unitSystem = 2;
                                }

                            }
                        } 
                    }
                }


                setUnitSystem2(unitSystem);

                String name2DFlowArea = getTitle();

                if(name2DFlowArea == null || name2DFlowArea.isBlank()) {

                    ErrorProcessor.notifyError(17956, new Object[]{hdf5FileName},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                    throw new IllegalArgumentException("2D mesh name is required");
                }

                //Read Settings element info
                meshModel.setSettings(getSettings());

                String subBasinName = getGeometryId();

                if(subBasinName ==null || subBasinName.isBlank()) {

                    ErrorProcessor.notifyError(17957, new Object[]{hdf5FileName},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                    throw new IllegalArgumentException("Subbasin name is required");
                }
                
                // Attributes are parsed for every flow area in the file and then looked up by the
                // exact, case-sensitive title.
                Map<String, MeshParameters> flowAreaMap = readFlowAreasFrom(hdf5FileName, testFile);
                
                MeshParameters meshParameters = flowAreaMap.get(name2DFlowArea);
                
                if(meshParameters == null) {
                    
                    ErrorProcessor.notifyError(17955, new Object[]{hdf5FileName},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        
                    throw new IllegalArgumentException("Cannot find attributes data in " + hdf5FileName);
                    
                }
                
                // The parameters are renamed from the flow area name to the subbasin name before
                // storing. Parameters, geometry and bathymetry therefore all share the subbasin
                // key in meshModel.
                meshParameters.setName(subBasinName);
                
                meshModel.putParameterSet(subBasinName, meshParameters);

                // The group path is built from the flow area name. Only the group's existence is
                // checked here; readMeshGeometry and readMeshBathymetry fetch each dataset inside
                // it separately.
                String geoPath = "/Geometry/2D Flow Areas/" + name2DFlowArea;

                HObject geometry2DFlow = testFile.get(geoPath);

                if (geometry2DFlow == null) {

                    ErrorProcessor.notifyError(17976, 
                            new Object[]{name2DFlowArea, hdf5FileName},
                            ErrorLevel.ERROR,  ErrorDestination.DISPLAYLIST);

                    throw new IllegalArgumentException("Error reading Mesh " + name2DFlowArea + " within file " + hdf5FileName);
                }
                
                //Read geometry data
                MeshGeometry meshGeometry = readMeshGeometry(testFile, geoPath,unitSystem);
                
                meshGeometry.setName(subBasinName);
                
                meshModel.putGeometry(subBasinName, meshGeometry);
                
                //Read Bathymetry data
                MeshBathymetry meshBathymetry = readMeshBathymetry(testFile, geoPath, unitSystem);

                meshBathymetry.setName(subBasinName);

                meshModel.putBathymetry(subBasinName, meshBathymetry);
            } catch (Exception ex) {

                LOGGER.log(Level.SEVERE, "An exception occurred while reading data from HDF5 file: " + hdf5FileName, ex);
            }
        }
    }

    /**
     * Builds the boundary conditions for the flow area named by getTitle and stores each one in
     * meshModel together with its MeshBoundary. Root attributes set the Polyline Info row width,
     * projection and unit system. Polylines come from readData and boundary lines from getFiles.
     * Five groups under "/Event Conditions/Unsteady/Boundary Conditions/" are walked in order:
     * Normal Depths, Flow Hydrographs, Stage Hydrographs, Rating Curves and Nones. Exceptions are
     * logged, and boundaries stored before a failure stay in meshModel.
     */
    @Override
    public void readGeometries(MeshModel meshModel) {

        String hdf5FileName = getPath();

        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);

        if (fileFormat == null) {

            ErrorProcessor.notifyError(17952, new Object[]{hdf5FileName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            
            try (HdfFileHandle hdfFileHandle = HdfFileHandle.openFile(fileFormat, hdf5FileName)) {

                FileFormat testFile = hdfFileHandle.getFile();

                Group root = (Group) testFile.get("/");
                List metaData = root.getMetadata();

                // Row width of Polyline Info passed to readData. It is 2 ints by default and 4
                // when the root File Type attribute matches either of the two types tested below;
                // only the first two ints of each row are used either way.
                int offset = 2;
                int unitSystem = 0;

                for (Object aMetaData : metaData)
                {

                    Attribute attr = (Attribute) aMetaData;

                    if(attr.getName().equalsIgnoreCase("File Type"))
                    {
                        if(attr.getValue() instanceof String[]) {                            
                            String[] fileType = (String[])attr.getValue();
                            if(fileType != null && (fileType.length > 0 && fileType[0] != null)) {
                                if("HEC-RAS Geometry".equalsIgnoreCase(fileType[0]) ||
                                        "HEC-RAS Results".equalsIgnoreCase(fileType[0])) {
                                    offset = 4;
                                }
                            }
                        }
                    }

                    if(attr.getName().equalsIgnoreCase("Projection")
                            && attr.getValue() instanceof String[]) 
                    {
                        String[] projectionName = (String[])attr.getValue(); 
                        if(projectionName != null && (projectionName.length > 0 && projectionName[0] != null && !projectionName[0].isEmpty())) {
                            setProjection(projectionName[0]);
                        }
                    }

                    if(attr.getName().equalsIgnoreCase("Units System")) {
                        if(attr.getValue() instanceof String[])                     
                        {

                            String[] data = (String[])attr.getValue();
                            if(data != null && (data.length > 0 && data[0] != null))
                            {
                                if("US Customary".equalsIgnoreCase(data[0])) {
                                    unitSystem = 1;
                                } else {
                                    unitSystem = 2;
                                }
                            }
                        } 
                    }
                }
                
                setUnitSystem2(unitSystem);

                String name2DFlowArea = getTitle();

                if(name2DFlowArea == null || name2DFlowArea.isBlank()) {

                    ErrorProcessor.notifyError(17956, new Object[]{hdf5FileName},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                    throw new IllegalArgumentException("2D mesh name is required");
                }

                // Only the group's presence and non-emptiness are checked here. The datasets
                // readData needs may still be absent, which leaves the polyline arrays unset and
                // makes buildLine return null for every boundary.
                HObject geometry2DFlow = testFile.get("/Geometry/Boundary Condition Lines/");

                if (geometry2DFlow == null) {

                    ErrorProcessor.notifyError(17954,
                            new Object[]{hdf5FileName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    Group group = (Group) geometry2DFlow;

                    List geoMemberList = group.getMemberList();

                    if(geoMemberList.isEmpty()) {
                        ErrorProcessor.notifyError(17954,
                                new Object[]{hdf5FileName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    } else {
                        // A null GeometryData ends the method before any boundary group is read.
                        GeometryData geometryData = readData(testFile, unitSystem, offset);
                        
                        if(geometryData == null)
                            return;
                        
                        String boundaryPath = null;
                        
                        String normalDepthCurveID = null;
                        String flowHydrographID = null;
                        String stageHydrographID = null;
                        String noneID = null;
                        String ratingCurveID = null;

                        // getFiles opens the file again through getPath while this handle stays
                        // open. Its map gives the row index for each BC line name.
                        Map<String, BoundaryLine> boundaryFiles = getFiles();
                        
                        //Read Boundary from HDF for the Normal Depth.
                        boundaryPath = "/Event Conditions/Unsteady/Boundary Conditions/Normal Depths/";
                        Group ndGroup = (Group) testFile.get(boundaryPath);

                        if (ndGroup != null) {

                            List ndList = ndGroup.getMemberList();

                            Iterator ndIter = ndList.iterator();

                            while (ndIter.hasNext())
                            {
                                HObject obj = (HObject) ndIter.next();
                                normalDepthCurveID = obj.getName();

                                // A member is taken only when the flow area name appears after its
                                // first character. A member name that starts with the flow area
                                // name gives indexOf 0 and is skipped, as is one that lacks it,
                                // which gives -1. The same test is used in all five groups.
                                if(normalDepthCurveID.indexOf(name2DFlowArea) > 0)
                                {
                                    //Read Boundary data
                                    MeshBoundary nDBoundary = readBoundary(testFile, boundaryPath + normalDepthCurveID, unitSystem, MeshBoundaryType.NORMAL_DEPTH);

                                    LineString line = buildLine(geometryData, nDBoundary.getBCLineName(),boundaryFiles);

                                    // A boundary whose line cannot be built is dropped, and
                                    // continue moves to the next member without storing anything.
                                    if(line == null)
                                        continue;

                                    // The anchor point is the vertex at index length / 2. Example:
                                    // 5 points give index 2, the exact middle, while 4 points give
                                    // index 2, the third point. The same x and y are passed for
                                    // both coordinate pairs of the BoundaryCondition.
                                    Coordinate coord = line.getCoordinateN(line.getCoordinates().length / 2);
                                    double x = coord.getX();
                                    double y = coord.getY();

                                    BoundaryCondition boundary = new BoundaryCondition(meshModel, nDBoundary, unitSystem, x, y, x, y);
                                    boundary.setLine(line);
                                    
                                    //add Boundary to map
                                    meshModel.putBoundary(normalDepthCurveID, nDBoundary, boundary);
                                }
                            }
                        }

                        //Read Boundary from HDF for the Flow Hydrograph.
                        boundaryPath = "/Event Conditions/Unsteady/Boundary Conditions/Flow Hydrographs/";

                        Group fhGroup = (Group) testFile.get(boundaryPath);

                        if (fhGroup != null) {

                            List fhList = fhGroup.getMemberList();

                            Iterator fhIter = fhList.iterator();

                            while (fhIter.hasNext())
                            {
                                HObject obj = (HObject) fhIter.next();
                                flowHydrographID = obj.getName();

                                if(flowHydrographID.indexOf(name2DFlowArea) > 0)
                                {
                                    //Read Boundary data
                                    MeshBoundary fhBoundary = readBoundary(testFile, boundaryPath + flowHydrographID, unitSystem, MeshBoundaryType.FLOW);

                                    LineString line = buildLine(geometryData, fhBoundary.getBCLineName(),boundaryFiles);

                                    if(line == null)
                                        continue;

                                    Coordinate coord = line.getCoordinateN(line.getCoordinates().length / 2);
                                    double x = coord.getX();
                                    double y = coord.getY();

                                    BoundaryCondition boundary = new BoundaryCondition(meshModel, fhBoundary, unitSystem, x, y, x, y);

                                    boundary.setLine(line);

                                    // readBoundary may already have replaced the attribute's gage
                                    // name with the name storeBoundaryTimeSeries used. A null or
                                    // empty name is not copied.
                                    if(fhBoundary.getFlowGageName() != null && !fhBoundary.getFlowGageName().isEmpty()) {
                                        boundary.setFlowGageName(fhBoundary.getFlowGageName());
                                    }

                                    //add Boundary to map
                                    meshModel.putBoundary(flowHydrographID, fhBoundary, boundary);
                                }
                            }
                        }

                        //Read Boundary from HDF for the Stage Hydrograph.
                        boundaryPath = "/Event Conditions/Unsteady/Boundary Conditions/Stage Hydrographs/";

                        Group shGroup = (Group) testFile.get(boundaryPath);

                        if (shGroup != null) {

                            List shList = shGroup.getMemberList();

                            Iterator shIter = shList.iterator();

                            while (shIter.hasNext())
                            {
                                HObject obj = (HObject) shIter.next();

                                stageHydrographID = obj.getName();

                                if(stageHydrographID.indexOf(name2DFlowArea) > 0)
                                {
                                    //Read Boundary data
                                    MeshBoundary shBoundary = readBoundary(testFile, boundaryPath + stageHydrographID, unitSystem, MeshBoundaryType.STAGE);

                                    LineString line = buildLine(geometryData, shBoundary.getBCLineName(),boundaryFiles);

                                    if(line == null)
                                        continue;

                                    Coordinate coord = line.getCoordinateN(line.getCoordinates().length / 2);
                                    double x = coord.getX();
                                    double y = coord.getY();

                                    BoundaryCondition boundary = new BoundaryCondition(meshModel, shBoundary, unitSystem, x, y, x, y);
                                    
                                    boundary.setLine(line);
                                    
                                    // The flag is passed as a string. readBoundary sets it to
                                    // false only for a "false" attribute, ignoring case, and to
                                    // true for any other value of that attribute.
                                    boundary.setUseInitialStage(String.valueOf(shBoundary.isUseInitialStage()));
                                    
                                    if(shBoundary.getStageGageName() != null && !shBoundary.getStageGageName().isEmpty()) {
                                        boundary.setStageGageName(shBoundary.getStageGageName());
                                    }                                    

                                    //add Boundary to map
                                    meshModel.putBoundary(stageHydrographID, shBoundary, boundary);
                                }
                            }
                        }

                        //Read Boundary from HDF for the Rating Curve.
                        boundaryPath = "/Event Conditions/Unsteady/Boundary Conditions/Rating Curves/";

                        Group rcGroup = (Group) testFile.get(boundaryPath);

                        if (rcGroup != null) {

                            List rcList = rcGroup.getMemberList();

                            Iterator rcIter = rcList.iterator();

                            while (rcIter.hasNext())
                            {
                                HObject obj = (HObject) rcIter.next();
                                ratingCurveID = obj.getName();

                                if(ratingCurveID.indexOf(name2DFlowArea) > 0)
                                {
                                    //Read Boundary data
                                    MeshBoundary rcBoundary = readBoundary(testFile, boundaryPath + ratingCurveID, unitSystem, MeshBoundaryType.RATING_CURVE);

                                    LineString line = buildLine(geometryData, rcBoundary.getBCLineName(),boundaryFiles);

                                    if(line == null)
                                        continue;

                                    Coordinate coord = line.getCoordinateN(line.getCoordinates().length / 2);
                                    double x = coord.getX();
                                    double y = coord.getY();

                                    BoundaryCondition boundary = new BoundaryCondition(meshModel, rcBoundary, unitSystem, x, y, x, y);

                                    boundary.setLine(line);
                                    
                                    // When readBoundary stored a rating table, this is the table's
                                    // name, which may be a generated one.
                                    if(rcBoundary.getRatingCurveName() != null && !rcBoundary.getRatingCurveName().isEmpty()) {
                                        boundary.setRatingCurveName(rcBoundary.getRatingCurveName());
                                    }                                    

                                    //add Boundary to map
                                    meshModel.putBoundary(ratingCurveID, rcBoundary, boundary);
                                }
                            }
                        }

                        //Read Boundary from HDF for the None Boundary Line.
                        boundaryPath = "/Event Conditions/Unsteady/Boundary Conditions/Nones/";

                        Group noneGroup = (Group) testFile.get(boundaryPath);

                        if (noneGroup != null) {

                            List noneList = noneGroup.getMemberList();

                            Iterator noneIter = noneList.iterator();

                            while (noneIter.hasNext())
                            {
                                HObject obj = (HObject) noneIter.next();
                                noneID = obj.getName();

                                if(noneID.indexOf(name2DFlowArea) > 0)
                                {
                                    //Read Boundary data
                                    MeshBoundary noneBoundary = readBoundary(testFile, boundaryPath + noneID, unitSystem, MeshBoundaryType.NONE);

                                    LineString line = buildLine(geometryData, noneBoundary.getBCLineName(),boundaryFiles);

                                    if(line == null)
                                        continue;

                                    Coordinate coord = line.getCoordinateN(line.getCoordinates().length / 2);
                                    double x = coord.getX();
                                    double y = coord.getY();

                                    BoundaryCondition boundary = new BoundaryCondition(meshModel, noneBoundary, unitSystem, x, y, x, y);

                                    boundary.setLine(line);

                                    //add Boundary to map
                                    meshModel.putBoundary(noneID, noneBoundary, boundary);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {

                LOGGER.log(Level.SEVERE, "An exception occurred while reading data from HDF5 file: " + hdf5FileName, ex);
            }
        }
    }
    
    /**
     * Returns null when geometryData or its Polyline Info is missing or the index is out of range.
     * Otherwise it returns a LineString of that line's points in file order.
     */
    @Override
    public LineString buildLine(GeometryData geometryData, String bcLineName, Map<String, BoundaryLine> lineEntries) {

        int n = findBoundaryIndex(lineEntries, bcLineName);

        if(geometryData == null || geometryData.getPolylineInfo() == null)
            return null;

        int[][] polyInfo = geometryData.getPolylineInfo();

        // polyInfo rows are {first point index, point count} into polylinePoints. n is the row
        // position that getFiles stored on each line, so the boundary line table and Polyline Info
        // must list lines in the same order. When no line name matches, n is 999 and no line is
        // built.
        if(n < 0 || n >= polyInfo.length)
            return null;

        int offset = polyInfo[n][0];
        int lengthInNum = polyInfo[n][1];
        
        List<Coordinate> coordinateList = new ArrayList<>();

        double[][] polyLine = geometryData.getPolylinePoints();

        // Covers points offset through offset + count - 1. Example: row {10, 3} takes points 10,
        // 11 and 12. getPolylinePoints is not checked for null, so Polyline Points must have been
        // read.
        for (int j = offset; j <= (offset + lengthInNum - 1); j++) {

            double px = polyLine[j][0];
            double py = polyLine[j][1];

            coordinateList.add(new Coordinate(px,py));
        }
        GeometryFactory geometryFactory = new GeometryFactory();

        return geometryFactory.createLineString(coordinateList.toArray(new Coordinate[0]));
    }

    /**
     * Reads the cell, face and face-point datasets under path into a MeshGeometry. Flat HDF arrays
     * are split into fixed-width rows: 2 values for most datasets, 3 for face normals, and a
     * derived width for Cells FacePoint Indexes. When unitSystem is 2, cell areas and centers are
     * converted in place, and face-point coordinates, face lengths and travel lengths are
     * multiplied by factor. Only Cells Face and Orientation Info and Cells Travel Length are
     * checked for absence before their data is used.
     */
    MeshGeometry readMeshGeometry(FileFormat file, String path, int unitSystem) throws OutOfMemoryError, Exception
    {
        String datasetName = null;

        double[] cellAreaArray = null;
        double[][] cellCoordinateArray = null;

        MeshGeometry msg = new MeshGeometry();

        msg.setOriginalUnitSystem(unitSystem);

        double factor = 1.;

        // factor is the multiplier for lengths and coordinates read after the cell block. It uses
        // the same code pair that convertDoubleUnits applies to cell centers.
        if(unitSystem == 2)
            factor = HecDataConversion.conversionFactor(100, 200);

        datasetName = path + "/Cells Surface Area";
        
        ScalarDS dataobjectArea = (ScalarDS) file.get(datasetName);
        
        // The cell count comes from the area dataset and sizes the per-cell arrays built from
        // later datasets.
        float[] areaValueList = (float[]) dataobjectArea.getData();
        
        int cellAreaSize = areaValueList.length;
        
        int totalInternalCells = 0;

        datasetName = path + "/Cells Center Coordinate";

        dataobjectArea = (ScalarDS) file.get(datasetName);

        // Cell centers are interleaved as x, y, so cell i uses entries 2i and 2i + 1.
        double[] cellCenterList = (double[]) dataobjectArea.getData();

        if(areaValueList != null) {
            
            if(unitSystem == 2) {
                int code = 110;
                int unitCode = 210;
                // Converted in place before copying, so areaValueList and cellCenterList hold the
                // converted values afterwards.
                HecDataConversion.convertUnits(areaValueList, areaValueList.length, code, unitCode);

                code = 100;
                unitCode = 200;
                HecDataConversion.convertDoubleUnits(cellCenterList, cellCenterList.length, code, unitCode);

            }
            
            cellAreaArray = new double[cellAreaSize];
            cellCoordinateArray = new double[cellAreaSize][2];
            
            for(int i = 0; i < cellAreaSize; i++) {

                cellAreaArray[i] = areaValueList[i];
            
                // Cells with an area at or below 1e-10 are not counted as internal. Example: areas
                // {12.5, 0.0, 3.0} give 2 internal cells out of 3.
                if(cellAreaArray[i] > 0.0000000001)
                    totalInternalCells++;

                int index = i * 2;
                double cellX = cellCenterList[index];
                double cellY = cellCenterList[(index + 1)];
                
                cellCoordinateArray[i][0] = cellX;
                cellCoordinateArray[i][1] = cellY;
            }
            
            msg.setCellAreas(cellAreaArray);

            msg.setCellCoordinates(cellCoordinateArray);
            msg.setNumberInternalCells(totalInternalCells);
            
        } else {
            
            ErrorProcessor.notifyError(17963,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        //Read and populate Cell Face and Orientation Info
        
        datasetName = path + "/Cells Face and Orientation Info";

        ScalarDS data = (ScalarDS) file.get(datasetName);

        if (data != null) {

            int[] dataInfoList = (int[]) data.getData();

            // One row of two ints per cell, so the dataset must hold at least 2 * cellAreaSize
            // values.
            int[][] faceInfo = new int[cellAreaSize][2];

            for(int i = 0; i < cellAreaSize; i++) {

                int index = i * 2;
                
                faceInfo[i][0] = dataInfoList[index];

                faceInfo[i][1] = dataInfoList[(index + 1)];
            }

            msg.setCellFaceOrientationInfo(faceInfo);
        } else {
            
            ErrorProcessor.notifyError(17964,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        //Read and populate Cell Face and Orientation Value 
        
        datasetName = path + "/Cells Face and Orientation Values";

        data = (ScalarDS) file.get(datasetName);
        
        int[] dataValueList = (int[]) data.getData();
        
        if(dataValueList != null) {
            
            int size = dataValueList.length;
            
            // The row count is half the dataset length; integer division drops an odd trailing
            // value.
            int[][] valueInfo = new int[(size/2)][2];
            
            for(int i = 0; i < (size/2); i++) {

                int index = i * 2;

                valueInfo[i][0] = dataValueList[index];

                valueInfo[i][1] = dataValueList[(index + 1)];
            }
            
            msg.setCellFaceOrientationValues(valueInfo);
        } else {
            
            ErrorProcessor.notifyError(17965,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        
        //Read and populate Cells FacePoint Indexes data   
        
        datasetName = path + "/Cells FacePoint Indexes";

        data = (ScalarDS) file.get(datasetName);
        
        dataValueList = (int[]) data.getData();
        
        if(dataValueList != null) {
            
            // The row width is derived, not read: total length divided by cell count. Example: 80
            // indexes over 10 cells give 8 per cell. A cell count of zero makes this division
            // throw ArithmeticException.
            int maxNodesPerCell = dataValueList.length/cellAreaSize;
            
            int[][] nodeIndecies = new int[cellAreaSize][maxNodesPerCell];
            
            for(int i = 0; i < cellAreaSize; i++) {

                int index = maxNodesPerCell*i;

                for(int j = 0; j < maxNodesPerCell; j++) {
                    nodeIndecies[i][j] = dataValueList[(index + j)];
                }
            }
            
            msg.setMaxNumberNodesPerCell(maxNodesPerCell);
            
            msg.setCellNodeIndices(nodeIndecies);
        } else {
            
            ErrorProcessor.notifyError(17966,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        
        //Read and populate Node Cell Info Data
        
        datasetName = path + "/FacePoints Cell Info";

        data = (ScalarDS) file.get(datasetName);
        
        dataValueList = (int[]) data.getData();
        
        if(dataValueList != null) {
            
            int numberOfNodes = dataValueList.length/2;
            
            int[][] nodeInfo = new int[numberOfNodes][2];
            
            for(int i = 0; i < numberOfNodes; i++) {

                int index = i*2;

                nodeInfo[i][0] = dataValueList[index];
                nodeInfo[i][1] = dataValueList[(index + 1)];

            }
            
            msg.setNodeCellInfo(nodeInfo);
            
            // Cell index values are only read when FacePoints Cell Info was present. They are
            // stored as the flat int array, not split into rows.
            datasetName = path + "/FacePoints Cell Index Values";

            data = (ScalarDS) file.get(datasetName);
            
            dataValueList = (int[]) data.getData();
            
            msg.setNodeCellValues(dataValueList);
                       
        } else {
            
            ErrorProcessor.notifyError(17967,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        
        //Read and populate Node Coordinates Data
        
        datasetName = path + "/FacePoints Coordinate";

        data = (ScalarDS) file.get(datasetName);
        
        double[] coordinateValueList = (double[]) data.getData();
                
        if(coordinateValueList != null) {
            
            int numberOfNodes = coordinateValueList.length/2;
            
            double[][] nodeCoordinates = new double[numberOfNodes][2];
            
            for(int i = 0; i < numberOfNodes; i++) {

                int index = i*2;

                // Face-point coordinates are scaled by factor here rather than through
                // HecDataConversion; factor stays 1 unless unitSystem is 2.
                nodeCoordinates[i][0] = coordinateValueList[index] * factor;
                nodeCoordinates[i][1] = coordinateValueList[(index + 1)] * factor;

            }
            
            msg.setNodeCoordinates(nodeCoordinates);
        } else {
            
            ErrorProcessor.notifyError(17968,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        
        //Read and populate Node Face and Orientation Info data
        
        datasetName = path + "/FacePoints Face and Orientation Info";

        data = (ScalarDS) file.get(datasetName);
        
        dataValueList = (int[]) data.getData();
        
        if(dataValueList != null) {
            
            int numberOfNodes = dataValueList.length/2;

            int[][] nodeInfo = new int[numberOfNodes][2];

            for(int i = 0; i < numberOfNodes; i++) {

                int index = i*2;

                nodeInfo[i][0] = dataValueList[index];
                nodeInfo[i][1] = dataValueList[(index + 1)];

            }
            
            msg.setNodeFaceOrientationInfo(nodeInfo);
        } else {
            
            ErrorProcessor.notifyError(17969,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        
        //Read and populate Node Face and Orientation Values data
        
        datasetName = path + "/FacePoints Face and Orientation Values";

        data = (ScalarDS) file.get(datasetName);
        
        dataValueList = (int[]) data.getData();
        
         if(dataValueList != null) {
            
            int numberOfNodes = dataValueList.length/2;

            int[][] nodeValues = new int[numberOfNodes][2];

            for(int i = 0; i < numberOfNodes; i++) {

                int index = i*2;

                nodeValues[i][0] = dataValueList[index];

                nodeValues[i][1] = dataValueList[(index + 1)];

            }
            
            msg.setNodeFaceOrientationValues(nodeValues);
        } else {
            
            ErrorProcessor.notifyError(17970,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        
        //Read and populate Face Node Indices data
        
        datasetName = path + "/Faces FacePoint Indexes";

        data = (ScalarDS) file.get(datasetName);

        int[] intValueList = (int[]) data.getData();
        
        if(intValueList != null) {
            
            int totalFaces = intValueList.length/2;
            
            int[][] faceDataList = new int[totalFaces][2];
            
            for(int i = 0; i < totalFaces; i++) {

                faceDataList[i][0] = intValueList[2*i];

                faceDataList[i][1] = intValueList[(2 * i + 1)];
            }

            msg.setFaceNodeIndices(faceDataList);
        } else {
            
            ErrorProcessor.notifyError(17971,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        
        //Read and populate Face Normal Unit Vector and Length data
        
        datasetName = path + "/Faces NormalUnitVector and Length";

        data = (ScalarDS) file.get(datasetName);

        float[] faceNormalList = (float[]) data.getData();
        
        if(faceNormalList != null) {
            
            // Each face has three floats: normal x, normal y and length. Only the length is
            // scaled; the normal components are copied unchanged. Example: 9 floats give 3 faces.
            int totalFaces = faceNormalList.length/3;
            
            double[][] faceNormalVector = new double[totalFaces][2];
            
            double[] faceVectorLength = new double[totalFaces];
            
            for(int i=0; i < totalFaces; i++) {

                faceNormalVector[i][0] = faceNormalList[3*i];
                faceNormalVector[i][1] = faceNormalList[(3*i + 1)];
                faceVectorLength[i] = faceNormalList[(3*i + 2)] * factor;
            }

            msg.setFaceNormalVector(faceNormalVector);
            msg.setFaceVectorLength(faceVectorLength);
        } else {
            
            ErrorProcessor.notifyError(17972,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        //Read and populate Cell Travel Length data.

        datasetName = path + "/Cells Travel Length";

        data = (ScalarDS) file.get(datasetName);

        // Travel length is optional. A missing dataset is skipped without notice, while a present
        // dataset with no data raises an error notice.
        if(data != null) {
            double[] cellTravelLength = (double[]) data.getData();

            if(cellTravelLength !=null) {

                int count = cellTravelLength.length;

                double[] cellTravelLengthValues = new double[count];

                for(int i = 0; i < count; i++) {

                    cellTravelLengthValues[i] = cellTravelLength[i] * factor;
                }

                msg.setCellTravelLength(cellTravelLengthValues);
            } else {

                ErrorProcessor.notifyError(17977,
                        new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        return msg;
    }

    /**
     * Reads the volume-elevation and area-elevation tables under path into a MeshBathymetry. Info
     * datasets become rows of two ints. Value datasets become rows of doubles, scaled by the
     * length, area or volume factor when unitSystem is 2. Only Cells Volume Elevation Info is
     * checked for absence before its data is used.
     */
    MeshBathymetry readMeshBathymetry(FileFormat file, String path, int unitSystem) throws OutOfMemoryError, Exception
    {
        String datasetName = null;

        MeshBathymetry bathymetry = new MeshBathymetry();

        bathymetry.setOriginalUnitSystem(unitSystem);

        double lengthFactor = 1.;
        double areaFactor = 1.;
        double volumeFactor = 1.;
        // roughnessFactor stays 1 in every unit system, so roughness values are copied as read.
        double roughnessFactor = 1.;

        if(unitSystem == 2) {
            lengthFactor = HecDataConversion.conversionFactor(100, 200);
            areaFactor = HecDataConversion.conversionFactor(110, 210);
            volumeFactor = HecDataConversion.conversionFactor(120, 220);
        }

        //Read and populate Cells Volume Elevation Info data
        datasetName = path + "/Cells Volume Elevation Info";

        ScalarDS data = (ScalarDS) file.get(datasetName);

        if (data != null) {

            int[] volInfoList = (int[]) data.getData();
            int cellVolInfoSize = volInfoList.length/2;

            int[][] volInfo = new int[cellVolInfoSize][2];;

            for(int i = 0; i < cellVolInfoSize; i++) {

                int index = i * 2;
                
                volInfo[i][0] = volInfoList[index];
                volInfo[i][1] = volInfoList[(index + 1)];

            }

            bathymetry.setCellVolumeElevationInfo(volInfo);
        } else {

            ErrorProcessor.notifyError(17973,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        //Read and populate Cells Volume Elevation Values data 

        datasetName = path + "/Cells Volume Elevation Values";

        data = (ScalarDS) file.get(datasetName);
        
        float[] valueList = (float[]) data.getData();
        
        if(valueList != null) {
            
            // Values come in pairs of elevation and volume. Example with unitSystem 2: a pair
            // (100, 5000) becomes (100 * lengthFactor, 5000 * volumeFactor).
            int numItems = valueList.length/2;
            
            double[][] values = new double[numItems][2];
            
            for(int i = 0; i < numItems; i++) {

                int index = i*2;

                double elevation = valueList[index];
                double volume = valueList[(index+1)];

                elevation = elevation * lengthFactor;
                volume = volume * volumeFactor;

                values[i][0] = elevation;
                values[i][1] = volume;
            }
            
            bathymetry.setCellVolumeElevationValues(values);
        } else {
            
            ErrorProcessor.notifyError(17959,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        //Read and populate Faces Area Elevation Info data        

        datasetName = path + "/Faces Area Elevation Info";

        data = (ScalarDS) file.get(datasetName);
        
        int[] faceDataList = (int[]) data.getData();
        
        if(faceDataList != null) {
            
            int faceEntrySize = faceDataList.length/2;
            
            int[][] faceInfo = new int[faceEntrySize][2];;
            
            for(int i = 0; i < faceEntrySize; i++) {

                int index = i*2;

                faceInfo[i][0] = faceDataList[index];
                faceInfo[i][1] = faceDataList[(index+1)];
            }
            
           bathymetry.setFaceAreaElevationInfo(faceInfo);
        } else {
            
            ErrorProcessor.notifyError(17961,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        //Read populate Faces Area Elevation Values data 
        
        datasetName = path + "/Faces Area Elevation Values";

        data = (ScalarDS) file.get(datasetName);
        
        float[] valueDataList = (float[]) data.getData();
        
        if(valueDataList != null) {
            
            // Rows of four floats: elevation, area, wetted perimeter and roughness. Elevation and
            // wetted perimeter use lengthFactor and area uses areaFactor. Example: 12 floats give
            // 3 rows.
            int numItems = valueDataList.length/4;
            
            double[][] values = new double[numItems][4];
            
            for(int i = 0; i < numItems; i++) {

                int index = i*4;

                double elevation = valueDataList[index];
                double area = valueDataList[(index+1)];
                double wettedPerimeter = valueDataList[(index+2)];
                double roughness = valueDataList[(index+3)];

                elevation = elevation * lengthFactor;
                area = area * areaFactor;
                wettedPerimeter = wettedPerimeter * lengthFactor;
                roughness = roughness * roughnessFactor;

                values[i][0] = elevation;
                values[i][1] = area;
                values[i][2] = wettedPerimeter;
                values[i][3] = roughness;
            }

            bathymetry.setFaceAreaElevationValues(values);
        } else {
            
            ErrorProcessor.notifyError(17962,
                    new Object[]{getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return bathymetry;
    }

    /**
     * Builds a MeshBoundary of the given type from one dataset. Its attributes set names, face
     * lists, interval and start time, and its data is then read by type. Normal depth takes the
     * first float as the slope, a rating curve splits pairs into x and y, and flow and stage data
     * become a time series. Rating tables and gages are stored only when isLogEnabled() is true,
     * and their names then replace the names from the attributes.
     */
    MeshBoundary readBoundary(FileFormat file, String path, int unitSystem, MeshBoundaryType type) throws OutOfMemoryError, Exception
    {
        MeshBoundary msg = new MeshBoundary();
        msg.setBoundaryType(type);

        ScalarDS dataobject = (ScalarDS) file.get(path);
        
        List history = dataobject.getMetadata();
        
        // Defaults to the instantaneous type when no "Data Type" attribute is present.
        String dataType = DssDataType.INST_VAL.toString();

        // Minutes per time unit: 1 for Minutes, 60 for Hours and 1440 for Days. It stays 0 when
        // the attribute is missing or holds any other string.
        int interval = 0;

        // Stays empty unless a "Start Date" attribute is present; readTimeSeries parses it with
        // HecTime.
        String startTime = "";
        
        Iterator it = history.iterator();
        
        while (it.hasNext())
        {
            Attribute dim = (Attribute) it.next();
            String attrName = dim.getName();
            
            if ("2D Flow Area".equalsIgnoreCase(attrName))
            {
                // Each handler casts the value directly and uses only its first element, so an
                // attribute stored with another type throws ClassCastException to the caller.
                String[] flowAreaName = (String[]) dim.getValue();
                  
                msg.setFlowAreaName(flowAreaName[0]);
            }
            else if("BC Line".equalsIgnoreCase(attrName))
            {                   
                String[] bcLineName = (String[])dim.getValue();
                
                msg.setBCLineName(bcLineName[0]);
            }
            else if("Data Type".equalsIgnoreCase(attrName))
            {                   
                String[] dType = (String[])dim.getValue();
                
                dataType = dType[0];
            }
            else if("Face Fraction".equalsIgnoreCase(attrName))
            {
                float[] faces = (float[])dim.getValue();
                
                msg.setFaceFractions(faces);
            }
            else if("Face Indexes".equalsIgnoreCase(attrName))
            {
                int[] faceIndexList = (int[])dim.getValue();
                
                msg.setFaceIndexes(faceIndexList);
            }
            else if("Face Point Indexes".equalsIgnoreCase(attrName))
            {                   
                int[] faceIndexList = (int[])dim.getValue();
                
                msg.setNodeIndexes(faceIndexList);
            }
            else if("EG Slope For Distributing Flow".equalsIgnoreCase(attrName))
            {
                float[] nDSlope = (float[])dim.getValue();
                
                msg.setSlope(nDSlope[0]);
            }
            else if("Interval".equalsIgnoreCase(attrName))
            {
                String[] value = (String[])dim.getValue();
                String intervalValue = value[0];

                if(intervalValue.equalsIgnoreCase("Minutes"))
                    interval = 1;
                else if(intervalValue.equalsIgnoreCase("Hours"))
                    interval = 60;
                else if(intervalValue.equalsIgnoreCase("Days"))
                    interval = 1440;

            }
            else if("Start Date".equalsIgnoreCase(attrName))
            {
                String[] value = (String[])dim.getValue();

                startTime = value[0];
            }
            else if("Use Initial Stage".equalsIgnoreCase(attrName))
            {
                String[] value = (String[])dim.getValue();

                // Only "false", ignoring case, turns the flag off; any other string, such as "no",
                // leaves it true.
                boolean useInitialStage = true;

                if(value[0].equalsIgnoreCase("false"))
                    useInitialStage = false;

                msg.setUseInitialStage(useInitialStage);
            }
            else if("Flow Gage Name".equalsIgnoreCase(attrName))
            {
                String[] value = (String[])dim.getValue();

                String flowGageName = value[0];

                msg.setFlowGageName(flowGageName);
            }
            else if("Stage Gage Name".equalsIgnoreCase(attrName))
            {
                String[] value = (String[])dim.getValue();

                String stageGageName = value[0];

                msg.setStageGageName(stageGageName);

            }
            else if("Rating Curve Name".equalsIgnoreCase(attrName))
            {
                String[] value = (String[])dim.getValue();

                String ratingCurveName = value[0];

                msg.setRatingCurveName(ratingCurveName);
            }
            else if("Ratio of Subbasin Baseflow".equalsIgnoreCase(attrName))
            {
                float[] value = (float[])dim.getValue();

                float ratio = value[0];

                msg.setRatioOfSubbasinBaseflow(ratio);
            }
        }

        // The slope from the data is set after the loop, so it overrides any "EG Slope For
        // Distributing Flow" attribute. An empty data array leaves the attribute's slope in place.
        if(type.equals(MeshBoundaryType.NORMAL_DEPTH)) {
            float[] slope = (float[])dataobject.getData();

            if(slope.length > 0) {

                msg.setSlope(slope[0]);
            }
        } else if(type.equals(MeshBoundaryType.RATING_CURVE)) {
            float[] rawData = (float[]) dataobject.getData();

            // Data is interleaved as x, y pairs. Example: 6 floats give 3 points, and an odd last
            // float is dropped.
            int size = (rawData.length/2);

            double[] yValue = new double[size];
            double[] xValue = new double[size];

            for(int i = 0; i < size; i++) {

                int index = 2 * i;

                xValue[i] = rawData[(index)];
                yValue[i] = rawData[(index + 1)];
            }

            msg.setRatingCurve(xValue,yValue);

            if(isLogEnabled()) {

                // The table is named after the BC line. A null return, when that name is taken,
                // keeps the rating curve name from the attributes.
                String ratingCurveName = writeRatingCurve(xValue, yValue, msg.getBCLineName(), unitSystem);

                if(ratingCurveName != null && !ratingCurveName.isEmpty())
                    msg.setRatingCurveName(ratingCurveName);
            }
        } else if(type.equals(MeshBoundaryType.FLOW)) {

            TimeSeriesContainer tsc = null;

            if(isLogEnabled()) {
                // The series and gage are only built here, so with isLogEnabled() false the flow
                // gage name comes from the attributes alone.
                tsc = readTimeSeries(dataobject,startTime,dataType, interval);

                String flowGage = storeBoundaryTimeSeries(unitSystem, msg, tsc, GageType.FLOW_GAGE);

                if(flowGage != null && !flowGage.isEmpty())
                    msg.setFlowGageName(flowGage);
            }

        } else if(type.equals(MeshBoundaryType.STAGE)) {
            TimeSeriesContainer tsc = null;

            if(isLogEnabled()) {
                tsc = readTimeSeries(dataobject,startTime,dataType, interval);

                String stageGage = storeBoundaryTimeSeries(unitSystem, msg, tsc, GageType.STAGE_GAGE);

                if(stageGage != null && !stageGage.isEmpty())
                    msg.setStageGageName(stageGage);
            }
        }

        return msg;
    }

    /**
     * Reads the boundary polylines for all lines into GeometryData. Polyline Info rows are offset
     * ints wide, and only the first two are kept as start index and point count; Polyline Points
     * are x, y pairs. A missing dataset leaves the matching GeometryData field unset instead of
     * failing.
     */
    @Override
    public GeometryData readData(FileFormat file, int unitSystem, int offset) throws Exception {

        GeometryData tmpGD = new GeometryData();
        
        tmpGD.setUnitSystem(unitSystem);
        
        String path = "/Geometry/Boundary Condition Lines/";
        
        String datasetName = path + "/Polyline Info";
        
        ScalarDS dataobject = (ScalarDS) file.get(datasetName);
        
        if (dataobject != null) {
            
            int[] polyInfoList = (int[]) dataobject.getData();

            int polySize = polyInfoList.length;

            // Example: 12 ints with offset 4 give 3 rows read from positions 0, 4 and 8, while
            // offset 2 gives 6 rows. offset must be at least 2, or the reads at index + 1 run past
            // the end.
            polySize = polySize/offset;
            
            int[][] polyInfo = new int[polySize][2];
            
            for(int i = 0; i < polySize; i++) {
                
                int index = offset * i;
                
                polyInfo[i][0] = polyInfoList[index];
                polyInfo[i][1] = polyInfoList[index + 1];
            }
            
            tmpGD.setPolylineInfo(polyInfo);            
        }
        
        datasetName = path + "/Polyline Points";
        
        dataobject = (ScalarDS) file.get(datasetName);

        if (dataobject != null) {

            double[] pointList = (double[]) dataobject.getData();
            
            int numPoints = pointList.length/2;
            
            double[][] polyPoints = new double[numPoints][2];
            
            for(int i = 0; i < numPoints; i++) {
                
                int index = 2 * i;
                
                polyPoints[i][0] = pointList[index];
                polyPoints[i][1] = pointList[(index + 1)];
            }

            tmpGD.setPolylinePoints(polyPoints);            
        }
        
        return tmpGD;
    }
    
    /**
     * Stores the curve in the paired-data store and returns the name used, or null when curveName
     * is already taken. A name longer than the allowed length is replaced by a generated one, with
     * a warning. The table is then given units, has extrapolation turned off and receives the x
     * and y arrays.
     */
    private String writeRatingCurve(double[] tmpExtX, double[] tmpExtY, String curveName, int unitSys) {

        HecDoubleArray extX = new HecDoubleArray(tmpExtX);
        HecDoubleArray extY = new HecDoubleArray(tmpExtY);

        String tempName2 = curveName;

        // if this is not a unique name, bail out.
        if (!geoStore.isAvailable(DataType.STAGE_FLOW_TABLE, tempName2))
        {
            ErrorProcessor.notifyError(10532,
                    new Object[]{tempName2}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return null;
        }

        // if name is too long, generate a new one
        if (tempName2.length() > TextSize.NAME_LENGTH.maxLength())
        {
            String oldName = tempName2;
            tempName2 = geoStore.generateName(DataType.STAGE_FLOW_TABLE, null);

            ErrorProcessor.notifyError(10542,
                    new Object[]{oldName, Integer.toString(TextSize.NAME_LENGTH.maxLength()), tempName2},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // If no table comes back for the chosen name, there is one retry under a name from
        // generateName with an empty prefix.
        RatingTable rt = geoStore.getRatingTable(tempName2, DataType.STAGE_FLOW_TABLE);

        if( rt == null)
        {
            tempName2 = geoStore.generateName(DataType.STAGE_FLOW_TABLE, "");
            rt = geoStore.getRatingTable(tempName2, DataType.STAGE_FLOW_TABLE);
        }

        // Any unit system other than 2 gets FT and CFS here, including 0, as in
        // storeBoundaryTimeSeries.
        if(unitSys == 2)
            rt.setUnits("M", "M3/S", false);
        else
            rt.setUnits("FT", "CFS", false);

        rt.setExtrapolation(false);
        rt.setTable(extX, extY);
        
        return tempName2;
    }

    /**
     * Turns interleaved (time offset, value) float pairs into a TimeSeriesContainer with start
     * time, regular interval, type and values. The offsets only set the interval; values are
     * rounded to their own decimal places, and precision records the most decimals seen. An empty
     * dataset returns a container with no values set.
     */
    private TimeSeriesContainer readTimeSeries(ScalarDS dataobject, String startTime, String dataType, int interval) throws Exception {

        float[] rawData = (float[]) dataobject.getData();

        int size = (rawData.length/2);

        double[] yValue = new double[size];
        double[] xValue = new double[size];
        
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        
        if ((startTime != null) || (interval > 0)) 
        {
            HecTime hecStartTime = new HecTime(startTime);

            for(int i = 0; i < size; i++) {

                int index = 2 * i;

                xValue[i] = rawData[(index)];
                yValue[i] = rawData[(index+1)];

            }
            
            if ((xValue.length > 0) && (yValue.length > 0)) 
            {
                // The step comes from the second row's time offset alone, multiplied by the
                // minutes per unit set in readBoundary. A single-row series gets a step of zero,
                // and the first row is taken to sit at offset zero. Example: "Hours" gives
                // interval 60, and a second offset of 0.25 gives round(15.0) = 15 minutes.
                int minutes = xValue.length > 1 ? Math.toIntExact(Math.round(xValue[1]*interval)) : 0;

                tsc.setStartTime(hecStartTime);
                tsc.numberValues = (int)size;
                tsc.values = new double[(int)size];
                tsc.setType(dataType);
                tsc.interval = minutes;
                int maxDecimals = 0;
                
                for (int i = 0; i < size; i++)
                {
                    double val = yValue[i];
                    // The first value of a cumulative or average series is stored as read, without
                    // rounding, and does not count toward maxDecimals; every later value goes
                    // through the branches below.
                    if (dataType.equalsIgnoreCase(DssDataType.PER_CUM.toString()) && (i == 0))
                    {
                        tsc.values[0] = val;
                    }
                    else if (dataType.equalsIgnoreCase(DssDataType.PER_AVER.toString()) && (i == 0))
                    {
                        tsc.values[0] = val;
                    }
                    else if (val != -3.4028234663852886E38)
                    {
                        // Each value is rounded to the decimal count found for it. precision ends
                        // as the largest count returned by countDecimalPlaces across the series.
                        int numDec = NumberUtils.countDecimalPlaces(val);
                        maxDecimals = Math.max(maxDecimals, numDec);
                        tsc.values[i] = NumberUtils.roundDouble(val, numDec);
                    } 
                    else {
                        // The value -3.4028234663852886E38 is copied without rounding and does not
                        // count toward precision.
                        tsc.values[i] = -3.4028234663852886E38;
                    }
                }
                
                tsc.precision = maxDecimals;
            }
        }
        
        return tsc;
    }
    
    /**
     * Creates a flow or stage gage named after the BC line, sets its units by unit system and
     * attaches the series, then returns the gage name. It returns null when the name is taken or
     * the gage cannot be created. With no values or no gage manager it creates nothing and still
     * returns the BC line name, which readBoundary then stores as the gage name when it is
     * non-empty.
     */
    private String storeBoundaryTimeSeries(int unitSystem, MeshBoundary fhBoundary, TimeSeriesContainer tsc, GageType gageType) {
        int nValues = tsc.getNumberValues();
        int minutes = tsc.interval;

        String gageName = fhBoundary.getBCLineName();
        if(nValues > 0) {
            if(dataStore != null) {

                if(!dataStore.isNameAvailable(gageType, gageName)) {

                    ErrorProcessor.notifyError(10402, new Object[]{gageName}, ErrorLevel.WARNING,  ErrorDestination.DISPLAYLIST);
                    return null;
                }

                // An over-long name is replaced by a unique one before the gage is created, and
                // the caller receives the new name.
                if(gageName.length() > TextSize.NAME_LENGTH.maxLength()) {
                    String oldName = gageName;
                    gageName = dataStore.uniqueName(gageType, null);

                    ErrorProcessor.notifyError(10417, new Object[]{oldName, Integer.toString(TextSize.NAME_LENGTH.maxLength()), gageName}, ErrorLevel.WARNING,  ErrorDestination.DISPLAYLIST);
                }

                SeriesRecord record = dataStore.createGage(gageName, "", gageType);

                // A failed add returns null, and the caller keeps the gage name read from the
                // attributes.
                if(record == null) {

                    ErrorProcessor.notifyError(13217, new Object[] {fhBoundary.getBCLineName()},ErrorLevel.WARNING,  ErrorDestination.DISPLAYLIST);
                    return null;
                }

                RecordUnits units = RecordUnits.forRecord(record);

                // Only unit system 2 gets metric units here. 0, when the file has no "Units
                // System" string attribute, is treated as US customary like 1.
                if(unitSystem == 2) {

                    if(gageType == GageType.FLOW_GAGE) {
                        tsc.units = "M3/S"; 
                        units.setUnits("M3/S");
                    } else if(gageType == GageType.STAGE_GAGE) {
                        tsc.units = "M";
                        units.setUnits("M");
                    }
                } else {

                    if(gageType == GageType.FLOW_GAGE) {
                        tsc.units = "CFS"; 
                        units.setUnits("CFS");
                    } else if(gageType == GageType.STAGE_GAGE) {
                        tsc.units = "FT";
                        units.setUnits("FT");
                    }
                }

                record.setUnitsFromName(tsc.getFullName());
                record.setFilePathFromName(record.getRecordRef().getFilePath());
                units.setInterval(minutes);

                // Series with steps longer than one day become external DSS records; all others
                // become manual entries with a time window. Example: 5 values every 15 minutes
                // give a window from the start to the start plus 60 minutes, because the end uses
                // numberValues - 1 steps.
                if(minutes > 24*60) {

                    record.selectRecord(EntryType.EXTERNAL_DSS);
                    
                    units.addSeries(tsc);

                } else {

                    record.selectRecord(EntryType.MANUAL_ENTRY);

                    HecTime starDate = new HecTime();
                    starDate.set(tsc.getStartTime());   

                    HecTime endTime = new HecTime(starDate);
                    endTime.addMinutes(tsc.interval * (tsc.numberValues-1));

                    DataStore.getGageManager().applyTimeRange(record, TimeWindow.of(starDate.getLocalDateTime(), endTime.getLocalDateTime()));

                    units.addSeries(tsc);

                }            
            }
        }

        return gageName;
    }

    /**
     * Maps each root attribute name to the first string of its value, and adds the "/Geometry"
     * group's Version under "Geometry Version". Every root attribute is cast to String[], so a
     * non-string attribute throws; the exception is logged and the map keeps only the attributes
     * added before it.
     */
    @Override
    public Map<String, String> getAttributes() {

        String hdf5FileName = getPath();

        Map<String, String> hashMap = new HashMap<>();
        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        
        if (fileFormat == null) 
        {

            ErrorProcessor.notifyError(17952, new Object[]{hdf5FileName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            
            try (HdfFileHandle hdfFileHandle = HdfFileHandle.openFile(fileFormat, hdf5FileName)){
                FileFormat testFile = hdfFileHandle.getFile();

                Group root = (Group) testFile.get("/");
                List metaData = root.getMetadata();

                for (Object aMetaData1 : metaData)
                {
                    Attribute attr = (Attribute) aMetaData1;

                    String[] data = (String[])attr.getValue();
                    String value = data[0];
                    hashMap.put(attr.getName(), value);
                }

                Group geometry = (Group)testFile.get("/Geometry");

                if(geometry != null) {

                    List geomMetaDataList = geometry.getMetadata();

                    Iterator geomMetaDataIter = geomMetaDataList.iterator();

                    while (geomMetaDataIter.hasNext())
                    {

                        Attribute attr = (Attribute) geomMetaDataIter.next();

                        if(attr.getName().equalsIgnoreCase("Version")) {

                            String[] data = (String[])attr.getValue();
                            String version = data[0];
                            // A root attribute named Version keeps its own key, because this entry
                            // is stored under "Geometry Version".
                            hashMap.put("Geometry Version", version);
                        }
                    }
                }
            } catch (Exception ex) {

                LOGGER.log(Level.SEVERE, "An exception occurred while reading data from HDF5 file: " + hdf5FileName, ex);
            }
        }
        return hashMap;
    }
}
