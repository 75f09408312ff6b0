/*
 * Routes value requests for each model option to the source chosen for it, and keeps the chosen
 * type in a map of its own. Leaving SPECIFIED_VALUES writes NaN into that option's column for this
 * element's rows. getSamples merges rows loaded from the store with live values from non-stored
 * sources into one Sample per basin. saveSamples writes the changed samples back and then notifies
 * the registered listeners.
 */
package hms.model.basin.source;

import hms.sample.Sample;
import hms.model.SpatialElement;
import hms.model.ModelElement;
import hms.model.ModelOption;
import hms.model.basin.SourceType;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each option to a source type and an ElementValueSource. All SPECIFIED_VALUES options share one
 * SqliteStore. Every other source belongs to its option and is closed when replaced or when the
 * registry is closed.
 */
public class SourceRegistry {

    /**
     * Its name keys this element's rows in the store.
     */
    private final ModelElement info;
    private final SqliteStore sqlStore;
    private final Map<ModelOption, SourceType> sourceTypes = new HashMap<>();
    private final Map<ModelOption, ElementValueSource> sources = new HashMap<>();
    /**
     * Resolves an option plus unit-system number to a Unit; the same instance is handed to the
     * store, so both agree on units.
     */
    private final UnitConverters units;
    private final List<RegistryListener> listeners = new ArrayList<>();

    SourceRegistry(SourceRegistryBuilder builder) {
        // information
        info = builder.info;

        // store
        sqlStore = SqliteStore.builder().info(builder.info) //
                .location(builder.location) //
                .schema(builder.schema) //
                .converters(builder.converters) //
                .build();

        // units
        units = builder.converters;
    }

    /**
     * The copy gets a read-only store on the same database, and its grid sources are fetched again
     * from DataStore by grid name and data type. Its sources are therefore its own, and closing
     * the copy does not close the original's.
     */
    private SourceRegistry(SourceRegistry source) {
        info = source.info;

        // sqlite store
        sqlStore = SqliteStore.readOnlyCopy(source.sqlStore);

        // sources
        for (var option : source.sources.keySet()) {
            // set types
            var type = source.getSourceType(option);
            // This installs an EmptySource for any type except SPECIFIED_VALUES; a STATE_GRID
            // option then has it replaced by the grid source below.
            setSourceType(option, type);

            // local grid
            if (type == SourceType.STATE_GRID) {
                var grid = source.getGridName(option);
                var dataType = source.getDataType(option);
                var reference = DataStore.getInstance().getReference(grid, dataType);
                setGridSource(option, reference);
            }
        }

        // units
        units = source.units;
    }

    public static SourceRegistryBuilder builder() {
        return new SourceRegistryBuilder();
    }

    public static SourceRegistry copy(SourceRegistry source) {
        return new SourceRegistry(source);
    }

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterating over a snapshot lets a listener detach itself inside onChange without a
        // ConcurrentModificationException.
        for (RegistryListener listener : new ArrayList<>(listeners)) {
            listener.onChange();
        }
    }

    public void setSourceType(ModelOption option, SourceType type) {
        var current = getSourceType(option);
        // Returning early on an unchanged type keeps an existing grid source when STATE_GRID is
        // selected again.
        if (current == type) {
            return;
        }

        var source = getSource(option);
        // The store is shared by every SPECIFIED_VALUES option, so it is never closed here; only
        // close releases it.
        if (source.getSourceType() != SourceType.SPECIFIED_VALUES) {
            source.close();
        }

        sourceTypes.put(option, type);
        source = (type == SourceType.SPECIFIED_VALUES) ? sqlStore : new EmptySource();
        sources.put(option, source);

        // Example: switching from SPECIFIED_VALUES to NONE writes NaN into this option's column
        // for every row of this element.
        if (isLeavingSpecified(current, source.getSourceType())) {
            clearStoredValue(option);
        }
    }

    /**
     * This always replaces the source and records STATE_GRID, even for a null reference; in that
     * case the source is an EmptySource reporting NONE.
     */
    public void setGridSource(ModelOption option, DataReference reference) {
        var source = getSource(option);
        if (source.getSourceType() != SourceType.SPECIFIED_VALUES) {
            source.close();
        }

        sourceTypes.put(option, SourceType.STATE_GRID);
        var created = ElementValueSource.create(reference);
        sources.put(option, created);

        // The outgoing source's own type decides whether stored values are cleared.
        if (isLeavingSpecified(source.getSourceType(), created.getSourceType())) {
            clearStoredValue(option);
        }
    }

    public Collection<String> getVariableNames(ModelOption option) {
        return getSource(option).getVariableNames();
    }

    public boolean isStored(ModelOption option) {
        return getSource(option).isStored();
    }

    /**
     * unit is a unit-system number; UnitConverters throws IllegalArgumentException for anything
     * but 1 or 2.
     */
    public double[] getValues(ModelOption option, SpatialElement[] elements, ZonedDateTime dt, int unit) {
        var toUnit = units.getUnit(option, unit);
        return getSource(option).getValues(option, elements, dt, toUnit);
    }

    public SourceType getSourceType(ModelOption option) {
        // An option seen for the first time is recorded as NONE, so this map also grows on reads.
        return sourceTypes.computeIfAbsent(option, k -> SourceType.NONE);
    }

    private DataType getDataType(ModelOption option) {
        return getSource(option).getDataType();
    }

    public String getGridName(ModelOption option) {
        return getSource(option).getGridName();
    }

    public void close() {
        // The store is closed once here; the loop skips it because every SPECIFIED_VALUES entry
        // refers to that same store.
        sqlStore.close();
        for (ElementValueSource store : sources.values()) {
            if (store.getSourceType() != SourceType.SPECIFIED_VALUES) {
                store.close();
            }
        }
        listeners.clear();
    }

    /**
     * Stored rows come first, keyed by basin, and each element with no row gets a fresh sample.
     * Each non-stored option then fills its values with no time given. One sample is returned per
     * distinct basin across the rows and the elements.
     */
    public synchronized Sample[] getSamples(SpatialElement[] elements, int unit) {
        var samplesFromStore = sqlStore.load(unit);
        var samples = new HashMap<ElementIdentifier, Sample>();
        for (var sample : samplesFromStore) {
            samples.put(sample.getBasin(), sample);
        }

        for (var element : elements) {
            var basin = element.getBasin();
            samples.putIfAbsent(basin, Sample.create(basin));
        }

        var options = sources.keySet().toArray(ModelOption[]::new);
        for (var option : options) {
            var source = getSource(option);
            if (source.getSourceType() == SourceType.SPECIFIED_VALUES) {
                continue;
            }

            // Values are requested in the caller's unit system, the same one load converts the
            // stored rows into.
            var values = source.getValues(option, elements, null, units.getUnit(option, unit));
            for (var i = 0; i < elements.length; ++i) {
                var basin = elements[i].getBasin();
                // This is never null, because the loop above added a sample for every element's
                // basin.
                var sample = samples.get(basin);
                sample.setValue(option, values[i]);
            }
        }

        return samples.values().toArray(Sample[]::new);
    }

    public void saveSamples(Sample[] samples) {
        // NaN non-stored
        var nonStored = new ArrayList<ModelOption>();
        // Non-stored options are set to NaN first, so values filled in from grids by getSamples
        // are never written to the table.
        for (var entry : sourceTypes.entrySet()) {
            if (entry.getValue() != SourceType.SPECIFIED_VALUES) {
                nonStored.add(entry.getKey());
            }
        }

        for (var option: nonStored) {
            for (var sample : samples) {
                sample.setValue(option, Double.NaN);
            }
        }

        var changedSamples = Arrays.stream(samples) //
                .filter(Sample::isChanged) //
                .toArray(Sample[]::new);
        sqlStore.save(changedSamples);
        // Listeners are told only when at least one sample was written.
        if (changedSamples.length > 0) {
            notifyListeners();
        }

    }

    public void reload(int unit) {
        sqlStore.reload(unit);
    }

    private ElementValueSource getSource(ModelOption option) {
        // An option never set gets an EmptySource, so callers never see null.
        return sources.computeIfAbsent(option, k -> new EmptySource());
    }

    private boolean isLeavingSpecified(SourceType left, SourceType right) {
        // Example: (SPECIFIED_VALUES, NONE) is true, while (NONE, SPECIFIED_VALUES) and
        // (SPECIFIED_VALUES, SPECIFIED_VALUES) are false.
        return left == SourceType.SPECIFIED_VALUES && right != SourceType.SPECIFIED_VALUES;
    }

    private void clearStoredValue(ModelOption option) {
        sqlStore.updateValue(option, Double.NaN);
    }

    public void deleteStoredBasin() {
        var name = info.getName();
        sqlStore.deleteByName(name);
    }
}
