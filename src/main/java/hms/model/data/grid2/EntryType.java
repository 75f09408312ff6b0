package hms.model.data.grid2;

import hms.Messages;
import hms.util.FileUtils;
import hms.gui.widgets.DssFileFilter;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public enum EntryType {
    MANUAL_ENTRY	("Manual Entry", ""),
    EXTERNAL_DSS	("External DSS", "Grid_EntryType_External"),
    MODIFIABLE_DSS	("Modifiable DSS", "Grid_EntryType_Multiple"),
    ASCII			("ASCII", "Grid_EntryType_ASCII"),
    GEOTIFF			("GeoTIFF", "Grid_EntryType_GeoTIFF"),
    NETCDF			("NetCDF", "Grid_EntryType_NetCDF"),
    SQLITE			("SQLite", "Grid_EntryType_SQLite"),
    UNSPECIFIED		("Unspecified", "");

    private final String internalName;
    private final String displayStringKey;

    EntryType(String internalName, String displayStringKey) {
        this.internalName = internalName;
        this.displayStringKey = displayStringKey;
    }

    public String getDisplayString() {
        return Messages.getString(displayStringKey);
    }

    @Override
    public String toString() {
        // fromInternalString matches against this value, so renaming an internal name breaks
        // lookups of strings already stored under the old name.
        return internalName;
    }

    /**
     *
     * @param s The internal name of the EntryType
     */
    public static EntryType fromInternalString(String s){
        for(EntryType t : EntryType.values()){
            if(t.toString().equalsIgnoreCase(s)){
                return t;
            }
        }
        // Unmatched or null input yields UNSPECIFIED, never null; the match ignores case.
        return UNSPECIFIED;
    }

    /**
     * This is used when we pass a file into a method. If you just want a string, use fromDisplayString or fromInternalString.
     * @param s a string representing a file's name.
     */
    public static EntryType fromFileName(String s){
        // s must be a non-null, valid path string, because Path.of throws otherwise. A null
        // extension gives UNSPECIFIED.
        String extension = FileUtils.getExtension(Path.of(s));
        if(extension == null) {
            return UNSPECIFIED;
        }
        // Declaration order settles shared extensions: MANUAL_ENTRY, EXTERNAL_DSS and
        // MODIFIABLE_DSS all claim "dss", so a .dss file always maps to MANUAL_ENTRY.
        for(EntryType t : EntryType.values()){
            if(t.hasExtension(extension)){
                return t;
            }
        }
        return UNSPECIFIED;
    }

    public static EntryType fromDisplayString(String s){
        for(EntryType t : EntryType.values()){
            if(t.getDisplayString().equalsIgnoreCase(s)){
                return t;
            }
        }
        return UNSPECIFIED;
    }

    public boolean isMultiFile() {
        return Set.of(EXTERNAL_DSS, MODIFIABLE_DSS, NETCDF).contains(this);
    }

    /**
     * A file of several records needs the variable read from it chosen.
     *
     * @return true for the kinds of file that hold several records, as {@link #isMultiFile()}
     */
    public boolean hasVariable() {
        return isMultiFile();
    }

    public DssFileFilter getFileFilter(){
        List<String> extensions = getExtensions();
        String[] exts = extensions.toArray(new String[0]);
        // All three DSS types share the "DSS" prefix. For example, GEOTIFF gives its display
        // string followed by " Files (tif, tiff)".
        String prefix = isDss() ? "DSS" : getDisplayString();
        String desc = prefix + " Files (" + String.join(", ", extensions) + ")";
        return new DssFileFilter(exts, desc);
    }

    /**
     * Counts MANUAL_ENTRY as DSS too, which matches its "dss" extension.
     */
    public boolean isDss(){
        return (this.equals(EXTERNAL_DSS) ||
                this.equals(MODIFIABLE_DSS) ||
                this.equals(MANUAL_ENTRY));
    }

    private List<String> getExtensions(){
        return switch(this){
            case MANUAL_ENTRY, EXTERNAL_DSS, MODIFIABLE_DSS -> List.of("dss");
            case ASCII -> List.of("asc");
            case GEOTIFF -> List.of("tif", "tiff");
            case NETCDF -> List.of("nc", "nc4");
            case SQLITE -> List.of("sqlite");
            // UNSPECIFIED has no extensions, so hasExtension is always false for it and its filter
            // lists none.
            default -> Collections.emptyList();
        };
    }

    public boolean hasExtension(String ext){
        if(ext == null || ext.isEmpty()){
            return false;
        }
        // The lists hold lowercase only, so "TIF" matches GEOTIFF only after this step.
        ext = ext.toLowerCase();
        return (getExtensions().contains(ext));
    }

    public boolean isManual(){
        return this.equals(MANUAL_ENTRY);
    }

    public boolean isModifiable(){
        return this.equals(MODIFIABLE_DSS);
    }

    /**
     * Records in DSS files that the user manages can be redirected to the alternate records that a
     * data set maps them to.
     */
    /**
     * Records that the program writes itself are those entered by hand and those of a modifiable
     * .dss file; all others are only read.
     *
     * @return true for a kind of entry that the program only reads
     */
    public boolean isReadOnly() {
        return !isManual() && !isModifiable();
    }

    public boolean isMappable() {
        return this.equals(EXTERNAL_DSS) || this.equals(MODIFIABLE_DSS);
    }

    public boolean isAsciiOrGeoTiff() {
        return this.equals(ASCII) || this.equals(GEOTIFF);
    }
}
