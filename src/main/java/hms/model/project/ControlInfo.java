package hms.model.project;

/**
 * The summary of one named item as lists and files keep it: its name, description and file name,
 * with the time the item was last modified and an optional number and extra object that the
 * explorer attaches to its nodes. The label the explorer shows is the name under another word:
 * setting one sets the other. Name, description and file name start empty, never null.
 */
public class ControlInfo implements Comparable<ControlInfo> {

    private String name;
    private String description;
    private String fileName;
    private Object extra;
    private int data;
    private String lastModifiedDate;
    private String lastModifiedTime;

    /**
     * Creates an empty entry.
     */
    public ControlInfo() {
        this("", "", "");
    }

    /**
     * Creates an entry for a named item.
     *
     * @param name item name
     * @param description item description
     * @param fileName file that holds the item
     */
    public ControlInfo(String name, String description, String fileName) {
        this.name = name;
        this.description = description;
        this.fileName = fileName;
        this.lastModifiedDate = "";
        this.lastModifiedTime = "";
    }

    /**
     * Copies every value of another entry; the extra object is shared.
     *
     * @param other entry to copy
     */
    public ControlInfo(ControlInfo other) {
        this(other.name, other.description, other.fileName);
        this.extra = other.extra;
        this.data = other.data;
        this.lastModifiedDate = other.lastModifiedDate;
        this.lastModifiedTime = other.lastModifiedTime;
    }

    /**
     * @return the item name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the item name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the item description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the item description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the file that holds the item
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the file that holds the item
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the label shown for the entry, which is its name
     */
    public String getLabel() {
        return name;
    }

    /**
     * @param label the label shown for the entry, which becomes its name
     */
    public void setLabel(String label) {
        this.name = label;
    }

    /**
     * @return the object attached to the entry, or null
     */
    public Object getExtra() {
        return extra;
    }

    /**
     * @param extra an object to attach to the entry
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * @return the object attached to the entry; see getExtra
     */
    public Object getSubType() {
        return extra;
    }

    /**
     * @return the number attached to the entry
     */
    public int getData() {
        return data;
    }

    /**
     * @param data a number to attach to the entry
     */
    public void setData(int data) {
        this.data = data;
    }

    /**
     * @return the date the item was last modified, as the file stores it
     */
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * @param date the date the item was last modified, as the file stores it
     */
    public void setLastModifiedDate(String date) {
        this.lastModifiedDate = date;
    }

    /**
     * @return the time of day the item was last modified, as the file stores it
     */
    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * @param time the time of day the item was last modified, as the file stores it
     */
    public void setLastModifiedTime(String time) {
        this.lastModifiedTime = time;
    }

    /**
     * Orders entries by name, ignoring case, then by file name. Zero means both name the same item
     * in the same file.
     */
    @Override
    public int compareTo(ControlInfo other) {
        int result = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(other.name));
        if (result == 0) {
            result = String.valueOf(fileName).compareTo(String.valueOf(other.fileName));
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
