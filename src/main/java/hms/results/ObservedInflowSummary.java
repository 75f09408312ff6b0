package hms.results;

/**
 * The comparison of a reservoir's computed inflow with its observed inflow; the fields are those
 * of {@link FlowSummary}.
 */
public class ObservedInflowSummary extends FlowSummary
{
}
