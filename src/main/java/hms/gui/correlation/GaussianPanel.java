/*
 * Gaussian copula panel that loads and stores a GaussianGenerator's correlation matrix and adds no
 * extra controls. Both methods do nothing when the model is another generator type, and a null
 * stored matrix leaves the table at its identity default.
 */
package hms.gui.correlation;

import hms.model.copula.CopulaType;
import hms.model.copula.generator.CopulaGenerator;
import hms.model.copula.generator.GaussianGenerator;

import java.awt.Component;

/**
 * Panel that displays the Gaussian Copula.
 *
 */
final class GaussianPanel extends CorrelatedSamplingPanel {

	/**
	 * Constructs a new GaussianPanel.
	 */
	public GaussianPanel(CopulaGenerator model) {
		super(model);
	}

	@Override
	protected String distributionName() {
		return CopulaType.GAUSSIAN.toString();
	}

	@Override
	protected void loadFromModel() {
		if (model instanceof GaussianGenerator generator) {
			double[][] matrix = generator.getCorrelation();
			if (matrix != null)
				table.setMatrix(matrix);
		}
	}

	@Override
	protected void applyToModel(Component reference) {
		if (model instanceof GaussianGenerator generator) {
			double[][] matrix = table.getMatrix();
			generator.setCorrelation(matrix);
		}
	}

}
