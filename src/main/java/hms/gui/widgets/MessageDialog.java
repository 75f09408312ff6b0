/*
 * Builds a dialog that lists the messages, one a line, in a read-only wrapping text area inside a
 * scroll pane, with a right-aligned button that disposes the dialog.
 */
package hms.gui.widgets;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A dialog that lists messages, one a line, with a button to close it.
 */
public class MessageDialog extends JDialog {

   /**
    * Create the dialog.
    *
    * @param messages the messages to list
    */
   public MessageDialog(List<String> messages) {
      // The row count grows with the list but stops at 20, and the scroll pane takes the rest: 3
      // messages give 4 rows, and 30 give 20.
      JTextArea text = new JTextArea(String.join("\n", messages), Math.min(20, messages.size() + 1), 60);
      text.setEditable(false);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      // The button takes the look and feel's OK text, so it matches option panes.
      JButton close = new JButton(UIManager.getString("OptionPane.okButtonText"));
      close.addActionListener(e -> dispose());
      buttons.add(close);
      JPanel content = new JPanel(new BorderLayout(4, 4));
      content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      content.add(new JScrollPane(text), BorderLayout.CENTER);
      content.add(buttons, BorderLayout.SOUTH);
      setContentPane(content);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // The dialog is sized to 60 columns and the chosen rows, and the constructor doesn't show
      // it.
      pack();
   }
}
