package hms.model.optimization;

import java.util.List;

/**
 * Class for building the initial simplex matrix. 
 * 
 * <p>
 * The vertices of the simplex are built from the initial point and the lower and upper
 * optimization bounds of the free OptimizationVariables.
 * <p>
 */
public class SimplexMatrixBuilder {
    
    /**
     * The set of bounds over the current parameter variables. These are in floating point space.
     */
    private final double[] lowerBounds;
    private final double[] upperBounds;
    private final double[] initialPoint;
    private final int dimension;
    
    /**
     * @param variables the list of variables that will be searched over. The lower and upper bounds will be contained in the simplex matrix.
     */
    SimplexMatrixBuilder(List<OptimizationVariable> variables) {
        // The dimension counts only free variables. Their indices must cover 0 to dimension - 1.
        dimension = countFreeParameters(variables);
        double[] minima = new double[dimension];
        double[] maxima = new double[dimension];
        double[] initial = new double[dimension];
        for (OptimizationVariable variable : variables) {
            if (variable.isFixed()) {
                // a fixed variable does not contribute to the search space
                continue;
            }
            int i = variable.getIndex();
            // Bounds and start are converted to search space, where the simplex is built.
            minima[i] = variable.toSearchSpace(variable.getMinimum().doubleValue());
            maxima[i] = variable.toSearchSpace(variable.getMaximum().doubleValue());
            initial[i] = variable.toSearchSpace(variable.getInitialValue().doubleValue());
        }
        
        this.lowerBounds = minima;
        this.upperBounds = maxima;
        this.initialPoint = initial;
    }
    
    double[][] buildSimplex() {
        // The simplex has dimension + 1 vertices of dimension coordinates each.
        double[][] simplex = new double[dimension + 1][dimension];
        
        // the first vertex is the initial point
        simplex[0] = initialPoint;
        
        // the second vertex is the lower bounds
        simplex[1] = lowerBounds.clone();
        
        // the intermediate vertices replace the lower bounds with the upper bounds one coordinate at a time
        double[] vertex3 = lowerBounds.clone();
        // Upper bounds replace lower bounds one coordinate at a time. For dimension 4 the rows are
        // start, (l0,l1,l2,l3), (u0,l1,l2,l3), (u0,u1,l2,l3) and all upper bounds.
        for (int i=1; i < (dimension - 1); i++) {
            vertex3[i-1] = upperBounds[i-1];
            simplex[i+1] = vertex3.clone();
        }
        
        // our last vertex will just be a copy of the upper bounds
        simplex[dimension] = upperBounds.clone();
        
        return simplex;
    }
    
    
    /**
     * The count must match the indices the free variables carry.
     */
    private static int countFreeParameters(List<OptimizationVariable> variables) {
        int count = 0;
        for (OptimizationVariable variable : variables) {
            if (!variable.isFixed()) {
                ++count;
            }
        }
        
        return count;
    }
  
}
