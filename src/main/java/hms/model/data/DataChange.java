package hms.model.data;

import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

/**
 * One record that a model depends on: a gage, a paired data record or a grid, named by its type
 * and name. The record itself is attached when the model holds it already; otherwise it is looked
 * up in the open project's data when it is asked for.
 */
public class DataChange {

	private final DataChangeSet owner;
	private final String name;
	private final GageMetadata type;
	private final Object record;

	/**
	 * A dependency whose record is looked up when it is asked for.
	 *
	 * @param owner the collection the dependency is added to
	 * @param name the record's name
	 * @param type the record's type: a gage type or a data type
	 */
	public DataChange(DataChangeSet owner, String name, GageMetadata type) {
		this(owner, name, type, null);
	}

	/**
	 * A dependency on a gage that the model holds.
	 *
	 * @param owner the collection the dependency is added to
	 * @param name the gage's name
	 * @param type the gage's type
	 * @param record the gage
	 */
	public DataChange(DataChangeSet owner, String name, GageType type, SeriesRecord record) {
		this(owner, name, type, (Object) record);
	}

	/**
	 * A dependency on a paired data record that the model holds.
	 *
	 * @param owner the collection the dependency is added to
	 * @param name the record's name
	 * @param type the record's type
	 * @param record the record
	 */
	public DataChange(DataChangeSet owner, String name, DataType type, DataRecord record) {
		this(owner, name, type, (Object) record);
	}

	private DataChange(DataChangeSet owner, String name, GageMetadata type, Object record) {
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.record = record;
	}

	/** @return the collection the dependency was made for */
	public DataChangeSet getOwner() {
		return owner;
	}

	/** @return the record's name */
	public String getName() {
		return name;
	}

	// ----------------------------------------------------------------------
	// The record's type; its kind tells gages (0), paired data (1) and grids (2) apart
	// ----------------------------------------------------------------------

	/** @return the record's type */
	public GageMetadata getType() {
		return type;
	}

	/** @return the record's type */
	public GageMetadata getMetadata() {
		return type;
	}

	/** @return the record's type */
	public GageMetadata getDataType() {
		return type;
	}

	/** @return the record's type */
	public GageMetadata getDescriptor() {
		return type;
	}

	/** @return the record's type */
	public GageMetadata getKind() {
		return type;
	}

	/** @return the record's type */
	public GageMetadata getParameterType() {
		return type;
	}

	/** @return the record's type */
	public GageMetadata getSource() {
		return type;
	}

	/** @return the gage type, or null when the record is not a gage */
	public GageType getGageType() {
		return type instanceof GageType gageType ? gageType : null;
	}

	// ----------------------------------------------------------------------
	// The record
	// ----------------------------------------------------------------------

	/**
	 * @param <T> the class of record that the type names: {@link SeriesRecord},
	 *        {@link DataRecord} or {@link DataReference}
	 * @return the record: the one attached, else the one of this type and name in the open
	 *         project, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	public <T> T getRecord() {
		if (record != null) {
			return (T) record;
		}
		return (T) switch (type.getKind()) {
			case GageMetadata.GAGE -> DataStore.getGageManager().findGage(name, (GageType) type);
			case GageMetadata.PAIRED_DATA -> DataStore.getPairedDataStore().find(name, (DataType) type);
			default -> DataStore.getGridStore().getGrid(name, (DataType) type);
		};
	}

	/** @return the gage, or null when the record is not a gage or there is none */
	public SeriesRecord getSeriesRecord() {
		return type.getKind() == GageMetadata.GAGE ? getRecord() : null;
	}

	/** @return the gage, or null when the record is not a gage or there is none */
	public SeriesRecord getGageRecord() {
		return getSeriesRecord();
	}

	/** @return the gage, or null when the record is not a gage or there is none */
	public SeriesRecord getGageData() {
		return getSeriesRecord();
	}

	/** @return the grid, or null when the record is not a grid or there is none */
	public DataReference getDataReference() {
		return type.getKind() == GageMetadata.GRID ? getRecord() : null;
	}

	/** @return the grid, or null when the record is not a grid or there is none */
	public DataReference getGridReference() {
		return getDataReference();
	}

	/** @return the grid, or null when the record is not a grid or there is none */
	public DataReference getGridData() {
		return getDataReference();
	}

	/** @return the grid, or null when the record is not a grid or there is none */
	public DataReference getReference() {
		return getDataReference();
	}
}
