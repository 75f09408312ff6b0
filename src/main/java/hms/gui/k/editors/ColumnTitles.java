/*
 * Holds localized titles for the subbasin column and the two index columns, each read once from
 * the message bundle when the class loads.
 */
package hms.gui.k.editors;

import hms.Messages;

class ColumnTitles {

    static final String SUBBASIN_COLUMN_TITLE =
        Messages.getString("Global_Subbasin_ColumnTitle");

    static final String INDEX_I_COLUMN_TITLE =
        Messages.getString("Global_IndexI_ColumnTitle");

    static final String INDEX_J_COLUMN_TITLE =
        Messages.getString("Global_IndexJ_ColumnTitle");

}
