package hms.summary;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Summary
{

	// Fields (initialized in constructor)
	private final String title;
	private final List<Parameter> parameters;
	private final List<TimeSeriesData> timeSeries;
	private final Map<String, String> info;

	// Constructor
	Summary(SummaryBuilder builder)
	{
		this.title = builder.title;
		this.parameters = builder.parameters;
		this.timeSeries = builder.timeSeries;
		this.info = builder.info;
	}

	public static SummaryBuilder builder()
	{
		return new SummaryBuilder();
	}

	// Getters
	public String getTitle()
	{
		return title;
	}

	public List<TimeSeriesData> getTimeSeries()
	{
		return timeSeries;
	}

	public Map<String, String> getInfo()
	{
		return info;
	}

	public Map<String, String> getParameterMap()
	{
		// Keys are parameter codes. On a duplicate code the first name wins, and LinkedHashMap
		// keeps list order. A null name throws NullPointerException.
		return parameters.stream().collect(Collectors.toMap(Parameter::getCode, Parameter::getName, (first, second) -> first, LinkedHashMap::new));
	}

	/**
	 * Find a parameter in the summary
	 *
	 * @param name the name of the parameter
	 * @return the matching parameter, or a "Not specified" placeholder
	 */
	public Parameter findParameter(String name)
	{
		Parameter notSpecified = Parameter.builder().withCode("").withName("Not specified").withValue("").build();
		// Matching is case-insensitive on the code, and the first match in list order wins. A null
		// name matches nothing and returns the placeholder.
		return parameters.stream()
				.filter(p -> p.getCode().equalsIgnoreCase(name))
				.findFirst().orElse(notSpecified);
	}

}
