package hms.gui;

/**
 * SKELETON
 */
public enum ProjectOpenResult {
OPENED;
}
