/*
 * Collects reader settings through chained setters, several of which are aliases that forward to
 * the same field, and turns them into a GeometryReader in build(). build() first checks that the
 * path names an existing file. It then opens the HDF5 file to collect the root string attributes
 * and the Geometry group's Version, and from these it decides whether the file can be read. Each
 * rejection reports to the display list through ErrorProcessor and then throws
 * IllegalArgumentException. The fields have package access so that GeometryReader's constructor
 * can copy them, and build() fills in unitSystem before it creates the reader.
 */
package hms.mesh.hdf;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Subbasin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeometryReaderBuilder {

    /**
     * build() checks this value: a null or blank path, or one with no file behind it, stops the
     * build.
     */
    String path;

    String title;

    String version;

    String geometryId;

    Subbasin settings;

    String label;

    /**
     * Starts as false, and only withLogEnabled and its aliases setLogEnabled and interactive
     * change it.
     */
    boolean logEnabled = false;

    /**
     * No chained method sets this, because build() overwrites it from the Units System attribute.
     */
    int unitSystem;

    /**
     * Only strict(boolean) sets this.
     */
    boolean flagged;


    public GeometryReaderBuilder() {

    }

    /**
     * Every path alias below forwards here, so the last call among them decides the path.
     */
    public GeometryReaderBuilder withPath(String value) {
        this.path = value;
        return this;
    }

    public GeometryReaderBuilder setPath(String value) {
        return withPath(value);
    }

    public GeometryReaderBuilder path(String value) {
        return withPath(value);
    }

    public GeometryReaderBuilder file(String value) {
        return withPath(value);
    }

    public GeometryReaderBuilder fileName(String value) {
        return withPath(value);
    }

    public GeometryReaderBuilder withTitle(String value) {
        this.title = value;
        return this;
    }

    /**
     * @param value the name of the 2D flow area to read, as {@link #withTitle(String)}
     */
    public GeometryReaderBuilder areaName(String value) {
        return withTitle(value);
    }

    /**
     * @param value the name of the 2D flow area to read, as {@link #withTitle(String)}
     */
    public GeometryReaderBuilder displayName(String value) {
        return withTitle(value);
    }

    public GeometryReaderBuilder withGeometryId(String value) {
        this.geometryId = value;
        return this;
    }

    /**
     * @param value the name of the subbasin the mesh is read for, as {@link #withGeometryId(String)}
     */
    public GeometryReaderBuilder subbasinName(String value) {
        return withGeometryId(value);
    }

    /**
     * @param value the name of the subbasin the mesh is read for, as {@link #withGeometryId(String)}
     */
    public GeometryReaderBuilder elementName(String value) {
        return withGeometryId(value);
    }

    public GeometryReaderBuilder withSettings(Subbasin value) {
        this.settings = value;
        return this;
    }

    public GeometryReaderBuilder subbasin(Subbasin value) {
        return withSettings(value);
    }

    public GeometryReaderBuilder withLogEnabled(boolean value) {
        this.logEnabled = value;
        return this;
    }

    public GeometryReaderBuilder setLogEnabled(boolean value) {
        return withLogEnabled(value);
    }

    /**
     * @param value true to store the boundary data that is read, as {@link #withLogEnabled(boolean)}
     */
    public GeometryReaderBuilder interactive(boolean value) {
        return withLogEnabled(value);
    }

    public GeometryReaderBuilder strict(boolean value) {
        this.flagged = value;
        return this;
    }

    public GeometryReader build() {
        GeometryReader reader = null;
        // This one-element array carries the path into each error report raised below.
        Object[] args = new Object[1];
        args[0] = path;
        if (path == null || path.isBlank() || !Files.exists(Path.of(path))) {  // throw
            ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("File name is missing or file does not exist");
        }
        // Read Version from Attributes
        Map<String, String> attributes = readAttributes(path);
        // readAttributes returns an empty map when the HDF5 format is unavailable or when opening
        // the file fails, so this check turns those failures into an exception too.
        if (attributes.isEmpty()) {
            ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("Attributes could not be read");
        }
        // Read unit system attribute US (1) or SI (2), otherwise 0
        unitSystem = 0;
        String unitSystemAttributeValue = attributes.get("Units System");
        // A missing attribute is fatal, but a prefix that is not recognised is not: unitSystem
        // then stays 0.
        if (unitSystemAttributeValue == null) { // throw
            ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("Unit system attribute is missing or could not be read");
        }
        // This is a prefix test, so "US Customary" gives 1 and "SI Units" gives 2.
        if (unitSystemAttributeValue.startsWith("US")) {
            unitSystem = 1;
        }
        else if (unitSystemAttributeValue.startsWith("SI")) {
            unitSystem = 2;
        }
        // Read GeometryVersion attribute
        String geomVersion = attributes.get("Geometry Version");
        // A non-empty Geometry Version takes precedence, and File Version is read only when it is
        // absent or empty.
        if (geomVersion != null && !geomVersion.isEmpty()) {
            // For example, "1.0.17" parses to {1, 0, 17}. Compared with {1, 0, 4}, the first two
            // parts tie and 17 > 4 gives 1, so the file is accepted.
            int[] version = parseVersion(geomVersion);
            int[] minVersion = {1, 0, 4};  // The minimum supported geometry version
            int[] maxVersion =  {1, 0, 17};

            // In this branch only versions below 1.0.4 are rejected, and any later geometry
            // version reaches FlowAreaReader.
            if (compareVersions (version, minVersion) < 0) { // The file is older than we can read
                ErrorProcessor.notifyError(19501, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-RAS.");
            }
            else {
                reader = new FlowAreaReader(this);
            }
        }
        else { 
            // Geometry without a geometry version attribute
            String fileVersion = attributes.get("File Version");  // e.g. "HEC-RAS 5.0.7"
            if (fileVersion == null || fileVersion.isBlank()) {
                ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException("File version is required");
            }
            // Check version
            int[] version = parseVersion(fileVersion);
            // Upper-casing lets the product prefix match whatever its case. For "HEC-RAS 5.0.7",
            // parseVersion yields {5, 0, 7}, which equals the minimum and so falls inside the
            // accepted range.
            if (fileVersion.toUpperCase().startsWith("HEC-RAS")) {  // RAS geometry
                int [] minVersion = {5, 0, 7};
                int [] maxVersion = {6, 0, 0};
                if (compareVersions (version, minVersion) < 0) { // The file is older than we can read
                    ErrorProcessor.notifyError(19501, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-RAS.");
                }
                else if (compareVersions (version, minVersion) >= 0 && compareVersions (version, maxVersion) <= 0) { // RAS 5.0.7 to 6.0.0
                    reader = new FlowAreaReader(this);
                }
                else if (compareVersions (version, maxVersion) > 0) { // newer than RAS 6.0.0
                    // For example, "HEC-RAS 6.1" parses to {6, 1, 0}, and its second part, 1 > 0,
                    // makes it newer than {6, 0, 0}.
                    ErrorProcessor.notifyError(19502, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using an older version of HEC-RAS.");
                }
            }            
            else if (fileVersion.toUpperCase().startsWith("HEC-HMS")) { // HMS geometry
                // HMS files have only a lower bound: version 4.7.0 or later is read with the same
                // FlowAreaReader.
                int [] minVersion = {4, 7, 0};

                if (compareVersions (version, minVersion) < 0) {
                    ErrorProcessor.notifyError(19503, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-HMS.");
                }
                reader = new FlowAreaReader(this);
            }
            else {
                // Any other product prefix is rejected here.
                ErrorProcessor.notifyError(19500, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException("File version is not recognised");
            }
        }

        // Every path that reaches this line has assigned a reader, so build() never returns null.
        return reader;
    }


    /**
     * Keeps only attributes whose value is a String array with a non-null first element, keyed by
     * the attribute name and holding just that first element.
     */
    private Map<String, String> readAttributes(String path) {
        Map<String, String> attributes = new HashMap<>();
        // If no HDF5 format is registered, the error is reported and an empty map is returned.
        FileFormat defaultFileFormat = FileFormat.getFileFormat("HDF5");
        if (defaultFileFormat == null) {
            Object[] args = new Object[1];
            args[0] = path;
            ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        else {
            // Opening through HdfFileHandle holds the HDF lock until the try block ends, even when
            // an exception leaves the block.
            try(var fileHandle = HdfFileHandle.openFile(defaultFileFormat, path)) {
                FileFormat fileFormat = fileHandle.getFile();
                Group rootGroup = (Group) fileFormat.get("/");
                List<Attribute> attrList = rootGroup.getMetadata();
                for (Attribute attr : attrList) {
                    if (attr.getValue() instanceof String[] attrValue) {
                        if (attrValue.length > 0 && attrValue[0] != null) {
                            attributes.put(attr.getName(), attrValue[0]);
                        }
                    }
                }
                // The Geometry group's Version attribute, matched without regard to case, is
                // stored under the key Geometry Version that build() reads. It replaces any root
                // attribute of that name.
                Group geomGroup = (Group) fileFormat.get("/Geometry");
                if (geomGroup != null) {
                    attrList = geomGroup.getMetadata();
                    for (Attribute attr : attrList) {
                        if (attr.getName().equalsIgnoreCase("Version")) {
                            if (attr.getValue() instanceof String[] attrValue) {
                                if (attrValue.length > 0 && attrValue[0] != null) {
                                    attributes.put("Geometry Version", attrValue[0]);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // A failure is logged but not rethrown, and the attributes read before it stay in
                // the map.
                GeometryReader.logger.log(Level.SEVERE, "An exception occurred while reading data from HDF5 file: " + path, e);
            }
        }

        return attributes;
    }

    /**
     * Takes the first dotted number in the text and fills up to three parts. Missing parts stay 0,
     * and text with no match gives {0, 0, 0}.
     */
    private int[] parseVersion(String version) {
        int[] versions = new int[3];
        // The third part may be absent: for "6.1" the match is "6.1", giving {6, 1, 0}. The last
        // part may have one or two digits, so "1.0.17" matches whole.
        Pattern pat = Pattern.compile("\\d*\\.\\d*\\.?\\d\\d?");
        Matcher matcher = pat.matcher(version);
        if (matcher.find()) {
            String v = matcher.group();
            String[] tokens = v.split("\\.");
            for (int j = 0; j < tokens.length; j++) {
                versions[j] = Integer.parseInt(tokens[j]);
            }
        }

        return versions;
    }

    /**
     * Compares part by part over the shorter length and stops at the first difference. It returns
     * -1 when version is lower, 1 when it is higher, and 0 when all compared parts are equal; for
     * example, {5, 0, 7} against {6, 0, 0} gives -1 at the first part.
     */
    private int compareVersions(int[] version, int[] minVersion) {
        int minLength = Math.min(version.length, minVersion.length);
        int compare = 0;
        for (int j=0; j<minLength; j++) {
            if (version[j] < minVersion[j]) {
                compare = -1;
                break;
            }
            else if (version[j] > minVersion[j]) {
                compare = 1;
                break;
            }
        }

        return compare;
    }

}
