package hms.model.data.units;

import hms.model.data.ParameterUnits;

import java.util.HashSet;
import java.util.Set;

import javax.measure.Unit;

/**
 * A parameter's units: a default one and the others it may be given in.
 */
abstract class UnitSet implements ParameterUnits {

	private final Unit<?> defaultUnit;
	private final Set<Unit<?>> allUnits = new HashSet<>();

	UnitSet(Unit<?> defaultUnit, Unit<?>... others) {
		this.defaultUnit = defaultUnit;
		allUnits.add(defaultUnit);
		allUnits.addAll(Set.of(others));
	}

	@Override
	public Set<Unit<?>> units() {
		return allUnits;
	}

	@Override
	public Unit<?> defaultUnit() {
		return defaultUnit;
	}
}
