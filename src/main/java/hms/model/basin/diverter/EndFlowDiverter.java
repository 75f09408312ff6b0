package hms.model.basin.diverter;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/** This class represents a null flow diverter method.
 */
public class EndFlowDiverter extends FlowDiversionMethod
{

	/** Constructor. */
	public EndFlowDiverter(Diversion e)
	{
		super(e);
	}

	/**
	 * Copies the shared state of another flow diverter into a diverter for this element.
	 */
	public EndFlowDiverter(FlowDiversionMethod d, Diversion e)
	{
		super(d, e);
	}

	@Override
	public DiversionType getMethodType()
	{
		return DiversionType.NONE;
	}

	/** Sets the precision. */
	@Override
	public void setPrecision(int precision)
	{
		super.setPrecision(precision);
	}

	@Override
	public int validate()
	{
		return super.validate();
	}

	/** Does nothing (no values). */
	@Override
	public void copyLimits(FlowDiversionMethod d)
	{
	}

	/** Resets the method's values.	 */
	@Override
	public void reset()
	{
		super.reset();
	}

	/** Warns if the method has changed.*/
	@Override
	public void routeFlow(TimeStep rtu, boolean updateState)
	{
		// Nothing is routed here. The only action is a warning when the stored method no longer
		// matches this type.
		if (updateState)
		{
			if (getMethod() != getMethodType())
			{
				Object[] ids = new Object[2];
				ids[0] = getMethod().getDisplayName();
				ids[1] = getBasin().getName();
				postError(42815, ids, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
	}

	/** Route the flow.*/
	@Override
	public void routeFlowState(TimeStep rtu)
	{
		// All inflow passes straight through as the flow rate, and no volume is ever held.
		setFlowRate(getParams().getInflow(rtu));
		setVolume(0);
	}

	@Override
	public int printDescription(PrintWriter pw)
	{
		super.printDescription(pw);
		pw.println("  End Flow Diverter:");
		return 0;
	}


	/** Sets the method from its name. If it is this method, the end line is
	 * marked as done; otherwise the properties are read as for the other method.
	 *
	 * @param method The diverter being used.
	 * @param lines The parameter lines.
	 */
	@Override
	public int readProperties(String method, List<ParameterLine> lines)
	{
		// The method read from the file may name another type. In that case the rest of its block
		// is consumed by readEndProperties instead.
		setMethod(DiversionType.fromName(method));
		if (getMethod().equals(getMethodType()))
		{
            // Either end key closes this block. Only the first unconsumed one is marked.
            for (ParameterLine line : lines) if (!line.done) {
                if ((line.key.equalsIgnoreCase("EndFlowDiverter")) ||
                        (line.key.equalsIgnoreCase("EndDiverter"))) {
                    line.done = true;
                    break;
                }
            }

			// The block counts as ended only when the method matched this type.
			setEnded(true);
		}
		else
		{
			// method has changed
			readEndProperties(lines);
		}
		return 0;
	}

	/** Marks the end line of the properties as done. */
	@Override
	public void readProperties(List<ParameterLine> lines)
	{
        // Unlike readProperties(String, List), "EndDiverter" is not accepted here.
        for (ParameterLine line : lines) {
            if (!line.done) if (line.key.equalsIgnoreCase("EndFlowDiverter")) {
                line.done = true;
                break;
            }
        }
	}

	@Override
	public void printSummary(PrintWriter pw)
	{
		super.printSummary(pw);
		pw.println("     End Flow Diverter:");
	}

	@Override
	protected void onChanged(Parameter<?> key)
	{
		super.notifyChange(key);
	}
}
