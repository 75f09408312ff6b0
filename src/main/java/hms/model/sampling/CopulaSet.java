/*
 * Holds one copula generator per supported copula type and keeps each generator's variables in
 * line with the copula type chosen by each variable's CopulaSamplingMethod. It creates observers
 * for the model, for each variable and for each copula sampling method, and each observer is
 * handed this set. onAdded and refresh do the regrouping. Persistence goes through CopulaParser,
 * and copies are made by writing to text and reparsing against the target model.
 */
package hms.model.sampling;

import hms.model.copula.CopulaType;
import hms.model.copula.generator.CopulaGenerator;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * @param copulas The copula generators, keyed by copula type
 * @param model The reference to the monte carlo model
 */
final class CopulaSet
{
	/**
	 * Holds one generator per type. A type without a generator from CopulaGenerator.forType has no
	 * entry, so a lookup for it returns null.
	 */
	private final Map<CopulaType, CopulaGenerator> copulas;
	final UncertaintyAnalysis model;
	private final UncertaintyAnalysisListener root;

	/**
	 * One observer per model variable, and one sampler per variable that uses copula sampling,
	 * both created in the constructor.
	 */
	List<AnalysisVariableObserver> elements;
	List<CopulaSampler> copulaSamplers;

	private CopulaSet(UncertaintyAnalysis model)
	{
		this.model = model;
		List<AnalysisVariable> variables = model.getAnalysisVariables();
		copulas = buildCopulaMap(variables);
		root = createRoot(model);
		elements = toElements(variables);
		copulaSamplers = buildCopulaSamplers(variables);
	}

	/**
	 * Starts with an empty generator for every supported type, then adds each grouped variable to
	 * its type's generator.
	 */
	private Map<CopulaType, CopulaGenerator> buildCopulaMap(List<AnalysisVariable> variables)
	{
		Map<CopulaType, CopulaGenerator> copulaMap = new EnumMap<>(CopulaType.class);
		for (CopulaType type : CopulaType.getSupportedTypes())
		{
			CopulaGenerator generator = CopulaGenerator.forType(type);
			if (generator != null)
				copulaMap.put(type, generator);
		}

		Map<CopulaType, List<AnalysisVariable>> groupedVariables = CopulaType.groupByType(variables);

		for (Map.Entry<CopulaType, List<AnalysisVariable>> entry : groupedVariables.entrySet())
		{
			CopulaType type = entry.getKey();
			List<SampledDimension> mapped = entry.getValue().stream().map(SampledDimension.class::cast).toList();
			mapped.forEach(copulaMap.get(type)::addVariable);
		}

		return copulaMap;
	}

	private List<AnalysisVariableObserver> toElements(List<AnalysisVariable> variables)
	{
		return variables.stream().map(this::toElement).toList();
	}

	final List<CopulaSampler> buildCopulaSamplers(List<AnalysisVariable> variables)
	{
		return variables.stream().map(AnalysisVariable::getSamplingMethod)
				.filter(CopulaSamplingMethod.class::isInstance).map(CopulaSamplingMethod.class::cast)
				.map(this::toCopulaSampler).toList();
	}

	private UncertaintyAnalysisListener createRoot(UncertaintyAnalysis model)
	{
		return new CopulaSetModelObserver(this, model, model);
	}

	private AnalysisVariableObserver toElement(AnalysisVariable variable)
	{
		return new CopulaSetVariableObserver(this, variable, variable);
	}

	private CopulaSampler toCopulaSampler(CopulaSamplingMethod sm)
	{
		return new CopulaSetSampler(this, sm, sm);
	}

	/**
	 * Removing the variable from every generator first keeps it in at most one copula. A variable
	 * without copula sampling ends up in none, and refresh then reconciles the whole set.
	 */
	void onAdded(AnalysisVariable observable)
	{
		CopulaType desiredType = null;
		if (observable.getSamplingMethod() instanceof CopulaSamplingMethod copulaMethod)
			desiredType = copulaMethod.getCopulaType();

		// Remove from all copula types
		for (CopulaGenerator generator : copulas.values())
			generator.removeVariable(observable);

		// Add to the desired copula, if applicable; an unknown or unsupported type has no generator
		if (desiredType != null && copulas.containsKey(desiredType))
		{
			CopulaGenerator desiredGroup = copulas.get(desiredType);
			desiredGroup.addVariable(observable);
		}

		// In case the copula type was null, such as if copula is unselected,
		// remove any copula variables without an attached distribution
		refresh();
	}

	/**
	 * Iterates through all copulas in the root, and refreshes their observed items against
	 * which variables have data present. This is to ensure that, if a copula variable has
	 * no distribution attached, it is removed from any copula type until a distribution is
	 * present.
	 */
	final void refresh()
	{
		// Removal here depends only on the names of variables that have a method, so moving a
		// variable between types relies on onAdded. The second pass adds each copula variable
		// missing from its type's generator, and the contains check prevents duplicates.
		List<String> targetNames = model.getAnalysisVariables().stream()
				.filter(AnalysisVariable::hasMethod).map(AnalysisVariable::getName).toList();
		for (CopulaGenerator generator : copulas.values())
		{
			for (SampledDimension variable : generator.getVariables())
			{
				if (!targetNames.contains(variable.getName()))
					generator.removeVariable(variable);
			}

			// Now add any copula variables that should be in the structure but aren't
			CopulaType desiredType = generator.getType();
			List<SampledDimension> toAdd = model.getAnalysisVariables().stream()
					.filter(AnalysisVariable::hasMethod).filter(v -> v.getSamplingMethod() instanceof CopulaSamplingMethod s
							&& desiredType.equals(s.getCopulaType())).map(SampledDimension.class::cast).toList();
			for (SampledDimension var : toAdd)
			{
				if (!generator.contains(var))
					generator.addVariable(var);
			}
		}
	}

	/**
	 * Blocks are read first. refresh then adds model variables the records did not mention and
	 * drops names that no longer have a method.
	 */
	static CopulaSet fromRecords(List<ParameterLine> records, UncertaintyAnalysis model)
	{
		CopulaSet set = CopulaParser.readCopulas(records, model);
		set.refresh();
		return set;
	}

	static CopulaSet forModel(UncertaintyAnalysis model)
	{
		return new CopulaSet(model);
	}

	static CopulaSet fromCopy(CopulaSet source, UncertaintyAnalysis model)
	{
		// Closing the PrintWriter flushes it before the buffer is read. The copy's variables are
		// matched to the target model by name.
		StringWriter out = new StringWriter();
		try (PrintWriter writer = new PrintWriter(out))
		{
			CopulaParser.writeCopulas(writer, source);
		}

		List<ParameterLine> lines = new ArrayList<>();
		StringUtil.readLines(new BufferedReader(new StringReader(out.toString())), lines, false, false);
		return fromRecords(lines, model);
	}

	void setSeed(long seed)
	{
		for (CopulaGenerator generator : copulas.values())
			generator.setSeed(seed);
	}

	/**
	 * Throws if the key disagrees with the generator's own type, or if any of its variables
	 * already sits in another type's generator. Returns the generator that was replaced, or null.
	 */
	CopulaGenerator putCopula(CopulaType key, CopulaGenerator copula)
	{
		if (!key.equals(copula.getType()))
			throw new IllegalArgumentException("Mismatch copula type");
		if (hasDuplicateIds(key, copula))
			throw new IllegalArgumentException("Id may only be in one CopulaType");
		return copulas.put(key, copula);
	}

	CopulaGenerator getCopula(CopulaType copulaType)
	{
		return copulas.get(copulaType);
	}

	void write(PrintWriter writer)
	{
		CopulaParser.writeCopulas(writer, this);
	}

	private boolean hasDuplicateIds(CopulaType type, CopulaGenerator copula)
	{
		// Variables under the same key are left out because the put replaces them. Membership is
		// tested with equals.
		List<SampledDimension> identifiers = copula.getVariables();
		List<SampledDimension> others = copulas.keySet().stream()
				.filter(k -> !k.equals(type)).map(copulas::get)
				.map(CopulaGenerator::getVariables).flatMap(List::stream).toList();
		return identifiers.stream().anyMatch(others::contains);
	}

	/**
	 * Returns a new list in copula type declaration order, which is the order EnumMap iterates.
	 */
	public List<CopulaGenerator> getCopulas()
	{
		return copulas.values().stream().toList();
	}
}
