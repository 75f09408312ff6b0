/*
 * Adds a degrees-of-freedom setting to the shared generator state and passes it, with the
 * correlation, seed and epsilon, to StudentsTCopula. The value is written after the correlation
 * rows and read from DegreesOfFreedom lines.
 */
package hms.model.copula.generator;

import hms.model.copula.CopulaSampler;
import hms.model.copula.CopulaType;
import hms.model.copula.StudentsTCopula;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Student's T CopulaGenerator implementation, which holds the config (seed, correlation matrix, variables, etc.) and generates a singular StudentsTCopula.
 */
public final class StudentsTGenerator extends BaseCopulaGenerator {
	private double dof = 1.0;

    @Override
    public CopulaSampler createCopula() {
        var R   = getCorrelationMatrix();

        long seed = getSeed();

        double eps = getEpsilon();

		return new StudentsTCopula(R, seed, dof, eps);
    }

    @Override
    public CopulaType getType() {
		return CopulaType.STUDENTS_T;
	}

	/**
	 * There is no range check here; a value below 1 is rejected only when createCopula builds the
	 * StudentsTCopula.
	 */
	public void setDegreesOfFreedom(double dof) {
        this.dof = dof;
	}

	public double getDegreesOfFreedom() {
		return dof;
	}

	@Override
	public void writeCorrelation(PrintWriter pw) {
		super.writeCorrelation(pw);
		pw.println("          Degrees Of Freedom: " + dof);
	}

	@Override
	public void readConfig(List<ParameterLine> parms) {
		super.readConfig(parms);

		// Runs after the correlation rows are consumed; with several DegreesOfFreedom lines the
		// last one wins.
		for (ParameterLine line : parms) {
			if (line.getKey().equalsIgnoreCase("DegreesOfFreedom")) {
				setDegreesOfFreedom(Double.parseDouble(line.getValue()));
				line.setDone(true);
			}
		}
	}
}
