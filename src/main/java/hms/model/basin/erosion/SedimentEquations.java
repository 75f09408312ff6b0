package hms.model.basin.erosion;

/**
 * The equations of sediment erosion and hydraulics that the reach transport methods share. Values
 * are in SI units: metres, seconds, kilograms and pascals; a last argument of true asks for the
 * result in US customary units instead.
 */
public final class SedimentEquations {

    /** Acceleration of gravity, m/s². */
    static final double GRAVITY = 9.81;
    /** Pascals in a pound per square foot. */
    private static final double PASCALS_PER_PSF = 47.880259;
    /** Kilograms in a short ton. */
    private static final double KG_PER_TON = 907.18474;

    private SedimentEquations() {
    }

    /**
     * The hydraulics of the flow over the bed.
     */
    public static final class Hydraulics {

        private Hydraulics() {
        }

        /**
         * The kinematic viscosity of water.
         *
         * @param temperature the water temperature, °C
         * @return the viscosity, m²/s
         */
        public static double viscosity(double temperature) {
            return 1.79e-6 / (1.0 + 0.03368 * temperature + 0.000221 * temperature * temperature);
        }

        /**
         * The shear stress of a wide, uniform flow on its bed, ρ·g·h·S. The bed grain's size and
         * specific gravity do not enter the total stress.
         *
         * @param slope the energy slope
         * @param grainSize the bed grain's diameter, m
         * @param specificGravity the bed grain's specific gravity
         * @param depth the flow depth, m
         * @param waterDensity the water density, kg/m³
         * @param english whether to return lb/ft² rather than Pa
         * @return the bed shear stress
         */
        public static double bedShearStress(double slope, double grainSize, double specificGravity, double depth,
                double waterDensity, boolean english) {
            double stress = waterDensity * GRAVITY * depth * slope;
            return english ? stress / PASCALS_PER_PSF : stress;
        }
    }

    /**
     * The erosion of the bed.
     */
    public static final class Erosion {

        private Erosion() {
        }

        /**
         * Krone's deposition of cohesive sediment below the critical stress: the share of the
         * suspended sediment that stays in suspension is the ratio of the bed stress to the
         * critical stress.
         *
         * @param stress the bed shear stress, Pa
         * @param criticalStress the critical shear stress, Pa
         * @param grainSize the bed grain's diameter, m
         * @param width the flow's top width, m
         * @param step the step length, s
         * @return the share that stays in suspension, 0 to 1
         */
        public static double shearErosion(double stress, double criticalStress, double grainSize, double width,
                double step) {
            if (criticalStress <= 0.0) {
                return 1.0;
            }
            return Math.min(1.0, Math.max(0.0, stress / criticalStress));
        }

        /**
         * Partheniades' erosion of a cohesive bed: surface erosion at M·(τ/τc - 1) above the
         * critical stress, and mass erosion at Mm·(τ/τm - 1) more above the mass erosion stress.
         *
         * @param stress the bed shear stress τ, Pa
         * @param criticalStress the critical stress τc, Pa
         * @param massStress the mass erosion stress τm, Pa
         * @param rate the surface erosion rate M, kg/m²/hr
         * @param massRate the mass erosion rate Mm, kg/m²/hr
         * @param area the erodible bed area, m²
         * @param hours the step length, hours
         * @return the mass eroded, kg
         */
        public static double massErosion(double stress, double criticalStress, double massStress, double rate,
                double massRate, double area, double hours) {
            if (criticalStress <= 0.0 || stress <= criticalStress) {
                return 0.0;
            }
            double flux = rate * (stress / criticalStress - 1.0);
            if (massStress > 0.0 && stress > massStress) {
                flux += massRate * (stress / massStress - 1.0);
            }
            return flux * area * hours;
        }

        /**
         * Laursen and Copeland's total load of a grain class. The flow velocity follows Manning's
         * equation for a wide channel, V = h^(2/3)·S^(1/2)/n; the grain shear is Laursen's
         * τ' = ρ·V²·(D/h)^(1/3)/58; the critical stress is 0.039·(s - 1)·ρ·g·D; and the
         * concentration by weight is C = 0.01·(D/h)^(7/6)·(τ'/τc - 1)·f, with f = 10·(u* / ω)^1.5 a
         * power fit of Laursen's function of the shear velocity to the fall velocity.
         *
         * @param depth the flow depth h, m
         * @param d84 the grain size 84 percent of the class is finer than, mm
         * @param roughness Manning's n
         * @param slope the energy slope S
         * @param grainSize the bed grain's diameter D, m
         * @param specificGravity the grain's specific gravity s
         * @param width the flow's top width, m
         * @param days the step length, days
         * @param waterDensity the water density ρ, kg/m³
         * @param minimum the least load carried through the step, tonnes
         * @param english whether to return short tons rather than tonnes
         * @return the load rate, tonnes (or tons) per day
         */
        public static double laursenCopelandTransport(double depth, double d84, double roughness, double slope,
                double grainSize, double specificGravity, double width, double days, double waterDensity,
                double minimum, boolean english) {
            if (depth <= 0.0 || roughness <= 0.0 || slope <= 0.0 || grainSize <= 0.0) {
                return minimum / days;
            }
            double diameter = d84 > 0.0 ? d84 / 1000.0 : grainSize;
            double velocity = Math.pow(depth, 2.0 / 3.0) * Math.sqrt(slope) / roughness;
            double grainShear = waterDensity * velocity * velocity * Math.pow(diameter / depth, 1.0 / 3.0) / 58.0;
            double critical = 0.039 * (specificGravity - 1.0) * waterDensity * GRAVITY * diameter;
            double excess = grainShear / critical - 1.0;
            if (excess <= 0.0) {
                return minimum / days;
            }
            double shearVelocity = Math.sqrt(GRAVITY * depth * slope);
            double fall = ComponentType.RUBEY.fallVelocity(diameter, 20.0, specificGravity);
            double f = 10.0 * Math.pow(shearVelocity / fall, 1.5);
            double concentration = 0.01 * Math.pow(diameter / depth, 7.0 / 6.0) * excess * f;
            double massPerSecond = concentration * waterDensity * velocity * depth * width;
            double tonnesPerDay = Math.max(minimum / days, massPerSecond * 86400.0 / 1000.0);
            return english ? tonnesPerDay * 1000.0 / KG_PER_TON : tonnesPerDay;
        }
    }
}
