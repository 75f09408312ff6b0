/*
 * Wraps a soil moisture account as the loss rate of one subbasin cell. The account is built either
 * from a plain soil moisture account or from a gridded one whose values are read at the basin's
 * geographic context. setLossMethod picks the path by method type, and both paths size a pair of
 * state buffers. Most other members pass their work to the account, so it must exist before they
 * are called. detachBasin releases it.
 */
package app.model.basin.loss;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.geo.grid.GeoContext;
import hms.model.basin.SubbasinCell;
import hms.model.basin.LossSample;
import hms.model.forecast.SoilStateVariable;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;

public class SoilMoistureLoss extends LossRate {

	/**
	 * Null until setLossMethod has built it, and null again after detachBasin. The methods that
	 * pass work to it use it without a null check.
	 */
	SoilMoistureAccount account;
	
	/**
	 * Holds the current and saved state arrays, both the same length, or both null when the state
	 * count is zero.
	 */
	protected LossSampleBuffers buffers = new LossSampleBuffers();

	public SoilMoistureLoss(SubbasinCell node) {
		super(node);
	}

	@Override
	public void detachBasin() {
		// Releasing the account and setting it to null means a later initSoilAccount builds a new
		// account instead of updating the released one.
		if (account != null) {
			account.release();
			account = null;
		}
		super.detachBasin();
	}

	@Override
	public AccountState getLossModel() {
		return account;
	}
	
	@Override
	public LossMethod getMethodType() {
		return LossMethod.SOIL_MOISTURE_ACCOUNT;
	}

	@Override
	public int setLossMethod(LossRateMethod method) {
		int code = 0;
		LossMethod type = method.getLossMethod();
		// Any other method type is rejected with IllegalArgumentException. The cast in each case
		// relies on getLossMethod matching the method's class.
		switch (type) {
			case GRIDDED_SOIL_MOISTURE_ACCOUNT :
				code = initGridded((GriddedSoilMoistureAccount)method);
				break;
			case SOIL_MOISTURE_ACCOUNT :
				code = initSoilAccount((SoilMoistureAccount)method);
				break;
			default :
				throw new IllegalArgumentException("Loss rate method: " + type);
		}
		return code;
	}

	private int initSoilAccount(SoilMoistureAccount method) {
		int code = 0;
		// An existing account is updated in place. Only a newly built account has its primary and
		// secondary flags set here.
		if (account == null) {
			account = new SoilMoistureAccount(method);
			account.setPrimary(true);
			account.setSecondary(true);
		} else {
			account.update(method);
		}
		// Both buffers are cleared first, so an account with no states leaves them null rather
		// than keeping arrays from an earlier setup.
		buffers.current = null;
		buffers.saved = null;
		int n = account.getStateCount();
		if (n > 0) {
			buffers.current  = new double[n];
			buffers.saved = new double[n];
		}
		return code;
	}

	public int initGridded(GriddedSoilMoistureAccount gaugedSoilAccount) {
		int code = 0;
		// Unlike initSoilAccount, this path releases any existing account and rebuilds it from the
		// gridded method's base account.
		if (account != null) {
			account.release();
			account = null;
		}
		account = new SoilMoistureAccount(gaugedSoilAccount.baseAccount);
		account.setPrimary(true);
		account.setSecondary(true);
		account.setSurfaceLayer(gaugedSoilAccount.getSurfaceLayer().getSetting());
		account.setUpperLayer(gaugedSoilAccount.getUpperLayer().getSetting());
		account.setLowerLayer(gaugedSoilAccount.getLowerLayer().getSetting());
		//Grid based initialization, set values from input
		GeoContext geoContext = basin.getGeoContext(); 
		// Each gridded value is checked with StringUtil.isValid. A failure sets code to -1, but
		// the value is still stored and the later values are still read and set.
		double x = gaugedSoilAccount.getInitialSoil(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setInitialSoil(new HecDouble(x));
		x = gaugedSoilAccount.getInitialGroundwater1(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setInitialGroundwater1(new HecDouble(x));
		x = gaugedSoilAccount.getInitialGroundwater2(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setInitialGroundwater2(new HecDouble(x));
		x = gaugedSoilAccount.getMaxInfiltration(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setMaxInfiltration(new HecDouble(x));
		x = gaugedSoilAccount.getImpervious(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setImpervious(new HecDouble(x));
		double y = gaugedSoilAccount.getSoilStorage(geoContext);
		if (!StringUtil.isValid(y)) {
			code = -1;
		}
		account.setSoilStorage(new HecDouble(y));
		x = gaugedSoilAccount.getTensionStorage(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setTensionStorage(new HecDouble(x));
		x = gaugedSoilAccount.getSoilPercolation(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setSoilPercolation(new HecDouble(x));
		x = gaugedSoilAccount.getGroundwater1Storage(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setGroundwater1Storage(new HecDouble(x));
		x = gaugedSoilAccount.getGroundwater1Percolation(geoContext);
		if (!StringUtil.isValid(x)) {
			code = -1;
		}
		account.setGroundwater1Percolation(new HecDouble(x));
		// The buffers are cleared before the early return. So when any grid value fails, both stay
		// null and the canopy, surface and second groundwater settings below are not copied.
		buffers.current = null;
		buffers.saved = null;
		if (code < 0) {
			return code;
		}
		//size the buffers
		int nStates = gaugedSoilAccount.getComputedStateCount();
		if (nStates > 0) {
			buffers.current = new double[nStates];
			buffers.saved = new double[nStates];
		}
		//Copy the remaining user inputs
		account.setInitialCanopy(gaugedSoilAccount.getInitialCanopy());
		account.setInitialSurface(gaugedSoilAccount.getInitialSurface());
		account.setCanopyStorage(gaugedSoilAccount.getCanopyStorage());
		account.setSurfaceStorage(gaugedSoilAccount.getSurfaceStorage());
		account.setGroundwater1Coefficient(gaugedSoilAccount.getGroundwater1Coefficient());
		account.setGroundwater2Storage(gaugedSoilAccount.getGroundwater2Storage());
		account.setGroundwater2Percolation(gaugedSoilAccount.getGroundwater2Percolation());
		account.setGroundwater2Coefficient(gaugedSoilAccount.getGroundwater2Coefficient());
		account.setCanopyUptake(gaugedSoilAccount.getCanopyUptake());
		account.setSurfaceOverflow(gaugedSoilAccount.getSurfaceOverflow());
		return code;
	}

	/**
	 * Retrieve the number of loss model states to be computed
	 */
	public int getSampleCount() {
		return account.getStateCount();
	}

	/**
	 * Retrieve the state variables from the loss calc
	 */
	public LossSample getLossState(int index) {
		// For an inactive layer, the result is a new LossSample left at its default field values.
		LossSample result = new LossSample();
		if (account.getLayer(index).isActive()) {
			AccountLayer layer = account.getLayer(index);
			result.depth = layer.getDepth();
			result.deficit = layer.getDeficit();
			result.percolation = layer.getPercolation();
		}
		return result;
	}

	@Override
	public void finish() {
		account.completeRun();
	}

	@Override
	public void setReady(boolean ready) {
		account.markReady(ready);
	}

	/**
	 * Sets the state variable (model output parameter)
	 * @param output The state variable
	 * @param varray  The value and parameter type
	 */
	@Override
	public void setParameters(SoilStateVariable output, ParameterValue varray) {
		account.setStateVariable(output, varray);
	}

	/**
	 * Write the soil moisture account data
	 */
	@Override
	public int writeOutput(PrintWriter output) {
		return account.writeAccount(output);
	}

	@Override
	public int applyUserInput(List<ParameterLine> inputs) {
		// Returns -1 when no unconsumed Loss line exists, otherwise the account's load status.
		// Only the first matching line is used and marked done. The full input list is passed
		// along with its value.
		int status = -1;
		for (ParameterLine stuff : inputs) {
			if (!stuff.done && stuff.key.equalsIgnoreCase("Loss")) {
				status = account.loadInputRecords(stuff.value, inputs);
				stuff.done = true;
				break;
			}
		}
		return status;
	}
	
	@Override
	public double getVolume() {
		return account.getVolume();
	}

	@Override
	public double getDeficit() {
		return account.computeDeficit();
	}

	@Override
	public double getPercolationRate() {
		return account.computePercolationRate();
	}

	@Override
	public double getAverageDeficitRatio() {
		// Divides the total tracked deficit by the maximum deficit: a total of 2 over a maximum of
		// 4 gives 0.5. A maximum of zero gives infinity or NaN from double division.
		return account.getDeficitTracker().getTotal() / account.getSoilProperties().getMaximumDeficit().value();
	}

	@Override
	public double getTotalDeficit() {
		return account.getDeficitTracker().getTotal();
	}

}
