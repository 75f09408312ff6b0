package app.model.basin.loss;

import hms.model.basin.DoubleProperty;
import hms.model.basin.LayerAccount;
import hms.model.basin.baseflow.LayerType;
import hms.model.basin.ParameterMap;

import java.io.PrintWriter;

/**
 * Soil layer of the soil moisture account.
 */
public class SoilLayer extends LayerAccount {
	
	protected double maxInfiltration; 				// Maximum soil infiltration rate
	protected double tensionCapacity;				// Soil tension capacity
	protected double storageCapacity;				// Soil storage capacity
	protected double excessFlow; 					// Routed excess volume
	protected double overflow;						// Storage removed above capacity
	protected double percolation; 					// Percolation out of the soil storage
	protected double drainRate; 				// Divisor applied to the storage above tension capacity
	protected boolean enabled;

	/**
	 * Initializes variables when constructor is run
	 */
	public SoilLayer() {
		super();

		// Parameters stay at -Float.MAX_VALUE until their setters are called.
		maxInfiltration = -Float.MAX_VALUE;
		tensionCapacity = -Float.MAX_VALUE;
		storageCapacity = -Float.MAX_VALUE; 
		drainRate = -Float.MAX_VALUE;

	}

	public SoilLayer( SoilLayer soilAcc ) {
		super( soilAcc );

		// Only the four parameters are copied. excessFlow, overflow, percolation and enabled start
		// at 0 or false in the copy.
		maxInfiltration = soilAcc.maxInfiltration;
		tensionCapacity = soilAcc.tensionCapacity;
		storageCapacity = soilAcc.storageCapacity;
		drainRate = soilAcc.drainRate;
	}

	/**
	 * Set the maximum infiltration rate.
	 *
	 * @param m
	 *            The maximum infiltration rate
	 */
	public void setMaxInfiltration( double m ) {
		maxInfiltration = m;
	}

	/**
	 * Sets tension capacity
	 * 
	 * @param tens tension capacity
	 */
	public void setTensionCapacity(double tens) {
		this.tensionCapacity = tens;
	}
	
	/**
	 * Set the soil storage capacity.
	 *
	 * @param v
	 *            Soil storage capacity.
	 */
	public void setStorageCapacity( double v ) {
		storageCapacity = v;
		capacity = v;
	}
	
	public void setDrainRate( double d_r) {
		this.drainRate = d_r;
	}

	/**
	 * Sets enabled
	 * 
	 * @param e enabled
	 */
	protected void setEnabled( boolean e ) {
		enabled = e;
	}

	public double getMaxInfiltration() {
		return maxInfiltration;
	}

	/**
	 * Returns soil storage capacity
	 *
	 * @return storageCapacity
	 */
	public double getStorageCapacity() {
		return storageCapacity;
	}

	public double getTensionCapacity() {
		return tensionCapacity;
	}
	
	/**
	 * Limit a volume by the storage above tension capacity divided by the
	 * drain rate. Without storage above tension capacity the volume is
	 * returned unchanged.
	 *
	 * @param s
	 *            Volume of water for the current period.
	 * @param dt
	 *            Time step.
	 * @return The limited volume.
	 */
	public double limitInfiltration( double s, double dt) {
		// drainRate must be set first: with the default the result is a tiny negative number.
		// Example: storage 50, tension 30, drainRate 4 gives 20/4 = 5, so s = 3 returns 3 and s =
		// 8 returns 5. A drainRate of zero divides to infinity and returns s.
		double m = s;

		double amt = storage - tensionCapacity;

		if (amt > 0.0f) {
			m = Math.min(amt/drainRate,s);
		}

		return m;
	}

	@Override
	public LayerType getLayerType() {
		return LayerType.SOIL;
	}

	/**
	 * Route the excess volume for the current period. The excess volume is
	 * limited by the infiltration capacity of the current soil moisture state.
	 *
	 * @param del_t
	 *            The time interval for the computation.
	 * @param s
	 *            Excess volume of water for the current period.
	 * @return Zero if no error occurs.
	 */
	public int routeExcess( double del_t, double s ) {
		// Rate times step gives a volume. Example: maxInfiltration 10, storage 25, capacity 100
		// gives 10 * 0.75 = 7.5; with del_t 2 at most 15 of an excess of 20 is routed.
		double maxExcess = computeInfiltrationCapacity() * del_t;

		// Storage at or above capacity makes the capacity zero or negative, so nothing is routed.
		if( maxExcess > 0 ) {
			if( s > maxExcess ) {
				excessFlow = maxExcess;
				s -= excessFlow;
			} else {
				excessFlow = s;
				s = 0.0f;
			}
		} else {
			excessFlow = 0.0f;
		}

		return 0;
	}

	/**
	 * Removes the storage above capacity as overflow
	 * @return 0; always
	 */
	public int applyOverflow() {
		// Storage equal to capacity takes the else branch and yields overflow 0. Overflow is also
		// taken out of excessFlow, so this runs after routeExcess.
		if( storage < capacity ) {
			overflow = 0.0f;
		} else {
			overflow = storage - capacity;
			storage -= overflow;
			excessFlow -= overflow;
		}

		return 0;
	}

	/**
	 * Compute the infiltration capacity for the current amount of soil
	 * moisture.
	 */
	private double computeInfiltrationCapacity() {
		double f;

		// Infiltration falls linearly as the layer fills. With capacity zero or less, the full
		// maxInfiltration is used rather than dividing by zero.
		if( capacity > 0.0f ) {
			f = maxInfiltration * (1.0f - storage / capacity);
		} else {
			f = maxInfiltration;
		}

		return f;
	}

	/**
	 * Obtain the amount of routed excess volume.
	 *
	 * @return Routed excess volume.
	 */
	public double getExcessFlow() {
		return excessFlow;
	}

	/**
	 * Obtain the amount of overflow.
	 *
	 * @return Overflow volume.
	 */
	public double getOverflow() {
		return overflow;
	}

	/**
	 * Get percolation volume.
	 *
	 * @return Percolatation volume.
	 */
	public double getPercolation() {
		return percolation;
	}

	/**
	 * Removes water from soil storage
	 * @param d amount to remove
	 */
	 
	protected void removeWater( double d ) {
		// Removing more than is stored leaves storage at zero; the shortfall is not reported.
		storage -= d;
		if( storage < 0 ) {
			storage = 0.0f;
		}
	}

	/**
	 * Add inflowing water to the soil storage and compute percolation.
	 *
	 * @param del_t
	 *            Time step.
	 * @param s
	 *            Volume of inflowing water.
	 * @param p
	 *            Maximum percolation rate.
	 * @return Zero if no error occurs.
	 */
	protected int addRecharge( double del_t, double s, double p ) {
		// Process the case of zero soil capacity.
		if( capacity == 0.0f ) {
			// With zero capacity all inflow passes straight through as percolation.
			percolation = s;
			storage = 0.0f;

			return 0;
		}
		else {

			// Add the inflow to the soil account.
			storage += s;

			// Compute percolation as a function of storage.
			if( p > 0.0f ) {
				// Percolation only drains storage above tension capacity. p is compared directly
				// with a volume. Example: storage 40 after inflow, tension 30: p 4 gives
				// percolation 4 and storage 36; p 15 gives percolation 10 and storage 30.
				if( storage > tensionCapacity) {
					double amt = storage - tensionCapacity;

					if( amt > p ) {
						percolation = p;
						storage -= percolation;
					} else {
						percolation = amt;
						storage = tensionCapacity;
					}
				} else {
					percolation = 0.0f;
				}
			} else {
				percolation = 0.0f;
			}
		}

		return 0;
	}

	/**
	 * Writes a report
	 * @param p PrintWriter
	 * @return 0; always
	 */
	public int writeReport( PrintWriter p ) {
		p.println( "    Soil Storage: " + Double.toString(storage) );

		return 0;
	}

	/**
	 * Saves state
	 * @param p ParameterMap
	 */
	public void saveState( ParameterMap p ) {
		// Key must match the one read in loadState.
		p.add( new DoubleProperty( "SoilStorage", storage ) );
	}

	/**
	 * Loads state
	 * @param p ParameterMap
	 */
	public void loadState( ParameterMap p ) {
		// A missing key leaves storage unchanged. Any other property type under this key throws
		// ClassCastException.
		DoubleProperty d = ( DoubleProperty )p.get( "SoilStorage" );
		if( d != null ) {
			storage = d.getValue();
		}
	}
}
