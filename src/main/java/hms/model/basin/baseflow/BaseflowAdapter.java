/*
 * Subclass of ProcessListener that passes a RecessionBaseflow to the parent constructor and gives
 * an empty body to each start, stop and parameter-value callback, so a subclass can override only
 * the callbacks it needs.
 */
package hms.model.basin.baseflow;

import hms.ParameterValue;

public class BaseflowAdapter extends ProcessListener {

    public BaseflowAdapter(RecessionBaseflow process) {
        super(process);
    }

    public void onStart() {
    }

    public void onStop() {

    }

    public void onInsert(ParameterValue value) {

    }

    public void onRemove(ParameterValue value) {

    }

    public void onUpdate(ParameterValue value) {

    }

    public void onSelect(ParameterValue value) {
    }

    public void onRefresh(ParameterValue value) {

    }
}
