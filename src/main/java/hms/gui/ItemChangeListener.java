package hms.gui;

/**
 * SKELETON
 */
public interface ItemChangeListener {

}
