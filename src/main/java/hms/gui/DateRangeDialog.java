package hms.gui;

import hms.Messages;
import hms.gui.results.timeslider.ExportOptions;
import hms.gui.widgets.ProgressDialog;
import hms.model.data.SpatialVariable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for the first and last time of a gridded export, from the time steps of the grid source
 * between two times, then for the output file, and runs the export in an {@link ExportWorker}
 * with a progress dialog.
 */
public class DateRangeDialog extends HmsDialog {

    /** Logs what the export fails on. */
    static final Logger logger = Logger.getLogger(DateRangeDialog.class.getName());

    /** The form of the times in both lists, which the worker parses back. */
    static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** The first time exported. */
    final JComboBox<String> startCombo = new JComboBox<>();

    /** The last time exported. */
    final JComboBox<String> endCombo = new JComboBox<>();

    /** The spatial result variable whose grids are exported; its time step spaces the times. */
    final SpatialVariable gridSource;

    /** How the grids are written. */
    private final ExportOptions options;

    /**
     * Create the dialog; {@link #setVisible(boolean)} shows it.
     *
     * @param owner      the window the dialog is shown over
     * @param gridSource the spatial result variable whose grids are exported
     * @param options    how the grids are written
     * @param start      the first time offered
     * @param end        the last time offered
     */
    public DateRangeDialog(Frame owner, SpatialVariable gridSource, ExportOptions options,
            ZonedDateTime start, ZonedDateTime end) {
        super(owner);
        this.gridSource = gridSource;
        this.options = options;
        setTitle(Messages.getString("DateRange_Title"));
        setModal(true);

        // A step below one minute would never reach the end.
        int step = Math.max(1, gridSource.getTimeStepMinutes());
        for (ZonedDateTime time = start; !time.isAfter(end); time = time.plusMinutes(step)) {
            String text = time.toLocalDateTime().format(dateFormatter);
            startCombo.addItem(text);
            endCombo.addItem(text);
        }
        if (endCombo.getItemCount() > 0) {
            endCombo.setSelectedIndex(endCombo.getItemCount() - 1);
        }

        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        fields.add(new JLabel(Messages.getString("DateRange_Start")));
        fields.add(startCombo);
        fields.add(new JLabel(Messages.getString("DateRange_End")));
        fields.add(endCombo);

        JButton exportButton = new JButton(Messages.getString("DateRange_Export"));
        exportButton.addActionListener(e -> export());
        JButton cancelButton = new JButton(Messages.getString("DateRange_Cancel"));
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(exportButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Asks for the output file and starts the export. A start after the end, or no file chosen,
     * starts nothing.
     */
    private void export() {
        if (startCombo.getSelectedIndex() > endCombo.getSelectedIndex()) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getTitle());
        progressDialog.setModal(true);
        progressDialog.setLocationRelativeTo(this);
        // The worker starts before the modal progress dialog shows, because showing it blocks
        // until the worker closes it.
        new ExportWorker(this, file.getPath(), progressDialog, new AtomicInteger(), options).execute();
        progressDialog.setVisible(true);
    }
}
