package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.data.AnnualPattern;
import hms.model.data.RatingTable;

/**
 * Interface providing a uniform interface for all access to underlying
 * data for the SnowState TI Model.
 */
interface SnowStateAccess {

	/**
	 * The method to return the cold content time series input.
	 * @return The time series DataSource.
	 * @see AnnualPattern
	 */
	public AnnualPattern getColdContentSeries();

	/**
	 * The method to return the liquid water time series input.
	 * @return The time series DataSource.
	 * @see AnnualPattern
	 */
	public AnnualPattern getLiquidWaterSeries();

	/**
	 * The method to return the melt rate time series input.
	 * @return The time series DataSource.
	 * @see AnnualPattern
	 */
	public AnnualPattern getMeltRateSeries();

	/**
	 * The method to return the cold content RatingTable input.
	 * @return The RatingTable.
	 * @see RatingTable
	 */
	public RatingTable getColdContentRecord();

	/**
	 * The method to return the liquid water rating table input.
	 * @return The RatingTable.
	 * @see RatingTable
	 */
	public RatingTable getLiquidWaterRecord();

	/**
	 * The method to return the melt rate rating table input.
	 * @return The RatingTable.
	 * @see RatingTable
	 */
	public RatingTable getMeltRateRecord();

	/**
	 * The method to return the snow water equivalent rating table input.
	 * @return The RatingTable.
	 * @see RatingTable
	 */
	public RatingTable getSweRecord();

	/**
	 * The method to return the temperature rating table input.
	 * @return The RatingTable.
	 * @see RatingTable
	 */
	public RatingTable getTemperatureRecord();

	/**
	 * Method to return the cold content state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getColdContentState();

	/**
	 * Method to return the temperature value.
	 * @return The temperature.
	 */
	public double getTemperature();

	/**
	 * Method to return the melt rate state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getMeltRateState();

	/**
	 * Method to return the precipitation value.
	 * @return The precipitation.
	 */
	public double getPrecipitation();

	/**
	 * The method to return the initial cold content state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getInitialState();

	/**
	 * Method to return the liquid water state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getLiquidWaterState();

	/**
	 * Method to return the snow water equivalent state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getSweState();

	/**
	 * Method to return the Average Temperature Index (ATI) state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getAtiState();

	/**
	 * Method to return the Average Temperature Index (ATI) melt state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getAtiMeltState();

	/**
	 * Method to return the Average Temperature Index (ATI) cold state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getAtiColdState();

	/**
	 * Method to return the snow state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getSnowState();

	/**
	 * Method to return the rain state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getRainState();

	/**
	 * Method to return the evaporation state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getEvaporationState();

	/**
	 * Method to return the wet state value.
	 * @return The state value.
	 * @see ParameterValue
	 */
	public ParameterValue getWetState();

	/**
	 * Method to return the number of states.
	 * @return The number of states contained in the model.
	 */
	public int getStateCount();

	/**
	 * Method to return the snowstate snapshot.
	 * @return The snow state snapshot.
	 * @see DryMeltMethod
	 */
	public DryMeltMethod getSnapshot();

	/**
	 * Method to return the RecordSet.
	 * @return The RecordSet.
	 * @see WetMeltMethod
	 */
	public WetMeltMethod getRecordSet();
}
