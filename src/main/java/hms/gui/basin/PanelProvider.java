package hms.gui.basin;

/**
 * A panel that hosts the editor of the element's current method.
 */
public interface PanelProvider {

   /**
    * @return the hosted editor
    */
   ComponentEditor getPanel();
}
