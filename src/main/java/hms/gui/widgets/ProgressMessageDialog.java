package hms.gui.widgets;

import hms.Hms;
import hms.Messages;
import hms.gui.StyledTextWriter;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.ProgramSettings;
import hms.util.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Implements a dialog for showing data progress & messages.
 *
 */
public class ProgressMessageDialog extends JDialog {

   private static final Logger logger = Logger.getLogger(ProgressMessageDialog.class.getName());

   private final JProgressBar progressBar;
   private final JButton closeButton;
   
   private final transient Document document;

   private SimpleAttributeSet infoStyle;
   private SimpleAttributeSet warningStyle;
   private SimpleAttributeSet errorStyle;
   
   private StyledTextWriter messageWriter;

   /**
    * Creates the ProgressMessageDialog instance
    * @param owner parent window for this dialog
    */
   public ProgressMessageDialog(Window owner) {
      super(owner);
      setSize(new Dimension(600, 400));

      progressBar = new JProgressBar(0, 100);
      // Indeterminate until the first setProgress call.
      progressBar.setIndeterminate(true);
      progressBar.setStringPainted(false);

      JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
      progressPanel.add(progressBar);

      JTextPane messagePane = new JTextPane();
      messagePane.setEditable(false);

      // Use custom subclass which does not show the caret
      DefaultCaret caret = new HiddenCaret(this);
      // ALWAYS_UPDATE moves the caret along with text inserted at the end, even from other
      // threads, so the view keeps scrolling to the newest message.
      caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
      messagePane.setCaret(caret);

      JScrollPane scrollPane = new JScrollPane(messagePane);

      JPanel messagePanel = new JPanel();
      messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.PAGE_AXIS));
      messagePanel.add(scrollPane);
      messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      closeButton = new JButton(Messages.get("ProgressMessageDialogClose"));
      closeButton.setEnabled(true);
      closeButton.addActionListener((evt) -> {
         // The button disposes the dialog, whereas the window's close control, when enabled, only
         // hides it.
         this.dispose();
      });

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      buttonPanel.add(closeButton);

      add(progressPanel, BorderLayout.NORTH);
      add(messagePanel, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.SOUTH);

      // Messages are written into this document, not through the pane.
      document = messagePane.getDocument();
      // Must follow the assignment above, because the writer built in initStyles wraps the
      // document.
      initStyles();
   }

   /**
    * Update the progress of the operation
    * @param value amount of progress
    */
   public void setProgress(int value) {
      // Callable from any thread; the bar is only touched on the event dispatch thread.
      SwingUtilities.invokeLater(progressUpdate(value));
   }

   /**
    * Append a message to the message box. Messages starting with "ERROR" or
    * "WARNING" use the error or warning style, all others the info style.
    * @param message message to append
    */
   public void appendMessage(String message) {
      SwingUtilities.invokeLater(messageUpdate(message));
   }

   /**
    * Enable or disable the close button, and dialog close operation
    * @param enabled {@code true} if to be enabled
    */
   public void setCloseEnabled(boolean enabled) {
      closeButton.setEnabled(enabled);
      // While disabled, the window's close control does nothing as well, so the dialog cannot be
      // dismissed mid-run.
      setDefaultCloseOperation(enabled ? HIDE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
   }

   // Create closure to set a runnable instance as a swing invoked runnable
   private Runnable progressUpdate(int value) {
      return () -> {
         progressBar.setStringPainted(true);
         progressBar.setIndeterminate(false);
         progressBar.setValue(value);
      };
   }

   private Runnable messageUpdate(String message) {
      return () -> {
         try {
            // Case-sensitive prefix test, so "Error: ..." gets the info style.
            if (message.startsWith("ERROR")) {
               messageWriter.write(message, errorStyle);
            } else if (message.startsWith("WARNING")) {
               messageWriter.write(message, warningStyle);
            } else {
               messageWriter.write(message, infoStyle);
            }
         } catch (BadLocationException ex) {
            // A message that cannot be inserted is logged and dropped; later messages still
            // appear.
            logger.warning( ex::getMessage );
         }
      };
   }

   private void initStyles() {
      ProjectManager manager = Hms.hmsEngine();

      Font current =  UIManager.getFont("TextField.font");
      messageWriter = new StyledTextWriter(document, current, ThemeManager.getFont());
      // Only the family comes from the text field font; the size comes from the program settings.
      String fontFamily = current.getFamily();

      // Initialize the various styles for text using the text field font and
      // the text colors for the specific message type as specified in the
      // user's settings
      int fontSize = getFontSize();

      infoStyle = new SimpleAttributeSet();
      StyleConstants.setFontFamily(infoStyle, fontFamily);
      StyleConstants.setFontSize(infoStyle, fontSize);
      StyleConstants.setForeground(infoStyle, manager.programSettings().getTextColorForNote());

      warningStyle = new SimpleAttributeSet();
      StyleConstants.setFontFamily(warningStyle, fontFamily);
      StyleConstants.setFontSize(warningStyle, fontSize);
      StyleConstants.setForeground(warningStyle, manager.programSettings().getTextColorForWarning());

      errorStyle = new SimpleAttributeSet();
      StyleConstants.setFontFamily(errorStyle, fontFamily);
      StyleConstants.setFontSize(errorStyle, fontSize);
      StyleConstants.setForeground(errorStyle, manager.programSettings().getTextColorForError());
   }

   private static int getFontSize() {
      int fontSize;
      ProgramSettings settings = DataStore.preferences();
      if (settings != null) {
         fontSize = settings.getFontSize();
      } else {
         // Falls back to 8 points when no settings are available.
         fontSize = 8;
      }
      return fontSize;
   }


}
