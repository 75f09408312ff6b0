/*
 * Works out and caches two aggregate flows for one basin element: a total flow and a flow that
 * counts only positive inflow contributions. Each getter computes its value only when the cached
 * one is undefined, so the cache refills lazily on the next call after invalidate. The
 * computations pull the flows of upstream elements through their own getters, while invalidate
 * pushes undefinedness downstream and into diversion targets, so both directions together keep
 * neighbouring caches consistent.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.model.project.ElementType;
import hms.ParameterValue;

class BasinFlowCache {
    private final BasinElement element;
    private ParameterValue totalFlow = new ParameterValue();
    private ParameterValue positiveFlow = new ParameterValue();

    BasinFlowCache(BasinElement element){
        this.element = element;
    }

    ParameterValue getTotalFlow(){
        if(!totalFlow.isDefined()){
            totalFlow = computeTotalFlow();
        }

        return totalFlow;
    }

    ParameterValue getPositiveFlow(){
        if(!positiveFlow.isDefined()){
            positiveFlow = computePositiveFlow();
        }

        return positiveFlow;
    }

    /**
     * Clears both cached values in place, then cascades to the downstream element and to any
     * diversion or reservoir diversion target, because their totals include this element's flow.
     */
    void invalidate(){
        totalFlow.getValue().setUndefined();
        positiveFlow.getValue().setUndefined();

        if(element.getDownstreamElement() != null){
            element.getDownstreamElement().invalidateFlows();
        }
        if(element instanceof Diversion){
            BasinElement target = ((Diversion)element).getDiversionTarget();
            if(target != null){
                target.invalidateFlows();
            }
        } else if(element instanceof ReservoirElement){
            BasinElement target = ((ReservoirElement)element).getDiversionTarget();
            if(target != null){
                target.invalidateFlows();
            }
        }
    }

    private ParameterValue computeTotalFlow(){
        // Subbasins and sources keep their own local flow, while every other element type starts
        // from zero.
        totalFlow = new ParameterValue(element.getLocalFlow());//start with a copy of the element's local flow
        ElementType elementType = element.getElementType();
        ParameterValue flow = element.getLocalFlow();
        if(!elementType.equals(ElementType.SUBBASIN) && !elementType.equals(ElementType.SOURCE)){//if it is not a subbasin or source
            totalFlow.setValue(0.0, 1);
        } else {
            if(!flow.getValue().isDefined()){
                totalFlow.getValue().setUndefined();
            }
        }
        // A source returns its local flow and ignores inflow links.
        if(elementType.equals(ElementType.SOURCE)) return totalFlow;

        // If local flow is undefined, the result stays undefined and no inflow is added.
        if(!totalFlow.isDefined()) return totalFlow;

        HecDouble total = new HecDouble(totalFlow.getValue());
        // A negative precision is raised to zero before inflows are added.
        if(total.precision() < 0) total.setPrecision(0);
        for(Link link : element.getInflowLinks()) {
            HecDouble part;
            BasinElement elem = link.getUpstream().getElement();
            // A diversion splits its flow between its links: the diversion link gets the diverted
            // amount and its other link gets the rest; for example, a total of 10 with 3 diverted
            // gives 3 and 7.
            if(elem instanceof Diversion){
                HecDouble diverted = ((Diversion)elem).getAreaHecDouble();
                if(link instanceof DiversionLink) {
                    part = diverted;
                } else {
                    part = new HecDouble(((Diversion)elem).getTotalFlow().getValue());
                    if(diverted.isDefined()){
                        part.subtract(diverted);
                    }

                }
            } else part = elem.getTotalFlow().getValue();

            if(part.isDefined()){
                total.add(part);
            } else{
                // An undefined contribution overwrites the running total with this fixed constant
                // instead of being added.
                total.set(-3.4028234663852886E38);
            }
        }

        totalFlow.setHecDouble(total);
        return totalFlow;
    }

    private ParameterValue computePositiveFlow(){
        positiveFlow = new ParameterValue(element.getLocalFlow());//start with a copy of the element's local flow
        ElementType elementType = element.getElementType();
        ParameterValue flow = element.getLocalFlow();
        if(!elementType.equals(ElementType.SUBBASIN) && !elementType.equals(ElementType.SOURCE)){
            positiveFlow.setValue(0.0, -1);
        } else {
            // Undefined local flow counts as zero here, so this flow is never left undefined.
            if(!flow.getValue().isDefined()) positiveFlow.setValue(0.0, -1);
        }
        if(elementType.equals(ElementType.SOURCE)) return positiveFlow;

        double sum = positiveFlow.getValue().value();
        for(Link link : element.getInflowLinks()){
            double part;
            BasinElement elem = link.getUpstream().getElement();
            if(elem instanceof Diversion){
                HecDouble diverted = ((Diversion)elem).getAreaHecDouble();
                if(link instanceof DiversionLink){
                    part = diverted.value();
                } else part = ((Diversion)elem).getPositiveFlowValue() - (diverted.isDefined() ? diverted.value() : 0.0);
            } else part = elem.getPositiveFlowValue();
            // Only positive parts are summed; for example, local 1 with parts 5, -2 and 3 gives 9.
            if(part > 0.0){
                sum += part;
            }
        }

        positiveFlow.setValue(sum, -1);
        return positiveFlow;
    }
}
