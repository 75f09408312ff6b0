package hms.model.basin.discretization;

import hms.model.basin.boundary.BoundaryCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the file and boundary conditions of a discretization read from a file.
 */
public class Builder {

    String filePath;
    List<BoundaryCondition> basins = new ArrayList<>();

    /**
     * @param path the file of the discretization
     * @return this builder
     */
    public Builder setFilePath(String path) {
        filePath = path;
        return this;
    }

    /**
     * @param path the file of the discretization
     * @return this builder
     */
    public Builder path(String path) {
        return setFilePath(path);
    }

    /**
     * @param conditions the boundary conditions of the mesh
     * @return this builder
     */
    public Builder setBasins(List<BoundaryCondition> conditions) {
        basins = new ArrayList<>(conditions);
        return this;
    }

    /**
     * @param conditions the boundary conditions of the mesh
     * @return this builder
     */
    public Builder boundaryConditions(List<BoundaryCondition> conditions) {
        return setBasins(conditions);
    }

    /**
     * @return the discretization
     */
    public UnstructuredDiscretization build() {
        return new UnstructuredDiscretization(this);
    }
}
