/*
 * Leaves precipitation depths unreduced: applyReduction hands back its input, loadParameters reads
 * nothing, validation always passes with no failures, and the report gives only the method type.
 */
package hms.model.met.depthArea;

import hms.MessagePoster;
import hms.ValidationResult;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

public class NoReduction extends ReductionMethod {
	public NoReduction(PrecipitationMethod reduction) {
		super(reduction);
	}

	@Override
	public ReductionType getType() {
		return ReductionType.NONE;
	}

	@Override
	public double[] applyReduction(double[] times, double[] depths) {
		// The same array is returned, so later changes to the result also change the caller's
		// depths.
		return depths;
	}

	@Override
	public void writeReport(PrintWriter writer) {
		writer.println("     Depth-Area Reduction Method: " + getType());
	}

	@Override
	public void loadParameters(List<ParameterLine> lines) {
	}

	@Override
	public int validate(MessagePoster handler) {
		return 0;
	}

	@Override
	public ValidationResult getValidation() {
		return ValidationResult.valid();
	}
}
