package hms.model.data;

/**
 * The directories that a model copied with its source data will need, handed to the model that
 * copies itself. A model whose data lie in the project needs none.
 */
public class DirectorySampler {
}
