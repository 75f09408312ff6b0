package hms.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ProgressTracker;

/**
 * Shows the progress of the compute of a forecast alternative: the step it is at, the time it
 * has reached and a progress bar. While the compute runs its button stops it; when the compute
 * ends the button closes the dialog, and a successful compute may close the dialog by itself.
 * The progress dialogs of the other computes show their progress the same way.
 */
public class ForecastDialog extends HmsDialog {

   /** The command of the button while the compute runs. */
   private static final String STOP = "stop";

   /** The command of the button once the compute has ended. */
   private static final String CLOSE = "close";

   /** Reports the progress of the compute, and the compute itself. */
   private final ProgressTracker tracker;

   /** The name of the compute, shown in the title. */
   final String forecastName;

   /** Shows the step the compute is at. */
   final JLabel messageLabel = new JLabel(" ");

   /** Shows the time the compute has reached. */
   private final JLabel timeLabel = new JLabel(" ");

   /** Shows how far the compute has got. */
   final JProgressBar progressBar = new JProgressBar(0, 100);

   /** Stops the compute while it runs, and closes the dialog once it has ended. */
   final JButton actionButton = new JButton();

   /** Whether the user stopped the compute. */
   volatile boolean stopRequested;

   /** Whether the compute failed. */
   volatile boolean failed;

   /** Whether the compute runs. */
   volatile boolean running = true;

   /** Whether the dialog beeps when the compute ends. */
   boolean beepOnFinish;

   /** How long a successful compute's dialog stays open before it closes itself, in ms. */
   int closeDelay;

   /** Whether a successful compute's dialog closes itself. */
   boolean autoClose;

   /** Hands the compute's progress to the dialog. */
   private ForecastProgressListener progressListener;

   /** Hands the compute's errors to the dialog. */
   private ForecastErrorListener errorListener;

   /**
    * Create the dialog over the main window.
    *
    * @param owner the main window
    * @param forecast the forecast alternative computed
    * @param computeName the name of the compute
    * @param parent the window the dialog is placed over
    */
   public ForecastDialog(Frame owner, ForecastAlternative forecast, String computeName, Frame parent) {
      this(owner, forecast.getName(), forecast.getProgressTracker(), parent);
   }

   /**
    * Create the dialog where there is no main window.
    *
    * @param forecast the forecast alternative computed
    * @param computeName the name of the compute
    */
   public ForecastDialog(ForecastAlternative forecast, String computeName) {
      this(null, forecast.getName(), forecast.getProgressTracker(), null);
   }

   /**
    * Create the progress dialog of a compute, and start listening to it.
    *
    * @param owner the main window, or null where there is none
    * @param name the name of the compute, shown in the title
    * @param tracker reports the progress of the compute
    * @param parent the window the dialog is placed over, or null
    */
   protected ForecastDialog(Frame owner, String name, ProgressTracker tracker, Frame parent) {
      super(owner);
      this.forecastName = name;
      this.tracker = tracker;
      setTitle("\"" + forecastName + "\"");
      autoClose = DataStore.getInstance().isCloseOnFinish();
      progressBar.setStringPainted(true);
      actionButton.setActionCommand(STOP);
      actionButton.setText(UIManager.getString("OptionPane.cancelButtonText"));
      actionButton.addActionListener(e -> {
         if (STOP.equals(e.getActionCommand())) {
            stop();
         } else {
            closeDialog();
         }
      });

      JPanel labels = new JPanel(new GridLayout(2, 1, 0, 4));
      labels.add(messageLabel);
      labels.add(timeLabel);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
      buttons.add(actionButton);
      JPanel content = new JPanel(new BorderLayout(6, 6));
      content.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
      content.add(labels, BorderLayout.NORTH);
      content.add(progressBar, BorderLayout.CENTER);
      content.add(buttons, BorderLayout.SOUTH);
      setContentPane(content);
      pack();
      setSize(Math.max(getWidth(), 420), getHeight());
      setLocationRelativeTo(parent);

      progressListener = new ForecastProgressListener(tracker, this);
      errorListener = new ForecastErrorListener(this, this);
      ErrorProcessor.registerObserver(errorListener);
   }

   /**
    * Show the dialog.
    */
   public void display() {
      setVisible(true);
   }

   /**
    * Show the dialog; the same as {@link #display()}.
    */
   public void showDialog() {
      display();
   }

   /**
    * Hide the dialog and stop listening, where the compute could not start.
    */
   public void hideDialog() {
      closeDialog();
   }

   /**
    * Close the dialog and stop listening; the same as {@link #closeDialog()}.
    */
   public void close() {
      closeDialog();
   }

   /**
    * Set how long a successful compute's dialog stays open before it closes itself.
    *
    * @param delay the time in milliseconds; 0 closes at once
    */
   public void setAutoCloseDelay(int delay) {
      this.closeDelay = delay;
   }

   /**
    * Let a successful compute's dialog close itself, or keep it open.
    *
    * @param autoClose true to let it close itself
    */
   public void setAutoClose(boolean autoClose) {
      this.autoClose = autoClose;
   }

   /**
    * Show how far the compute has got.
    *
    * @param percent the share done, in percent
    */
   public void setProgress(int percent) {
      SwingUtilities.invokeLater(new SetProgressTask(this, percent));
   }

   /**
    * Show the step the compute is at.
    *
    * @param message the step
    */
   public void setMessage(String message) {
      SwingUtilities.invokeLater(new SetLabelTextTask(this, message));
   }

   /**
    * Show the time the compute has reached.
    *
    * @param time the time
    */
   public void setSourceTime(LocalDateTime time) {
      String text = time == null ? " "
            : time.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
      SwingUtilities.invokeLater(() -> timeLabel.setText(text));
   }

   /**
    * Mark the compute failed; its last message and progress stay shown.
    */
   public void abort() {
      failed = true;
   }

   /**
    * The compute has ended: turn the button into Close, and close by the settings.
    */
   public void finish() {
      SwingUtilities.invokeLater(new ForecastCompletionTask(this));
   }

   /**
    * Bring the controls in step with the state of the compute.
    */
   void updateControls() {
      actionButton.setEnabled(true);
      getRootPane().setDefaultButton(running ? null : actionButton);
   }

   /**
    * Ask the compute to stop; the dialog shows it stopped when the compute ends.
    */
   private void stop() {
      stopRequested = true;
      actionButton.setEnabled(false);
      AbstractComputeRun run = tracker == null ? null : tracker.getSource();
      if (run != null) {
         run.stopModels();
      }
   }

   @Override
   public void release() {
      if (progressListener != null) {
         progressListener.detach();
         progressListener = null;
      }
      if (errorListener != null) {
         ErrorProcessor.unregisterObserver(errorListener);
         errorListener.releaseReferences();
         errorListener = null;
      }
   }
}
