/*
 * Holds the time-series entries configured for one element, each a TimeSeriesConfig that pairs a
 * series descriptor with a set of interval-control labels. Lookups go through findEntry by
 * descriptor equality. putEntry replaces a matching entry in place, while addParsedEntry appends
 * whatever TimeSeriesConfig.parse yields. write hands each entry, in list order, to that entry's
 * own writer.
 */
package hms.results.cache;

import hms.model.data.SeriesDescriptor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ElementResults
{
    /**
     * Insertion order is kept; write follows it and putEntry preserves it when replacing.
     */
    private final List<TimeSeriesConfig> entries = new ArrayList<>();

    private final String name;

    public ElementResults(String name)
    {
        this.name = name;
    }

    /**
     * Each copied entry gets its own LinkedHashSet of options, so label changes on the copy leave
     * the source's sets alone.
     */
    public ElementResults(ElementResults source)
    {
        this.name = source.name;
        for (TimeSeriesConfig entry : source.entries)
        {
            TimeSeriesConfig copy = TimeSeriesConfig.builder()
                    .source(entry.getSource())
                    .options(new LinkedHashSet<>(entry.getOptions()))
                    .build();

            this.entries.add(copy);
        }
    }

    public boolean hasSeriesType(SeriesDescriptor descriptor)
    {
        TimeSeriesConfig config = findEntry(descriptor);
        return config != null;
    }

    /**
     * A linear scan that returns the first entry whose source equals the descriptor; a null
     * descriptor matches nothing and yields null.
     */
    public TimeSeriesConfig findEntry(SeriesDescriptor descriptor)
    {
        TimeSeriesConfig found = null;

        for (TimeSeriesConfig config : entries)
        {
            if (descriptor != null && descriptor.equals(config.getSource()))
            {
                found = config;
                break;
            }
        }

        return found;
    }

    // Package protected - only called by TimeSeriesResultsManager.
    Set<String> getLabels(SeriesDescriptor descriptor)
    {
        TimeSeriesConfig config = findEntry(descriptor);
        // An unknown series yields the immutable empty set, so callers' contains checks answer
        // false.
        return config == null ? Collections.emptySet() : config.getOptions();
    }

    /**
     * If the list is [A, B, C] and a new config for B arrives, B is removed and the rebuilt B goes
     * back at index 1, leaving [A, B', C].
     */
    public void putEntry(TimeSeriesConfig config)
    {
        SeriesDescriptor source = config.getSource();
        TimeSeriesConfig found = findEntry(source);

        if (found == null)
        {
            entries.add(config);
        }
        else
        {
            // Replace the existing entry in place with a copy carrying the new options.
            int index = entries.indexOf(found);
            entries.remove(found);

            TimeSeriesConfig copy = TimeSeriesConfig.builder()
                    .source(source)
                    .options(config.getOptions())
                    .build();

            entries.add(index, copy);
        }
    }

    /**
     * Only the first matching entry is removed; an unknown descriptor is ignored.
     */
    public void removeEntry(SeriesDescriptor source)
    {
        TimeSeriesConfig config = findEntry(source);
        if (config != null)
        {
            entries.remove(config);
        }
    }

    public void write(PrintWriter writer)
    {
        for (TimeSeriesConfig config : entries)
        {
            config.write(writer);
        }
    }

    /**
     * Appends without looking for an existing entry of the same descriptor, so repeated records
     * add duplicates, of which findEntry returns the earliest; a null from parse is skipped.
     */
    public void addParsedEntry(String key, String value)
    {
        TimeSeriesConfig config = TimeSeriesConfig.parse(key, value);
        if (config != null)
        {
            entries.add(config);
        }
    }
}
