package hms.gui.basin;

import hms.gui.basin.editor.BasePanel;
import hms.model.basin.BasinModel;
import hms.model.basin.SourceElement;

/**
 * Base of the tabs that edit a source element's inflow. The element editor finds the inflow tab by
 * this class when the flow method changes, and puts the new one right after the source tab.
 */
public abstract class SourceInflowPanel extends BasePanel {

   /** The source element edited. */
   protected final transient SourceElement source;

   /**
    * Builds the header rows; subclasses lay out the rest in initComponents.
    *
    * @param source the source element edited
    * @param basin  the basin model that holds it
    */
   protected SourceInflowPanel(SourceElement source, BasinModel basin) {
      super(source, basin);
      this.source = source;
      initPanel();
   }

   /**
    * Lays out the panel's rows below the header.
    */
   public abstract void initComponents();

   /**
    * Shows the element's new name.
    *
    * @param name the element's name
    */
   public void updateText(String name) {
      nameChanged(name);
   }
}
