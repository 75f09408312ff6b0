/*
 * Edits the dispersion and travel values of each grain size group in a reach's fraction transport
 * model, with one label-field-filler row for each value of each of the six groups. The constructor
 * takes the reach's transport model, attaches a listener to the element's sediment properties
 * through the base class and another to the transport model, and then builds and fills every row.
 * apply writes the text of all twelve fields back, and reload re-reads them. refreshLowerFractions
 * re-reads only the cobble and boulder rows and then asks the base class to notify a refresh.
 * getComponents shows those four rows only when the element's basin uses the AGU_20 version.
 */
package hms.gui.reachsed;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.ReachElement;
import hms.model.basin.SedimentPropertiesAdapter;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.FractionTransportModel;
import hms.model.basin.erosion.FractionTransportModelAdapter;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class SedimentFractionPanel provides the editor for properties from HFD.
 */
public class SedimentFractionPanel extends ReachSedimentEditorBase {

	/**
	 * The element is kept so that getComponents reads the AGU version of its basin model fresh on
	 * each call.
	 */
	private final ReachElement basinModel;
	/**
	 * The reach's transport model, cast at construction. Every refresh and save goes through it,
	 * and every label takes its units from the model's clay entries.
	 */
	private final FractionTransportModel soilModel;

	/**
	 * This field is set in loadSoilModel rather than in the constructor body, so it cannot be
	 * final.
	 */
	private SedimentPropertiesAdapter basinListener;

	/**
	 * Watches the transport model, and is detached in dispose together with the basin listener.
	 */
	private final FractionTransportModelAdapter fractionListener;

	private FormLabel clayDispersionLabel;

	private ValueField clayDispersionField;

	private FormLabel clayTravelLabel;

	private ValueField clayTravelField;

	private FormLabel siltDispersionLabel;

	private ValueField siltDispersionField;

	private FormLabel siltTravelLabel;

	private ValueField siltTravelField;

	private FormLabel sandDispersionLabel;

	private ValueField sandDispersionField;

	private FormLabel sandTravelLabel;

	private ValueField sandTravelField;

	private FormLabel gravelDispersionLabel;

	private ValueField gravelDispersionField;

	private FormLabel gravelTravelLabel;

	private ValueField gravelTravelField;

	private FormLabel cobbleDispersionLabel;

	private ValueField cobbleDispersionField;

	private FormLabel cobbleTravelLabel;

	private ValueField cobbleTravelField;

	private FormLabel boulderDispersionLabel;

	private ValueField boulderDispersionField;

	private FormLabel boulderTravelLabel;

	private ValueField boulderTravelField;

	public SedimentFractionPanel(ReachElement element) {
		super();
		// The element must be stored before loadSoilModel runs, because that override reads it.
		basinModel = element;
		// The cast requires the reach's transport model to be a FractionTransportModel; with any
		// other model the constructor throws a ClassCastException.
		soilModel = (FractionTransportModel) element.getSedimentSettings().getTransportModel();

		loadSoilModel();
		fractionListener = createFractionListener();

		initFractionRows();
	}

	@Override
	void loadSoilModel() {
		// The listener comes from the base class's createSedimentListener, which is handed the
		// element's sediment properties.
		basinListener = createSedimentListener(basinModel.getSedimentProperties());
	}

	private FractionTransportModelAdapter createFractionListener() {
		// The listener receives this panel and the transport model it watches.
		return new FractionListener(this, soilModel);
	}

	/**
	 * Inits the fraction rows.
	 */
	private void initFractionRows() {
		// Every row is built and filled, including the cobble and boulder rows that getComponents
		// may leave out.
		initClayDispersionRow();
		initClayTravelRow();
		initSiltDispersionRow();
		initSiltTravelRow();
		initSandDispersionRow();
		initSandTravelRow();
		initGravelDispersionRow();
		initGravelTravelRow();
		initCobbleDispersionRow();
		initCobbleTravelRow();
		initBoulderDispersionRow();
		initBoulderTravelRow();
	}

	private void initClayDispersionRow() {
		// Each init method follows the same pattern: a label with its tooltip from the message
		// bundle, a field that starts empty, and then the refresh that fills in the units and the
		// value.
		clayDispersionLabel = new FormLabel(Messages.getString("HFD_ClayDispersion_L"), true);
		clayDispersionLabel.setToolTipText(Messages.getString("HFD_ClayDispersion_TT"));

		clayDispersionField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshClayDispersion();
	}

	private void initClayTravelRow() {
		clayTravelLabel = new FormLabel(Messages.getString("HFD_ClayTravel_L"), true);
		clayTravelLabel.setToolTipText(Messages.getString("HFD_ClayTravel_TT"));

		clayTravelField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshClayTravel();
	}

	private void initSiltDispersionRow() {
		siltDispersionLabel = new FormLabel(Messages.getString("HFD_SiltDispersion_L"), true);
		siltDispersionLabel.setToolTipText(Messages.getString("HFD_SiltDispersion_TT"));

		siltDispersionField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshSiltDispersion();
	}

	private void initSiltTravelRow() {
		siltTravelLabel = new FormLabel(Messages.getString("HFD_SiltTravel_L"), true);
		siltTravelLabel.setToolTipText(Messages.getString("HFD_SiltTravel_TT"));

		siltTravelField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshSiltTravel();
	}

	private void initSandDispersionRow() {
		sandDispersionLabel = new FormLabel(Messages.getString("HFD_SandDispersion_L"), true);
		sandDispersionLabel.setToolTipText(Messages.getString("HFD_SandDispersion_TT"));

		sandDispersionField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshSandDispersion();
	}

	private void initSandTravelRow() {
		sandTravelLabel = new FormLabel(Messages.getString("HFD_SandTravel_L"), true);
		sandTravelLabel.setToolTipText(Messages.getString("HFD_SandTravel_TT"));

		sandTravelField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshSandTravel();
	}

	private void initGravelDispersionRow() {
		gravelDispersionLabel = new FormLabel(Messages.getString("HFD_GravelDispersion_L"), true);
		gravelDispersionLabel.setToolTipText(Messages.getString("HFD_GravelDispersion_TT"));

		gravelDispersionField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshGravelDispersion();
	}

	private void initGravelTravelRow() {
		gravelTravelLabel = new FormLabel(Messages.getString("HFD_GravelTravel_L"), true);
		gravelTravelLabel.setToolTipText(Messages.getString("HFD_GravelTravel_TT"));

		gravelTravelField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshGravelTravel();
	}

	private void initCobbleDispersionRow() {
		cobbleDispersionLabel = new FormLabel(Messages.getString("HFD_CobbleDispersion_L"), true);
		cobbleDispersionLabel.setToolTipText(Messages.getString("HFD_CobbleDispersion_TT"));

		cobbleDispersionField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshCobbleDispersion();
	}

	private void initCobbleTravelRow() {
		cobbleTravelLabel = new FormLabel(Messages.getString("HFD_CobbleTravel_L"), true);
		cobbleTravelLabel.setToolTipText(Messages.getString("HFD_CobbleTravel_TT"));

		cobbleTravelField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshCobbleTravel();
	}

	private void initBoulderDispersionRow() {
		boulderDispersionLabel = new FormLabel(Messages.getString("HFD_BoulderDispersion_L"), true);
		boulderDispersionLabel.setToolTipText(Messages.getString("HFD_BoulderDispersion_TT"));

		boulderDispersionField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshBoulderDispersion();
	}

	private void initBoulderTravelRow() {
		boulderTravelLabel = new FormLabel(Messages.getString("HFD_BoulderTravel_L"), true);
		boulderTravelLabel.setToolTipText(Messages.getString("HFD_BoulderTravel_TT"));

		boulderTravelField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshBoulderTravel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reload() {
		// All twelve rows are refreshed, whether or not they are shown.
		refreshClayDispersion();
		refreshClayTravel();
		refreshSiltDispersion();
		refreshSiltTravel();
		refreshSandDispersion();
		refreshSandTravel();
		refreshGravelDispersion();
		refreshGravelTravel();
		refreshCobbleDispersion();
		refreshCobbleTravel();
		refreshBoulderDispersion();
		refreshBoulderTravel();
	}

	/**
	 * The label shows the units of the clay dispersion value, and the field shows this group's own
	 * value as text.
	 */
	final void refreshClayDispersion() {
		String label = clayDispersionValue();
		clayDispersionLabel.setUnits(label);

		String value = soilModel.getDispersion(GrainSizeGroup.CLAY).toString();
		clayDispersionField.setValue(value);
	}

	final void refreshClayTravel() {
		String label = clayTravelValue();
		clayTravelLabel.setUnits(label);

		String value = soilModel.getTravel(GrainSizeGroup.CLAY).toString();
		clayTravelField.setValue(value);
	}

	final void refreshSiltDispersion() {
		// Silt and the coarser groups also take their label units from the clay dispersion entry,
		// so every dispersion row shows the same unit.
		String label = clayDispersionValue();
		siltDispersionLabel.setUnits(label);

		String value = soilModel.getDispersion(GrainSizeGroup.SILT).toString();
		siltDispersionField.setValue(value);
	}

	final void refreshSiltTravel() {
		// Likewise, every travel row takes its units from the clay travel entry.
		String label = clayTravelValue();
		siltTravelLabel.setUnits(label);

		String value = soilModel.getTravel(GrainSizeGroup.SILT).toString();
		siltTravelField.setValue(value);
	}

	final void refreshSandDispersion() {
		String label = clayDispersionValue();
		sandDispersionLabel.setUnits(label);

		String value = soilModel.getDispersion(GrainSizeGroup.SAND).toString();
		sandDispersionField.setValue(value);
	}

	final void refreshSandTravel() {
		String label = clayTravelValue();
		sandTravelLabel.setUnits(label);

		String value = soilModel.getTravel(GrainSizeGroup.SAND).toString();
		sandTravelField.setValue(value);
	}

	final void refreshGravelDispersion() {
		String label = clayDispersionValue();
		gravelDispersionLabel.setUnits(label);

		String value = soilModel.getDispersion(GrainSizeGroup.GRAVEL).toString();
		gravelDispersionField.setValue(value);
	}

	final void refreshGravelTravel() {
		String label = clayTravelValue();
		gravelTravelLabel.setUnits(label);

		String value = soilModel.getTravel(GrainSizeGroup.GRAVEL).toString();
		gravelTravelField.setValue(value);
	}

	/**
	 * The cobble and boulder rows are kept current even while hidden, so they show current values
	 * as soon as getComponents includes them.
	 */
	final void refreshCobbleDispersion() {
		String label = clayDispersionValue();
		cobbleDispersionLabel.setUnits(label);

		String value = soilModel.getDispersion(GrainSizeGroup.COBBLE).toString();
		cobbleDispersionField.setValue(value);
	}

	final void refreshCobbleTravel() {
		String label = clayTravelValue();
		cobbleTravelLabel.setUnits(label);

		String value = soilModel.getTravel(GrainSizeGroup.COBBLE).toString();
		cobbleTravelField.setValue(value);
	}

	final void refreshBoulderDispersion() {
		String label = clayDispersionValue();
		boulderDispersionLabel.setUnits(label);

		String value = soilModel.getDispersion(GrainSizeGroup.BOULDER).toString();
		boulderDispersionField.setValue(value);
	}

	final void refreshBoulderTravel() {
		String label = clayTravelValue();
		boulderTravelLabel.setUnits(label);

		String value = soilModel.getTravel(GrainSizeGroup.BOULDER).toString();
		boulderTravelField.setValue(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component[] getComponents() {
		// The clay, silt, sand and gravel rows always appear, giving 8 rows and 24 components.
		// Under AGU_20 the cobble and boulder rows add 4 more, giving 12 rows and 36 components.
		List<Component> list = new ArrayList<>();
		list.addAll(List.of(clayDispersionComponents()));
		list.addAll(List.of(clayTravelComponents()));
		list.addAll(List.of(siltDispersionComponents()));
		list.addAll(List.of(siltTravelComponents()));
		list.addAll(List.of(sandDispersionComponents()));
		list.addAll(List.of(sandTravelComponents()));
		list.addAll(List.of(gravelDispersionComponents()));
		list.addAll(List.of(gravelTravelComponents()));
		// For any version other than AGU_20 the cobble and boulder rows are left out.
		if (basinModel.getBasin().getAguVersion() == AguVersion.AGU_20) {
			list.addAll(List.of(cobbleDispersionComponents()));
			list.addAll(List.of(cobbleTravelComponents()));
			list.addAll(List.of(boulderDispersionComponents()));
			list.addAll(List.of(boulderTravelComponents()));
		}
		return list.toArray(Component[]::new);
	}

	private Component[] clayDispersionComponents() {
		// Every row ends in a filler so that the form's third column stays occupied.
		return new Component[] { clayDispersionLabel, clayDispersionField, FormGridLayout.createFiller() };
	}

	private Component[] clayTravelComponents() {
		return new Component[] { clayTravelLabel, clayTravelField, FormGridLayout.createFiller() };
	}

	private Component[] siltDispersionComponents() {
		return new Component[] { siltDispersionLabel, siltDispersionField, FormGridLayout.createFiller() };
	}

	private Component[] siltTravelComponents() {
		return new Component[] { siltTravelLabel, siltTravelField, FormGridLayout.createFiller() };
	}

	private Component[] sandDispersionComponents() {
		return new Component[] { sandDispersionLabel, sandDispersionField, FormGridLayout.createFiller() };
	}

	private Component[] sandTravelComponents() {
		return new Component[] { sandTravelLabel, sandTravelField, FormGridLayout.createFiller() };
	}

	private Component[] gravelDispersionComponents() {
		return new Component[] { gravelDispersionLabel, gravelDispersionField, FormGridLayout.createFiller() };
	}

	private Component[] gravelTravelComponents() {
		return new Component[] { gravelTravelLabel, gravelTravelField, FormGridLayout.createFiller() };
	}

	private Component[] cobbleDispersionComponents() {
		return new Component[] { cobbleDispersionLabel, cobbleDispersionField, FormGridLayout.createFiller() };
	}

	private Component[] cobbleTravelComponents() {
		return new Component[] { cobbleTravelLabel, cobbleTravelField, FormGridLayout.createFiller() };
	}

	private Component[] boulderDispersionComponents() {
		return new Component[] { boulderDispersionLabel, boulderDispersionField, FormGridLayout.createFiller() };
	}

	private Component[] boulderTravelComponents() {
		return new Component[] { boulderTravelLabel, boulderTravelField, FormGridLayout.createFiller() };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply() {
		// All twelve fields are written, in the same group order as the rows, and the cobble and
		// boulder fields are written even when their rows are hidden.
		saveClayDispersion();
		saveClayTravel();
		saveSiltDispersion();
		saveSiltTravel();
		saveSandDispersion();
		saveSandTravel();
		saveGravelDispersion();
		saveGravelTravel();

		saveCobbleDispersion();
		saveCobbleTravel();
		saveBoulderDispersion();
		saveBoulderTravel();
	}

	private void saveClayDispersion() {
		// The field's text is passed on as it is; setDispersion is left to convert it.
		String text = clayDispersionField.getText();
		soilModel.setDispersion(GrainSizeGroup.CLAY, text);
	}

	private void saveClayTravel() {
		// Travel text goes to setTravel for the same grain size group as the field.
		String text = clayTravelField.getText();
		soilModel.setTravel(GrainSizeGroup.CLAY, text);
	}

	private void saveSiltDispersion() {
		String text = siltDispersionField.getText();
		soilModel.setDispersion(GrainSizeGroup.SILT, text);
	}

	private void saveSiltTravel() {
		String text = siltTravelField.getText();
		soilModel.setTravel(GrainSizeGroup.SILT, text);
	}

	private void saveSandDispersion() {
		String text = sandDispersionField.getText();
		soilModel.setDispersion(GrainSizeGroup.SAND, text);
	}

	private void saveSandTravel() {
		String text = sandTravelField.getText();
		soilModel.setTravel(GrainSizeGroup.SAND, text);
	}

	private void saveGravelDispersion() {
		String text = gravelDispersionField.getText();
		soilModel.setDispersion(GrainSizeGroup.GRAVEL, text);
	}

	private void saveGravelTravel() {
		String text = gravelTravelField.getText();
		soilModel.setTravel(GrainSizeGroup.GRAVEL, text);
	}

	private void saveCobbleDispersion() {
		String text = cobbleDispersionField.getText();
		soilModel.setDispersion(GrainSizeGroup.COBBLE, text);
	}

	private void saveCobbleTravel() {
		String text = cobbleTravelField.getText();
		soilModel.setTravel(GrainSizeGroup.COBBLE, text);
	}

	private void saveBoulderDispersion() {
		String text = boulderDispersionField.getText();
		soilModel.setDispersion(GrainSizeGroup.BOULDER, text);
	}

	private void saveBoulderTravel() {
		String text = boulderTravelField.getText();
		soilModel.setTravel(GrainSizeGroup.BOULDER, text);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isModified() {
		// Hidden cobble and boulder fields count too, so edits made while they were shown still
		// mark the panel as modified.
		return clayDispersionField.isModified() || clayTravelField.isModified() || siltDispersionField.isModified()
				|| siltTravelField.isModified() || sandDispersionField.isModified() || sandTravelField.isModified()
				|| gravelDispersionField.isModified() || gravelTravelField.isModified()
				|| cobbleDispersionField.isModified() || cobbleTravelField.isModified()
				|| boulderDispersionField.isModified() || boulderTravelField.isModified();
	}

	@Override
	public void dispose() {
		// basinListener is assigned in the overridable loadSoilModel, so it is checked for null
		// before it is detached.
		if (basinListener != null) {
			basinListener.detach();
		}
		if (fractionListener != null) {
			fractionListener.detach();
		}
	}

	/**
	 * Supplies the units for every dispersion label; only the clay entry is read.
	 */
	private String clayDispersionValue() {
		return soilModel.getDispersion(GrainSizeGroup.CLAY).getUnits();
	}

	/**
	 * Supplies the units for every travel label, also read from the clay entry.
	 */
	private String clayTravelValue() {
		return soilModel.getTravel(GrainSizeGroup.CLAY).getUnits();
	}

	@Override
	void refreshLowerFractions() {
		// Only the cobble and boulder rows are re-read, and the base class's notifyRefresh is
		// called after their fields already hold current values.
		refreshCobbleDispersion();
		refreshCobbleTravel();
		refreshBoulderDispersion();
		refreshBoulderTravel();
		notifyRefresh();
	}

}
