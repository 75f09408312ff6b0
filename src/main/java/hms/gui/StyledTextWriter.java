package hms.gui;

/**
 * SKELETON
 */
public class StyledTextWriter {

}
