package hms.gui.results;

import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.results.ProjectEventSource;

import java.text.Collator;

import javax.swing.SwingUtilities;

/**
 * Runtime listener to detect run related changes to model/file and refresh curve values.
 *
 *
 */

@SuppressWarnings("hiding")
class ProjectChangeListener extends hms.results.ProjectListener {

	private ResultsGraphPanel panelRef;
	final ResultsGraphPanel panel;

	/**
	 * Both panel arguments are stored. unregister clears only panelRef, while matchesInfo keeps
	 * reading dataInfos through panel.
	 */
	public ProjectChangeListener(ResultsGraphPanel panel, ProjectEventSource s, ResultsGraphPanel panelRef) {
		super(s);
		this.panel = panel;
		this.panelRef = panelRef;
	}

	/**
	 * Method to detach this listener.
	 */
	@Override
	public void unregister() {
		super.unregister();
		// After this, a matching event reaches panelRef and ends in the NullPointerException
		// caught in onTimeChange.
		this.panelRef = null;
	}

	/**
	 * Refreshes the graph when a displayed computation changes.
	 */
	@Override
	public void onTimeChange(ProjectBase p, boolean princ) {
        try {
            if (this.matchesInfo(p)) {
                // The view is laid out again on the Swing event thread, as its repaint through
                // refresh is: the notifying compute thread holds the results store's lock, which a
                // summary being laid out on the event thread waits for while it holds the
                // component tree's lock that a layout here would wait for.
                SwingUtilities.invokeLater(this.panelRef::initializeView);
                SwingUtilities.invokeLater(this.panelRef::refresh);
            }
        } catch (NullPointerException npe) {
            // don't worry about these errors
            // most normal where display is used but never loaded with data
        }
	}

	//check for matching data
	private boolean matchesInfo(ProjectBase p) {
		boolean rv = false;
		// Compute names are matched with the data-path collator, not String.equals, so the match
		// follows that collator's rules.
		Collator c = DataPaths.getCollator();
		for (int i = 0; i <this.panel.  dataInfos.size(); i++) {
			DataDisplayInfo di = this.panel.  dataInfos.get(i);
			if(di.getComputeType().equals(p.getComputeType()) &&
					c.equals(di.getComputeName(), p.getName())){
				rv = true;
				// Only a match on the first info refreshes the unit system, the same info that set
				// it in registerInfo.
				if(i == 0){
					this.updateUnitSystem(di);
				}
				break;					
			}
		}

		return rv;
	}

	//updates the graph display unit system so that new data can be converted properly
	private void updateUnitSystem(DataDisplayInfo di) {		
		// This lookup must stay in step with ResultsGraphPanel.findDataSet. An unhandled compute
		// type leaves the unit system unchanged.
		hms.results.ResultData rd = null;

		if(di.getComputeType().equals(ComputeType.RUN)){					
			rd = DataStore.getRunManager().getRunResult( di.getComputeName(), di.getElementName(), false);
		}else if(di.getComputeType().equals(ComputeType.TRIAL)){		
			rd = DataStore.getTrialManager().getTrialResult(di.getComputeName(),di.getElementName(),false);
		}else if(di.getComputeType().equals(ComputeType.FORECAST)){					
			rd = DataStore.getForecastManager().getForecastResult(di.getComputeName(), di.getAlternative(), di.getElementName(),false);
        } else if (di.getComputeType().equals(ComputeType.DEPTH_AREA)) {
			rd =DataStore.getDepthAreaManager().getDepthAreaResult(di.getComputeName(),di.getDepth(),di.getElementName(),	false);
        } else if (di.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            rd = DataStore.getFrequencyManager().getFrequencyResult(di.getComputeName(), di.getDepth(), di.getElementName(), di.getAlternative(), false);
        }
		try{
			if(rd != null){
				this.panel.  unitSystem = rd.getUnitSystem();
			}					
		}catch(NullPointerException npe){
            ResultsGraphPanel.LOGGER.log(java.util.logging.Level.WARNING, npe, npe::getMessage);
		}			
	}
}
