/*
 * Progress listener that, when its tracker reports finish, sets the owning analysis's finishedFlag
 * to true.
 */
package hms.model.sampling;

import hms.model.project.ProgressListener;
import hms.model.project.ProgressTracker;

class FinishHandler extends ProgressListener
{
	final UncertaintyAnalysis owner;

	FinishHandler(UncertaintyAnalysis owner, ProgressTracker pt)
	{
		super(pt);
		this.owner = owner;
	}
	
	@Override
	public void onFinish()
	{
		owner.finishedFlag.set(true);
	}
}
