/*
 * Runs a Markov chain Monte Carlo search over the unlocked optimization variables, and holds its
 * settings, its checks on saved runs and its result output. search either resumes a saved chain
 * set or builds a fresh initial sample, then calls evolve over and over. Each evolution proposes
 * one new state per chain from the difference of two other stored states, scores it with the
 * likelihood objective and keeps it by a Metropolis test. Every 25th evolution stores a snapshot,
 * tests convergence and updates statistics. After the minimum evolutions, and then either
 * convergence or the maximum, the search samples past equilibrium, finishes the chains and reruns
 * the model at the best state. The chain set and sample buffer live on the owning analysis, while
 * the acceptance counters, the post-equilibrium flag and the random generator are shared by
 * search, evolve and the XML writer.
 */
package hms.model.markov;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.ParameterValue;
import hms.model.ModelException;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MeteorologicModel;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationObjective;
import hms.model.optimization.OptimizationTask;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.ResultStage;
import hms.model.optimization.SearchListener;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.SearchType;
import hms.model.objective.ObjectiveException;
import hms.model.objective.ObjectiveFunction;
import hms.results.FrequencyParameters;
import hms.results.OptimizationResultsFile;
import hms.results.SeriesSummary;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;
import org.jdom.Element;

/**
 * Represents an MCMC search method.
 */
public class MarkovChainSearch extends SearchMethod
{
	/**
	 * Number of chains evolved side by side; validate requires it to be at least the number of
	 * dimensions.
	 */
	private final ParameterValue populationSize;
	/**
	 * Number of states drawn to seed the chain set; validate requires it to be at least the
	 * population size.
	 */
	private final ParameterValue initialSampleSize;
	/**
	 * Count of post-equilibrium samples; runPostEquilibrium takes one sample per 25 evolutions,
	 * and a value of 0 or less skips that phase.
	 */
	private final ParameterValue postEquilibriumSampleSize;
	/**
	 * Compared with the saved compute time in isResultValid and canContinue; both first overwrite
	 * it with the time stored in the results file.
	 */
	private ZonedDateTime sampleSizeModifiedTime;
	/**
	 * These evolutions always run before convergence can end the search; validate requires the
	 * maximum iterations to be at least this.
	 */
	private final ParameterValue minimumIterations;
	/**
	 * Upper limit on each dimension's potential scale reduction factor computed by hasConverged.
	 */
	private final ParameterValue convergenceThreshold;
	/**
	 * Reset to now whenever the threshold changes while notifications are on, so results computed
	 * earlier count as affected by the change.
	 */
	private ZonedDateTime thresholdModifiedTime;
	/**
	 * Set by the copy constructor, or built on first use by getObjective when nothing has set it,
	 * as after the first constructor.
	 */
	private OptimizationObjective likelihood;
	/**
	 * Accepted proposals, counted only before equilibrium; getAcceptanceRate divides it by the
	 * proposals that were evaluated.
	 */
	private int acceptedCount;
	/**
	 * Proposals that were out of bounds or failed to compute, counted only before equilibrium;
	 * proposals refused by the Metropolis test are not counted here.
	 */
	private int rejectedCount;
	/**
	 * Index of the latest evolution, reported by getIterationCount and taken from a saved run by
	 * isResultValid and canContinue.
	 */
	private int numberEvolutions;

	/**
	 * Set when the convergence loop ends, capped at the maximum iterations; the acceptance rate
	 * uses it once post-equilibrium sampling has begun.
	 */
	private int evolutionsAtEquilibrium;
	/**
	 * True during post-equilibrium sampling, when evolve stops counting acceptances and rejections
	 * and leaves the converged flag alone.
	 */
	private boolean postEquilibrium;

	/**
	 * Made by initRandom, so it stays null after the first constructor until search runs.
	 */
	private RandomGenerator random;

	/**
	 * Creates a new instance.
	 * @param lpAnalysis The owning analysis.
	 */
	public MarkovChainSearch(OptimizationAnalysis lpAnalysis)
	{
		super(lpAnalysis);

		// Defaults are 2,000 minimum iterations, 500 initial samples, a 1.2 threshold and 5,000
		// maximum iterations; population size and post-equilibrium sample size get no value here.
		minimumIterations = new ParameterValue(2_000.0, 50_000.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
		minimumIterations.setValue(2_000.0, 0);

		populationSize = new ParameterValue(2.0, 100.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");

		initialSampleSize = new ParameterValue(100.0, 5_000.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
		initialSampleSize.setValue(500.0, 0);

		postEquilibriumSampleSize = new ParameterValue(0.0, 100_000.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
		sampleSizeModifiedTime = ZonedDateTime.now();

		convergenceThreshold = new ParameterValue(1.0, 2.0, 3, UnitDimension.NON_DIMENSIONAL, "", "");
		convergenceThreshold.setValue(1.2, 1);
		thresholdModifiedTime = ZonedDateTime.now();

		setMaxIterations(new HecDouble(5_000.0, 0));
	}

	/**
	 * Creates a new instance as a deep copy.
	 * @param source The instance to copy from.
	 * @param lpAnalysis The owning analysis.
	 */
	public MarkovChainSearch(MarkovChainSearch source, OptimizationAnalysis lpAnalysis)
	{
		super(source, lpAnalysis);

		populationSize = new ParameterValue(source.populationSize);
		initialSampleSize = new ParameterValue(source.initialSampleSize);
		postEquilibriumSampleSize = new ParameterValue(source.postEquilibriumSampleSize);
		// Modification times start again at now rather than being taken from the source, and the
		// run counters start from zero, so the copy begins as a fresh search.
		sampleSizeModifiedTime = ZonedDateTime.now();
		minimumIterations = new ParameterValue(source.minimumIterations);
		convergenceThreshold = new ParameterValue(source.convergenceThreshold);
		thresholdModifiedTime = ZonedDateTime.now();
		acceptedCount = 0;
		rejectedCount = 0;
		numberEvolutions = 0;
		evolutionsAtEquilibrium = 0;
		postEquilibrium = false;

		// The copy gets its own clock-seeded generator and a likelihood bound to itself instead of
		// the source's.
		initRandom();

		likelihood = new MarkovLikelihood(this);
	}

	/**
	 * The type of this instance.
	 * @return The type.
	 */
	@Override
	public SearchType getType()
	{
		return SearchType.MARKOV;
	}

	/**
	 * Checks this instance for any errors.
	 * @param errors A place to report errors.
	 * @return 0 if there are no errors or the number of errors found.
	 */
	@Override
	public int validate(MessagePoster errors)
	{
		// Each check that fails posts one error and adds one to the count, so several problems are
		// reported together rather than stopping at the first.
		int numberErrors = super.validate(errors);

		final Object[] arguments = new Object[]{};

		final ParameterValue population = getPopulationSize();

		if(!population.hasValue())
		{
			errors.postMessage(17250, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else if(population.getErrorCode() != 0)
		{
			errors.postMessage(17251, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else
		{
			final int dimensions = getDimensions();

			if(population.intValue() < dimensions)
			{
				errors.postMessage(17252, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				numberErrors++;
			}
		}

		// The initial sample must hold at least as many states as there are chains; that
		// comparison only needs the population to have a value, so it still runs when the
		// population carried a nonzero error code.
		final ParameterValue initialSample = getInitialSampleSize();

		if(!initialSample.hasValue())
		{
			errors.postMessage(17253, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else if(initialSample.getErrorCode() != 0)
		{
			errors.postMessage(17254, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else if(population.hasValue() && (initialSample.intValue() < population.intValue()))
		{
			errors.postMessage(17255, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}

		final ParameterValue minimum = getMinimumIterations();

		if(!minimum.hasValue())
		{
			errors.postMessage(17260, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else if(minimum.getErrorCode() != 0)
		{
			errors.postMessage(17261, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else
		{
			// A missing maximum skips the comparison; otherwise the maximum must not be below the
			// minimum, since search runs the minimum number of evolutions first.
			final ParameterValue maximum = getMaxIterations();

			if(maximum.hasValue() && (maximum.intValue() < minimum.intValue()))
			{
				errors.postMessage(17262, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				numberErrors++;
			}
		}

		final ParameterValue threshold = getConvergenceThreshold();

		if(!threshold.hasValue())
		{
			errors.postMessage(17256, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else if(threshold.getErrorCode() != 0)
		{
			errors.postMessage(17257, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}

		// Only a flow-error objective using the sum of squared residuals is allowed, matching
		// evolve, which runs its acceptance test only for that function type.
		final ObjectiveType objectiveType = getObjectiveType();
		if(!objectiveType.equals(ObjectiveType.FLOW_ERROR))
		{
			errors.postMessage(17258, new Object[]{objectiveType.getDisplayName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numberErrors++;
		}
		else
		{
			final ObjectiveFunction objectiveFunction = getObjectiveFunction();
			if(objectiveFunction.getType() != hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS)
			{
				errors.postMessage(17259, new Object[]{objectiveFunction.getType().getDisplayName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				numberErrors++;
			}
		}

		return numberErrors;
	}

	/**
	 * Copies all values from the specified instance into this instance.
	 * @param source The instance to copy from.
	 */
	@Override
	protected void copyFrom(SearchMethod source)
	{
		super.copyFrom(source);

		// Settings of another search type are ignored and this instance keeps its own; each setter
		// below does nothing when the value is unchanged.
		if(source.getType().equals(SearchType.MARKOV))
		{
			final MarkovChainSearch search = (MarkovChainSearch)source;

			setPopulationSize(search.getPopulationSize().getValue());
			setInitialSampleSize(search.getInitialSampleSize().getValue());
			setMinimumIterations(search.getMinimumIterations().getValue());
			setPostEquilibriumSampleSize(search.getPostEquilibriumSampleSize().getValue());
			setConvergenceThreshold(search.getConvergenceThreshold().getValue());
		}
	}

	/**
	 * Creates a deep copy of this instance.
	 * @param lpAnalysis The analysis that is to own the copy.
	 * @return The copy of this instance.
	 */
	@Override
	public List<SearchMethod> createStages(OptimizationAnalysis lpAnalysis)
	{
		// Returns a single stage: a new copy whose objective series also receives the analysis's
		// objective variables.
		final SearchMethod copy = new MarkovChainSearch(this, lpAnalysis);

		copy.getObjectiveSeries().addAll(lpAnalysis.getObjectiveVariables());

		return List.of(copy);
	}

	/**
	 * Called to perform the computations for this search method.
	 * @param task The task that is executing this method.
	 * @return true if the method completed normally.
	 */
	@Override
	public boolean search(OptimizationTask task)
	{
		// Starts at zero for a fresh run, or at the saved evolution count when continuing, and
		// from then on holds the index of the latest evolution.
		int minimum = 0;
		final int minimumIterations = getMinimumIterations().intValue();
		final int maximumIterations = getMaxIterations().intValue();

		// Indices are assigned before any state is read, because states address variables by these
		// positions.
		resetUnlockedParameters();
		assignChainIndices();
		initRandom();

		// Resuming reads the saved count and reuses the chain set. A fresh run zeroes the
		// counters, builds or reuses the initial sample, resets the chains and sample buffer, and
		// clears the converged flag.
		if(canContinue())
		{
			minimum = ((SeriesSummary) getResultsFile().getOptimizer()).getCount();
			getChainSet();
		}
		else
		{
			acceptedCount = 0;
			rejectedCount = 0;
			initializeChains();
			clearChains();
			setConverged(false);
		}

		beginSearch();
		// Evolve counts acceptances and updates the converged flag only while this flag is false.
		setPostEquilibrium(false);

		// The first phase always runs up to the minimum evolutions, whatever the convergence
		// state. Its publish condition is met only when its last evolution is a multiple of 25 and
		// at least 400; with the default minimum of 2,000 that means one publish, at evolution
		// 2,000.
		while(minimum < minimumIterations)
		{
			minimum++;

			evolve(minimum);
			setNumberEvolutions(minimum);
			if((minimum >= minimumIterations) && (minimum >= 400) && (minimum % 25 == 0))
			{
				setResultStage(ResultStage.INTERMEDIATE);
				getTask().publishResults();
				saveResults(minimum);
			}

			// Cancelling returns false at once, skipping post-equilibrium sampling, the best-state
			// run and the final publish.
			if(task.isCancelled())
			{
				return false;
			}
		}

		// The second phase runs until evolve reports convergence or the maximum is reached.
		// Convergence can only change on evolutions that are multiples of 25, and results are
		// published every 25 evolutions from 400 on.
		while(!isConverged() && (minimum < maximumIterations))
		{
			minimum++;

			evolve(minimum);
			setNumberEvolutions(minimum);

			if((minimum >= 400) && (minimum % 25 == 0))
			{
				setResultStage(ResultStage.INTERMEDIATE);
				getTask().publishResults();
				saveResults(minimum);
			}

			if(task.isCancelled())
			{
				return false;
			}
		}

		// The cap keeps the recorded count at the maximum when the starting count or the minimum
		// already lay beyond it.
		setEvolutionsAtEquilibrium(Math.min(minimum, maximumIterations));
		setPostEquilibrium(true);
		// Post-equilibrium sampling, finishing the chains and one more model run at the best state
		// all come before the final publish and save, so those show the best state.
		runPostEquilibrium(task);
		finishChains();
		applyBestState();
		setResultStage(ResultStage.FINAL);
		getTask().publishResults();
		saveResults(minimum);
		setFinalConvergence(isConverged());

		return true;
	}

	/**
	 * Executes the post-equilibrium iterations.
	 * @param task The task being executed.
	 */
	private void runPostEquilibrium(OptimizationTask task)
	{
		// A sample size of 0 or less skips the phase and leaves the sample buffer untouched.
		final int numberSamples = getPostEquilibriumSampleSize().intValue();

		if(numberSamples <= 0)
		{
			return;
		}

		// Evolution numbers carry on from the chain set's iteration rather than restarting at
		// zero.
		int iteration = getChainSet().getIteration();
		int sample = 0;

		getSampleBuffer().reset();

		// One sample is counted per evolution that is a multiple of 25, so N samples take about 25
		// × N evolutions. For example, starting at iteration 1,000 with 4 samples runs evolutions
		// 1,001 to 1,100, flushing and publishing at 1,025, 1,050, 1,075 and 1,100.
		while(sample < numberSamples)
		{
			iteration++;

			evolve(iteration);
			setNumberEvolutions(iteration);

			if(iteration % 25 == 0)
			{
				flushBuffer();
				setResultStage(ResultStage.INTERMEDIATE);
				getTask().publishResults();
				saveResults(iteration);
				sample++;
			}

			if (task.isCancelled())
			{
				break;
			}
		}

		// The closing flush is skipped when the task was cancelled.
		if(!task.isCancelled())
		{
			flushBuffer();
		}
	}

	/**
	 * The number of evolutions at the point equilibrium was achieved.
	 */
	private int getEvolutionsAtEquilibrium()
	{
		return evolutionsAtEquilibrium;
	}

	private void setEvolutionsAtEquilibrium(int evolutions)
	{
		evolutionsAtEquilibrium = evolutions;
	}

	/**
	 * Is evolution past the point of equilibrium?
	 */
	private boolean isPostEquilibrium()
	{
		return postEquilibrium;
	}

	private void setPostEquilibrium(boolean value)
	{
		postEquilibrium = value;
	}

	private void assignChainIndices()
	{
		// Numbers the variables 0, 1, 2 and so on in list order, locked ones included, so each
		// state's value array has one slot per variable.
		int i = 0;
		for(final OptimizationVariable variable : getVariables())
		{
			variable.setIndex(i);
			i++;
		}
	}

	private void initializeChains()
	{
		final List<OptimizationVariable> all = getVariables();
		final ChainSet chainSet = getChainSet();
		final MarkovData markovData = getSampleBuffer();

		// A saved chain set that still matches the analysis is reused as it is. Otherwise the set
		// is rebuilt with the initial sample, each state is scored once with the likelihood, and
		// the result is stored as the initial state.
		if(!isSavedStateValid(chainSet.getSamples()))
		{
			chainSet.clear();
			chainSet.setPopulation(getPopulationSize().intValue());
			markovData.reset();

			final int population = getInitialSampleSize().intValue();

			chainSet.initialize(all, population);

			final SampleSet samples = chainSet.getSamples();
			final OptimizationObjective objective = getObjective();

			for(int i = 0; i < population; ++i)
			{
				final SampleSeries series = samples.getSeries(i);
				series.setLikelihood(objective.value(series.getValues()));
			}

			chainSet.storeInitialState();
		}
		else
		{
			// Reused states are not recomputed, so the progress count is moved forward by the
			// initial sample size to account for them.
			final int population = getInitialSampleSize().intValue();
			getProgress().setPrimaryCount(getProgress().getPrimaryCount() + population);
		}
	}

	private void resetUnlockedParameters()
	{
		// Locked variables keep their values; the others are reset before the chains are built or
		// resumed.
		for(final OptimizationVariable variable : getVariables())
		{
			if(!variable.isLocked())
			{
				variable.reset();
			}
		}
	}

	private boolean isSavedStateValid(SampleSet samples)
	{
		// Saved chains are reused only if every check passes: the same sample count and variable
		// count, the same basin and meteorologic model names under the collator, the same start,
		// end and interval, each variable found with equal bounds and lock state, and no change to
		// either model, its components or its dependents after the saved compute time. The first
		// check that fails returns false.
		final int population = getInitialSampleSize().intValue();
		if(samples.getSize() != population)
		{
			return false;
		}

		// Only the first series is examined for presence and for length.
		final SampleSeries sample = samples.getSeries(0);
		if(sample == null)
		{
			return false;
		}

		final List<OptimizationVariable> all = getVariables();
		if(sample.getValues().length != all.size())
		{
			return false;
		}

		final OptimizationAnalysis analysis = getAnalysis();
		final OptimizationResultsFile results = analysis.getDataStore4();

		if(!DataPaths.getCollator().equals(analysis.getBasinModelName(), results.getBasinModelName()))
		{
			return false;
		}

		if(!DataPaths.getCollator().equals(analysis.getMetModelName(), results.getMetModelName()))
		{
			return false;
		}

		if(!analysis.getStartTime().isEqual(results.getStartDateTime()))
		{
			return false;
		}

		if(!analysis.getEndDateTime().isEqual(results.getEndTime()))
		{
			return false;
		}

		if(analysis.getTimeInterval() != results.getTimeInterval())
		{
			return false;
		}

		for(final OptimizationVariable variable : all)
		{
			final FrequencyParameters parameters = results.findVariable(variable.getKey());
			if(parameters == null)
			{
				return false;
			}

			if(!parameters.getMinimum().equals(variable.getMinimum().getValue()))
			{
				return false;
			}

			if(!parameters.getMaximum().equals(variable.getMaximum().getValue()))
			{
				return false;
			}

			if(parameters.isLocked() != variable.isLocked())
			{
				return false;
			}
		}

		final ZonedDateTime lastModified = results.getComputeTime();
		final OptimizationTask searcher = getTask();

		final MeteorologicModel metModel = searcher.getMetModel();
		if(metModel.getLastModifiedTime().isAfter(lastModified))
		{
			return false;
		}

		if(metModel.getLastComponentModifiedTime().isAfter(lastModified))
		{
			return false;
		}

		if(metModel.getLastDependentModifiedTime().isAfter(lastModified))
		{
			return false;
		}

		final BasinModel basinModel = searcher.getBasinModel();
		if(basinModel.getLastModifiedTime().isAfter(lastModified))
		{
			return false;
		}

		if(basinModel.getLastComponentModifiedTime().isAfter(lastModified))
		{
			return false;
		}

		if(basinModel.getLastDependentModifiedTime().isAfter(lastModified))
		{
			return false;
		}

		return true;
	}

	private void clearChains()
	{
		getChainSet().reset();
		getSampleBuffer().reset();
	}

	private void evolve(int iteration)
	{
		// The jump scale is 2.38 / √(2d) for d dimensions; for d = 4 that is 2.38 / √8 ≈ 0.84.
		// With probability 0.2 a full jump of 1.0 is used instead. One draw decides for the whole
		// evolution, so every chain shares the same jump.
		final double normal = 2.38 / Math.sqrt(2 * getDimensions());
		final double jump;

		if(nextRandom() < 0.2)
		{
			jump = 1.0;
		}
		else
		{
			jump = normal;
		}

		if(DataStore.isDebug())
		{
			System.out.println("MCMC Evolution: "+iteration);
		}

		// Proposals are built from and compared with this Chain; accepted states are written into
		// it, and it is handed to addChains on every 25th evolution.
		final Chain currentChains = new Chain(getChainSet().getCurrentChains());
		final Chain proposedChains = proposeChains(currentChains, jump);

		proposedChains.setIteration(iteration);

		final OptimizationObjective objective = getObjective();
		final int count = proposedChains.getSize();

		for(int c = 0; c < count; ++c)
		{
			final SampleSeries proposedState = proposedChains.getState(c);

			// A proposal outside the bounds is rejected without running the model.
			if(isWithinBounds(proposedState))
			{
				final double[] proposedValues = proposedState.getValues();

				try
				{
					final double likelihood = objective.value(proposedValues);
					proposedState.setLikelihood(likelihood);

					final ObjectiveFunction objectiveFunction = getObjectiveFunction();

					// Only the sum of squared residuals has an acceptance test; under any other
					// function type a proposal is scored but never accepted.
					if(objectiveFunction.getType().equals(hms.model.objective.ObjectiveType.SUM_SQUARED_RESIDUALS))
					{
						final double prior = logPrior(proposedValues);
						final SampleSeries priorState = currentChains.getState(c);
						final double prevPrior = logPrior(priorState.getValues());
						final double n = objectiveFunction.getValueCount();

						// The likelihood ratio is taken as (SSR_new / SSR_old)^(−n/2), so its log
						// is −n/2 · (ln SSR_new − ln SSR_old); the log prior difference is then
						// added. Example: n = 100 with SSR 90 against 100 gives −50 · ln 0.9 ≈
						// 5.27, which is above every ln u for u < 1, so the move is always taken.
						// A larger SSR gives a negative value, and the move is then taken with
						// probability e raised to that value.
						final double correction = (-0.5 * n * (Math.log(likelihood) - Math.log(priorState.getLikelihood())));
						final double determinant = correction + prior - prevPrior;

						if(Math.log(nextRandom()) <= determinant)
						{
							currentChains.setState(c, proposedState);

							if(!isPostEquilibrium())
							{
								++acceptedCount;
							}
						}
					}
				}
				catch(ObjectiveException | ModelException e)
				{
					// A failed model computation counts as a rejection before equilibrium and
					// advances the progress count; the chain keeps its current state.
					if(!isPostEquilibrium())
					{
						if(DataStore.isDebug())
						{
							System.out.println("A chain state failed to compute because of a caught exception");
						}

						++rejectedCount;
						getAnalysis().getProgress().incrementPrimary();
					}
				}
			}
			else if(!isPostEquilibrium())
			{
				++rejectedCount;
				getAnalysis().getProgress().incrementPrimary();
			}
		}

		// Every 25th evolution stores a snapshot. Convergence is tested only once the minimum
		// iteration count is reached, and statistics and likelihood summaries are updated only
		// from evolution 400 on.
		if(iteration % 25 == 0)
		{
			currentChains.setIteration(iteration);
			final ChainSet chainSet = getChainSet();
			chainSet.addChains(currentChains);

			boolean converged = false;

			if(iteration >= getMinimumIterations().intValue())
			{
				converged = hasConverged(chainSet, getConvergenceThreshold().doubleValue());
				chainSet.recordConvergence();
			}

			if(iteration >= 400)
			{
				chainSet.updateStatistics();
				chainSet.updateLikelihood();
			}

			// After equilibrium the snapshot goes to the sample buffer, and the converged flag
			// keeps the value it had at equilibrium.
			if(isPostEquilibrium())
			{
				getSampleBuffer().addChains(currentChains);
			}
			else
			{
				setConverged(converged);
			}
		}
	}

	private double logPrior(double[] values)
	{
		// Sums ln of each unlocked variable's prior density at its value, so locked variables have
		// no effect on acceptance. A zero density gives negative infinity, which drives the
		// acceptance determinant to negative infinity.
		double sum = 0.0;

		for(final OptimizationVariable variable : getVariables())
		{
			if(!variable.isLocked())
			{
				int index = variable.getIndex();
				double value = values[index];
				sum += Math.log(variable.getPriorDensity(value));
			}
		}

		return sum;
	}

	private Chain proposeChains(Chain currentChains, double jump)
	{
		final int population = getPopulationSize().intValue();
		final Chain proposedChains = new Chain(population);
		final ChainSet chainSet = getChainSet();
		final int stateCount = chainSet.getStateCount();

		// Each chain gets two state indices from the chain set that differ from each other and
		// from the current state's index. Each is drawn as ceil(stateCount · u) and redrawn when
		// it equals stateCount; for stateCount = 500 the values kept run up to 499. The loops end
		// only if at least two such indices exist.
		for(int i = 0; i < population; ++i)
		{
			final SampleSeries currentState = currentChains.getState(i);
			final int currentIndex = currentState.getIndex();
			int r1;

			do
			{
				r1 = (int)Math.ceil(stateCount * nextRandom());
			}
			while((r1 == currentIndex) || (r1 >= stateCount));

			int r2;

			do
			{
				r2 = (int)Math.ceil(stateCount * nextRandom());
			}
			while((r2 == r1) || (r2 == currentIndex) || (r2 >= stateCount));

			final SampleSeries series1 = chainSet.getState(r1);
			final SampleSeries series2 = chainSet.getState(r2);

			final SampleSeries proposedState = proposeState(currentState, series1, series2, jump);
			proposedChains.setState(i, proposedState);
		}

		return proposedChains;
	}

	private SampleSeries proposeState(SampleSeries currentState, SampleSeries series1,
		SampleSeries series2, double jump)
	{
		final SampleSeries proposedState = new SampleSeries(currentState);

		nextJitter();

		for(final OptimizationVariable variable : getVariables())
		{
			if(!variable.isLocked())
			{
				final int index = variable.getIndex();
				final double jitter = nextJitter();
				// Each unlocked value moves by jump × (series1 value − series2 value) plus a
				// uniform jitter within ±0.0001. Example: current 2.0, series values 3.0 and 2.5,
				// jump 0.84 gives 2.0 + 0.42 + jitter ≈ 2.42. Locked values are not set here.
				final double proposedValue = currentState.getValue(index) + jump *
					(series1.getValue(index) - series2.getValue(index)) + jitter;
				proposedState.setValue(index, proposedValue);
			}
		}

		return proposedState;
	}

	private boolean isWithinBounds(SampleSeries proposedState)
	{
		// Bounds are inclusive, so a value equal to the minimum or maximum passes; locked
		// variables are skipped, and the first variable that fails ends the loop.
		boolean andRet = true;

		for(final OptimizationVariable variable : getVariables())
		{
			if(variable.isLocked())
			{
				continue;
			}

			final double value = proposedState.getValue(variable.getIndex());

			if(value < variable.getMinimum().doubleValue())
			{
				andRet = false;
				break;
			}

			if(value > variable.getMaximum().doubleValue())
			{
				andRet = false;
				break;
			}
		}

		return andRet;
	}

	private void initRandom()
	{
		// Seeded from the clock in milliseconds, so repeated runs draw different sequences.
		random = new Well19937c(System.currentTimeMillis());
	}

	private double nextRandom()
	{
		return random.nextDouble();
	}

	private double nextJitter()
	{
		final double constant = 0.0001;
		// Maps a uniform u in [0, 1) to −0.0001 + 0.0002u, giving values in [−0.0001, 0.0001).
		final double v = -1.0 * constant + nextRandom() * 2.0 * constant;

		return v;
	}

	private boolean hasConverged(ChainSet chainSet, double threshold)
	{
		boolean andRet = false;

		// Computes the potential scale reduction factor for each dimension over the later half of
		// the stored snapshots; fewer than four snapshots never count as converged.
		final int n = chainSet.getHistorySize();

		if(n < 4)
		{
			return false;
		}

		final int d = getDimensions();
		final int p = getPopulationSize().intValue();

		final double[] rhat = new double[d];
		final double[] means = new double[p];
		final double[] variances = new double[p];
		boolean errorFound = false;

		// Integer halving drops the first half: with n = 10 snapshots, snapshots 5 to 9 are used
		// and index ends at 5.
		final int m = n / 2;
		final double[] state = new double[p];

		for(int i = 0; i < d; ++i)
		{
			for(int j = 0; j < p; ++j)
			{
				state[j] = 0.0;
			}

			int index = 0;

			for(int k = m; k < n; ++k)
			{
				final Chain chain = chainSet.getHistory(k);

				for(int j = 0; j < p; ++j)
				{
					final SampleSeries series = chain.getState(j);

					state[j] += series.getValue(i);
				}

				++index;
			}

			for(int j = 0; j < p; ++j)
			{
				means[j] = state[j] / index;
			}

			double temp = 0.0;

			for(int j = 0; j < p; ++j)
			{
				temp += means[j];
			}

			final double grand_mean = temp / p;
			temp = 0.0;

			for(int j = 0; j < p; ++j)
			{
				temp += (means[j] - grand_mean) * (means[j] - grand_mean);
			}

			// Between-chain variance B = index × Σ(chain mean − grand mean)² / (p − 1).
			final double b = (index * temp) / (p - 1.0);

			for(int j = 0; j < p; ++j)
			{
				state[j] = 0.0;
			}

			for(int k = m; k < n; ++k)
			{
				final Chain chain = chainSet.getHistory(k);

				for(int j = 0; j < p; ++j)
				{
					final SampleSeries series = chain.getState(j);
					final double m2 = series.getValue(i) - means[j];

					state[j] += Math.pow(m2, 2.0);
				}
			}

			for(int j = 0; j < p; ++j)
			{
				// Within-chain variance of each chain about its own mean, divided by index − 1.
				variances[j] = state[j] / (index - 1);
			}

			temp = 0.0;

			for(int j = 0; j < p; ++j)
			{
				temp += variances[j];
			}

			final double w = temp / p;
			// V = (index − 1)/index · W + (p + 1)/(index · p) · B, and R-hat = √(V / W). Example
			// with p = 2, index = 5, chain means 1 and 3 and both variances 4: B = 5 × 2 / 1 = 10,
			// W = 4, V = 3.2 + 3 = 6.2, R-hat = √1.55 ≈ 1.245, which is above the default 1.2.
			final double v = ((index - 1.0) / index) * w + ((p + 1) / (index * (double)p)) * b;

			rhat[i] = Math.sqrt(v / w);
		}

		// The factors are stored on the current chains whether or not convergence is reached.
		chainSet.getCurrentChains().setPsrf(rhat);

		// Convergence holds only when every dimension's factor is at or below the threshold.
		for(int i = 0; i < d; ++i)
		{
			if(rhat[i] > threshold)
			{
				errorFound = true;
			}
		}

		if(!errorFound)
		{
			andRet = true;
		}

		return andRet;
	}

	/**
	 * Get the number of evolutions performed by the method.
	 */
	@Override
	protected int getIterationCount()
	{
		return getNumberEvolutions();
	}

	private int getNumberEvolutions()
	{
		return numberEvolutions;
	}

	private void setNumberEvolutions(int count)
	{
		numberEvolutions = count;
	}

	private double getAcceptanceRate()
	{
		final int population = getPopulationSize().intValue();
		// Once post-equilibrium sampling starts, the evolution count used is the one at
		// equilibrium, matching the counters, which stop there too.
		final int n = isPostEquilibrium() ? getEvolutionsAtEquilibrium() : getNumberEvolutions();
		final int d = n * population;
		// Accepted proposals as a fraction of proposals evaluated before equilibrium. Example: 1000
		// evolutions * 10 chains = 10000, 200 rejected, 3920 accepted gives 3920 / 9800 = 0.4.
		// With no evolutions and no rejections this is 0/0, which is NaN.
		final double rate = (double)acceptedCount / (d - rejectedCount);

		return rate;
	}

	/**
	 * Returns a default new value for this instance.
	 */
	@Override
	public HecDouble getValue()
	{
		return newValue();
	}

	/**
	 * Writes the contents of this instance as XML to the specified element.
	 * @param element The element to write to.
	 */
	@Override
	protected void writeXml(Element element)
	{
		final Element searchElement = new Element("Search");

		element.addContent(searchElement);
		// Run summary attributes go on one Search element; the acceptance rate, the likelihood's
		// DSS file and pathname, the sample buffer and one element per variable follow as
		// children.
		searchElement.setAttribute("type", getType().toString());
		searchElement.setAttribute("threshold", getConvergenceThreshold().format(2));
		searchElement.setAttribute("evolutionsAtEquilibrium", Integer.toString(getEvolutionsAtEquilibrium()));
		searchElement.setAttribute("numberEvolutions", Integer.toString(getNumberEvolutions()));
		searchElement.setAttribute("sampleSize", Integer.toString(getPostEquilibriumSampleSize().intValue()));
		searchElement.setAttribute("converged", Boolean.toString(isConverged()));

		final Element rateElement = new Element("AceptanceRate");

		rateElement.addContent(Double.toString(getAcceptanceRate()));
		searchElement.addContent(rateElement);

		final ChainSet chainSet = getChainSet();
		final MarkovData markovData = getSampleBuffer();
		final int sampleCount = markovData.getSampleCount();

		final Element likelihoodElement = new Element("LikelihoodFunction");
		searchElement.addContent(likelihoodElement);

		final HecPairedData likelihoodData = chainSet.getLikelihoodData();

		final Element filenameElement = new Element("DssFileName");
		filenameElement.addContent(likelihoodData.DSSFileName());
		likelihoodElement.addContent(filenameElement);

		final Element pathnameElement = new Element("DssPathname");
		pathnameElement.addContent(likelihoodData.pathname());
		likelihoodElement.addContent(pathnameElement);

		markovData.writeXml(searchElement);

		for(final OptimizationVariable variable : getVariables())
		{
			final Element variableElement = new Element("OptimizationVariable");
			searchElement.addContent(variableElement);

			final UncertaintyParameter parameter = variable.getParameter();
			String displayString = parameter.getDisplayString(true);
			final int index = parameter.getIndex();

			// A positive parameter index is added to the display name in parentheses, so a name
			// with index 2 becomes "name (2)".
			if(index > 0)
			{
				displayString = displayString + " (" + index + ")";
			}

			variableElement.setAttribute("displayString", displayString);
			variableElement.setAttribute("units", parameter.getUnits());
			variableElement.setAttribute("minConstraint", variable.getMinimum().format(2));
			variableElement.setAttribute("maxConstraint", variable.getMaximum().format(2));
			variableElement.setAttribute("locked", Boolean.toString(variable.isLocked()));

			final Element nameElement = new Element("ElementName");
			nameElement.addContent(variable.getElementName());
			variableElement.addContent(nameElement);

			chainSet.writeXml(variableElement, variable);

			// Per-variable sample output is written only when the buffer holds samples.
			if(sampleCount > 0)
			{
				markovData.writeXml(variableElement, variable);
			}
		}
	}

	/**
	 * Is the existing result still valid?
	 * @return true if the existing result is still valid.
	 */
	@Override
	protected boolean isResultValid()
	{
		boolean valid = false;
		final OptimizationResultsFile results = getResultsFile();

		final ZonedDateTime modified = results.getComputeTime();

		// A compute time that is not valid means there is no usable result, and the method returns
		// false.
		if(DateTimes.isValid(modified))
		{
			// The sample-size time is replaced by the one stored with the results before the
			// comparisons below.
			setSampleSizeModifiedTime(results.getSampleSizeModifiedTime());

			if(getLastModifiedTime().isAfter(modified))
			{
				return false;
			}

			if(getLastDependentModifiedTime().isAfter(modified))
			{
				return false;
			}

			// A changed threshold, variable or sample size leaves the result valid only if an
			// unconverged run already went past the new maximum, or a converged run met a
			// threshold no looser than the current one. Example: a run converged at 1.1 stays
			// valid with the threshold now 1.2, but not with 1.05.
			if(getThresholdModifiedTime().isAfter(modified) ||
				getVariableModifiedTime().isAfter(modified) ||
				getSampleSizeModifiedTime().isAfter(modified))
			{
				final SeriesSummary summary = (SeriesSummary) results.getOptimizer();
				final double threshold = getConvergenceThreshold().doubleValue();
				final double seriesThreshold = summary.getThreshold();

				if(!isConverged())
				{
					if(threshold == seriesThreshold)
					{
						// The convergence threshold hasn't changed and the run hasn't
						// converged, so check the number of evolutions.
						final int evolutions = summary.getEvolutions();
						final int maximumEvolutions = getMaxIterations().intValue();

						if(maximumEvolutions < evolutions)
						{
							// The saved run already exceeds the new maximum.
							postMessage(17055, new Object[]{Integer.toString(evolutions), Integer.toString(maximumEvolutions)},
								ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
							valid = true;
						}
						else
						{
							// The result is not valid here, but the saved evolution count is kept
							// so the run can resume from it.
							setNumberEvolutions(evolutions);
						}
					}
				}
				else if(threshold >= seriesThreshold)
				{
					// Converged under a saved threshold that is no looser than the current one.
					valid = true;
				}
			}
			else
			{
				// Nothing relevant has changed since the results were computed.
				valid = true;
			}
		}

		return valid;
	}

	/**
	 * Is the existing result valid for extension?
	 * @return true if the existing result is valid for extension.
	 */
	@Override
	protected boolean canContinue()
	{
		boolean valid = false;

		final OptimizationResultsFile results = getResultsFile();
		final ZonedDateTime modified = results.getComputeTime();

		// Changes to this search or its dependents after the compute time rule out continuing
		// before the compute time is checked for validity, and a saved chain state is also
		// required.
		if(getLastModifiedTime().isAfter(modified))
		{
			return false;
		}

		if(getLastDependentModifiedTime().isAfter(modified))
		{
			return false;
		}

		if(!hasSavedState())
		{
			return false;
		}

		if(DateTimes.isValid(modified))
		{
			setSampleSizeModifiedTime(results.getSampleSizeModifiedTime());

			// Unlike isResultValid, a change to the iteration settings is also considered here.
			if(getIterationModifiedTime().isAfter(modified) ||
				getThresholdModifiedTime().isAfter(modified) ||
				getVariableModifiedTime().isAfter(modified) ||
				getSampleSizeModifiedTime().isAfter(modified))
			{
				final SeriesSummary summary = (SeriesSummary) results.getOptimizer();
				final double threshold = getConvergenceThreshold().doubleValue();
				final double seriesThreshold = summary.getThreshold();

				if(!isConverged())
				{
					if(threshold != seriesThreshold)
					{
						// The threshold changed, so the saved run cannot be continued.
					}
					else
					{
						// The saved evolution count must not exceed the new maximum.
						final int evolutions = summary.getEvolutions();
						final int maximumEvolutions = getMaxIterations().intValue();

						if(maximumEvolutions < evolutions)
						{
							valid = false;
						}
						else
						{
							valid = true;
							setNumberEvolutions(evolutions);
						}
					}
				}
				else
				{
					// A stricter threshold than the saved one allows continuing the run.
					valid = threshold < seriesThreshold;
				}
			}
			else
			{
				// Nothing relevant has changed since the results were computed.
				valid = true;
			}
		}

		// A requested restart overrides every other outcome.
		return valid && !isRestartRequested();
	}

	private ChainSet getChainSet()
	{
		return getAnalysis().getMarkovEstimator();
	}

	private void finishChains()
	{
		getChainSet().finish();
	}

	/**
	 * Computes the models once more at the most likely state the chains visited, so that the
	 * trial's results show it, and keeps that state as the variables' optimized values.
	 */
	private void applyBestState()
	{
		final SampleSeries best = getChainSet().getBestState();

		if(best == null)
		{
			return;
		}

		getObjective().value(best.getValues());

		for(final OptimizationVariable variable : getVariables())
		{
			final HecDouble value = variable.isLocked() ? variable.getInitialValue().getValue()
				: new HecDouble(best.getValue(variable.getIndex()));
			variable.setOptimizedValue(value);
			variable.setBestValue(value);
		}
	}

	private MarkovData getSampleBuffer()
	{
		return getAnalysis().getMarkovData();
	}

	private void flushBuffer()
	{
		final MarkovData buffer = getSampleBuffer();

		buffer.update();
		buffer.write();
	}

	/**
	 * Get the number of samples that will be generated during the most recent operation.
	 * @return The actual number of samples that will be generated the current execution.
	 */
	public int getSampleCount()
	{
		int samples = 0;

		// Adds the initial sample when a saved run can be continued, then one state per chain for
		// each recorded evolution; for example 500 + 2,000 × 10 = 20,500.
		if(canContinue())
		{
			samples = getInitialSampleSize().intValue();
		}

		samples += getNumberEvolutions() * getPopulationSize().intValue();

		return samples;
	}

	/**
	 * Get the maximum possible number of samples that could be generated for the combination
	 * of this search method and the associated objective function.
	 * @return The maximum possible number of samples that could be for this method and
	 * objective.
	 */
	@Override
	public int getMaximumSampleCount()
	{
		int samples = 0;

		// Upper bound: the initial sample unless a saved run can be continued, plus one state per
		// chain for each of the maximum evolutions, plus 25 evolutions per post-equilibrium
		// sample. Example: 500 + 5,000 × 10 + 20 × 10 × 25 = 55,500.
		if(!canContinue())
		{
			samples = getInitialSampleSize().intValue();
		}

		samples += getMaxIterations().intValue() * getPopulationSize().intValue();
		samples += getPostEquilibriumSampleSize().intValue() * getPopulationSize().intValue() * 25;

		return samples;
	}

	/**
	 * The number of times a method must be evolved before it is considered to have converged.
	 * @return The number of iterations.
	 */
	public synchronized ParameterValue getMinimumIterations()
	{
		return minimumIterations;
	}

	public int setMinimumIterations(HecDouble value)
	{
		// An equal value returns 0 without marking the analysis modified or notifying observers.
		if(minimumIterations.getValue().equals(value))
		{
			return 0;
		}

		final int answer = minimumIterations.setValue(value);

		propagateMinimumIterations(minimumIterations);

		return answer;
	}

	public int setMinimumIterations(String value)
	{
		// The text is compared with the current value case-insensitively, so entering the same
		// text again does nothing; otherwise it is parsed at the data store's precision.
		if(minimumIterations.toString().equalsIgnoreCase(value))
		{
			return 0;
		}

		final int precision = DataStore.getInstance().getPrecision();
		final int answer = minimumIterations.parse(value, precision);

		propagateMinimumIterations(minimumIterations);

		return answer;
	}

	/**
	 * The number of chains to use for the MCMC method.
	 * @return The number of chains.
	 */
	public synchronized ParameterValue getPopulationSize()
	{
		return populationSize;
	}

	public int setPopulationSize(HecDouble value)
	{
		// An equal value returns 0 without marking the analysis modified or notifying observers.
		if(populationSize.getValue().equals(value))
		{
			return 0;
		}

		final int answer = populationSize.setValue(value);

		propagatePopulationSize(populationSize);

		return answer;
	}

	public int setPopulationSize(String value)
	{
		if(populationSize.toString().equalsIgnoreCase(value))
		{
			return 0;
		}

		final int precision = DataStore.getInstance().getPrecision();
		final int answer = populationSize.parse(value, precision);

		propagatePopulationSize(populationSize);

		return answer;
	}

	/**
	 * The number of samples to use for the MCMC method prior to equilibrium.
	 * @return The number of samples.
	 */
	public synchronized ParameterValue getInitialSampleSize()
	{
		return initialSampleSize;
	}

	public synchronized int setInitialSampleSize(HecDouble value)
	{
		if(initialSampleSize.getValue().equals(value))
		{
			return 0;
		}

		final int answer = initialSampleSize.setValue(value);

		propagateInitialSampleSize(initialSampleSize);

		return answer;
	}

	public synchronized int setInitialSampleSize(String value)
	{
		if(initialSampleSize.toString().equalsIgnoreCase(value))
		{
			return 0;
		}

		final int precision = DataStore.getInstance().getPrecision();
		final int answer = initialSampleSize.parse(value, precision);

		propagateInitialSampleSize(initialSampleSize);

		return answer;
	}

	/**
	 * The number of samples to generate after chain equilibrium has been attained.
	 * @return The number of samples to generate beyond equilibrium.
	 */
	public synchronized ParameterValue getPostEquilibriumSampleSize()
	{
		return postEquilibriumSampleSize;
	}

	public synchronized void setPostEquilibriumSampleSize(HecDouble value)
	{
		if(postEquilibriumSampleSize.getValue().equals(value))
		{
			return;
		}

		postEquilibriumSampleSize.setValue(value);

		propagatePostEquilibriumSampleSize(postEquilibriumSampleSize);
	}

	public synchronized void setPostEquilibriumSampleSize(String value)
	{
		if(postEquilibriumSampleSize.toString().equalsIgnoreCase(value))
		{
			return;
		}

		final int precision = DataStore.getInstance().getPrecision();
		postEquilibriumSampleSize.parse(value, precision);

		propagatePostEquilibriumSampleSize(postEquilibriumSampleSize);
	}

	/**
	 * The potential scale threshold that determines if convergence has been reached.
	 * @return The potential scale threshold.
	 */
	public synchronized ParameterValue getConvergenceThreshold()
	{
		return convergenceThreshold;
	}

	public int setConvergenceThreshold(HecDouble value)
	{
		if(convergenceThreshold.getValue().equals(value))
		{
			return 0;
		}

		final int answer = convergenceThreshold.setValue(value);

		propagateConvergenceThreshold(convergenceThreshold);

		return answer;
	}

	public int setConvergenceThreshold(String value)
	{
		if(convergenceThreshold.toString().equalsIgnoreCase(value))
		{
			return 0;
		}

		final int precision = DataStore.getInstance().getPrecision();
		final int answer = convergenceThreshold.parse(value, precision);

		propagateConvergenceThreshold(convergenceThreshold);

		return answer;
	}

	private void setThresholdModifiedTime(ZonedDateTime modeTime)
	{
		thresholdModifiedTime = modeTime;
	}

	private void resetThresholdModifiedTime()
	{
		thresholdModifiedTime = ZonedDateTime.now();
	}

	/**
	 * Package-visible; compared with the saved compute time in isResultValid and canContinue.
	 */
	ZonedDateTime getThresholdModifiedTime()
	{
		return thresholdModifiedTime;
	}

	private void setSampleSizeModifiedTime(ZonedDateTime modeTime)
	{
		sampleSizeModifiedTime = modeTime;
	}

	private void resetSampleSizeModifiedTime()
	{
		sampleSizeModifiedTime = ZonedDateTime.now();
	}

	ZonedDateTime getSampleSizeModifiedTime()
	{
		return sampleSizeModifiedTime;
	}

	/**
	 * Gets the standard likelihood function used by this method.
	 * @return The likelihood function.
	 */
	@Override
	public OptimizationObjective getObjective()
	{
		if(likelihood == null)
		{
			likelihood = new MarkovLikelihood(this);
		}

		return likelihood;
	}

	/**
	 * Creates a new default value.
	 * @return the newly created value.
	 */
	protected HecDouble newValue()
	{
		return new HecDouble();
	}

	/**
	 * Sets the contents of this instance from the specified lines.
	 * @param lines The lines to parse.
	 */
	@Override
	public void readParameters(List<ParameterLine> lines)
	{
		super.readParameters(lines);

		// Notifications are off while reading, so the threshold and sample-size setters do not
		// reset their modification times to now. The minimum, initial and population setters do
		// not check this flag, so they still mark the analysis modified.
		setNotifying(false);

		final ParameterValue value = new ParameterValue();
		final DateFields thresholdDate = DateFields.create();
		final DateFields sizeDate = DateFields.create();

		for(final ParameterLine line : lines)
		{
			// Lines already used by the base class are skipped, but a used end marker still stops
			// the scan.
			if(line.done)
			{
				if(line.key.equalsIgnoreCase("EndSearchMethod"))
				{
					break;
				}

				continue;
			}

			if(line.key.equalsIgnoreCase("MinimumIterations"))
			{
				// One ParameterValue is reused for every numeric key, each parsed with precision
				// 2.
				value.parse(line.value, 2);
				setMinimumIterations(value.getValue());
				line.done = true;
			}
			else if(line.key.equalsIgnoreCase("InitialSampleSize"))
			{
				value.parse(line.value, 2);
				setInitialSampleSize(value.getValue());
				line.done = true;
			}
			else if(line.key.equalsIgnoreCase("PopulationSize"))
			{
				value.parse(line.value, 2);
				setPopulationSize(value.getValue());
				line.done = true;
			}
			else if(line.key.equalsIgnoreCase("ConvergenceThreshold"))
			{
				value.parse(line.value, 2);
				setConvergenceThreshold(value.getValue());
				line.done = true;
			}
			else if(line.key.equalsIgnoreCase("Post-EquilibriumSampleSize"))
			{
				value.parse(line.value, 2);
				setPostEquilibriumSampleSize(value.getValue());
				line.done = true;
			}
			else if(line.key.equalsIgnoreCase("ThresholdModifiedDate"))
			{
				// An empty date or time value leaves the line marked as not done.
				if((line.value != null) && (line.value.length() > 0))
				{
					thresholdDate.setDate(line.value);
					line.done = true;
				}
			}
			else if(line.key.equalsIgnoreCase("ThresholdModifiedTime"))
			{
				if((line.value != null) && (line.value.length() > 0))
				{
					thresholdDate.setTime(line.value);
					line.done = true;
				}
			}
			else if(line.key.equalsIgnoreCase("SampleSizeModifiedDate"))
			{
				if((line.value != null) && (line.value.length() > 0))
				{
					sizeDate.setDate(line.value);
					line.done = true;
				}
			}
			else if(line.key.equalsIgnoreCase("SampleSizeModifiedTime"))
			{
				if((line.value != null) && (line.value.length() > 0))
				{
					sizeDate.setTime(line.value);
					line.done = true;
				}
			}
			else if(line.key.equalsIgnoreCase("EndSearchMethod"))
			{
				line.done = true;
				break;
			}
		}

		// Date and time parts are collected separately and combined after the scan; the saved time
		// is applied only when the combined fields are valid, otherwise the time set at
		// construction stays.
		if(thresholdDate.isValid())
		{
			setThresholdModifiedTime(DateTimes.parseZonedDateTime(thresholdDate.getText()));
		}

		if(sizeDate.isValid())
		{
			setSampleSizeModifiedTime(DateTimes.parseZonedDateTime(sizeDate.getText()));
		}

		setNotifying(true);
	}

	/**
	 * Write a summary of this instance's attributes to the specified writer.
	 * @param writer A place to write the summary.
	 */
	@Override
	public void writeSummary(PrintWriter writer)
	{
		// Each setting is written only if it has a value, and modification times are printed in
		// UTC as separate date and time lines.
		super.writeSummary(writer);

		final ParameterValue minimum = getMinimumIterations();

		if(minimum.hasValue())
		{
			writer.println("     Minimum Iterations: " + minimum.format(2));
		}

		final ParameterValue initial = getInitialSampleSize();

		if(initial.hasValue())
		{
			writer.println("     Initial Sample Size: " + initial.format(2));
		}

		final ParameterValue population = getPopulationSize();

		if(population.hasValue())
		{
			writer.println("     Population Size: " + population.format(2));
		}

		final ParameterValue convergence = getConvergenceThreshold();

		if(convergence.hasValue())
		{
			writer.println("     Convergence Threshold: " + convergence.format(2));

			final ZonedDateTime thresholdModified = getThresholdModifiedTime();

			if(DateTimes.isValid(thresholdModified))
			{
				final ZonedDateTime utcTime = DateTimes.toUtc(thresholdModified);

				writer.println("     Threshold Modified Date: " + DateTimes.formatDate(utcTime));
				writer.println("     Threshold Modified Time: " + DateTimes.formatTime(utcTime));
			}
		}

		final ParameterValue postEquilibriumValue = getPostEquilibriumSampleSize();

		if(postEquilibriumValue.hasValue())
		{
			writer.println("     Post-Equilibrium Sample Size: " + postEquilibriumValue.format(2));

			final ZonedDateTime sizeModifiedTime = getSampleSizeModifiedTime();

			if(DateTimes.isValid(sizeModifiedTime))
			{
				final ZonedDateTime utcTime = DateTimes.toUtc(sizeModifiedTime);

				writer.println("     Sample Size Modified Date: " + DateTimes.formatDate(utcTime));
				writer.println("     SampleSize Modified Time: " + DateTimes.formatTime(utcTime));
			}
		}

		writer.println("End Search Method: ");
	}

	private List<SearchObserver> getListeners()
	{
		// Observers are collected under the lock on listeners, so notification happens outside the
		// lock; listeners that are not SearchObserver are skipped.
		final List<SearchObserver> interestedParties = new ArrayList<>();

		synchronized(listeners)
		{
			for(final SearchListener listener : listeners)
			{
				if(listener instanceof SearchObserver)
				{
					interestedParties.add((SearchObserver)listener);
				}
			}
		}

		return interestedParties;
	}

	private void propagateMinimumIterations(ParameterValue value)
	{
		// Marks the analysis modified and hands the observers a new ParameterValue built from the
		// current value.
		getAnalysis().markModified();

		final List<SearchObserver> interestedParties = getListeners();
		final ParameterValue proposedValue = new ParameterValue(value);

		for(final SearchObserver listener : interestedParties)
		{
			listener.onMinIterationsChanged(proposedValue);
		}
	}

	private void propagateInitialSampleSize(ParameterValue value)
	{
		getAnalysis().markModified();

		final List<SearchObserver> interestedParties = getListeners();
		final ParameterValue proposedValue = new ParameterValue(value);

		for(final SearchObserver listener : interestedParties)
		{
			listener.onInitSampleChanged(proposedValue);
		}
	}

	private void propagatePopulationSize(ParameterValue value)
	{
		getAnalysis().markModified();

		final List<SearchObserver> interestedParties = getListeners();
		final ParameterValue proposedValue = new ParameterValue(value);

		for(final SearchObserver listener : interestedParties)
		{
			listener.onPoolSizeChanged(proposedValue);
		}
	}

	private void propagatePostEquilibriumSampleSize(ParameterValue value)
	{
		// Unlike the minimum, initial and population paths, this one does nothing while
		// notifications are off and does not mark the analysis modified; it resets the sample-size
		// modification time to now instead.
		if(!isNotifying())
		{
			return;
		}

		resetSampleSizeModifiedTime();

		final List<SearchObserver> interestedParties = getListeners();
		final ParameterValue proposedValue = new ParameterValue(value);

		for(final SearchObserver listener : interestedParties)
		{
			listener.onEqSampleChanged(proposedValue);
		}
	}

	private void propagateConvergenceThreshold(ParameterValue value)
	{
		if(!isNotifying())
		{
			return;
		}

		// Setting the time to now makes isResultValid and canContinue treat results computed
		// earlier as affected by the new threshold.
		resetThresholdModifiedTime();

		final List<SearchObserver> interestedParties = getListeners();
		final ParameterValue proposedValue = new ParameterValue(value);

		for(final SearchObserver listener : interestedParties)
		{
			listener.onConvergenceChanged(proposedValue);
		}
	}
}
