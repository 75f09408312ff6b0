/*
 * Adapter over ProjectChangeObserver with an empty body for each project event, so a listener
 * subclass overrides only the events it handles; construction and detach go straight to the
 * superclass.
 */
package hms.model;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinProxy;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetFile;
import hms.model.project.TimingControl;

import java.util.TimeZone;

public class ProjectListenerAdapter extends ProjectChangeObserver
{
	public ProjectListenerAdapter(Project project)
	{
		super(project);
	}

	@Override
	public void detach()
	{
		// Only delegates, so a subclass override that skips super.detach() also skips whatever the
		// superclass does on detach.
		super.detach();
	}

	public void onBasinChanged(BasinProxy basinInfo) {}
	public void onRenamed(String originalName, String newName) {}
	public void onDescriptionChanged(String originalDescription, String newDescription) {}
	public void onDeleted(String originalName) {}
	public void onSelected(String index) {}
	public void onMetModelChanged(MetFile metFile) {}

	public void onAliasChanged(String gageName, String aliasName) {}

	public void onFileChanged(String gageName, String fileName) {}

	public void onGroupChanged(String newGroup) {}

	public void onRemoved(String aliasName) {}

	public void onRunAdded(TimingControl runInfo) {}
	public void onRunRenamed(TimingControl runInfo) {}
	public void onRunDeleted(TimingControl runInfo) {}
	public void onRunSelected(TimingControl runInfo) {}
	public void onPathChanged(String gageName, String gagePath) {}
    public void onSaved(String Field) {}

	/**
	 * The two onAlternativeChanged overloads are chosen at compile time by the static type of the
	 * analysis argument, depth-area or frequency.
	 */
	public void onAlternativeChanged(DepthAreaAnalysis depthAreaAnalysis, boolean newState) {}

	public void onAlternativeChanged(FrequencyAnalysis analysis, boolean newState) {}

    public void onClosed(String str) {}

	public void onTimeZoneChanged(TimeZone newTimeZone) {}
	public void onPrecisionChanged(double newPrecision, int precisionCount) {}
}
