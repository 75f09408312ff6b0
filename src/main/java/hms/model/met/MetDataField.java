package hms.model.met;

import hms.model.basin.SubbasinCell;

import java.util.function.BiConsumer;

/**
 * One interpolated quantity for the parts of a subbasin: value i belongs to part i, and the setter
 * stores a value on its part.
 */
public class MetDataField
{
	/** the values, one per part */
	public final double[] values;
	/** stores a value on a part */
	public final BiConsumer<SubbasinCell, Double> setter;

	/**
	 * @param values the values, one per part
	 * @param setter stores a value on a part
	 */
	public MetDataField(double[] values, BiConsumer<SubbasinCell, Double> setter)
	{
		this.values = values;
		this.setter = setter;
	}
}
