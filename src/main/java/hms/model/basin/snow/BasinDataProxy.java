package hms.model.basin.snow;

import hms.model.data.AnnualPattern;
import hms.model.data.RatingTable;
import hms.model.data.TableSeriesBase;

/**
 * Class extending TableSeriesBase to pass changes of the underlying
 * data on to its owner. Used by the SnowState TI Model.
 */
class BasinDataProxy extends TableSeriesBase {

	/**
	 * Owner of the BasinDataProxy.
	 */
	private ListenableSnowParameters owner;

	/**
	 * Constructor for a tabular DataSource.
	 * @param owner The ListenableSnowParameters owner.
	 * @see ListenableSnowParameters
	 * @param records The tabular data DataSource.
	 * @see AnnualPattern
	 */
	public BasinDataProxy(ListenableSnowParameters owner, AnnualPattern records) {
		super(records);
		// owner must be non-null, because every change callback calls it without a check.
		this.owner = owner;
	}

	/**
	 * Constructor for a general purpose RatingTable.
	 * @param owner The ListenableSnowParameters owner.
	 * @see ListenableSnowParameters
	 * @param table The tabular data RatingTable.
	 * @see RatingTable
	 */
	public BasinDataProxy(ListenableSnowParameters owner, RatingTable table) {
		super(table);
		this.owner = owner;
	}

	/**
	 * Method to clear all references to the owner.
	 */
	@Override
	public void dispose() {
		// owner is cleared after the base class is disposed, so notifications raised during that
		// step still reach it. Callbacks arriving after this would find no owner.
		super.dispose();
		owner = null;
	}

	/**
	 * Notifies the owner that the data has changed.
	 */
	@Override
	public void onDataChanged() {
		// Every callback forwards the same notification and drops its argument, so the owner
		// learns only that something changed, not what.
		owner.notifyDataChanged();
	}

	/**
	 * Notifies the owner that the data has changed.
	 * @param location The location of the data.
	 */
	@Override
	public void onLocationChanged(String location) {
		owner.notifyDataChanged();
	}

	/**
	 * Notifies the owner that the data has changed.
	 * @param units The units of the data.
	 */
	@Override
	public void onUnitsChanged(String units) {
		owner.notifyDataChanged();
	}

	/**
	 * Notifies the owner that the data has changed.
	 * @param type The type of the data.
	 * @param origin The origin of the data.
	 */
	@Override
	public void onTypeChanged(String type, String origin) {
		owner.notifyDataChanged();
	}

	/**
	 * Notifies the owner that the data has changed.
	 * @param prec The precision of the data.
	 */
	@Override
	public void onPrecisionChanged(int prec) {
		owner.notifyDataChanged();
	}
}
