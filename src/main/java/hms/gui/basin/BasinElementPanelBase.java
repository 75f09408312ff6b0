package hms.gui.basin;

import hms.gui.widgets.FormGridLayout;

import java.awt.Component;

/**
 * Base of the panels that edit a component of the project rather than one method of an element:
 * control specifications, element options, depth-area, uncertainty and optimization settings.
 * They are shown in the explorer's editor area or in an element editor tab.
 */
public abstract class BasinElementPanelBase extends ElementPanel {

   /**
    * Creates an empty panel; the subclass builds its fields.
    */
   protected BasinElementPanelBase() {
      super();
   }

   /**
    * @return an empty cell that fills a row of the form
    */
   protected Component createSpacer() {
      return FormGridLayout.createSpacer();
   }
}
