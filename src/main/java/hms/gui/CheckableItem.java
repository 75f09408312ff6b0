package hms.gui;

/**
 * SKELETON
 */
public interface CheckableItem {

}
