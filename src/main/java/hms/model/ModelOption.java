package hms.model;

import hms.model.data.grid.DataType;

/**
 * The ModelOption interface provides a means of uniform access to a model option
 * regardless of its type.
 *
 */


public interface ModelOption {
  /**
  Returns the model option's internal name.
  @return The model option's internal name.
  */
  public String getInternalName();

 /**
  Returns the model option's index.  
  @return The model option's index.
  */
  public int getIndex();

  /**
  Returns the model option's descriptive name.  
  @return The model option's descriptive name.
  */
  public String getDisplayName(boolean expanded);

 /**
  Returns the model option's category.  
  @return The model option's category.
  */
  public CategoryType getCategory();

  /**
   * Returns the model option's category; see getCategory.
   */
  default CategoryType getComponent()
  {
    return getCategory();
  }

  /**
   * Options that do not override this throw IllegalStateException, so call it only on option types
   * known to supply a description.
   */
  default String getDescription()
  {
    throw new IllegalStateException("Override in implementation");
  }

  /**
   * Like getDescription, this throws unless the implementation overrides it.
   */
  default DataType getDataSet()
  {
    throw new IllegalStateException("Override in implementation");
  }

  default boolean isDerived()
  {
    return false;
  }

  /**
   * Null means the option has no parent. ModelUtils.hasParent and wrapWithParent rely on this
   * default.
   */
  default ModelOption getParent()
  {
    return null;
  }
}
