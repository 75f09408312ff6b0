package hms.gui.energybudget;

import hms.ParameterValue;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.Saveable;
import hms.gui.basin.editor.BasePanel;
import hms.model.basin.snow.EnergyBudgetSnow;

import java.awt.Component;
import java.util.List;

/**
 * The rows of the energy budget snow parameters that every energy budget editor shows: the rain and snow thresholds, the albedo parameters, the snow conductivities, the capillary retention and the soil depth. Subclasses put their own rows around these.
 */
public class EnergyBudgetBasePanel implements Saveable, Applyable, Disposable {

    private final BasePanel.ParameterRows rows;

    /**
     * @param model the snow method edited
     */
    public EnergyBudgetBasePanel(final EnergyBudgetSnow model) {
        rows = new BasePanel.ParameterRows(() -> List.<ParameterValue>of(model.getRainThresholdTemperature(), model.getSnowThresholdTemperature(),
                model.getNewSnowAlbedo(), model.getMinSnowAlbedo(), model.getAlbedoRefreshDepth(),
                model.getAlbedoDecayCoeffConstant(), model.getSnowThermalConductivity(),
                model.getCapillaryRetentionFraction(), model.getSnowHydraulicConductivity(), model.getSoilDepth()), model.getModelElement());
    }

    /**
     * The rows hold no listener of the model; a subclass releases its own.
     */
    @Override
    public void dispose() {
        // nothing registered
    }

    @Override
    public void refresh() {
        rows.refresh();
    }

    @Override
    public Component[] getComponents() {
        return rows.getComponents();
    }

    @Override
    public void apply() {
        rows.commit();
    }
}
