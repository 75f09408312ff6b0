package app.model.basin.loss;

/**
 * A table of the parameter values of a loss method's grid cells, one row a cell.
 */
public class ParameterTable {
}
