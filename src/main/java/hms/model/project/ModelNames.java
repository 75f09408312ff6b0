package hms.model.project;

import java.util.Objects;

/**
 * The names of a basin model and a meteorologic model that a compute uses together.
 */
public class ModelNames {

    private final String basinName;
    private final String modelName;

    /**
     * @param basinName name of the basin model
     * @param modelName name of the meteorologic model
     */
    public ModelNames(String basinName, String modelName) {
        this.basinName = basinName;
        this.modelName = modelName;
    }

    /**
     * @return the name of the basin model
     */
    public String getBasinName() {
        return basinName;
    }

    /**
     * @return the name of the meteorologic model
     */
    public String getModelName() {
        return modelName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelNames other
                && Objects.equals(basinName, other.basinName)
                && Objects.equals(modelName, other.modelName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(basinName, modelName);
    }
}
