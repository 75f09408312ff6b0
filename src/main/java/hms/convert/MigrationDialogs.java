package hms.convert;

import hms.Icons;
import hms.Messages;
import hms.gui.widgets.ProgressMessageDialog;
import hms.util.DataFileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import mil.army.usace.hec.dss.migrator.BatchProgressListener;

/**
 * High-level migration dialog flows: confirmation prompts and progress display.
 */
public final class MigrationDialogs {
    static final Logger log = Logger.getLogger(MigrationDialogs.class.getName());
    /**
     * Shared with MigrateDialog. It may be null, so every use checks it.
     */
    static final ImageIcon icon = Icons.getIcon("DSS_ICON");

    private MigrationDialogs() {
    }

    /**
     * Detect version 6 DSS files at the given path, show a confirmation dialog,
     * and migrate them if the user confirms.
     *
     * @param owner parent window for dialogs
     * @param path file or directory path to inspect
     */
    public static void migrateFile(Window owner, String path) {
        Set<String> v6Paths = DataFileUtils.findDssFiles(new File(path));

        // When nothing is found, no prompt is shown at all.
        if (v6Paths.isEmpty())
            return;

		if (!confirmMigration(owner, v6Paths))
			return;

		runMigration(owner, v6Paths);
	}

	/**
	 * Show the "Migrate to DSS7" dialog for user-initiated migration.
	 * Runs on the Swing event dispatch thread.
	 */
	public static void showMigrationDialog() {
		Runnable action = () -> {
			MigrateDialog dialog = new MigrateDialog();
			dialog.setVisible(true);
		};
		// The dialog is modal, so on the event thread this call blocks until it closes. From any
		// other thread it is queued and this returns at once.
		if (SwingUtilities.isEventDispatchThread())
			action.run();
		else
			SwingUtilities.invokeLater(action);
	}

	/**
	 * Show a modal confirmation dialog listing the version 6 files to be migrated.
	 *
	 * @param owner parent window
	 * @param filePaths set of absolute paths of version 6 files
	 * @return true if the user confirmed the migration
	 */
	private static boolean confirmMigration(Window owner, Set<String> filePaths) {
		// Sorted so the list reads in a stable order, whatever the set's iteration order.
		List<String> sortedPaths = filePaths.stream().sorted().toList();

		JPanel panel = new JPanel(new BorderLayout(0, 10));

		JLabel messageLabel = new JLabel(Messages.getString("Dss7MigrationDialog_ConfirmMessage"));
		messageLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
		messageLabel.setIconTextGap(12);
		panel.add(messageLabel, BorderLayout.NORTH);

		// File list area
		JPanel listPanel = new JPanel(new BorderLayout(0, 4));
		listPanel.add(new JLabel(Messages.getString("Dss7MigrationDialog_ConfirmFilesLabel")), BorderLayout.NORTH);

		JTextArea fileArea = new JTextArea(String.join("\n", sortedPaths));
		fileArea.setEditable(false);
		fileArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		fileArea.setLineWrap(false);
		// At most 8 rows are visible; longer lists scroll.
		fileArea.setRows(Math.min(sortedPaths.size(), 8));

		JScrollPane scrollPane = new JScrollPane(fileArea);
		// Height is about 20 pixels per path plus 10, capped at 160. For example, 3 paths give 70,
		// and 8 or more give 160.
		scrollPane.setPreferredSize(new Dimension(500, Math.min(sortedPaths.size() * 20 + 10, 160)));
		listPanel.add(scrollPane, BorderLayout.CENTER);

		panel.add(listPanel, BorderLayout.CENTER);

		String migrateText = Messages.getString("Dss7MigrationDialog_MigrateButton");
		String cancelText = Messages.getString("Dss7MigrationDialog_CancelButton");

		Object[] options = { migrateText, cancelText };
		JOptionPane pane = new JOptionPane(panel,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				options,
				migrateText);

		JDialog dialog = pane.createDialog(owner,
				Messages.getString("Dss7MigrationDialog_ConfirmTitle"));
		if (icon != null)
			dialog.setIconImage(icon.getImage());
		dialog.setResizable(true);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);

		// getValue holds the chosen option, or some other value when the window is closed; only
		// the migrate button counts as consent.
		return migrateText.equals(pane.getValue());
	}

	/**
	 * Create and show the migration progress dialog, then launch a
	 * {@link MigrationWorker} to perform the migration in the background.
	 *
	 * @param owner parent window
	 * @param filePaths set of absolute paths of version 6 files to migrate
	 */
	static void runMigration(Window owner, Set<String> filePaths) {
		ProgressMessageDialog dialog = createProgressDialog(owner);

		MigrationWorker worker = new MigrationWorker(filePaths, dialog);
		// Start the worker before showing the dialog, because setVisible on this modal dialog
		// blocks until it is hidden.
		worker.execute();

		dialog.setVisible(true);
	}

	/**
	 * Create the modal progress dialog used during migration.
	 *
	 * @param owner parent window
	 * @return configured progress dialog
	 */
	private static ProgressMessageDialog createProgressDialog(Window owner) {
		ProgressMessageDialog dialog = new ProgressMessageDialog(owner);
		if (icon != null)
			dialog.setIconImage(icon.getImage());
		dialog.setTitle(Messages.getString("MigrateToDss7ProgressTitle"));
		dialog.setSize(800, 400);
		dialog.setLocationRelativeTo(owner);
		dialog.setModal(true);
		dialog.setCloseEnabled(false);
		return dialog;
	}

	/**
	 * Create a batch progress listener that forwards progress events to the given dialog.
	 *
	 * @param dialog the progress dialog to update
	 * @return a listener that appends messages to the dialog
	 */
	private static BatchProgressListener createListener(final ProgressMessageDialog dialog) {
		return new DialogProgressListener(dialog);
	}

	/**
	 * Migrates the files in the background, reporting each one to the progress dialog, and lets
	 * the dialog be closed once the batch has ended.
	 */
	private static final class MigrationWorker extends SwingWorker<Boolean, Void> {

		/** The absolute paths of the version 6 files. */
		private final Set<String> filePaths;

		/** The dialog that shows the progress. */
		private final ProgressMessageDialog dialog;

		/**
		 * @param filePaths the absolute paths of the version 6 files
		 * @param dialog the dialog that shows the progress
		 */
		MigrationWorker(Set<String> filePaths, ProgressMessageDialog dialog) {
			this.filePaths = filePaths;
			this.dialog = dialog;
		}

		/**
		 * Migrates the batch.
		 *
		 * @return true if every file was migrated or already up to date
		 */
		@Override
		protected Boolean doInBackground() {
			return MigrationService.migrateBatch(filePaths, createListener(dialog));
		}

		/**
		 * Enables the dialog's close button; a batch that ended with an exception is logged.
		 */
		@Override
		protected void done() {
			try {
				get();
			} catch (InterruptedException | ExecutionException ex) {
				log.log(Level.WARNING, ex, ex::getMessage);
			}
			dialog.setCloseEnabled(true);
		}
	}
}
