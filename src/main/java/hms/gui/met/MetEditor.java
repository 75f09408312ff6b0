package hms.gui.met;

/**
 * The meteorologic model editors' family. The export dialog keys the folder its browse button
 * remembers with this class's name, so every export of a meteorologic model starts in the folder
 * the last one used.
 */
public final class MetEditor {

    private MetEditor() {
    }
}
