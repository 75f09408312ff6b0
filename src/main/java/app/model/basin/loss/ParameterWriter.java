/*
 * A listener bound to a gridded Green-Ampt loss. Its record callbacks and its write methods for
 * text, pattern type and tables all have empty bodies. The only member that does anything is
 * close, which calls the inherited detach to end its link to the method.
 */
package app.model.basin.loss;

import hms.Transform;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.SourceType;

public class ParameterWriter extends LossRateMethodListener {

	public ParameterWriter(GriddedGreenAmptLoss model) {
		super(model);
	}

	public void onFieldRecord(SourceType source) {
	}

	public void onExtraRecord(SourceType source) {
	}

	public void onDataRecord(SourceType source) {
	}

	public void onAddRecord(SourceType source) {
	}

	public void onBindRecord(SourceType source) {
	}

	public void onCheckRecord(SourceType source) {
	}

	public void writeFieldText(String value) {
	}

	public void writeExtraText(String value) {
	}

	public void writeDataText(String value) {
	}

	public void writeAddText(String value) {
	}

	public void writeBindText(String value) {
	}

	public void writeCheckText(String value) {
	}

	public void writePatternType(Transform value) {
	}

	public void writeNoteText(String value) {
	}

	public void writeTable(InitialVariable variable) {
	}

	/**
	 * Stops listening to the method.
	 */
	public void close() {
		detach();
	}
}
