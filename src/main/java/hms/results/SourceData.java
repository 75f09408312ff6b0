/*
 * Statistics for a source element; it adds no fields to the shared element statistics.
 */
package hms.results;

public class SourceData extends ElementStatistics
{
}
