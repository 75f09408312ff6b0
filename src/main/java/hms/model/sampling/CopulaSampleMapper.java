/*
 * Draws correlated samples for copula-sampled variables, one ordinate index at a time. At
 * construction the variables are grouped by copula type, and each group is paired with a fresh
 * copula built from that type's generator in the CopulaSet. For each index, generateSamples draws
 * one vector per group and maps each coordinate through its variable's marginal quantile. The
 * resulting string values are keyed by SampleKey.
 */
package hms.model.sampling;

import hms.model.copula.CopulaType;
import hms.model.copula.generator.CopulaGenerator;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small class for creating samples. Handles all copulas internally.
 */
final class CopulaSampleMapper
{
	private final Map<CopulaType, CopulaSampleGroup> samplersByCopula;

	private CopulaSampleMapper(List<AnalysisVariable> activeVariables, CopulaSet copulas)
	{
		samplersByCopula = buildSamplers(activeVariables, copulas);
	}

	static CopulaSampleMapper create(List<AnalysisVariable> variables, CopulaSet copulas)
	{
		return new CopulaSampleMapper(variables, copulas);
	}

	/**
	 * Generates samples for each active variable in this mapper
	 *
	 * @param index The ordinate index
	 * @return A map with sample keys as the key and the value as the generated sample
	 */
	Map<SampleKey, String> generateSamples(int index)
	{
		Map<SampleKey, String> results = new HashMap<>();
		for (CopulaSampleGroup sampler : samplersByCopula.values())
			results.putAll(generateSamplesFor(index, sampler));
		return results;
	}

	private static Map<SampleKey, String> generateSamplesFor(int index, CopulaSampleGroup copulaSampler)
	{
		Map<SampleKey, String> results = new HashMap<>();
		Map<AnalysisVariable, String> activeVariablesToValues = sampleUntilValid(copulaSampler);
		for (Map.Entry<AnalysisVariable, String> entry : activeVariablesToValues.entrySet())
			results.put(SampleKey.of(index, entry.getKey()), entry.getValue());
		return results;
	}

	/**
	 * Tries up to 100 vectors and accepts the first in which every variable's transformed value
	 * passes isInRange. A single failure clears the partial map and redraws the whole vector, so
	 * accepted values always come from one draw. If all 100 attempts fail, the map is empty and
	 * the group adds no entries for that index.
	 */
	private static Map<AnalysisVariable, String> sampleUntilValid(CopulaSampleGroup copulaSampler)
	{
		final int maxRetries = 100;
		Map<AnalysisVariable, String> values = new HashMap<>();
		boolean sampledValid = false;
		int retryCount = 0;
		while (!sampledValid && retryCount < maxRetries)
		{
			sampledValid = true;
			double[] sample = copulaSampler.copula.sample();
			for (AnalysisVariable variable : copulaSampler.variables)
			{
				// Every variable in a group must use CopulaSamplingMethod or this cast throws. Its
				// coordinate is found by its position in the generator's dimension order. Example:
				// with a range of 0 to 10, transformed values 4 and 12 reject the draw.
				CopulaSamplingMethod samplingMethod = (CopulaSamplingMethod) variable.getSamplingMethod();
				double next = samplingMethod.transform(sample[copulaSampler.generator.indexOf(variable)]);
				if (samplingMethod.isInRange(next))
					values.put(variable, String.valueOf(next));
				else
				{
					sampledValid = false;
					values.clear();
					break;
				}
			}
			++retryCount;
		}
		return values;
	}

	private static Map<CopulaType, CopulaSampleGroup> buildSamplers(List<AnalysisVariable> variables, CopulaSet set)
	{
		// Groups are iterated in copula type declaration order because of the EnumMap.
		Map<CopulaType, CopulaSampleGroup> copulaSamplers = new EnumMap<>(CopulaType.class);
		Map<CopulaType, List<AnalysisVariable>> variablesByCopula = CopulaType.groupByType(variables);
		for (Map.Entry<CopulaType, List<AnalysisVariable>> entry : variablesByCopula.entrySet())
		{
			CopulaType type = entry.getKey();
			CopulaGenerator copula = set.getCopula(type);
			CopulaSampleGroup sampler = new CopulaSampleGroup(entry.getValue(), copula.createCopula(), copula);
			copulaSamplers.put(type, sampler);
		}
		return copulaSamplers;
	}
}
