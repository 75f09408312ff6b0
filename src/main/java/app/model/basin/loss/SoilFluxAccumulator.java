/*
 * Accumulates weighted flux rates for a gridded soil moisture account and writes their weighted
 * means into the account's series. The instant and period passes add into the same inflow and
 * outflow sums: each add step adds rate times weight, each write step divides by the base class's
 * totalWeight, and reset zeroes every sum. Sums therefore carry over until reset runs. Groundwater
 * sums change only while the matching layer is active.
 */
package app.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;
import hms.model.basin.FluxComponents;

class SoilFluxAccumulator extends AccumulatorBase {

	final GriddedSoilMoistureAccount account;

	double inflowSum;
	double outflowSum;
	double evapSum;

	// Groundwater layer fluxes
	double gw1Sum;
	double gw1ExtraSum;
	double gw1Other;
	double gw2Sum;
	double gw2ExtraSum;
	double gw2Other;

	public SoilFluxAccumulator( GriddedSoilMoistureAccount account ) {
		super( account );
		this.account = account;
	}

	@Override
	protected void addInstantRate( BasinRate r ) {
		super.addInstantRate(r);

		// Example: inflows 2.0 and 4.0 with weights 1 and 3 give inflowSum 14, which becomes 3.5
		// when totalWeight is 4.
		double d = r.getWeight();

		inflowSum += r.getInflow() * d;
		outflowSum += r.getOutflow() * d;

		if( account.isGw1Active() ) {
			gw1Sum += r.getLayerFlux( 1 ).total * d;
		}

		if( account.isGw2Active() ) {
			gw2Sum += r.getLayerFlux( 2 ).total * d;
		}
	}

	@Override
	protected void writeInstant(TimeStep timeStep) {
		super.writeInstant(timeStep);

		// With totalWeight zero, the unguarded division writes NaN or infinity.
		account.getInflowSeries().setInstantValue( timeStep, inflowSum / totalWeight );
		account.getOutflowSeries().setInstantValue( timeStep, outflowSum / totalWeight );

		if( account.isGw1Active() ) {
			account.getGw1Series().setInstantValue( timeStep, gw1Sum / totalWeight );
		}

		if( account.isGw2Active() ) {
			account.getGw2Series().setInstantValue( timeStep, gw2Sum / totalWeight );
		}
	}
	@Override
	protected void reset() {
		super.reset();

		inflowSum = 0.0;
		outflowSum = 0.0;
		evapSum = 0.0;
		gw1Sum = 0.0;
		gw1ExtraSum = 0.0;
		gw1Other = 0.0;
		gw2Sum = 0.0;
		gw2ExtraSum = 0.0;
		gw2Other = 0.0;
	}

	@Override
	protected void addPeriodRate( BasinRate r ) {
		super.addPeriodRate(r);

		double d = r.getWeight();

		inflowSum += r.getInflow() * d;
		outflowSum += r.getOutflow() * d;
		// Evaporation and the groundwater extra and other components are collected only in the
		// period pass; the instant pass writes totals alone.
		evapSum += r.getEvaporation() * d;

		if( account.isGw1Active() ) {
			FluxComponents complexValue = r.getLayerFlux( 1 );

			gw1Sum += complexValue.total * d;
			gw1ExtraSum += complexValue.extra * d;
			gw1Other += complexValue.other * d;
		}

		if( account.isGw2Active() ) {
			FluxComponents complexValue = r.getLayerFlux( 2 );

			gw2Sum += complexValue.total * d;
			gw2ExtraSum += complexValue.extra * d;
			gw2Other += complexValue.other * d;
		}
	}

	@Override
	protected void writePeriod(TimeStep timeStep) {
		super.writePeriod(timeStep);

		account.getEvaporationSeries().setPeriodValue( timeStep, evapSum / totalWeight );
		account.getInflowSeries().setPeriodValue( timeStep, inflowSum / totalWeight );
		account.getOutflowSeries().setPeriodValue( timeStep, outflowSum / totalWeight );

		if( account.isGw1Active() ) {
			account.getGw1ExtraSeries().setPeriodValue( timeStep, gw1ExtraSum / totalWeight );
			account.getGw1OtherSeries().setPeriodValue( timeStep, gw1Other / totalWeight );
			account.getGw1Series().setPeriodValue( timeStep, gw1Sum / totalWeight );
		}

		if( account.isGw2Active() ) {
			account.getGw2ExtraSeries().setPeriodValue( timeStep, gw2ExtraSum / totalWeight );
			account.getGw2OtherSeries().setPeriodValue( timeStep, gw2Other / totalWeight );
			account.getGw2Series().setPeriodValue( timeStep, gw2Sum / totalWeight );
		}
	}
}
