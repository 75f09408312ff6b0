package hms.model.basin.erosion;

/**
 * The transport capacity functions of the reach transport methods, per unit width of the bed. The
 * flow over the bed is taken as wide and uniform, with Strickler's roughness of its grains,
 * n = D^(1/6)/21.1 with D in m. Loads are daily rates, in tonnes per day per metre of width, or
 * tons when asked for US customary units, and lie between the least and largest loads given.
 */
public enum TransportFormulas {
    /** The one instance. */
    INSTANCE;

    /** Acceleration of gravity, m/s². */
    private static final double G = SedimentEquations.GRAVITY;
    /** Kilograms in a short ton. */
    private static final double KG_PER_TON = 907.18474;

    /**
     * @param diameter a grain diameter, m
     * @return Strickler's Manning n of a bed of such grains
     */
    private static double strickler(double diameter) {
        return Math.pow(diameter, 1.0 / 6.0) / 21.1;
    }

    /**
     * @param kgPerSecond a mass rate per metre of width, kg/s
     * @param minimum the least load
     * @param maximum the largest load
     * @param english whether to give short tons rather than tonnes
     * @return the daily load within the limits
     */
    private static double daily(double kgPerSecond, double minimum, double maximum, boolean english) {
        double tonnes = kgPerSecond * 86400.0 / 1000.0;
        double load = english ? tonnes * 1000.0 / KG_PER_TON : tonnes;
        return Math.min(maximum, Math.max(minimum, load));
    }

    /**
     * Wilcock and Crowe's bed load of a grain class. The depth follows from the unit discharge by
     * Manning's equation, the bed stress is τ = ρ·g·h·S, and the reference stress is
     * τr = θr·(s - 1)·ρ·g·D with θr = 0.021 + 0.015·e^(-20·Fs), or 0.036 on an armored bed. With
     * φ = τ/τr the transport parameter is W* = 0.002·φ^7.5 below φ = 1.35 and
     * 14·(1 - 0.894/√φ)^4.5 above, and the volumetric load is W*·u*³/((s - 1)·g). A class covered
     * by finer grains (patchiness 1) is not exposed to the flow and does not move; the water
     * temperature does not enter this function.
     *
     * @param unitDischarge the discharge per metre of width, m²/s
     * @param diameter the class's geometric mean diameter, mm
     * @param sandFraction the fraction of sand on the bed surface Fs
     * @param patchiness the share of the class covered by finer grains, 0 or 1
     * @param slope the energy slope S
     * @param armored whether the bed is armored
     * @param specificGravity the grains' specific gravity s
     * @param temperature the water temperature, °C
     * @param waterDensity the water density ρ, kg/m³
     * @param maximum the largest load
     * @param minimum the least load
     * @param english whether to give short tons rather than tonnes
     * @return the daily load per metre of width
     */
    public double wilcock(double unitDischarge, double diameter, double sandFraction, double patchiness,
            double slope, boolean armored, double specificGravity, double temperature, double waterDensity,
            double maximum, double minimum, boolean english) {
        double d = diameter / 1000.0;
        if (unitDischarge <= 0.0 || slope <= 0.0 || d <= 0.0) {
            return minimum;
        }
        double depth = Math.pow(unitDischarge * strickler(d) / Math.sqrt(slope), 0.6);
        double stress = waterDensity * G * depth * slope;
        double reference = (armored ? 0.036 : 0.021 + 0.015 * Math.exp(-20.0 * sandFraction))
                * (specificGravity - 1.0) * waterDensity * G * d;
        double phi = stress / reference;
        double w = phi < 1.35 ? 0.002 * Math.pow(phi, 7.5) : 14.0 * Math.pow(1.0 - 0.894 / Math.sqrt(phi), 4.5);
        double shearVelocity = Math.sqrt(stress / waterDensity);
        double volume = (1.0 - patchiness) * w * Math.pow(shearVelocity, 3) / ((specificGravity - 1.0) * G);
        return daily(volume * specificGravity * waterDensity, minimum, maximum, english);
    }

    /**
     * Yang's unit stream power total load of sand. The velocity is the unit discharge over the
     * depth, the slope follows from Manning's equation with the roughness of the d84 grains, and
     * with ω the fall velocity of the d50 grains the concentration by weight in ppm is
     * log Ct = 5.435 - 0.286·log(ωd/ν) - 0.457·log(u* / ω)
     * + (1.799 - 0.409·log(ωd/ν) - 0.314·log(u* / ω))·log((VS - VcS)/ω).
     *
     * @param unitDischarge the discharge per metre of width, m²/s
     * @param d50 the median grain diameter, mm
     * @param d84 the diameter 84 percent of the grains are finer than, mm
     * @param specificGravity the grains' specific gravity
     * @param viscosity the kinematic viscosity of the water ν, m²/s
     * @param depth the flow depth at the discharge, m
     * @param criticalStreamPower the critical unit stream power VcS, m/s
     * @param waterDensity the water density, kg/m³
     * @param minimum the least load
     * @param english whether to give short tons rather than tonnes
     * @return the daily load per metre of width
     */
    public double yang(double unitDischarge, double d50, double d84, double specificGravity, double viscosity,
            double depth, double criticalStreamPower, double waterDensity, double minimum, boolean english) {
        double d = d50 / 1000.0;
        if (unitDischarge <= 0.0 || depth <= 0.0 || d <= 0.0) {
            return minimum;
        }
        double velocity = unitDischarge / depth;
        double slope = Math.pow(velocity * strickler(d84 / 1000.0) / Math.pow(depth, 2.0 / 3.0), 2);
        double streamPower = velocity * slope;
        if (streamPower <= criticalStreamPower) {
            return minimum;
        }
        double fall = ComponentType.RUBEY.fallVelocityIn(d, viscosity, specificGravity);
        double shearVelocity = Math.sqrt(G * depth * slope);
        double grainNumber = Math.log10(fall * d / viscosity);
        double shearRatio = Math.log10(shearVelocity / fall);
        double logConcentration = 5.435 - 0.286 * grainNumber - 0.457 * shearRatio
                + (1.799 - 0.409 * grainNumber - 0.314 * shearRatio)
                * Math.log10((streamPower - criticalStreamPower) / fall);
        double concentration = Math.pow(10.0, logConcentration) * 1.0e-6;
        return daily(concentration * waterDensity * unitDischarge, minimum, Double.MAX_VALUE, english);
    }
}
