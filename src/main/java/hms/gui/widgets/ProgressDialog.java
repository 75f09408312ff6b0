package hms.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.Icons;
import hms.Messages;

/**
 * ProgressDialog implements a status dialog showing a message and a progress
 * bar, which is indeterminate until a percentage between 0 and 100 is set.
 * 
 *
 */
public class ProgressDialog extends JDialog {

   /* Label for the display of the optional descriptive message. */
   private final JLabel messageLabel;
   private final JProgressBar progressBar;

   /**
    * Create a modeless dialog without an owner which displays an
    * indeterminate progress bar and explanatory message.
    */
   public ProgressDialog() {
      this(null);
   }

   /**
    * Create a modeless dialog which displays an indeterminate progress bar
    * and explanatory message.
    * 
    * @param owner the window which owns this dialog
    */
   public ProgressDialog(Window owner) {
      // A null owner gives an ownerless dialog. JDialog is modeless unless made modal.
      super(owner);

      setTitle(Messages.get("ProgressDialogTitle"));
      setIconImage(Icons.get("PROG_16").getImage());

      // The label displays the message as HTML so that an arbitrary
      // multi-line message is wrapped.
      //
      messageLabel = new JLabel();
      messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
      messageLabel.setVerticalAlignment(SwingConstants.CENTER);
      messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
      // The content pane uses BorderLayout by default, so the message sits above the bar.
      add(BorderLayout.NORTH, messageLabel);

      // A range of 0 to 100 makes setProgress values percentages; values outside the range are
      // clamped by the bar's model.
      progressBar = new JProgressBar(0, 100);
      progressBar.setPreferredSize(new Dimension(400, 24));
      progressBar.setStringPainted(false);
      progressBar.setIndeterminate(true);

      JPanel panel = new JPanel();
      // GridBagLayout centers the single bar at its preferred 400 x 24 size instead of stretching
      // it.
      panel.setLayout(new GridBagLayout());
      panel.add(progressBar);

      add(BorderLayout.CENTER, panel);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setSize(525, 150);
   }

   /**
    * Set the explanatory message to display above the progress bar.
    * 
    * @param message the explanatory message
    */
   public void setMessage(String message) {
      // Use HTML explicitly to word wrap to a fixed width without regard
      // to the actual size of the dialog. Embedded newlines are converted
      // to line breaks to force the resulting HTML to wrap as the user intends.
      //
      String html = "<html><body><p style='width: 300px;text-align:center'>" //
            + message.replaceAll("(\r\n|\n)", "<br />") //
            + "</p></body></html>";

      // The HTML is built on the caller's thread; only the label update runs on the event dispatch
      // thread.
      SwingUtilities.invokeLater(() -> {
         messageLabel.setText(html);
      });
   }

   /**
    * Update the progress of the operation with a percentage progress. The
    * progress bar stops being indeterminate and shows the percentage.
    * 
    * @param value the execution progress of activity
    */
   public void setProgress(int value) {
      // Once any value is set the bar stays determinate; nothing turns indeterminate mode back on.
      SwingUtilities.invokeLater(() -> {
         progressBar.setStringPainted(true);
         progressBar.setIndeterminate(false);
         progressBar.setValue(value);
      });
   }

}
