package hms.model.basin;

import app.model.basin.loss.LossMethod;
import hms.ParameterValue;
import hms.model.basin.baseflow.BaseflowElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.EvapotranspirationElement;
import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionModel;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformElement;
import hms.model.basin.transform.TransformMethod;

/**
 * Listens to a subbasin or another element for changes of its process methods and parameters;
 * every callback does nothing, so a subclass overrides only the ones it uses.
 */
public class ElementAdapter extends BasinElementListener {

    /**
     * Registers with an element.
     *
     * @param element the element to listen to
     */
    public ElementAdapter(BasinElement element) {
        super(element);
    }

    /**
     * Leaves the element.
     */
    public void disconnect() {
        detach();
    }

    /** Called when the area changed; does nothing here. */
    public void areaChanged(ParameterValue area) {
    }

    /** Called when the baseflow method changed; does nothing here. */
    public void baseflowChanged(BaseflowElement baseflow) {
    }

    /** Called when the baseflow component changed; does nothing here. */
    public void baseflowChanged(hms.model.basin.baseflow.Baseflow baseflow) {
    }

    /** Called when the kind of baseflow method changed; does nothing here. */
    public void baseflowMethodChanged(BaseflowMethod method) {
    }

    /** Called when the canopy changed; does nothing here. */
    public void canopyChanged(EvapotranspirationElement canopy) {
    }

    /** Called when the kind of canopy method changed; does nothing here. */
    public void canopyMethodChanged(CanopyMethod method) {
    }

    /** Called when the canopy was switched on or off; does nothing here. */
    public void canopyStateChanged(boolean state) {
    }

    /** Called when the evapotranspiration changed; does nothing here. */
    public void evapotranspirationChanged(EvapotranspirationElement evapotranspiration) {
    }

    /** Called when the erosion model changed; does nothing here. */
    public void erosionChanged(ErosionModel erosion) {
    }

    /** Called when the kind of erosion method changed; does nothing here. */
    public void erosionMethodChanged(ErosionMethod method) {
    }

    /** Called when the initial state changed; does nothing here. */
    public void initialStateChanged(boolean state) {
    }

    /** Called when the loss method changed; does nothing here. */
    public void lossChanged(app.model.basin.loss.LossRateMethod loss) {
    }

    /** Called when the kind of loss method changed; does nothing here. */
    public void lossMethodChanged(LossMethod method) {
    }

    /** Called when the loss was switched on or off; does nothing here. */
    public void lossStateChanged(boolean state) {
    }

    /** Called when the channel loss changed; does nothing here. */
    public void onChannelLossChanged(ChannelLoss loss) {
    }

    /** Called when the discretization changed; does nothing here. */
    public void onDiscretizationChanged(hms.model.basin.discretization.Discretization discretization) {
    }

    /** Called when a parameter changed; does nothing here. */
    public void parameterChanged(ParameterValue value) {
    }

    /** Called when the surface changed; does nothing here. */
    public void surfaceChanged(SurfaceElement surface) {
    }

    /** Called when the kind of surface method changed; does nothing here. */
    public void surfaceMethodChanged(SurfaceMethod method) {
    }

    /** Called when the surface was switched on or off; does nothing here. */
    public void surfaceStateChanged(boolean state) {
    }

    /** Called when the snow water equivalent gage changed; does nothing here. */
    public void sweGageChanged(String name) {
    }

    /** Called when the transform changed; does nothing here. */
    public void transformChanged(TransformElement transform) {
    }

    /** Called when the kind of transform method changed; does nothing here. */
    public void transformMethodChanged(TransformMethod method) {
    }

    /** Called when a value changed; does nothing here. */
    public void valueChanged(String value, String remark) {
    }
}
