package hms.gui;

/**
 * SKELETON
 */
public final class ProjectOpener {

}
