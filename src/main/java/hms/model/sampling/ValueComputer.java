package hms.model.sampling;

import hms.model.project.TimeWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Samples one instance id across the parameters. Zone parameters apply ordinates to storage and
 * are left out of the returned map.
 */
final class ValueComputer
{
	private final SampleStorage context;
	private final List<ModelParameter> parameters;
	private final TimeWindow timeWindow;
	
	private ValueComputer(SampleStorage ctx, List<ModelParameter> parameters, TimeWindow timeWindow)
	{
		this.context = ctx;
		this.parameters = parameters;
		this.timeWindow = timeWindow;
	}

	static ValueComputer create(SampleStorage ctx, List<ModelParameter> parameters, TimeWindow timeWindow)
	{
		return new ValueComputer(ctx, parameters, timeWindow);
	}
	
	/**
	 * Parameters sampled by Radiation are skipped entirely.
	 */
	private static boolean isSimulated(ModelParameter p)
	{
		SamplingMethod method =  p.getSamplingMethod();
		if(method instanceof Radiation) return false;
		return true;
	}
	
	private static String formatValue(int ins, ModelParameter p, SampleStorage ctx)
	{
		SamplingMethod method =  p.getSamplingMethod();
		String sv = method.sampleValue(ins, ctx);
		// Integer methods truncate toward zero: "3.7" gives "3", "-2.5" gives "-2".
		return (p.getMethod().isInteger()) ? String.valueOf((int)Double.parseDouble(sv)) : sv;
	}
	
	Map<SampleKey, String> computeValues(int id)
	{
		final Map<SampleKey, String> values = new HashMap<>();
		
		List<ModelParameter> ps = parameters.stream().filter(ValueComputer::isSimulated).toList();
		
		for(ModelParameter p : ps)
		{
			final ElementType element = p.getElementType();
            if (element.equals(ElementType.ZONE))
            {
                p.applyOrdinate(id, context);
            }
            else
            {
            	String value = formatValue(id, p, context);
                context.storeValue(p, timeWindow, value);
                
                values.put(SampleKey.of(id, p), value);				
            }
		}

		return values;
	}
}
