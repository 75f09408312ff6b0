package hms.model.basin.boundary;

/**
 * Listens to a boundary condition; every callback does nothing.
 */
public class BoundaryConditionAdapter {
}
