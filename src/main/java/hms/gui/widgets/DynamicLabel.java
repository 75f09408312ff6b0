package hms.gui.widgets;

import java.util.function.Supplier;

import javax.swing.JLabel;

/**
 * A label whose text is computed, such as a date formatted for the current settings. The text
 * is computed afresh each time the label is shown, so a label that was built before a setting
 * changed shows the text for the new setting.
 */
public class DynamicLabel extends JLabel {

   /** Computes the text. */
   private final Supplier<String> textSource;

   /**
    * Create a label.
    *
    * @param textSource computes the text
    */
   public DynamicLabel(Supplier<String> textSource) {
      super(textSource.get());
      this.textSource = textSource;
   }

   /**
    * Compute the text afresh when the label is shown.
    */
   @Override
   public void addNotify() {
      super.addNotify();
      setText(textSource.get());
   }
}
