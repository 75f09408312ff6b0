package hms.gui;

/**
 * How a request to open a project ended.
 */
public enum ProjectOpenResult {
   /** The project was opened. */
   OPENED,
   /** The project needs converting to this version, and the user declined. */
   CONVERSION_DECLINED,
   /** The project was written by a version this one can't read. */
   INCOMPATIBLE,
   /** The project could not be opened; the reason went to the message list. */
   FAILED
}
