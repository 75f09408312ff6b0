package hms.gui;

import java.util.ArrayList;
import java.util.Map;

/**
 * Runnable for compute event.
 */
class ComputeTask implements Runnable {
	final boolean async;
	final ComputePanel panel;

	ComputeTask(final ComputePanel panel, final boolean async){
		this.panel = panel;
		this.async = async;
	}

	@Override
	public void run() {
		try {
			// If committing edits throws, the compute is abandoned without any message.
			hms.Hms.hmsDialogManager().commitEdits(true);
		} catch (final Exception e){
			return;
		}


		final hms.model.project.ComputeSpecification spec
			= hms.model.data.DataStore.getComputeSpecification();

		//If nothing is open, do nothing
		if (spec != null) {
			//What's to be done will depend on whether we're
			//doing a batch run or not
			boolean batch = true;
			// String.valueOf turns an empty selection into the text "null" rather than throwing.
			String compute = String.valueOf(panel.computeBox.getSelectedItem());
			if (compute.startsWith(hms.gui.combo.ComputeSelector.PREFIX)) {
				batch = false;
				// The fixed offset 4 assumes PREFIX is four characters long. Changing PREFIX
				// requires changing this offset too.
				compute = compute.substring(4);
			}

			if (spec.getType().equals(
					hms.model.project.ComputeType.RUN)) {
				if (batch) {
					//Create a list of one file
					final ArrayList<String> list = new ArrayList<String>();
					list.add(spec.getName());
					//compute from list
					final hms.basin.task.ComputeRunBatch run =
						new hms.basin.task.ComputeRunBatch(list);
					// The Ctrl flag from the click is used as the visibility setting here.
					run.setVisible(async);
					hms.util.TaskRunner.submit(run);
				} else {
					//This isn't batch, so it's just per the spec
					final hms.basin.task.OpenRunEditorTask open =
						new hms.basin.task.OpenRunEditorTask(spec.getName(), compute);
					open.setVisible(async);
					hms.util.TaskRunner.submit(open);
				}
			} else if (spec.getType().equals(
					hms.model.project.ComputeType.TRIAL)) {

			} else if (spec.getType().equals(
					hms.model.project.ComputeType.DEPTH_AREA)) {
			} else if (spec.getType().equals(
					hms.model.project.ComputeType.FORECAST)) {
				//Get Alternative
				final String alternativeName = hms.model.data.DataStore.getAlternativeName();
				if (batch) {
					//Map the current spec to its alternative
					final String current = spec.getName();
					final String unpredicted = hms.model.data.DataStore.getAlternativeName();
					final Map<String, String> run = new java.util.HashMap<String, String>();
					run.put(current, unpredicted);
					final hms.basin.task.ForecastBatchTask batchTask = new hms.basin.task.ForecastBatchTask(run);
					// In a forecast batch, the Ctrl flag sets overwrite instead of visibility.
					batchTask.setOverwrite(async);
					hms.util.TaskRunner.submit(batchTask);
				} else {
					final hms.basin.task.OpenEditorTask open =
						new hms.basin.task.OpenEditorTask(spec.getName(), alternativeName, compute);
					open.setVisible(async);
					hms.util.TaskRunner.submit(open);
				}
			} else if (spec.getType().equals(
					hms.model.project.ComputeType.MONTE_CARLO)) {
			}
		}
	}

}
