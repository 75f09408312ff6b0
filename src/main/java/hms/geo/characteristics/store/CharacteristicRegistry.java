package hms.geo.characteristics.store;

import hms.geo.characteristics.CharacteristicTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one {@link CharacteristicTable} per geometry file, so that every part of the program that
 * reads or changes a basin model's subbasin characteristics sees the same records.
 */
public final class CharacteristicRegistry
{
    private static final CharacteristicRegistry INSTANCE = new CharacteristicRegistry();

    private final Map<String, CharacteristicTable> tables = new HashMap<>();

    private CharacteristicRegistry()
    {
    }

    /**
     * @return the registry
     */
    public static CharacteristicRegistry instance()
    {
        return INSTANCE;
    }

    /**
     * @param path the geometry file of a basin model
     * @return the characteristics it holds, made on first use
     */
    public synchronized CharacteristicTable forBasin(String path)
    {
        return tables.computeIfAbsent(path, CharacteristicTable::new);
    }
}
