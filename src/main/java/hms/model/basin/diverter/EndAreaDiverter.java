package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.model.basin.Diversion;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Null area diverter method.
 *
 */
public class EndAreaDiverter extends AreaDiversionMethod
{

	/**
	 * Constructor
	 *
	 * @param div The diversion element that this class contains the parameters for.
	 *
	 */
	public EndAreaDiverter(Diversion div)
	{ super(div); }

	/**
	 * AreaType.NONE marks the absence of an area method.
	 */
	@Override
	public AreaType getMethodType()
	{ return AreaType.NONE; }

	/** Always returns zero volume */
	@Override
	public HecDouble getArea()
	{
		// A new zero value is built on every call, so callers may change it without affecting
		// later calls.
		return new HecDouble(0.0, 1);
	}

	/** Returns zero */
	@Override
	public int validate()
	{ return 0; } // no errors

	/** Does nothing. */
	@Override
	public void setPrecision(int digits)
	{ return; }

	/** Does nothing */
	@Override
	public void copyFrom(AreaDiversionMethod d)
	{ return; }

	/**
	 * Marks the end line of the properties as done.
	 *
	 * @param lines The parameter line text.
	 */
	@Override
	public void readProperties(List<ParameterLine> lines)
	{
        // Lines already consumed are skipped, so an earlier block's end marker is not reused. Only
        // the first matching line is marked, and later ones are left for other readers.
        for (ParameterLine line : lines) {
            if (!line.done) if (line.key.equalsIgnoreCase("EndAreaDiverter")) {
                line.done = true;
                break;
            }
        }
	}

	/**
	 * Prints summary of the object.
	 *
	 * @param	pw PrintWriter to write summary to.
	 */
	@Override
	public void printSummary(PrintWriter pw)
	{
		super.printSummary(pw);
		pw.println("     End Area Diverter:");
	}
}
