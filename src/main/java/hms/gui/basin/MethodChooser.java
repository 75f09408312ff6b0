package hms.gui.basin;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinElement;
import hms.model.data.DataStore;

import java.awt.Component;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * One row of an element's main tab that chooses one of the element's methods, such as its loss
 * or routing method, or of a meteorologic model's editor that chooses one of the model's methods.
 * A choice is given to the element at once, as the diversion's method rows do; the element then
 * tells its basin model, whose element editors build the method's tabs again.
 *
 * @param <M> the kind of the methods offered
 */
public class MethodChooser<M> implements ComponentEditor {

   private final Supplier<String> title;
   private final Runnable modified;
   private final Supplier<M> current;
   private final Consumer<M> select;
   private final FormLabel label;
   private final SelectableComboBox<M> combo;

   /** Whether a choice is confirmed first where the settings ask for it. */
   private boolean confirm = true;

   /**
    * @param element  the element whose method is chosen; it is marked changed by a choice
    * @param labelKey the message key of the row's caption
    * @param choices  the methods offered, in the order shown
    * @param names    gives the name shown for a method
    * @param current  gives the element's method now
    * @param select   gives the element the method chosen
    */
   public MethodChooser(BasinElement element, String labelKey, List<M> choices, Function<M, String> names,
         Supplier<M> current, Consumer<M> select) {
      this(element::getName, element::setModified, labelKey, choices, names, current, select);
   }

   /**
    * @param title    gives the name of what the method is chosen for, the title of the question
    *                 asked before a choice
    * @param modified marks that changed by a choice
    * @param labelKey the message key of the row's caption
    * @param choices  the methods offered, in the order shown
    * @param names    gives the name shown for a method
    * @param current  gives the method now
    * @param select   gives the method chosen
    */
   public MethodChooser(Supplier<String> title, Runnable modified, String labelKey, List<M> choices,
         Function<M, String> names, Supplier<M> current, Consumer<M> select) {
      this.title = title;
      this.modified = modified;
      this.current = current;
      this.select = select;
      label = new FormLabel(Messages.getString(labelKey), true);
      combo = new SelectableComboBox<>() {
         @Override
         protected String displayText(M item) {
            return item == null ? "" : names.apply(item);
         }
      };
      combo.setItems(choices);
      // The box shows the element's method before it listens, so loading it changes nothing.
      reload();
      combo.addActionListener(e -> onChosen());
   }

   /**
    * Gives the element the method chosen, after the user agreed where the settings ask first. A
    * refusal shows the element's method again once the box's own event is over.
    */
   private void onChosen() {
      M chosen = combo.getSelection();
      if (chosen == null || chosen.equals(current.get())) {
         return;
      }
      if (confirm && DataStore.getInstance().isWarnOnMethodChange()
            && JOptionPane.showConfirmDialog(combo, Messages.getString("CompEditor_ChangeMethod_Warning"),
                  title.get(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                  != JOptionPane.YES_OPTION) {
         SwingUtilities.invokeLater(this::reload);
         return;
      }
      select.accept(chosen);
      modified.run();
      reload();
   }

   /**
    * Lets choices through without asking first, for a row that chooses no method, such as a
    * table or a number of structures.
    *
    * @return this row
    */
   public MethodChooser<M> withoutWarning() {
      confirm = false;
      return this;
   }

   /**
    * Shows the element's method as the one the box was loaded with.
    */
   @Override
   public void reload() {
      combo.applySelection(current.get());
   }

   /**
    * @return the caption, the box and a filler: one row of a three-column form
    */
   @Override
   public Component[] getComponents() {
      return new Component[] { label, combo, FormGridLayout.filler() };
   }

   /**
    * @return false: a choice is given to the element at once, so none waits to be applied
    */
   @Override
   public boolean isModified() {
      return false;
   }
}
