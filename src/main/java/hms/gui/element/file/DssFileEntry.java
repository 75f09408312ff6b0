package hms.gui.element.file;

/**
 * A table row that names a .dss record file. Rows call it the DSS file name or the DSS path, so
 * each pair of methods hands on to the other; a row overrides one of each pair.
 */
public interface DssFileEntry {

  /**
   * @return the path of the row's DSS file
   */
  default String getDssFileName() {
    return getDssPath();
  }

  /**
   * @param path the path of the row's DSS file
   */
  default void setDssFileName(String path) {
    setDssPath(path);
  }

  /**
   * @return the path of the row's DSS file, as {@link #getDssFileName}
   */
  default String getDssPath() {
    return getDssFileName();
  }

  /**
   * @param path the path of the row's DSS file, as {@link #setDssFileName}
   */
  default void setDssPath(String path) {
    setDssFileName(path);
  }
}
