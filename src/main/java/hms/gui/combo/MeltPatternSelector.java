package hms.gui.combo;

import hms.model.basin.snow.SnowParameter;
import hms.model.data.grid.DataType;

/**
 * Chooses the pattern of a temperature-index melt rate from the project's paired data: the
 * ground melt rate takes a ground melt pattern, the wet and dry melt rates a pattern of the
 * parameter's value.
 */
public class MeltPatternSelector extends FunctionSelector {

    /**
     * Create a selector.
     *
     * @param parameter the melt rate whose pattern is chosen
     */
    public MeltPatternSelector(SnowParameter parameter) {
        super(parameter == SnowParameter.GROUND_MELT_RATE ? DataType.GROUNDMELT_PATTERN
                : DataType.PARAMETER_VALUE_PATTERN);
    }
}
