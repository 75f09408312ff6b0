package hms.gui.basin.editor;

import hms.NodeType;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.Saveable;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.FormColumns;
import hms.gui.widgets.ValueField;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Tab of one of an element's methods. Two header rows name the basin and the element; the rows
 * below come from the method's editor, which subclasses supply. Every row has three cells, to fit
 * the three-column form layout.
 */
public abstract class BasePanel extends ElementPanel {

   private static final Logger logger = Logger.getLogger(BasePanel.class.getName());

   private final transient BasinElement element;
   private final transient BasinModel basinModel;

   private FormLabel basinCaption;
   private FormLabel basinValue;
   private FormLabel nameCaption;
   private FormLabel nameValue;

   /** Follows renames of the basin and the subbasin into the header. */
   private transient BasinModelAdapter renameListener;

   /**
    * @param element the element whose method is edited
    * @param model   the basin model that holds it
    */
   protected BasePanel(BasinElement element, BasinModel model) {
      this.element = element;
      this.basinModel = model;
   }

   /**
    * Builds the header rows and starts following renames. Must run before displayComponents.
    */
   protected void initPanel() {
      setLayout(FormGridLayout.create(FormColumns.THREE));

      basinCaption = new FormLabel(Messages.getString("Element_BasinName_L"));
      basinCaption.setToolTipText(Messages.getString("Element_BasinName_TT"));
      basinCaption.setBold(true);
      basinValue = new FormLabel(basinModel.name());
      basinValue.setBold(true);

      nameCaption = new FormLabel(Messages.getString("Element_Name_L"));
      nameCaption.setToolTipText(Messages.getString("Element_Name_TT"));
      nameCaption.setBold(true);
      nameValue = new FormLabel(element.getName());
      nameValue.setBold(true);

      renameListener = new BasinModelAdapter(basinModel) {
         @Override
         public void basinRenamed(String newName) {
            SwingUtilities.invokeLater(() -> {
               if (!disposed) {
                  basinValue.setText(newName);
               }
            });
         }

         @Override
         public void elementRenamed(BasinElement renamed) {
            if (renamed == element) {
               nameChanged(renamed.getName());
            }
         }
      };
   }

   /**
    * Shows the element's new name. Callable from any thread; the label changes on the event
    * thread.
    *
    * @param name the element's new name
    */
   public void nameChanged(String name) {
      SwingUtilities.invokeLater(() -> {
         if (!disposed) {
            nameValue.setText(name);
         }
      });
   }

   /**
    * @return the element edited
    */
   public BasinElement getElement() {
      return element;
   }

   /**
    * @return the element edited when it is a subbasin, else null
    */
   public Subbasin getSubbasin() {
      return element instanceof Subbasin subbasin ? subbasin : null;
   }

   /**
    * @return the basin model that holds the subbasin
    */
   public BasinModel getBasinModel() {
      return basinModel;
   }

   /**
    * @return the editor of the rows below the header, or null when the method has none; a panel
    *         that lays out its own rows keeps this default
    */
   public Saveable getEditorComponents() {
      return null;
   }

   /**
    * Reloads the rows from the model and lays them out again.
    */
   public void update() {
      Saveable saveable = getEditorComponents();
      if (saveable != null) {
         saveable.refresh();
         displayComponents(saveable);
      }
   }

   /**
    * Shows the header followed by the editor's rows. revalidate and repaint are needed because
    * Swing does not lay out or redraw on its own after removeAll and add.
    */
   protected void displayComponents(Saveable editor) {
      removeAll();
      List<Component> cells = new ArrayList<>();
      Collections.addAll(cells, basinCaption, basinValue, FormGridLayout.filler());
      Collections.addAll(cells, nameCaption, nameValue, FormGridLayout.filler());
      if (editor != null) {
         Collections.addAll(cells, editor.getComponents());
      }
      for (Component cell : cells) {
         add(cell);
      }
      revalidate();
      repaint();
   }

   /**
    * Only BASIN changes are held here, when a row of the method's editor was edited.
    */
   @Override
   public boolean hasChanges(NodeType event) {
      return NodeType.BASIN.equals(event)
            && getEditorComponents() instanceof ParameterRows rows && rows.isModified();
   }

   /**
    * Writes the edited rows to the method and marks the subbasin changed.
    */
   @Override
   public boolean apply() {
      if (getEditorComponents() instanceof ParameterRows rows) {
         boolean stored = rows.commit();
         update();
         return stored;
      }
      return true;
   }

   /**
    * Shows the method's current values again.
    */
   @Override
   public void refresh() {
      update();
   }

   @Override
   public void dispose() {
      if (renameListener != null) {
         renameListener.detach();
         renameListener = null;
      }
      disposed = true;
   }

   /**
    * One row for each numeric parameter of a method: the parameter's name with its units, a field
    * with its value, and a filler. The parameters are fetched again on each refresh, because the
    * element replaces its method object when the method changes.
    */
   public static class ParameterRows implements Saveable {

      /** What ParameterValue.parse returns for text that is not a number. */
      private static final int NOT_A_NUMBER = -3;

      private final transient Supplier<? extends Collection<?>> source;
      private final transient BasinElement owner;
      private final List<ParameterValue> values = new ArrayList<>();
      private final List<FormLabel> labels = new ArrayList<>();
      private final List<ValueField> fields = new ArrayList<>();

      /**
       * @param source gives the method's parameters: model parameters, plain values, or plain
       *               values keyed by the message key of their label; a null collection counts
       *               as none, and other entries are left out
       * @param owner  the element marked changed when a value is stored
       */
      public ParameterRows(Supplier<? extends Collection<?>> source, BasinElement owner) {
         this.source = source;
         this.owner = owner;
         refresh();
      }

      /**
       * Builds the rows again from the parameters the method holds now.
       */
      @Override
      public void refresh() {
         values.clear();
         labels.clear();
         fields.clear();
         Collection<?> list = source.get();
         if (list == null) {
            return;
         }
         for (Object entry : list) {
            String title = null;
            ParameterValue value = null;
            if (entry instanceof UncertaintyParameter parameter) {
               value = parameter.getValue();
            } else if (entry instanceof ParameterValue plain) {
               value = plain;
            } else if (entry instanceof Map.Entry<?, ?> labeled
                  && labeled.getValue() instanceof ParameterValue plain) {
               title = Messages.getString(String.valueOf(labeled.getKey()));
               value = plain;
            }
            if (value == null) {
               continue;
            }
            if (title == null) {
               title = value.getTitle();
            }
            String units = value.getUnits();
            if (units != null && !units.isEmpty()) {
               title += " (" + units + ")";
            }
            // Most parameter kinds supply no description, and asking for one throws, so the
            // label goes without a tool tip.
            FormLabel label = new FormLabel(title, true);
            ValueField field = new ValueField(10);
            field.setValue(value.getFormattedValue());
            values.add(value);
            labels.add(label);
            fields.add(field);
         }
      }

      @Override
      public Component[] getComponents() {
         List<Component> cells = new ArrayList<>();
         for (int i = 0; i < fields.size(); i++) {
            Collections.addAll(cells, labels.get(i), fields.get(i), FormGridLayout.filler());
         }
         return cells.toArray(new Component[0]);
      }

      /**
       * @return true when a field differs from the value it was loaded with
       */
      public boolean isModified() {
         return fields.stream().anyMatch(ValueField::isModified);
      }

      /**
       * @param limit a bound of a value's range, in SI units
       * @param value the value whose units the bound is shown in
       * @return the bound as shown to the user
       */
      private static String bound(ParameterValue limit, ParameterValue value) {
         limit.convertTo(value.getUnitSystem());
         return limit.getFormattedValue();
      }

      /**
       * Parses each edited field into its parameter, at the project's precision. A value that is
       * not a number, or lies outside its parameter's range, is reported and the parameter keeps
       * the value it had; the others are still stored.
       *
       * @return false when a value could not be stored
       */
      public boolean commit() {
         boolean stored = true;
         boolean changed = false;
         int precision = DataStore.getInstance().getPrecision();
         for (int i = 0; i < fields.size(); i++) {
            ValueField field = fields.get(i);
            if (!field.isModified()) {
               continue;
            }
            ParameterValue value = values.get(i);
            ParameterValue before = new ParameterValue(value);
            int status = value.parse(field.getText(), precision);
            if (status == 0) {
               changed = true;
               continue;
            }
            String message = labels.get(i).getText() + ": " + field.getText();
            if (status == NOT_A_NUMBER) {
               logger.log(Level.FINE, "not a number: {0}", field.getText());
            } else {
               // Out of range: the parse stored the number, so the value it had is put back.
               value.setValue(before);
               message += status < 0 ? " < " + bound(value.getMinimum(), value) : " > " + bound(value.getMaximum(), value);
            }
            JOptionPane.showMessageDialog(field, message, Messages.getString("CompEditor_Title"),
                  JOptionPane.WARNING_MESSAGE);
            stored = false;
         }
         if (changed && owner != null) {
            owner.setModified();
         }
         return stored;
      }
   }
}
