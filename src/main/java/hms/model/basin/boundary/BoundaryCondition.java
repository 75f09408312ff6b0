package hms.model.basin.boundary;

/**
 * A boundary condition of a mesh: the line where flow enters or leaves, and the element on its other side.
 */
public class BoundaryCondition {
}
