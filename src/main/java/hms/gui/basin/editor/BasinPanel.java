/*
 * Edits the sediment data of a reach or subbasin in four sections: erosion, cohesive, fall
 * velocity and wasting. Each create method takes the element's ElementSedimentData, and the
 * constructor stores it before initModels builds the sections. reload, apply, isModified and
 * getComponents each walk the sections in that same order. The listener made by createModel calls
 * back into the matching refresh method when one part of the data changes.
 */
package hms.gui.basin.editor;

import hms.model.basin.ReachElement;
import hms.model.basin.Subbasin;
import hms.model.basin.erosion.ElementSedimentSettings;
import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.FallVelocityModelListener;
import hms.model.basin.erosion.SedimentModelListener;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class BasinPanel extends SedimentEditorBase
{
	/*
	------------------------------------------------------------
	Data Members
	------------------------------------------------------------
	*/

	private final ElementSedimentData model;

	/*
	------------------------------------------------------------
	Constructor
	------------------------------------------------------------
	*/

	private BasinPanel(ElementSedimentData data)
	{
		// Assigned before initModels so that createBasinModel and createModel, which return or
		// wrap this field, do not hand out null if the initialization calls them.
		model = data;
		initModels();
	}

	/*
	------------------------------------------------------------
	Factory Methods
	------------------------------------------------------------
	*/

	public static BasinPanel create(ReachElement reach)
	{return new BasinPanel(reach.getSedimentData());}

	/**
	 * A subbasin's erosion data has the same four sections as a reach's.
	 */
	public static BasinPanel create(Subbasin subbasin)
	{return new BasinPanel(subbasin.getSedimentData());}

	/*
	------------------------------------------------------------
	Methods
	------------------------------------------------------------
	*/

	@Override
	void initModels()
	{
		super.initModels();
		initErosion();
		initCohesive();
		initFallVelocity();
		initWasting();
	}

	FallVelocityModelListener fireRefresh()
	{return new BasinPanelListener(this, model);}

	@Override
	public void reload()
	{
		refreshErosion();
		refreshCohesive();
		refreshFallVelocity();
		refreshWasting();
	}

	/**
	 * Cells come out section by section, erosion first and wasting last, so the form shows the
	 * sections in that order.
	 */
	@Override
	public Component[] getComponents()
	{
		List<Component> components = new ArrayList<>();
		components.addAll(List.of(getErosionComponents()));
		components.addAll(List.of(getCohesiveComponents()));
		components.addAll(List.of(getFallVelocityComponents()));
		components.addAll((List.of(getWastingComponents())));
		return components.toArray(Component[]::new);
	}

	@Override
	public void apply()
	{
		applyErosion();
		applyCohesive();
		applyFallVelocity();
		applyWasting();
	}

	@Override
	ElementSedimentSettings createBasinModel()
	{return model;}

	/**
	 * Each section is asked before the results are combined, so every editor's isModified runs
	 * even when an earlier one is already true.
	 */
	@Override
	public boolean isModified()
	{
		boolean erosionModified = erosionEditor.isModified();
		boolean cohesiveModified = cohesiveEditor.isModified();
		boolean fallVelocityModified = fallVelocityInput.isModified();
		boolean wastingModified = wastingEditor.isModified();
		return erosionModified || cohesiveModified || fallVelocityModified || wastingModified;
	}

	@Override
	SedimentModelListener createModel()
	{return fireRefresh();}
}
