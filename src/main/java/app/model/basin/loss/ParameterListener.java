/*
 * A listener bound to a gridded deficit and constant method. Every handler for start, end, name,
 * value, time, pattern, unit, series, label, note and record events has an empty body, so each
 * event it receives is dropped. The constructor only passes the method on to
 * LossRateMethodListener.
 */
package app.model.basin.loss;

import hms.ParameterValue;
import hms.Transform;
import hms.model.basin.SourceType;

public class ParameterListener extends LossRateMethodListener {

	public ParameterListener(GriddedDeficitConstantMethod model) {
		super(model);
	}

	public void onStartText(String text) {
	}

	public void onEndText(String text) {
	}

	public void onOpenRecord(SourceType source) {
	}

	public void onCloseRecord(SourceType source) {
	}

	public void onUpdateRecord(SourceType source) {
	}

	public void onResetRecord(SourceType source) {
	}

	public void onNameText(String text) {
	}

	public void onValueText(String text) {
	}

	public void onStartTime(ParameterValue value) {
	}

	public void onEndTime(ParameterValue value) {
	}

	public void onBeginTime(ParameterValue value) {
	}

	public void onFinishTime(ParameterValue value) {
	}

	public void onPatternType(Transform type) {
	}

	public void onUnitText(String text) {
	}

	public void onSeriesType(Transform type) {
	}

	public void onLabelText(String text) {
	}

	public void onNoneType(Transform type) {
	}

	public void onNoteText(String text) {
	}
}
