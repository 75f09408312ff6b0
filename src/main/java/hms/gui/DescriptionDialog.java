package hms.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import hms.gui.widgets.ValueField;

/**
 * The dialog that edits a long description, which the one-line description field of an editor
 * can't show whole. The text is taken from the field and, on OK, put back into it.
 */
public class DescriptionDialog extends JDialog {

   /** The description field of the editor. */
   private final ValueField field;

   /** The text area the description is edited in. */
   private final JTextArea textArea = new JTextArea(8, 40);

   /** Whether the dialog was built. */
   private boolean built;

   /**
    * Create the dialog.
    *
    * @param owner the frame of the editor
    * @param field the editor's description field
    * @param name the name of the item described
    * @param title the title of the dialog
    */
   public DescriptionDialog(Frame owner, ValueField field, String name, String title) {
      super(owner, name == null || name.isEmpty() ? title : title + " - " + name, true);
      this.field = field;
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }

   /**
    * Build the dialog and load it with the field's text.
    */
   public void initDialog() {
      textArea.setText(field.getText());
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      if (built) {
         return;
      }
      built = true;
      JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
      ok.addActionListener(e -> {
         // Line breaks can't stand in the one-line field, so they become spaces.
         field.setText(textArea.getText().replace('\n', ' ').trim());
         dispose();
      });
      JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
      cancel.addActionListener(e -> dispose());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(ok);
      buttons.add(cancel);
      JPanel content = new JPanel(new BorderLayout(4, 4));
      content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      content.add(new JScrollPane(textArea), BorderLayout.CENTER);
      content.add(buttons, BorderLayout.SOUTH);
      setContentPane(content);
      getRootPane().setDefaultButton(ok);
      pack();
      setLocationRelativeTo(getOwner());
   }

   /**
    * Build the dialog; the same as {@link #initDialog()}.
    */
   public void initialize() {
      initDialog();
   }

   /**
    * Build the dialog; the same as {@link #initDialog()}.
    */
   public void prepare() {
      initDialog();
   }

   /**
    * Show or hide the dialog.
    *
    * @param visible true to show it
    */
   public void showDialog(boolean visible) {
      setVisible(visible);
   }

   /**
    * Show or hide the dialog; the same as {@link #showDialog(boolean)}.
    *
    * @param visible true to show it
    */
   public void setDialogVisible(boolean visible) {
      showDialog(visible);
   }

   /**
    * Show or hide the dialog; the same as {@link #showDialog(boolean)}.
    *
    * @param visible true to show it
    */
   public void display(boolean visible) {
      showDialog(visible);
   }
}
