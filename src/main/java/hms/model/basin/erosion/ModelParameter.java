package hms.model.basin.erosion;

/** TODO */
public abstract class ModelParameter { protected ModelParameter(BasinElement[] elements) { } protected ModelParameter(ModelParameter source) { } }
