/*
 * Holds the localized titles of the subbasin and grid-cell tables, read from the message bundle
 * when the class loads.
 */
package hms.gui.k.editors;

import hms.Messages;

class TableTitles {

    static final String SUBBASINS_TABLE_TITLE =
        Messages.getString("Global_Subbasins_TableTitle");

    static final String GRID_CELLS_TABLE_TITLE =
        Messages.getString("Global_GridCells_TableTitle");

}
