package hms.gui.table;

/**
 * The panel that owns a {@link BasinTable}; the table names its printed copy by the panel's
 * title.
 */
public interface TableOwner {

   /**
    * The title of the table's panel.
    *
    * @return the title
    */
   String getTitle();
}
