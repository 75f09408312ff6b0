/*
 * Holds an editable, text-based copy of a linear-reservoir baseflow element's settings for a GUI
 * editor, covering up to three layers. The constructor takes a snapshot of the element's layer
 * count and initial method, and of each layer's type, initial flow, initial rate, fraction,
 * coefficient and steps. Setters change only this copy and fire property change events to
 * registered listeners. The is...Changed methods compare the copy with the element's current
 * values, and compute() writes the copy back, adding or removing layers first. Choice fields hold
 * localized labels from Messages, so every test on them compares against those same label strings.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.TriState;
import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowElement;
import hms.model.basin.baseflow.BaseflowLayer;
import hms.model.basin.baseflow.LinearReservoirParameter;
import hms.model.basin.baseflow.LayerSync;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class LinearReservoirModel implements Disposable, ElementView, ParameterSettable {
    private static final Logger LOGGER = Logger.getLogger(LinearReservoirModel.class.getName());

    /**
     * Read once in the constructor, read again by every is...Changed check, and written only by
     * compute().
     */
    private final BaseflowElement params;
    private final Subbasin basinElement;
    /**
     * Package-private so LinearReservoirNameSync can overwrite it when the subbasin is renamed;
     * getName and getModel both read it.
     */
    String name;

    /**
     * Package-private so the name listener can fire its "name" event through the same support that
     * every setter uses.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * The edited layer count, which can differ from the element's count until compute() adds or
     * removes layers to match it.
     */
    private int numberOfLayers;
    /**
     * Holds one of two Messages labels rather than a flag; the initial flow and initial rate
     * getters and compute() branch on which label it equals.
     */
    private String initialMethod;
    private String initialFlow1;
    /**
     * Fields for layers 2 and 3 start empty, and steps start at 1. The constructor overwrites them
     * only when the element has that layer, so raising the layer count later starts from these
     * defaults.
     */
    private String initialFlow2 = "";
    private String initialFlow3 = "";
    private String initialRate1;
    private String initialRate2 = "";
    private String initialRate3 = "";
    private String layer1Type;
    private String layer2Type = "";
    private String layer3Type = "";
    private String fraction1;
    private String fraction2 = "";
    private String fraction3 = "";
    private String coefficient1;
    private String coefficient2 = "";
    private String coefficient3 = "";
    private int steps1;
    private int steps2 = 1;
    private int steps3 = 1;

    /**
     * Both listeners are built at the end of the constructor, after every field has been loaded
     * from the element.
     */
    private final LayerSync layerSync;
    private final ElementListener nameSync;

    /**
     * Layer 1 is read without a guard, so the element must have at least one layer. Layers 2 and 3
     * are read only when the element's count is above 1 or above 2.
     */
    public LinearReservoirModel(BaseflowElement params) {
        this.params = params;
        this.basinElement = this.params.getSubbasin();
        this.name = this.params.getSubbasin().getName();
        this.changeSupport = new PropertyChangeSupport(this);
        // load current values into the model
        numberOfLayers = params.getNumberOfLayers();
        // A flow-per-area element loads the flow-per-area label; any other element loads the total
        // flow label. isInitialMethodChanged uses the same rule to derive the expected label.
        if (params.isFlowPerArea())
            initialMethod = Messages.getString("BLR_InitialType_FlowPerArea_L");
        else
            initialMethod = Messages.getString("BLR_InitialType_Flow_L");

        if (params.getLayer(1).isInterflow())
            layer1Type = Messages.getString("Global_LinRes_LayerType_Interflow");
        else
            layer1Type = Messages.getString("Global_LinRes_LayerType_Baseflow");

        // The layer type is stored as its display label; with a single layer, layer2Type keeps its
        // empty default.
        if (numberOfLayers > 1) {
            if (params.getLayer(2).isInterflow())
                layer2Type = Messages.getString("Global_LinRes_LayerType_Interflow");
            else
                layer2Type = Messages.getString("Global_LinRes_LayerType_Baseflow");
        }

        if (numberOfLayers > 2) {
            if (params.getLayer(3).isInterflow())
                layer3Type = Messages.getString("Global_LinRes_LayerType_Interflow");
            else
                layer3Type = Messages.getString("Global_LinRes_LayerType_Baseflow");
        }

        // Values are stored as toString text, so later change checks are textual. Text that is
        // numerically equal but written differently from the element's toString form counts as
        // changed.
        initialFlow1 = this.params.getLayer(1).getInitialFlow().toString();
        if (numberOfLayers > 1)
            initialFlow2 = this.params.getLayer(2).getInitialFlow().toString();
        if (numberOfLayers > 2)
            initialFlow3 = this.params.getLayer(3).getInitialFlow().toString();
        initialRate1 = this.params.getLayer(1).getInitialRate().toString();
        if (numberOfLayers > 1)
            initialRate2 = this.params.getLayer(2).getInitialRate().toString();
        if (numberOfLayers > 2)
            initialRate3 = this.params.getLayer(3).getInitialRate().toString();
        fraction1 = this.params.getLayer(1).getFraction().toString();
        if (numberOfLayers > 1)
            fraction2 = this.params.getLayer(2).getFraction().toString();
        if (numberOfLayers > 2)
            fraction3 = this.params.getLayer(3).getFraction().toString();

        coefficient1 = this.params.getLayer(1).getCoefficient().toString();
        if (numberOfLayers > 1)
            coefficient2 = this.params.getLayer(2).getCoefficient().toString();
        if (numberOfLayers > 2)
            coefficient3 = this.params.getLayer(3).getCoefficient().toString();

        // Steps are kept as plain ints, unlike the other per-layer values.
        steps1 = this.params.getLayer(1).getSteps().getValue();
        if (numberOfLayers > 1)
            steps2 = this.params.getLayer(2).getSteps().getValue();
        if (numberOfLayers > 2)
            steps3 = this.params.getLayer(3).getSteps().getValue();

        // listeners
        layerSync = new LinearReservoirLayerSync(this, this.params);
        nameSync = new LinearReservoirNameSync(this, this.params.getSubbasin());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ElementIdentifier getModel() {
        // Built from the cached name, so after a rename reaches the name listener, the identifier
        // follows the new name.
        return ReachKeys.fromName(name);
    }

    public Subbasin getBasinElement() {
        return basinElement;
    }

    /**
     * @return the subbasin of the baseflow, as {@link #getBasinElement}
     */
    public Subbasin getSubbasin() {
        return getBasinElement();
    }

    public int getNumberOfLayers() {
        return numberOfLayers;
    }

    /**
     * Changes only the edited count; layers on the element are added or removed later in
     * compute(). PropertyChangeSupport sends no event when the old and new values are equal, so
     * setting 2 when the count is already 2 notifies nobody.
     */
    public void setNumberOfLayers(int numberOfLayers) {
        int oldNumberOfLayers = this.numberOfLayers;
        this.numberOfLayers = numberOfLayers;
        changeSupport.firePropertyChange("numberOfLayers", oldNumberOfLayers, numberOfLayers);
    }

    /**
     * True when the edited count no longer matches the element's current layer count.
     */
    public boolean hasLayerCountChanged() {
        return numberOfLayers != params.getNumberOfLayers();
    }

    private void updateLayerTypes(int layerCount) {
        SwingUtilities.invokeLater(() -> {
            String layer1Label = "";
            String layer2Label = "";
            String layer3Label = "";

            if (layerCount == 1) {
                if (params.getLayer(1).isInterflow())
                    layer1Label = Messages.getString("Global_LinRes_LayerType_Interflow");
                else
                    layer1Label = Messages.getString("Global_LinRes_LayerType_Baseflow");
            }
            if (layerCount == 2) {
                if (params.getLayer(1).isInterflow())
                    layer1Label = Messages.getString("Global_LinRes_LayerType_Interflow");
                else
                    layer1Label = Messages.getString("Global_LinRes_LayerType_Baseflow");

                if (params.getLayer(2) == null)
                    layer2Label = Messages.getString("Global_LinRes_LayerType_Baseflow");
                else if (params.getLayer(2).isInterflow())
                    layer2Label = Messages.getString("Global_LinRes_LayerType_Interflow");
                else
                    layer2Label = Messages.getString("Global_LinRes_LayerType_Baseflow");
            }
            if (layerCount == 3) {
                if (params.getLayer(1).isInterflow())
                    layer1Label = Messages.getString("Global_LinRes_LayerType_Interflow");
                else
                    layer1Label = Messages.getString("Global_LinRes_LayerType_Baseflow");

                if (params.getLayer(2).isInterflow())
                    layer2Label = Messages.getString("Global_LinRes_LayerType_Interflow");
                else
                    layer2Label = Messages.getString("Global_LinRes_LayerType_Baseflow");

                if (params.getLayer(3) == null)
                    layer3Label = Messages.getString("Global_LinRes_LayerType_Baseflow");
                else if (params.getLayer(3).isInterflow())
                    layer3Label = Messages.getString("Global_LinRes_LayerType_Interflow");
                else
                    layer3Label = Messages.getString("Global_LinRes_LayerType_Baseflow");
            }
            setLayer1Type(layer1Label);
            setLayer2Type(layer2Label);
            setLayer3Type(layer3Label);
            compute();
        });
    }

    public String getInitialMethod() {
        return initialMethod;
    }

    /**
     * Switching the label changes which of the flow and rate getters return their stored text. The
     * hidden values are kept, not cleared, so switching back shows them again.
     */
    public void setInitialMethod(String initialMethod) {
        String oldInitialMethod = this.initialMethod;
        this.initialMethod = initialMethod;
        changeSupport.firePropertyChange("initialMethod", oldInitialMethod, initialMethod);
    }

    /**
     * Derives the label the element implies and compares it with the stored one; any text matching
     * neither label counts as changed.
     */
    public boolean isInitialMethodChanged() {
        if (params.isFlowPerArea())
            return !initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L"));
        else
            return !initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L"));
    }

    public String getLayer1Type() {
        return layer1Type;
    }

    public void setLayer1Type(String layer1Type) {
        String oldLayer1Type = this.layer1Type;
        this.layer1Type = layer1Type;
        changeSupport.firePropertyChange("layer1Type", oldLayer1Type, layer1Type);
    }

    /**
     * Compares the stored label with the label implied by layer 1's interflow flag on the element.
     */
    public boolean isLayer1TypeChanged() {
        if (params.getLayer(1).isInterflow())
            return !layer1Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow"));
        else
            return !layer1Type.equals(Messages.getString("Global_LinRes_LayerType_Baseflow"));
    }

    public String getLayer2Type() {
        try {
            return layer2Type;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public void setLayer2Type(String layer2Type) {
        String oldLayer2Type = this.layer2Type;
        this.layer2Type = layer2Type;
        changeSupport.firePropertyChange("layer2Type", oldLayer2Type, layer2Type);
    }

    /**
     * When the element has no layer 2, the call on the missing layer throws, and the catch reports
     * the type as unchanged.
     */
    public boolean isLayer2TypeChanged() {
        try {
            if (params.getLayer(2).isInterflow())
                return !layer2Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow"));
            else
                return !layer2Type.equals(Messages.getString("Global_LinRes_LayerType_Baseflow"));
        } catch (NullPointerException e) {
            return false;
        }
    }

    public String getLayer3Type() {
        try {
            return layer3Type;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public void setLayer3Type(String layer3Type) {
        String oldLayer3Type = this.layer3Type;
        this.layer3Type = layer3Type;
        changeSupport.firePropertyChange("layer3Type", oldLayer3Type, layer3Type);
    }

    /**
     * Same rule as the layer 2 check, applied to layer 3.
     */
    public boolean isLayer3TypeChanged() {
        try {
            if (params.getLayer(3).isInterflow())
                return !layer3Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow"));
            else
                return !layer3Type.equals(Messages.getString("Global_LinRes_LayerType_Baseflow"));
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Returns the stored text only while the total flow label is selected. For example, with flow
     * per area selected, this returns "" while getInitialRate1 returns the stored rate.
     */
    public String getInitialFlow1() {
        if (initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L")))
            return initialFlow1;
        else
            return "";
    }

    public void setInitialFlow1(String initialFlow1) {
        String oldInitialFlow1 = this.initialFlow1;
        this.initialFlow1 = initialFlow1;
        changeSupport.firePropertyChange("initialFlow1", oldInitialFlow1, initialFlow1);
    }

    /**
     * Compares the stored text whatever method is selected; reports no change when the element has
     * no layer 1.
     */
    public boolean isInitialFlow1Changed() {
        BaseflowLayer layer = params.getLayer(1);
        if (layer != null)
            return !initialFlow1.equals(layer.getInitialFlow().toString());
        else
            return false;
    }

    /**
     * Hidden unless the total flow method is selected and at least two layers are in use.
     */
    public String getInitialFlow2() {
        // Example: with numberOfLayers at 1, this returns "" even if initialFlow2 still holds text
        // from an earlier edit.
        if (initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L")) && numberOfLayers > 1)
            return initialFlow2;
        else
            return "";
    }

    public void setInitialFlow2(String initialFlow2) {
        String oldInitialFlow2 = this.initialFlow2;
        this.initialFlow2 = initialFlow2;
        changeSupport.firePropertyChange("initialFlow2", oldInitialFlow2, initialFlow2);
    }

    /**
     * Reports false when the element has no layer 2, even if the edited count is already 2 and
     * initialFlow2 holds text.
     */
    public boolean isInitialFlow2Changed() {
        BaseflowLayer layer = params.getLayer(2);
        if (layer != null)
            return !initialFlow2.equals(layer.getInitialFlow().toString());
        else
            return false;
    }

    public String getInitialFlow3() {
        if (initialMethod.equals(Messages.getString("BLR_InitialType_Flow_L")) && numberOfLayers > 2)
            return initialFlow3;
        else
            return "";
    }

    public void setInitialFlow3(String initialFlow3) {
        String oldInitialFlow3 = this.initialFlow3;
        this.initialFlow3 = initialFlow3;
        changeSupport.firePropertyChange("initialFlow3", oldInitialFlow3, initialFlow3);
    }

    public boolean isInitialFlow3Changed() {
        BaseflowLayer layer = params.getLayer(3);
        if (layer != null)
            return !initialFlow3.equals(layer.getInitialFlow().toString());
        else
            return false;
    }

    /**
     * Mirror of getInitialFlow1: visible only while the flow-per-area label is selected.
     */
    public String getInitialRate1() {
        if (initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L")))
            return initialRate1;
        else
            return "";
    }

    public void setInitialRate1(String initialRate1) {
        String oldInitialRate1 = this.initialRate1;
        this.initialRate1 = initialRate1;
        changeSupport.firePropertyChange("initialRate1", oldInitialRate1, initialRate1);
    }

    public boolean isInitialRate1Changed() {
        BaseflowLayer layer = params.getLayer(1);
        if (layer != null)
            return !initialRate1.equals(layer.getInitialRate().toString());
        else
            return false;
    }

    /**
     * Shown only with flow per area selected and at least two layers in use.
     */
    public String getInitialRate2() {
        if (initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L")) && numberOfLayers > 1)
            return initialRate2;
        else
            return "";
    }

    public void setInitialRate2(String initialRate2) {
        String oldInitialRate2 = this.initialRate2;
        this.initialRate2 = initialRate2;
        changeSupport.firePropertyChange("initialRate2", oldInitialRate2, initialRate2);
    }

    /**
     * Reports false when the element has no layer 2.
     */
    public boolean isInitialRate2Changed() {
        if (params.getLayer(2) != null)
            return !initialRate2.equals(params.getLayer(2).getInitialRate().toString());
        else
            return false;
    }

    public String getInitialRate3() {
        if (initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L")) && numberOfLayers > 2)
            return initialRate3;
        else
            return "";
    }

    public void setInitialRate3(String initialRate3) {
        String oldInitialRate3 = this.initialRate3;
        this.initialRate3 = initialRate3;
        changeSupport.firePropertyChange("initialRate3", oldInitialRate3, initialRate3);
    }

    public boolean isInitialRate3Changed() {
        BaseflowLayer layer = params.getLayer(3);
        if (layer != null)
            return !initialRate3.equals(layer.getInitialRate().toString());
        else
            return false;
    }

    public String getFraction1() {
        return fraction1;
    }

    public void setFraction1(String fraction1) {
        String oldFraction1 = this.fraction1;
        this.fraction1 = fraction1;
        changeSupport.firePropertyChange("fraction1", oldFraction1, fraction1);
    }

    public boolean isFraction1Changed() {
        BaseflowLayer layer = params.getLayer(1);
        if (layer != null)
            return !fraction1.equals(layer.getFraction().toString());
        else
            return false;
    }

    /**
     * Gated by the layer count only; fractions do not depend on the initial method.
     */
    public String getFraction2() {
        if (numberOfLayers > 1)
            return fraction2;
        else
            return "";
    }

    public void setFraction2(String fraction2) {
        String oldFraction2 = this.fraction2;
        this.fraction2 = fraction2;
        changeSupport.firePropertyChange("fraction2", oldFraction2, fraction2);
    }

    /**
     * Reports false when the element has no layer 2.
     */
    public boolean isFraction2Changed() {
        BaseflowLayer layer = params.getLayer(2);
        if (layer != null)
            return !fraction2.equals(layer.getFraction().toString());
        else
            return false;
    }

    public String getFraction3() {
        if (numberOfLayers > 2)
            return fraction3;
        else
            return "";
    }

    public void setFraction3(String fraction3) {
        String oldFraction3 = this.fraction3;
        this.fraction3 = fraction3;
        changeSupport.firePropertyChange("fraction3", oldFraction3, fraction3);
    }

    public boolean isFraction3Changed() {
        BaseflowLayer layer = params.getLayer(3);
        if (layer != null)
            return !fraction3.equals(layer.getFraction().toString());
        else
            return false;
    }

    public String getCoefficient1() {
        return coefficient1;
    }

    public void setCoefficient1(String coefficient1) {
        String oldCoefficient1 = this.coefficient1;
        this.coefficient1 = coefficient1;
        changeSupport.firePropertyChange("coefficient1", oldCoefficient1, coefficient1);
    }

    public boolean isCoefficient1Changed() {
        BaseflowLayer layer = params.getLayer(1);
        if (layer != null)
            return !coefficient1.equals(layer.getCoefficient().toString());
        else
            return false;
    }

    /**
     * Gated by the layer count only, in the same way as the fraction getters.
     */
    public String getCoefficient2() {
        if (numberOfLayers > 1)
            return coefficient2;
        else
            return "";
    }

    public void setCoefficient2(String coefficient2) {
        String oldCoefficient2 = this.coefficient2;
        this.coefficient2 = coefficient2;
        changeSupport.firePropertyChange("coefficient2", oldCoefficient2, coefficient2);
    }

    public boolean isCoefficient2Changed() {
        BaseflowLayer layer = params.getLayer(2);
        if (layer != null)
            return !coefficient2.equals(layer.getCoefficient().toString());
        else
            return false;
    }

    public String getCoefficient3() {
        if (numberOfLayers > 2)
            return coefficient3;
        else
            return "";
    }

    public void setCoefficient3(String coefficient3) {
        String oldCoefficient3 = this.coefficient3;
        this.coefficient3 = coefficient3;
        changeSupport.firePropertyChange("coefficient3", oldCoefficient3, coefficient3);
    }

    public boolean isCoefficient3Changed() {
        BaseflowLayer layer = params.getLayer(3);
        if (layer != null)
            return !coefficient3.equals(layer.getCoefficient().toString());
        else
            return false;
    }

    public int getSteps1() {
        return steps1;
    }

    public void setSteps1(int steps1) {
        int oldSteps1 = this.steps1;
        this.steps1 = steps1;
        changeSupport.firePropertyChange("steps1", oldSteps1, steps1);
    }

    /**
     * An integer comparison with the step value of the element's layer 1.
     */
    public boolean isSteps1Changed() {
        BaseflowLayer layer = params.getLayer(1);
        if (layer != null)
            return steps1 != layer.getSteps().getValue();
        else
            return false;
    }

    /**
     * Returns an Integer so that a hidden layer yields null rather than the "" used by the text
     * getters.
     */
    public Integer getSteps2() {
        if (numberOfLayers > 1)
            return steps2;
        else
            return null;
    }

    public void setSteps2(int steps2) {
        int oldSteps2 = this.steps2;
        this.steps2 = steps2;
        changeSupport.firePropertyChange("steps2", oldSteps2, steps2);
    }

    /**
     * Unlike the text checks, a missing layer 2 on the element counts as changed here, as long as
     * the method is called.
     */
    public boolean isSteps2Changed() {
        BaseflowLayer layer = params.getLayer(2);
        if (layer != null)
            return steps2 != layer.getSteps().getValue();
        else
            return true;
    }

    public Integer getSteps3() {
        if (numberOfLayers > 2)
            return steps3;
        else
            return null;
    }

    public void setSteps3(int steps3) {
        int oldSteps3 = this.steps3;
        this.steps3 = steps3;
        changeSupport.firePropertyChange("steps3", oldSteps3, steps3);
    }

    /**
     * Same rule as the layer 2 steps check: a missing layer 3 on the element counts as changed.
     */
    public boolean isSteps3Changed() {
        BaseflowLayer layer = params.getLayer(3);
        if (layer != null)
            return steps3 != layer.getSteps().getValue();
        else
            return true;
    }

    /**
     * Writes the copy back to the element in a fixed order. The layer count is matched first
     * because every later step calls getLayer(2) or getLayer(3) whenever the edited count allows
     * it, and those layers must already exist.
     */
    @Override
    public void compute() {
        // Number of layers
        int smLayer = numberOfLayers;
        // Each pass passes the edited count to removeLayer and relies on that call lowering the
        // element's count. Example: with an edited count of 1 and an element with 3 layers,
        // removeLayer(1) runs twice.
        if (smLayer < params.getNumberOfLayers()) {
            while (smLayer < params.getNumberOfLayers()) {
                params.removeLayer(smLayer);
            }
        }
        // Example: with an edited count of 3 and an element with 1 layer, addLayer(3) runs twice
        // before the count matches.
        if (smLayer > params.getNumberOfLayers()) {
            while (smLayer > params.getNumberOfLayers()) {
                params.addLayer(smLayer);
            }
        }

        // Initial Method
        if (initialMethod.equals(Messages.getString("BLR_InitialType_FlowPerArea_L"))) {
            // Flow per area is written as TriState.YES, and only the initial rates are written;
            // the layers' initial flows are left as they were.
            params.setInitialMethod(TriState.YES);
            // Initial Ratio/Rate
            if (params.getLayer(1).setInitialRate(initialRate1) != 0)
                params.getLayer(1).setInitialRate("");
            if (numberOfLayers > 1) {
                if (params.getLayer(2).setInitialRate(initialRate2) != 0)
                    params.getLayer(2).setInitialRate("");
            }
            if (numberOfLayers > 2) {
                if (params.getLayer(3).setInitialRate(initialRate3) != 0)
                    params.getLayer(3).setInitialRate("");
            }
        } else {
            // Any label other than flow per area is written as TriState.NO, and only the initial
            // flows are written.
            params.setInitialMethod(TriState.NO);
            // Initial Flow
            if (params.getLayer(1).setInitialFlow(initialFlow1) != 0)
                params.getLayer(1).setInitialFlow("");
            if (numberOfLayers > 1) {
                if (params.getLayer(2).setInitialFlow(initialFlow2) != 0)
                    params.getLayer(2).setInitialFlow("");
            }
            if (numberOfLayers > 2) {
                if (params.getLayer(3).setInitialFlow(initialFlow3) != 0)
                    params.getLayer(3).setInitialFlow("");
            }
        }
        // Layer Types
        params.getLayer(1).setInterflow(layer1Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow")));
        // A layer is marked interflow only when its stored label equals the interflow label; an
        // empty or other label writes false. Layers above the edited count are skipped.
        if (numberOfLayers > 1)
            params.getLayer(2).setInterflow(layer2Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow")));
        if (numberOfLayers > 2)
            params.getLayer(3).setInterflow(layer3Type.equals(Messages.getString("Global_LinRes_LayerType_Interflow")));
        // Fraction
        if (params.getLayer(1).setFraction(fraction1) != 0)
            params.getLayer(1).setFraction("");
        // Fractions follow the same write-or-clear rule, limited to the layers within the edited
        // count.
        if (numberOfLayers > 1) {
            if (params.getLayer(2).setFraction(fraction2) != 0)
                params.getLayer(2).setFraction("");
        }
        if (numberOfLayers > 2) {
            if (params.getLayer(3).setFraction(fraction3) != 0)
                params.getLayer(3).setFraction("");
        }
        // Coefficient
        if (params.getLayer(1).setCoefficient(coefficient1) != 0)
            params.getLayer(1).setCoefficient("");
        if (numberOfLayers > 1) {
            if (params.getLayer(2).setCoefficient(coefficient2) != 0)
                params.getLayer(2).setCoefficient("");
        }
        if (numberOfLayers > 2) {
            if (params.getLayer(3).setCoefficient(coefficient3) != 0)
                params.getLayer(3).setCoefficient("");
        }
        // Steps
        if (params.getLayer(1).setSteps(Integer.toString(steps1)) != 0)
            params.getLayer(1).setSteps("");
        // Steps are turned into text before being written. For example, 3 is written as "3", and a
        // nonzero status clears the field.
        if (numberOfLayers > 1) {
            if (params.getLayer(2).setSteps(Integer.toString(steps2)) != 0)
                params.getLayer(2).setSteps("");
        }
        if (numberOfLayers > 2) {
            if (params.getLayer(3).setSteps(Integer.toString(steps3)) != 0)
                params.getLayer(3).setSteps("");
        }
    }

    @Override
    public void addPropertyListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    @Override
    public void refresh() {
        // Delegates to both listeners; what each refresh pulls from the element is decided by
        // those listener classes.
        layerSync.refresh();
        nameSync.refresh();
    }

    /**
     * Matches the name against the display names of twelve parameters: fraction, initial flow,
     * initial rate and coefficient for each of three layers. Layer types, steps, layer count and
     * initial method cannot be set this way. The value goes through the normal setter, so an event
     * fires. No layer count check is made here, so a layer 3 value set on a one-layer model is
     * stored but stays hidden by its getter until the count is raised.
     */
    @Override
    public void setParameter(String name, String value) {
        if (name.equals(LinearReservoirParameter.GW1_BASEFLOW_FRACTION.getDisplayName(false))) {
            setFraction1(value);
        } else if (name.equals(LinearReservoirParameter.GW1_INITIAL_BASEFLOW.getDisplayName(false))) {
            setInitialFlow1(value);
        } else if (name.equals(LinearReservoirParameter.GW1_INITIAL_FLOW_RATIO.getDisplayName(false))) {
            setInitialRate1(value);
        } else if (name.equals(LinearReservoirParameter.GW1_ROUTE_COEFFICIENT.getDisplayName(false))) {
            setCoefficient1(value);
        } else if (name.equals(LinearReservoirParameter.GW2_BASEFLOW_FRACTION.getDisplayName(false))) {
            setFraction2(value);
        } else if (name.equals(LinearReservoirParameter.GW2_INITIAL_BASEFLOW.getDisplayName(false))) {
            setInitialFlow2(value);
        } else if (name.equals(LinearReservoirParameter.GW2_INITIAL_FLOW_RATIO.getDisplayName(false))) {
            setInitialRate2(value);
        } else if (name.equals(LinearReservoirParameter.GW2_ROUTE_COEFFICIENT.getDisplayName(false))) {
            setCoefficient2(value);
        } else if (name.equals(LinearReservoirParameter.GW3_BASEFLOW_FRACTION.getDisplayName(false))) {
            setFraction3(value);
        } else if (name.equals(LinearReservoirParameter.GW3_INITIAL_BASEFLOW.getDisplayName(false))) {
            setInitialFlow3(value);
        } else if (name.equals(LinearReservoirParameter.GW3_INITIAL_FLOW_RATIO.getDisplayName(false))) {
            setInitialRate3(value);
        } else if (name.equals(LinearReservoirParameter.GW3_ROUTE_COEFFICIENT.getDisplayName(false))) {
            setCoefficient3(value);
        } else {
            // Any name outside those twelve is rejected.
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }
}
