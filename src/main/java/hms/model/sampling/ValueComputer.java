/*
 * Produces one sample's values for an analysis. For instance id it takes each parameter not
 * sampled by a copula and applies zone-type parameters as ordinates. Every other parameter draws a
 * value from its sampling method, applies it to the simulation over the time window, and records
 * it keyed by id and parameter.
 */
package hms.model.sampling;

import hms.model.project.TimeWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ValueComputer
{
	private final AbstractSimulation context;
	private final List<AnalysisVariable> parameters;
	private final TimeWindow timeWindow;
	
	private ValueComputer(AbstractSimulation ctx, List<AnalysisVariable> parameters, TimeWindow timeWindow)
	{
		this.context = ctx;
		this.parameters = parameters;
		this.timeWindow = timeWindow;
	}

	static ValueComputer create(AbstractSimulation ctx, List<AnalysisVariable> parameters, TimeWindow timeWindow)
	{
		return new ValueComputer(ctx, parameters, timeWindow);
	}
	
	/**
	 * Parameters sampled by a copula are skipped entirely; the copula samples them as a group.
	 */
	private static boolean isSimulated(AnalysisVariable p)
	{
		SamplingMethod method =  p.getSamplingMethod();
		if(method instanceof CopulaSamplingMethod) return false;
		return true;
	}
	
	private static String formatValue(int ins, AnalysisVariable p, AbstractSimulation ctx)
	{
		SamplingMethod method =  p.getSamplingMethod();
		String sv = method.sampleValue(ins, ctx);
		// Integer methods truncate toward zero, so a sampled 3.7 becomes 3 and -2.5 becomes -2.
		// The string is parsed first, so a non-numeric sample throws NumberFormatException.
		return (p.getMethod().isInteger()) ? String.valueOf((int)Double.parseDouble(sv)) : sv;
	}
	
	Map<SampleKey, String> computeValues(int id)
	{
		final Map<SampleKey, String> values = new HashMap<>();
		
		List<AnalysisVariable> ps = parameters.stream().filter(ValueComputer::isSimulated).toList();
		
		for(AnalysisVariable p : ps)
		{
			final VariableType element = p.getElementType();
            if (element.equals(VariableType.ZONE))
            {
                p.applyOrdinate(id, context);
            }
            else
            {
            	String value = formatValue(id, p, context);
                context.applyVariable(p, timeWindow, value);
                
                // Zone parameters are never added to the returned map.
                values.put(SampleKey.of(id, p), value);				
            }
		}

		return values;
	}
}
