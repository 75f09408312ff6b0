package hms.geo.characteristics.store;

/** Shell, being written. */
public class CharacteristicRegistry {
}
