/*
 * Hosts the loss rate editor for one subbasin inside the shared loss panel frame. It builds a
 * LossRateComponents for the loss rate chosen by index and redisplays that editor whenever it
 * fires a property change. update and apply are forwarded to the editor's refresh and commit, and
 * dispose detaches both the editor and the model listener.
 */
package hms.gui.loss.components;

import hms.gui.basin.LossBasePanel;
import hms.gui.basin.Saveable;
import hms.model.basin.BasinModel;
import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;
import app.model.basin.loss.LossRateMethod;

import java.beans.PropertyChangeListener;
import java.util.Optional;

public class LossRatePanel extends LossBasePanel {

    private final transient ElementAdapter modelListener;

    private transient LossRateComponents components;
    private final transient PropertyChangeListener componentListener;

    public LossRatePanel(Subbasin subbasinElement,
                         BasinModel model,
                         int index) {

        // The base builds the header; the rows shown are those of the loss rate's own editor.
        super(subbasinElement, index, model);

        // Assigned before loadComponents, which registers it; if the two steps were swapped, null
        // would be registered. The lambda reads the components field when an event arrives, so it
        // always acts on the current editor.
        componentListener = evt -> {
            if (components != null) {
                displayComponents(components);
            }
        };
        // When create returns null, the panel displays no rows, and update and apply do nothing.
        loadComponents(index);

        modelListener = createModelListener();
        if (components != null) {
            displayComponents(components);
        }
    }

    /**
     * Disposes and unhooks any previous editor before building the next one, so the old editor's
     * model listener stops calling into it.
     */
    private void loadComponents(int index) {
        detachComponents();
        components = LossRateComponents.create(fetchLossRate(index));
        Optional.ofNullable(components).ifPresent(c -> c.addPropertyChangeListener(componentListener));
    }

    @Override
    public Saveable getEditorComponents() {
        return components;
    }

    @Override
    public void update() {
        Saveable saveable = getEditorComponents();
        if (saveable != null) {
            saveable.refresh();
            displayComponents(saveable);
        }
    }

    @Override
    public boolean apply() {
        Optional.ofNullable(components).ifPresent(LossRateComponents::commit);
        // Always reports success, since commit returns nothing to check.
        return true;
    }

    private void detachComponents() {
        if (components != null) {
            components.dispose();
            components.removePropertyChangeListener(componentListener);
        }
    }

    // Index 1 selects the subbasin's main loss rate, any other index the secondary one
    private LossRateMethod fetchLossRate(int index) {
        // A null subbasin yields null, which create turns into a logged warning and a null editor.
        Subbasin elem = getSubbasin();
        if (index == 1) {
            return Optional.ofNullable(elem)
                    .map(Subbasin::getLossRate)
                    .orElse(null);
        } else {
            return Optional.ofNullable(elem)
                    .map(Subbasin::getSecondaryLossRate)
                    .orElse(null);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        detachComponents();

        if (modelListener != null) {
            modelListener.detach();
        }
    }

    private ElementAdapter createModelListener() {
        return new LossRateModelListener(this, getSubbasin());
    }

}
