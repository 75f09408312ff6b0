/*
 * Observer that registers itself on construction and receives table name changes that
 * TableSamplingMethod.setTableName announces.
 */
package hms.model.sampling;

public class TableNameListener extends SamplingMethodObserver {

	public TableNameListener(SamplingMethod method) {
		super(method);
	}

	/**
	 * Does nothing by default; subclasses override it to react to the new name.
	 */
	public void onTableChanged(String tableName) {
	}
}
