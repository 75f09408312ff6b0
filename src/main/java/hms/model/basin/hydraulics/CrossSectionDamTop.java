package hms.model.basin.hydraulics;

import hms.model.Parameter;

import java.util.List;

/**
 * A dam top whose elevation a cross section gives, as the basin report reads it;
 * {@link NonLevelDamTop} is the structure.
 */
public interface CrossSectionDamTop {

    /** @return the name of the station-elevation table of the top */
    String getCrossSectionName();

    /** @return the weir coefficient */
    List<Parameter<?>> getParameters();
}
