package hms.gui.energybudget;

import hms.ParameterValue;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.Saveable;
import hms.gui.basin.editor.BasePanel;
import hms.model.basin.snow.TemperatureIndexSnow;

import java.awt.Component;
import java.util.List;

/**
 * The rows of the temperature index snow parameters that every temperature index editor shows: the rain and base temperatures, the melt rates and limits, the cold content factors and the liquid water capacity. Subclasses put their own rows around these.
 */
public class TempIndexBasePanel implements Saveable, Applyable, Disposable {

    private final BasePanel.ParameterRows rows;

    /**
     * @param model the snow method edited
     */
    public TempIndexBasePanel(final TemperatureIndexSnow model) {
        rows = new BasePanel.ParameterRows(() -> List.<ParameterValue>of(model.getRainTemperature(), model.getBaseTemperature(), model.getWetMeltRate(),
                model.getDryRate(), model.getDryLimit(), model.getDryMeltRate(), model.getSnowLimit(), model.getCcAti(),
                model.getLiquidWater()), model.getModelElement());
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
