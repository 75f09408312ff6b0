/*
 * Checks which BasinModelAdapter callbacks elements fire when their computation method is set. A
 * Recorder logs each callback as a string, labelled by the editor tab it stands for, so every
 * check compares one ordered list. The recorder is made after the elements and their first
 * settings, so only the changes under test are logged. One test covers a subbasin's repeated and
 * real loss-method changes; the other sets one method on each of four element kinds.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import app.model.basin.loss.LossMethod;
import hms.model.basin.channelloss.ChannelLossType;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.reservoir.OutflowCurveRoute;
import hms.model.basin.reservoir.OutflowMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An element whose method changes kind tells its basin model's listeners, by the callback that
 * the element editor builds that method's tab again on.
 */
class MethodChangeTest {

    /** Records the callbacks an element editor listens to, in order. */
    private static final class Recorder extends BasinModelAdapter {
        final List<String> calls = new ArrayList<>();

        /**
         * Handing the model to the adapter is what links the recorder to that model's element
         * events.
         */
        Recorder(BasinModel model) {
            super(model);
        }

        @Override
        public void lossMethodChanged(BasinElement element) {
            calls.add("lossMethodChanged " + element.getName());
        }

        @Override
        public void onStarted(BasinElement element) {
            calls.add("loss tab " + element.getName());
        }

        @Override
        public void onUpdated(BasinElement element) {
            calls.add("route tab " + element.getName());
        }

        @Override
        public void channelLossMethodChanged(BasinElement element) {
            calls.add("channel loss tab " + element.getName());
        }

        @Override
        public void onCleared(BasinElement element) {
            calls.add("inflow tab " + element.getName());
        }

        @Override
        public void onDeleted(BasinElement element) {
            calls.add("divert tab " + element.getName());
        }

        @Override
        public void onLoaded(BasinElement element) {
            calls.add("all tabs " + element.getName());
        }
    }

    /**
     * Sets the name and hands back the same element, typed as it was passed, so building and
     * naming fit in one expression.
     */
    private static <T extends BasinElement> T named(T element, String name) {
        element.setName(name);
        return element;
    }

    @Test
    void aSubbasinTellsOnlyARealChangeOfItsLossMethod() {
        BasinModel model = new BasinModel("Basin");
        Subbasin subbasin = named(new Subbasin(model), "S1");
        subbasin.lossElement(LossMethod.INITIAL_CONSTANT);
        Recorder recorder = new Recorder(model);

        // Setting the loss method the subbasin already has must fire no callback.
        subbasin.lossElement(LossMethod.INITIAL_CONSTANT);
        assertEquals(List.of(), recorder.calls);

        subbasin.lossElement(LossMethod.DEFICIT_CONSTANT);
        // A real change fires the general loss-method callback first, then onStarted.
        assertEquals(List.of("lossMethodChanged S1", "loss tab S1"), recorder.calls);
    }

    @Test
    void eachElementTellsTheCallbackOfItsMethod() {
        BasinModel model = new BasinModel("Basin");
        ReachElement reach = named(new ReachElement(model), "R1");
        SourceElement source = named(new SourceElement(model), "Q1");
        Diversion diversion = named(new Diversion(model), "D1");
        ReservoirElement reservoir = named(new ReservoirElement(model), "P1");
        Recorder recorder = new Recorder(model);

        reach.setRouteMethod(RouteMethod.MUSKINGUM);
        reach.setChannelLossType(ChannelLossType.CONSTANT);
        source.setFlowType(SourceFlowType.CONSTANT_FLOW);
        diversion.selectFlowMethod(DiversionType.CONSTANT);
        reservoir.setRouteMethod(OutflowMethod.OUTFLOW_CURVE);

        // Each setter fires exactly one callback, in call order; the reservoir's route change
        // fires onLoaded rather than onUpdated, which the reach's route change fires.
        assertEquals(List.of("route tab R1", "channel loss tab R1", "inflow tab Q1", "divert tab D1", "all tabs P1"),
                recorder.calls);
        // Besides notifying, the setters take effect: the channel loss type is stored and the
        // reservoir's route becomes an OutflowCurveRoute.
        assertEquals(ChannelLossType.CONSTANT, reach.getChannelLossType());
        assertInstanceOf(OutflowCurveRoute.class, reservoir.getRoute());
    }
}
