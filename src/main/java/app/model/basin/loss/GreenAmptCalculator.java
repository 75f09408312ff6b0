/*
 * Advances Green-Ampt infiltration one interval per infiltrate call, carrying the infiltrated
 * depth and the ponding state between calls. Each call scales depth and time by a capillarity term
 * and moves the state among PRE_POND, START_PONDING and PONDED. It uses greenAmptResidual with
 * solveCumulativeDepth to find the depth gained once ponded. The interval's amount is then read
 * with getCumulativeInfiltration. saveState and restoreState hold one snapshot so an interval can
 * be recomputed.
 */
package app.model.basin.loss;

import hec.heclib.util.doubleContainer;

public class GreenAmptCalculator {

    /** Capillary suction at the wetting front */
    double suction;
    double moistureDeficit;
    double sorptivity;
    double hydraulicConductivity;
    private double cumulativeInfiltration;

    private PondingState pondState = PondingState.PRE_POND;

    private double surfaceStorage;
    private double cumulativeDepth;
    private double savedCumulativeDepth;
    private PondingState savedPondState;

    /**
     * Selector for suction or sorptivity
     */
    CapillarityMethod capillarityMethod;

    GreenAmptCalculator(){}

    private CapillarityMethod getCapillarityMethod() {
        return capillarityMethod;
    }

    /**
     * Calculates the Green Ampt infiltration rate.
     * @param dt time interval
     * @param rainExcess rainfall depth during interval
     */
    public int infiltrate(double dt, double rainExcess) {

        int state_p = -1;

        doubleContainer infiltrationTime_p = new doubleContainer();
        doubleContainer newDepth_p = new doubleContainer();

        // Suction 100 with deficit 0.3 gives 30. Sorptivity 10, deficit 0.3 and conductivity 5
        // give (3 × 3)/(2 × 5) = 0.9. UNDEFINED throws here even when the deficit is zero.
        double capillarity;
        switch (getCapillarityMethod()) {
            case SUCTION:
                capillarity = suction * moistureDeficit;
                break;
            case SORPTIVITY:
                capillarity = (sorptivity * moistureDeficit * sorptivity * moistureDeficit)/ (2. * hydraulicConductivity);
                break;
            default:
                throw new IllegalArgumentException("Unknown Green Ampt capillarity option: " + getCapillarityMethod());
        }

        /* Just fill deficit quickly and then infiltrate actual infiltration rate */
        if (moistureDeficit <= 0) {
            updateInfiltration(dt, rainExcess, hydraulicConductivity);
            state_p = 0;
            return state_p;
        }

        /* Set cumul infil, and F(t), ponding time, moisture deficit */
        cumulativeInfiltration = 0.0;
        var t_p = 0.0;
        infiltrationTime_p.value = 0.0;

        // calculate infiltration
        var timeCoeff =  hydraulicConductivity / capillarity * dt;
        var initialDepth = cumulativeDepth / capillarity;
        var depth_p = initialDepth;

        // Pre-pond Status. Check for ponding before increasing depth, then increase depth by pond.
        var rainAmount = 0.0;
        if (pondState == PondingState.PRE_POND) {
            var intensity_p = 0.0;
            rainAmount = rainExcess / capillarity;
            intensity_p = rainAmount / timeCoeff;
            t_p = checkPondingTime(intensity_p, initialDepth, timeCoeff, infiltrationTime_p, newDepth_p, t_p);

            /*
             * Pre_ponding status remains and increase depth by calculation and pond.
             */
            if (pondState == PondingState.PRE_POND) {
                // No ponding this interval, so all rain infiltrates. Zeroing rainExcess keeps the
                // ponded branch from running in this call.
                cumulativeInfiltration = cumulativeInfiltration + rainExcess;
                rainExcess = 0.0;
                depth_p = initialDepth + rainAmount;
            }
        }

        /*
         * Pre-pond Status becomes "Start-pond" after step of Pre-pond calculation.
         */
        if (pondState == PondingState.START_PONDING) {

            cumulativeInfiltration = cumulativeInfiltration + newDepth_p.value * capillarity;
            var k_p = depth_p + newDepth_p.value;
            var totalTime_p = infiltrationTime_p.value + timeCoeff;
            infiltrationTime_p.value = t_p;
            pondState = PondingState.PONDED;

            // infiltrationTime_p becomes k_p - ln(1 + k_p), the ponded time for depth k_p.
            // totalTime_p is that plus timeCoeff - t_p, the rest of the interval, so the two
            // solves differ by the depth gained after ponding.
            var pondedInfiltration = greenAmptResidual(k_p, t_p);
            infiltrationTime_p.value = infiltrationTime_p.value +  pondedInfiltration;
            totalTime_p = totalTime_p + pondedInfiltration;
            var btimeDiff = solveCumulativeDepth(infiltrationTime_p.value);
            var totcumd_p = solveCumulativeDepth(totalTime_p);

            depth_p = k_p + (totcumd_p - btimeDiff);
            cumulativeInfiltration = cumulativeInfiltration + (totcumd_p - btimeDiff) * capillarity;
            cumulativeInfiltration = (cumulativeInfiltration < 1.e-5) ? 0 : cumulativeInfiltration;
            rainExcess = 0.0;
        }

        /*
         * Status is pond in the previous time step. If no rainfall next step,
         * Instantly finish calculation. Otherwise continue ponding status
         * check and compute infiltration.
         */
        if (pondState == PondingState.PONDED && rainExcess > 0) {
            // Reached only when the state was already ponded at entry, so t_p is 0 and k_p is the
            // ponded time for the current depth. newCumD is the depth the soil can take in this
            // interval. If it exceeds the rain, ponding ends and all the rain infiltrates;
            // otherwise only newCumD does.
            var k_p = 0.0;
            k_p = greenAmptResidual(depth_p, t_p);
            infiltrationTime_p.value = k_p;
            var rbd = solveCumulativeDepth(infiltrationTime_p.value);

            rainAmount = rainExcess / capillarity;
            var time_pond = infiltrationTime_p.value + timeCoeff;
            var total_cum_inl = solveCumulativeDepth(time_pond);
            var newCumD = total_cum_inl - rbd;

            if (newCumD > rainAmount) {
                pondState = PondingState.PRE_POND;
                infiltrationTime_p.value = infiltrationTime_p.value - k_p;
                cumulativeInfiltration = cumulativeInfiltration + rainExcess;
                depth_p = depth_p + rainAmount;
            } else {
                cumulativeInfiltration = cumulativeInfiltration + newCumD * capillarity;
                depth_p = depth_p + newCumD;
            }
        }

        // Converts back by capillarity, giving the starting depth for the next call. Every path
        // that does not throw returns 0.
        cumulativeDepth = depth_p * capillarity;
        return 0;
    }

    /**
     * Leaves the pond state and cumulative depth untouched. Surface storage is drawn first:
     * storage 2, rain 5 and K·dt 4 give 2 + min(3/5 × 4, 3) = 4.4 and empty the storage.
     */
    private void updateInfiltration(double dt, double rainAmt, double hydraulicConductivity) {
        var stor = surfaceStorage;
        var infilRate = hydraulicConductivity * dt;
        if (rainAmt <= stor) {
            cumulativeInfiltration = rainAmt;
            surfaceStorage = stor - rainAmt;
        }
        else if (stor > 0.) {
            cumulativeInfiltration = stor + Math.min((rainAmt - stor)/rainAmt * infilRate, rainAmt - stor);
            surfaceStorage = 0.0;
        } else {
            cumulativeInfiltration = Math.min(infilRate, rainAmt);
        }
    }

    /**
     * Gives the dimensionless depth reached at a dimensionless time. infiltrate evaluates it at
     * two times and takes the difference as the depth gained between them.
     */
    private double solveCumulativeDepth(double cumulativeInfiltration_p) {

        var deltaZ = 8.0;
        var psi = .5 * (cumulativeInfiltration_p + Math.sqrt(cumulativeInfiltration_p * (cumulativeInfiltration_p + deltaZ)));
        var dum = 1 + psi;
        var sumc_p = dum * Math.sqrt(psi * psi + 2 * (cumulativeInfiltration_p + Math.log(dum) - psi)) - psi * psi;
        return sumc_p;
    }

    /**
     * At intensity 1 or less there is no ponding this interval. Otherwise ttp is the extra depth
     * to ponding: intensity 3 and initial depth 0.2 give 1/2 - 0.2 = 0.3, reached at time 0.1.
     * With timeCoeff 0.4, ponding starts at t_p = 0.1; otherwise binfil_p advances by timeCoeff.
     */
    private double checkPondingTime(double intensity_p, double initialDepth,
                                    double timeCoeff, doubleContainer binfil_p, doubleContainer ttp, double t_p) {

        if (intensity_p > 1.0) {
            ttp.value = 1 / (intensity_p - 1) - initialDepth;
            if (ttp.value < 0) { ttp.value = 0.0; }
            var timeToPond_p = ttp.value / intensity_p;

            /*
             * Check if it just reaches to pond.
             */
            if (timeCoeff > timeToPond_p) {
                pondState = PondingState.START_PONDING;
                t_p = binfil_p.value + timeToPond_p;
            } else {
                binfil_p.value = binfil_p.value + timeCoeff;
            }
        } else {
            binfil_p.value = binfil_p.value + timeCoeff;
        }
        return t_p;
    }

    /**
     * Zero when rbari equals cumI - ln(1 + cumI), the ponded time for depth cumI. infiltrate uses
     * it to shift time onto that curve.
     */
    private double greenAmptResidual(double cumI, double rbari) {
        // Residual function for Green-Ampt equation.
        return cumI - Math.log(1.0 + cumI) -  rbari;
    }

    /**
     *
     * @return infiltration computed for the last interval
     */
    public double getCumulativeInfiltration() {
        return cumulativeInfiltration;
    }

    double getCumulativeDepth() {
        return cumulativeDepth;
    }

    void setCumulativeDepth(double cumulativeDepth) {
        this.cumulativeDepth = cumulativeDepth;
    }

    PondingState getPondState() {
        return pondState;
    }

    public void setPondState(PondingState pondState) {
        this.pondState = pondState;
    }

    /**
     * Only depth and pond state are saved, not interval infiltration or surface storage. Calling
     * restoreState before any save sets the depth to 0 and the pond state to null.
     */
    public void saveState() {
        savedCumulativeDepth = cumulativeDepth;
        savedPondState = pondState;
    }

    public void restoreState() {
        cumulativeDepth = savedCumulativeDepth;
        pondState = savedPondState;
    }

    public static GreenAmptBuilder newBuilder() {
        return new GreenAmptBuilder();
    }

}
