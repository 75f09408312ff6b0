package hms.results;

import hms.model.optimization.SearchType;

import java.util.List;

import org.apache.commons.math3.optim.PointValuePair;

/**
 * The stored outcome of one search of an optimization trial: its kind, tolerance and counts,
 * whether it converged, the values it reached at its objective targets, and the simplex or
 * population it ended with.
 */
public class SearchResult
{
	private final SearchType type;
	private final double tolerance;
	private final int iterations;
	private final int evaluations;
	private final boolean converged;
	/** The objective targets of the search, with the values the search reached. */
	final List<ObjectiveTarget> targets;
	private final double[][] simplex;
	private final List<PointValuePair> population;

	/**
	 * @param type the kind of search
	 * @param tolerance the tolerance the search ran to
	 * @param iterations the iterations the search ran
	 * @param evaluations the evaluations of the objective the search made
	 * @param converged true when the search converged
	 * @param targets the objective targets of the search
	 * @param simplex the final simplex of a simplex search, or null
	 * @param population the final population of an evolution search, or null
	 */
	SearchResult(SearchType type, double tolerance, int iterations, int evaluations, boolean converged,
			List<ObjectiveTarget> targets, double[][] simplex, List<PointValuePair> population)
	{
		this.type = type;
		this.tolerance = tolerance;
		this.iterations = iterations;
		this.evaluations = evaluations;
		this.converged = converged;
		this.targets = targets;
		this.simplex = simplex;
		this.population = population;
	}

	/**
	 * @return true when the search converged
	 */
	public boolean isConverged()
	{
		return converged;
	}

	/**
	 * @return the tolerance the search ran to
	 */
	public double getTolerance()
	{
		return tolerance;
	}

	/**
	 * @return the iterations the search ran before it stopped
	 */
	public int getConvergedIterations()
	{
		return iterations;
	}

	/**
	 * @return the vertices of the final simplex of a simplex search, one point a row, or null
	 */
	public double[][] getFinalSimplex()
	{
		return simplex;
	}

	/**
	 * @return the final population of an evolution search, or null
	 */
	public List<PointValuePair> getPopulation()
	{
		return population;
	}
}
