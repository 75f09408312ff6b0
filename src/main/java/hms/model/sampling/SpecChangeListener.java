/*
 * Reacts to compute-specification changes for one uncertainty analysis. A null spec, a different
 * key or a non-matching path key clears values and rebuilds samplers; a matching spec reapplies
 * parameters.
 */
package hms.model.sampling;

import hms.model.data.ChangeListenerBase;
import hms.model.data.DataPaths;
import hms.model.project.ComputeSpecification;

import java.util.logging.Level;

class SpecChangeListener extends ChangeListenerBase
{
	private UncertaintyAnalysis model;
	
	SpecChangeListener(UncertaintyAnalysis model)
	{
		this.model = model;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		model = null;
	}

	@Override
	public void onSpecChanged(ComputeSpecification spec, Class<?> cause)
	{
		try
		{
			if (spec == null || !spec.getKey().equals(model.getKey())) 
			{
				model.clearValues();
				model.rebuildSamplers();
			}
			else
			{
				if (DataPaths.getComparator().equals(spec.getPathKey(), model.getPathKey()))
				{
					model.applyParameters();
				}
				else
				{
					model.clearValues();
					model.rebuildSamplers();
				}
			}
		}
		catch (NullPointerException e)
		{
			// A null model after reset, or null keys, land here and are logged as warnings.
			UncertaintyAnalysis.logger.log(Level.WARNING, e, e::getMessage);
		}
	}
}
