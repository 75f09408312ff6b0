package hms.model.basin.hydraulics;

import hms.model.Parameter;

import java.util.List;

/**
 * A dam top of one height along its length, as the basin report reads it; {@link LevelDamTop} is
 * the structure.
 */
public interface HeightLengthDamTop {

    /** @return the crest elevation, length and coefficient */
    List<Parameter<?>> getParameters();
}
