package hms.gui;

/**
 * SKELETON
 */
public final class GuiUtils {

}
