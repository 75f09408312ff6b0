/*
 * Holds one redirected record of a data variant: a name, either a gage type or a grid type, the
 * file and pathname to read instead, and optional link settings. Every setter ignores an unchanged
 * value; otherwise it marks the source dirty and, through touch, stamps the current time as last
 * modified. readFields fills the fields from a record's parsed lines with stamping switched off
 * and then applies the stored time. write emits the record and clears the dirty flag. The short
 * accessors near the end forward to the main getters and setters.
 */
package hms.model.data;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.File;
import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;

public class VariantSource {

    /**
     * Set by touch or read from the file; write emits it only when DateTimes considers it valid.
     */
    private ZonedDateTime lastModified;
    /**
     * When false, touch leaves lastModified alone; readFields uses this so that loading values
     * does not restamp the source.
     */
    private boolean enabled;
    private String name;
    /**
     * At most one of gageType and gridType is known, because each type setter resets the other to
     * UNKNOWN.
     */
    private GageType gageType;
    private DataType gridType;
    private String dssFileName;
    private String dssPathname;
    private String linkToModel;
    private String linkName;
    private String linkParameter;
    private String linkDssFileName;
    private boolean useLink;
    /**
     * Starts true, so a new source counts as a change for DataVariant.hasChanges until it is
     * written.
     */
    private boolean dirty;

    public VariantSource() {
        this.lastModified = ZonedDateTime.now();
        this.enabled = true;
        this.name = "";
        this.gageType = GageType.UNKNOWN;
        this.gridType = DataType.UNKNOWN;
        this.dssFileName = "";
        this.dssPathname = "";
        this.linkToModel = "";
        this.linkName = "";
        this.linkParameter = "";
        this.linkDssFileName = "";
        this.useLink = false;
        this.dirty = true;
    }

    /**
     * The last-modified stamp is carried over, while the copy starts enabled and dirty whatever
     * the state of the source it copies.
     */
    public VariantSource(VariantSource original) {
        this.lastModified = original.lastModified;
        this.enabled = true;
        this.name = original.getName();
        this.gageType = original.getGageType();
        this.gridType = original.getGridType();
        this.dssFileName = original.getDssFileName();
        this.dssPathname = original.getDssPathname();
        this.linkToModel = original.getLinkToModel();
        this.linkName = original.getLinkName();
        this.linkParameter = original.getLinkParameter();
        this.linkDssFileName = original.getLinkDssFileName();
        this.useLink = original.isUseLink();
        this.dirty = true;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Names equal under DataPaths' collator count as unchanged, so only a difference the collator
     * distinguishes marks the source dirty.
     */
    protected void setName(String name) {
        if (DataPaths.getCollator().equals(name, this.name)) {
            return;
        }

        this.name = name;
        setDirty(true);
    }

    public GageType getGageType() {
        return this.gageType;
    }

    protected void setGageType(GageType gageType) {
        // Example: a grid source given a gage type becomes a gage source with grid type UNKNOWN,
        // and it is marked dirty and restamped.
        if (this.gageType.equals(gageType)) {
            return;
        }

        this.gageType = gageType;
        this.gridType = DataType.UNKNOWN;
        setDirty(true);
    }

    private boolean hasGageType() {
        return gageType != GageType.UNKNOWN;
    }

    private boolean hasGridType() {
        return gridType != DataType.UNKNOWN;
    }

    public DataType getGridType() {
        return this.gridType;
    }

    protected void setGridType(DataType gridType) {
        if (this.gridType.equals(gridType)) {
            return;
        }

        this.gridType = gridType;
        this.gageType = GageType.UNKNOWN;
        setDirty(true);
    }

    public String getDssFileName() {
        return this.dssFileName;
    }

    public void setDssFileName(String dssFileName) {
        // Compared with exact String.equals, unlike setName.
        if (this.dssFileName.equals(dssFileName)) {
            return;
        }

        this.dssFileName = dssFileName;
        setDirty(true);
    }

    public String getDssPathname() {
        return this.dssPathname;
    }

    public void setDssPathname(String dssPathname) {
        if (this.dssPathname.equals(dssPathname)) {
            return;
        }

        this.dssPathname = dssPathname;
        setDirty(true);
    }
    public String getLinkToModel() {
        return this.linkToModel;
    }

    public void setLinkToModel(String linkToModel) {
        if (this.linkToModel.equals(linkToModel)) {
            return;
        }

        this.linkToModel = linkToModel;
        setDirty(true);
    }

    public String getLinkName() {
        return this.linkName;
    }

    public void setLinkName(String linkName) {
        if (this.linkName.equals(linkName)) {
            return;
        }

        this.linkName = linkName;
        setDirty(true);
    }

    public String getLinkParameter() {
        return this.linkParameter;
    }

    public void setLinkParameter(String linkParameter) {
        if (this.linkParameter.equals(linkParameter)) {
            return;
        }

        this.linkParameter = linkParameter;
        setDirty(true);
    }

    public String getLinkDssFileName() {
        return this.linkDssFileName;
    }

    public void setLinkDssFileName(String linkDssFileName) {
        if (this.linkDssFileName.equals(linkDssFileName)) {
            return;
        }

        this.linkDssFileName = linkDssFileName;
        setDirty(true);
    }

    public boolean isUseLink() {
        return this.useLink;
    }

    public void setUseLink(boolean useLink) {
        if (this.useLink == useLink) {
            return;
        }

        this.useLink = useLink;
        setDirty(true);
    }

    protected boolean isDirty() {
        return this.dirty;
    }

    /**
     * Every change to the flag, clearing included, calls touch, so it restamps the time unless
     * stamping is disabled.
     */
    private void setDirty(boolean dirty) {
        this.dirty = dirty;
        touch();
    }

    /**
     * Consumes the record's lines up to and including EndDataSource, skipping lines already done
     * and leaving unknown keys untouched. The order matters. Stamping is switched off first, and
     * the stored time is applied after the loop. Dirty is then cleared while stamping is still
     * off, so setDirty's touch keeps that time. Only after that is stamping switched back on.
     */
    protected boolean readFields(
            List<ParameterLine> lines,
            String savedFilepathSeparator,
            String basePath,
            HashMap<String, String> remapMap
    ) {
        setEnabled(false);

        DateFields dateFields = DateFields.create();
        boolean dirty = false;

        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }

            // Date and time are consumed only when non-empty; an empty one is left undone and
            // ignored.
            if (line.key.equalsIgnoreCase("lastmodifieddate")) {
                if (line.value != null && line.value.length() > 0) {
                    dateFields.setDate(line.value);
                    line.done = true;
                }
            } else if (line.key.equalsIgnoreCase("lastmodifiedtime")) {
                if (line.value != null && line.value.length() > 0) {
                    dateFields.setTime(line.value);
                    line.done = true;
                }
            } else if (line.key.equalsIgnoreCase("DSSFileName")) {
                final String dssFileName = line.getValue();

                // The remap table, when it has an entry, swaps in another name for the existence
                // check only, and a relative name is resolved against basePath. Example: with
                // old.dss remapped to new.dss and basePath /proj, the check is on /proj/new.dss.
                final String checkName = remapMap != null && remapMap.containsKey(dssFileName)
                        ? remapMap.get(dssFileName) : dssFileName;
                File dssFile = new File(checkName);
                if (!dssFile.isAbsolute() && basePath != null) {
                    dssFile = new File(basePath, checkName);
                }
                // A missing file is reported as error 17700 for a gage source or 17701 for a grid
                // source, and not at all for a source with neither type.
                if (!dssFile.exists()) {
                    final Object[] args = {this.name, dssFileName};
                    if (!gageType.equals(GageType.UNKNOWN)) {
                        ErrorProcessor.notifyError(17700, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    } else if (!gridType.equals(DataType.UNKNOWN)) {
                        ErrorProcessor.notifyError(17701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    }
                }
                // The name as read is stored, not the remapped one, so a later write keeps it; the
                // type line precedes these fields in a record, so the type used above is already
                // set.
                setDssFileName(dssFileName);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("DSSPathname")) {
                setDssPathname(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("LinkToModel")) {
                setLinkToModel(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("LinkName")) {
                setLinkName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("LinkParameter")) {
                setLinkParameter(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("LinkDSSFileName")) {
                setLinkDssFileName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("UseLink")) {
                // Any value but Yes, in any letter case, turns the link off.
                setUseLink(line.value.equalsIgnoreCase("Yes"));
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndDataSource")) {
                line.done = true;
                break;
            }
        }

        // Both parts must have been read; otherwise the current lastModified stays.
        if (dateFields.isComplete()) {
            setLastModified(DateTimes.parseZonedDateTime(dateFields.toDateTimeString()));
        }

        if (!dirty) {
            setDirty(false);
        }

        setEnabled(true);
        return dirty;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void setLastModified(ZonedDateTime lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Same output as ModifiedTracker.writeLastModified: the time converted to UTC as date and time
     * lines, omitted when invalid.
     */
    private void writeLastModified(PrintWriter writer) {
        ZonedDateTime lastModified = getLastModified();
        if (DateTimes.isValid(lastModified)) {
            ZonedDateTime utc = DateTimes.toUtc(lastModified);
            writer.println("     Last Modified Date: " + DateTimes.formatDate(utc));
            writer.println("     Last Modified Time: " + DateTimes.formatTime(utc));
        }
    }

    /**
     * Only updates the time; unlike ModifiedTracker.touch there are no observers to notify.
     */
    public void touch() {
        if (!enabled) {
            return;
        }

        this.lastModified = ZonedDateTime.now();
    }

    /** @return the .dss file of the alternate record */
    public String getPartE() {
        return getDssFileName();
    }

    /** @return the pathname of the alternate record */
    public String getPartF() {
        return getDssPathname();
    }

    /** @return the time the source was last changed, as {@link #getLastModified()} */
    public ZonedDateTime getLastUpdate() {
        return getLastModified();
    }

    /** @param value the .dss file of the alternate record, as {@link #setDssFileName(String)} */
    public void setDssFile(String value) {
        setDssFileName(value);
    }

    /** @return the pathname of the alternate record, as {@link #getDssPathname()} */
    public String getPathname() {
        return getDssPathname();
    }

    /** @param value the pathname of the alternate record, as {@link #setDssPathname(String)} */
    public void setPathname(String value) {
        setDssPathname(value);
    }

    /** @return the model the record is linked to, as {@link #getLinkToModel()} */
    public String getModel() {
        return getLinkToModel();
    }

    /** @param value the model the record is linked to, as {@link #setLinkToModel(String)} */
    public void setModel(String value) {
        setLinkToModel(value);
    }

    /** @return the linked element, as {@link #getLinkName()} */
    public String getLocation() {
        return getLinkName();
    }

    /** @param value the linked element, as {@link #setLinkName(String)} */
    public void setLocation(String value) {
        setLinkName(value);
    }

    /** @return the linked parameter, as {@link #getLinkParameter()} */
    public String getParameter() {
        return getLinkParameter();
    }

    /** @param value the linked parameter, as {@link #setLinkParameter(String)} */
    public void setParameter(String value) {
        setLinkParameter(value);
    }

    /** @return the .dss file of the link, as {@link #getLinkDssFileName()} */
    public String getLinkedDssFile() {
        return getLinkDssFileName();
    }

    /** @param value the .dss file of the link, as {@link #setLinkDssFileName(String)} */
    public void setLinkedDssFile(String value) {
        setLinkDssFileName(value);
    }

    /** @return true when the link is used, as {@link #isUseLink()} */
    public boolean isLinked() {
        return isUseLink();
    }

    /** @param value true to use the link, as {@link #setUseLink(boolean)} */
    public void setLinked(boolean value) {
        setUseLink(value);
    }

    public ZonedDateTime getLastModified() {
        return this.lastModified;
    }
    /**
     * Writes the block that DataVariant.write places between its header and end lines. It holds a
     * Data Source line, the type line for whichever type is known, and the time. Each non-empty
     * text field follows, then a Use Link line that always appears as Yes or No, then the end
     * line.
     */
    protected void write(PrintWriter writer) {
        writer.println();
        writer.println("Data Source: " + getName());
        if (hasGageType()) {
            writer.println("     Gage Type: " + getGageType());
        } else if (hasGridType()) {
            writer.println("     Grid Type: " + getGridType());
        }
        writeLastModified(writer);

        final String dssFileName = getDssFileName();
        if (dssFileName.length() > 0) {
            writer.println("     DSS File Name: " + dssFileName);
        }

        final String dssPathname = getDssPathname();
        if (dssPathname.length() > 0) {
            writer.println("     DSS Pathname: " + dssPathname);
        }

        final String linkToModel = getLinkToModel();
        if (linkToModel.length() > 0) {
            writer.println("     Link To Model: " + linkToModel);
        }

        final String linkName = getLinkName();
        if (linkName.length() > 0) {
            writer.println("     Link Name: " + linkName);
        }

        final String linkParameter = getLinkParameter();
        if (linkParameter.length() > 0) {
            writer.println("     Link Parameter: " + linkParameter);
        }

        final String linkDssFileName = getLinkDssFileName();
        if (linkDssFileName.length() > 0) {
            writer.println("     Link DSS File Name: " + linkDssFileName);
        }
        writer.println("     Use Link: " + (isUseLink() ? "Yes" : "No"));
        writer.println("End Data Source: " + getName());
        // Writing counts as saving, so the source is no longer dirty afterwards. The flag is
        // cleared directly: saving is no change, so the time of the last change stays.
        this.dirty = false;
    }
}
