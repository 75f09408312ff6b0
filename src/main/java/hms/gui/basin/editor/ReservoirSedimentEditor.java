/*
 * Edits the fall velocity and wasting sections of a reservoir's sediment settings. create returns
 * this editor only when the reservoir's sediment method is a SimpleLossMethod or a
 * ReservoirSediment; any other method, null included, gets an EmptySedimentEditor. The settings
 * come from the reservoir's settling model, which also backs the change listener. reload, apply,
 * getComponents and isModified cover fall velocity first, then wasting.
 */
package hms.gui.basin.editor;

import hms.model.basin.ReservoirElement;
import hms.model.basin.erosion.ElementSedimentSettings;
import hms.model.basin.erosion.SedimentModelListener;
import hms.model.basin.erosion.SettlingModel;
import hms.model.basin.reservoir.LossMethod;
import hms.model.basin.reservoir.ReservoirSediment;
import hms.model.basin.reservoir.SimpleLossMethod;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class ReservoirSedimentEditor extends SedimentEditorBase
{
	/*
	------------------------------------------------------------
	Data Members
	------------------------------------------------------------
	*/

	private final ReservoirElement element;

	/*
	------------------------------------------------------------
	Constructor
	------------------------------------------------------------
	*/

	ReservoirSedimentEditor(ReservoirElement element)
	{
		// Set before initModels, since createModel and createBasinModel read the reservoir's
		// settling model through it.
		this.element = element;
		initModels();
	}

	/*
	------------------------------------------------------------
	Methods
	------------------------------------------------------------
	*/

	public static ReservoirSedimentEditor create(ReservoirElement element)
	{
		LossMethod lossMethod = element.getSedimentMethod();
		if(lossMethod instanceof SimpleLossMethod
			|| lossMethod instanceof ReservoirSediment)
			return new ReservoirSedimentEditor(element);

		return new EmptySedimentEditor(element);
	}

	@Override
	void initModels()
	{
		super.initModels();
		initFallVelocity();
		initWasting();
	}

	@Override
	SedimentModelListener createModel()
	{
		SettlingModel model = element.getSettlingModel();
		// Without a settling model no listener is made, so nothing refreshes the sections when the
		// settings change.
		if(model == null) return null;
		return new ReservoirSettlingListener(this, model);
	}

	@Override
	public void reload()
	{refreshFallVelocity(); refreshWasting();}

	@Override
	public Component[] getComponents()
	{
		List<Component> components = new ArrayList<>();
		components.addAll(List.of(getFallVelocityComponents()));
		components.addAll(List.of(getWastingComponents()));
		return components.toArray(Component[]::new);
	}

	@Override
	public void apply()
	{applyFallVelocity(); applyWasting();}

	@Override
	ElementSedimentSettings createBasinModel()
	{return element.getSettlingModel();}

	@Override
	public boolean isModified()
	{
		// Both editors are asked before the results are combined, so each isModified call runs.
		boolean fallVelocityModified = fallVelocityInput.isModified();
		boolean wastingModified = wastingEditor.isModified();
		return fallVelocityModified || wastingModified;
	}
}
