package hms.gui.basin;

/**
 * A panel whose rows below the header come from a method editor.
 */
public interface PanelActions {

   /**
    * @return the editor of the element's current method, or null when there is none
    */
   ComponentEditor getEditor();
}
