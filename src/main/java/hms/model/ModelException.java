package hms.model;

/**
 * Thrown when an error occurs while processing the model.
 */
public class ModelException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare or catch it.
   */
  public ModelException() { }
  public ModelException(String s) { super(s); }
  public ModelException(Throwable th) { super(th); }
  public ModelException(String s, Throwable th) { super(s, th); }
}
