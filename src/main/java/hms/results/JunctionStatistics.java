package hms.results;

/**
 * The statistics of a junction: the outflow statistics of {@link ElementStatistics}, with nothing
 * of its own.
 */
public class JunctionStatistics extends ElementStatistics
{
}
