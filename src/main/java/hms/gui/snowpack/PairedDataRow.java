package hms.gui.snowpack;

import hms.gui.element.file.DssFileEntry;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;

class PairedDataRow implements DssFileEntry {
	final String identifier;
	String pairedDataName;
	String partA;            // blank
	final String partC; // ATI-MELTRATE
	final String partF; // TABLE
	String dssFileName;

	PairedDataRow( String identifier ) {
		this.identifier = identifier;
		// default to the project dss file; a found record's own file replaces it below
		dssFileName = DataStore.getProject().getProjectDSSFileName();
		// load name and other details
		loadPairedData( identifier );
		// the following data are the same for all rows
		partA = "";
		// Part C and Part F hold the same value for every row.
		partC = "ATI-MELTRATE";
		partF = "TABLE";
	}

	private void setPartA( String elem ) {
		partA = elem;
	}

	final void updateDssFileName( String dss ) {
		dssFileName = dss;
	}

	@Override
    public String getDssFileName() { return dssFileName; }

    @Override
    public void setDssFileName( String path ) {
        this.dssFileName = path;
    }

	/**
	 * Sets the name and, when a record is found, its file name. With no matching record the file
	 * name stays unchanged.
	 */
	final void loadPairedData( String name ) {
		pairedDataName = name;
		DataRecord r = DataStore.getDataManager().findRecord( name, DataType.ATI_MELTRATE );
		applyRecord( r );
	}

	private void applyRecord( DataRecord r ) {
		if ( r != null ) {
			dssFileName = r.getFileName();
		}
	}
}
