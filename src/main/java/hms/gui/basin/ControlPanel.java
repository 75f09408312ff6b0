/*
 * Edits a timing control's description, start and end date/time and time interval in a form, and
 * shows the control's name as a read-only label. buildUi fills the widgets from the control and
 * enables them only when the control permits saving. apply parses the widgets and writes the
 * results into the control, and hasChanges reports whether any editor was modified. Updates that
 * start elsewhere (refresh, the locale listener, and the name and description setters) read and
 * format the data on the calling thread. They then hand the widget writes to the Swing event
 * queue, where each queued task first checks the inherited disposed flag. dispose detaches the
 * observer and the locale listener, clears the control and sets that flag.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DescriptionDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.widgets.DateInput;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.LocalizedComponent;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.project.TimingControl;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Listens to its own description editor button and interval combo; both reach actionPerformed and
 * are told apart by their action commands.
 */
public class ControlPanel extends BasinElementPanelBase
implements ActionListener {
    /**
     * The model being edited; dispose sets it to null, so any method that reads it must run before
     * dispose.
     */
    protected TimingControl        control;
    /**
     * Shows the control's name; buildUi also declares a local of the same name, which holds the
     * caption label.
     */
    protected JLabel               nameLabel;
    protected ValueField           descriptionField;
    protected JButton              openEditorButton;
    protected DateInput            startDateField;
    protected ValueField           startTimeField;
    protected DateInput            endDateField;
    protected ValueField           endTimeField;
    /**
     * Holds 18 labels in ascending order, 1 minute at index 0 to 24 hours at index 17;
     * syncInterval, IntervalSetter and intervalToMinutes all depend on that order and on that
     * text.
     */
    protected SelectableComboBox<String> intervalBox;

    /**
     * Created in the constructor, detached and re-created around the model writes in apply, and
     * detached for good in dispose.
     */
    private ControlObserver        controlObserver;
    /**
     * Calls refreshFields on each locale change until dispose detaches it.
     */
    private ControlLocaleListener  localeListener;

    public ControlPanel(TimingControl control) {
        this.control = control;
        controlObserver = new ControlObserver(this, this.control, this);
        localeListener  = new ControlLocaleListener(this, DataStore.getSettings(), this);
        buildUi();
    }

    /**
     * Only the CONTROL node type is answered, and any other type gives false. For CONTROL the
     * result is true if any of the six editors reports a change; the name label is not an editor
     * and is not checked.
     */
    @Override
    public boolean hasChanges(NodeType command) {
        if (command.equals(NodeType.CONTROL)) {

            if (this.descriptionField.isModified() ||
                this.endDateField.isModified() ||
                this.endTimeField.isModified() ||
                this.startDateField.isModified() ||
                this.startTimeField.isModified() ||
                this.intervalBox.isModified()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The locale listener clears its panel reference on detach, so later locale changes no longer
     * reach this panel. The disposed flag makes tasks already on the event queue return early. A
     * second call skips both detaches because both fields are nulled.
     */
    @Override
    public void dispose() {
        if (controlObserver != null) {
            controlObserver.detach();
            controlObserver = null;
        }
        if (localeListener != null) {
            localeListener.detach();
            localeListener = null;
        }
        control = null;
        disposed = true;
    }

    /**
     * Returns a new String object equal to the control's name, distinct from the instance the
     * control returned.
     */
    public String getControlName() {
        return new String(this.control.name());
    }

    /**
     * Called from the constructor; each call adds a further set of components, because nothing is
     * removed first.
     */
    public void buildUi() {
        Font font = getFont();
        // Bold variant of the panel font, used for both the name caption and the name itself.
        Font bfont = new Font(font.getName(), Font.BOLD, font.getSize());

        // Name.
        JLabel nameLabel = new JLabel(Messages.get("Control_Name_L"));
        nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabel.setToolTipText(Messages.get("Control_Name_TT"));
        nameLabel.setFont(bfont);
        // The field receives the name itself, while the local label above is only the caption.
        this.nameLabel = new JLabel(this.control.name());
        this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.nameLabel.setFont(bfont);
        // Invisible spacer that fills the third slot of the name row; every row except the
        // description row, which has the editor button there, uses the same kind of spacer.
        JButton nameSpacerButton = new JButton();
        nameSpacerButton.setVisible(false);

        // Description.
        JLabel descriptionLabel = new JLabel(Messages.get("Control_Desc_L"));
        descriptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        descriptionLabel.setToolTipText(Messages.get("Control_Desc_TT"));
        if (this.control.description().length() > 0) {
            this.descriptionField = new ValueField(this.control.description(), 
                                                   TextSize.TEXT.getFormat());
        } else {
            this.descriptionField = new ValueField("", TextSize.TEXT.getFormat());
        }
        // Set the editor button's size based on the height of the description
        // field.
        this.openEditorButton = new JButton(Icons.get("DIALOG_OpenEditor"));
        // Makes the button square, taking its side from the description field's maximum, minimum
        // and preferred heights in turn, so that it matches the field's height.
        int buttonMaxDim = (int)this.descriptionField.getMaximumSize().getHeight();
        int buttonMinDim = (int)this.descriptionField.getMinimumSize().getHeight();
        int buttonPrefDim = (int)this.descriptionField.getPreferredSize().getHeight();
        this.openEditorButton.setMaximumSize(new Dimension(buttonMaxDim, buttonMaxDim));
        this.openEditorButton.setMinimumSize(new Dimension(buttonMinDim, buttonMinDim));
        this.openEditorButton.setPreferredSize(new Dimension(buttonPrefDim, buttonPrefDim));
        int buttonSize  = (int)this.descriptionField.getSize().getHeight();
        this.openEditorButton.setSize(buttonSize, buttonSize);
        this.openEditorButton.setToolTipText(Messages.get("Control_Desc_Button_TT"));
        // This command sends clicks to the description branch of actionPerformed.
        this.openEditorButton.setActionCommand("description");
        this.openEditorButton.addActionListener(this);

        // Start date/time.
        LocalDateTime startDateTime = control.getStartDateTime();
        String startDate = DateTimes.formatDatePart(startDateTime);
        String startTime = DateTimes.formatLocalHourMinute(startDateTime);

        // The date captions are built from a message key by LocalizedComponent, while the time
        // captions use text resolved now through Messages.get.
        FormLabel startDateLabel = new LocalizedComponent("Control_Start_Date_L", true);
        startDateLabel.setToolTipText(Messages.get("Control_Start_Date_TT"));
        this.startDateField = new DateInput(startDate, TextSize.DATE.getFormat());
        JButton startDateSpacerButton = new JButton();
        startDateSpacerButton.setVisible(false);

        FormLabel startTimeLabel = new FormLabel(Messages.get("Control_Start_Time_L"), true);
        startTimeLabel.setToolTipText(Messages.get("Control_Start_Time_TT"));
        this.startTimeField = new ValueField(startTime, TextSize.DATE.getFormat());
        JButton startTimeSpacerButton = new JButton();
        startTimeSpacerButton.setVisible(false);

        // End date/time.
        LocalDateTime endDateTime = control.getEndDateTime();
        String endDate = DateTimes.formatDatePart(endDateTime);
        String endTime = DateTimes.formatLocalHourMinute(endDateTime);

        FormLabel endDateLabel = new LocalizedComponent("Control_End_Date_L", true);
        endDateLabel.setToolTipText(Messages.get("Control_End_Date_TT"));
        this.endDateField = new DateInput(endDate, TextSize.DATE.getFormat());
        JButton endDateSpacerButton = new JButton();
        endDateSpacerButton.setVisible(false);

        FormLabel endTimeLabel = new FormLabel(Messages.get("Control_End_Time_L"), true);
        endTimeLabel.setToolTipText(Messages.get("Control_End_Time_TT"));
        this.endTimeField = new ValueField(endTime, TextSize.DATE.getFormat());
        JButton endTimeSpacerButton = new JButton();
        endTimeSpacerButton.setVisible(false);

        // Interval.
        FormLabel intervalLabel = new FormLabel(Messages.get("Control_Interval_L"), false);
        intervalLabel.setToolTipText(Messages.get("Control_Interval_TT"));
        // Raw Vector of 18 labels; its order sets the combo indices used by syncInterval and
        // IntervalSetter, and its text is what intervalToMinutes matches against.
        Vector intervals = new Vector();
        intervals.add(Messages.get("Control_1min"));
        intervals.add(Messages.get("Control_2min"));
        intervals.add(Messages.get("Control_3min"));
        intervals.add(Messages.get("Control_4min"));
        intervals.add(Messages.get("Control_5min"));
        intervals.add(Messages.get("Control_6min"));
        intervals.add(Messages.get("Control_10min"));
        intervals.add(Messages.get("Control_15min"));
        intervals.add(Messages.get("Control_20min"));
        intervals.add(Messages.get("Control_30min"));
        intervals.add(Messages.get("Control_1hr"));
        intervals.add(Messages.get("Control_2hr"));
        intervals.add(Messages.get("Control_3hr"));
        intervals.add(Messages.get("Control_4hr"));
        intervals.add(Messages.get("Control_6hr"));
        intervals.add(Messages.get("Control_8hr"));
        intervals.add(Messages.get("Control_12hr"));
        intervals.add(Messages.get("Control_24hr"));
        this.intervalBox = new SelectableComboBox<>(TextSize.COMBO_BOX.getFormat());
        this.intervalBox.setModel(new DefaultComboBoxModel<>(intervals));
        // Selects the entry synchronously, before the action listener is added below, so this
        // first selection never reaches actionPerformed.
        syncInterval(true);
        JButton intervalSpacerButton = new JButton();
        intervalSpacerButton.setVisible(false);
        // Interval changes carry the command "interval", which actionPerformed does not act on.
        this.intervalBox.setActionCommand("interval");
        this.intervalBox.addActionListener(this);

        // Use a form grid layout.
        FormGridLayout layout = new FormGridLayout(9, 3);
        layout.setColumnWeight(0, 0.75);
        layout.setColumnWeight(1, 0.5);
        layout.setColumnWeight(2, 1.0);
        layout.setColumnAlign(0, FormGridLayout.ALIGN_LEFT);
        layout.setColumnAlign(1, FormGridLayout.ALIGN_RIGHT);
        layout.setColumnAlign(2, FormGridLayout.ALIGN_CENTER);
        layout.setColumnFill(0, FormGridLayout.FILL_HORIZONTAL);
        layout.setColumnFill(1, FormGridLayout.FILL_HORIZONTAL);
        layout.setColumnFill(2, FormGridLayout.FILL_HORIZONTAL);
        layout.setColumnFill(3, FormGridLayout.FILL_HORIZONTAL);
        layout.setColumnFill(4, FormGridLayout.FILL_HORIZONTAL);
        layout.setColumnFill(5, FormGridLayout.FILL_HORIZONTAL);
        layout.setColumnFill(6, FormGridLayout.FILL_HORIZONTAL);
        layout.setPadding(12, 4, 4, 4);
        layout.setRowSpacing(2);
        layout.setColumnSpacing(4);
        layout.setCellFill(0, 0, FormGridLayout.FILL_NONE);
        layout.setCellFill(1, 0, FormGridLayout.FILL_NONE);
        layout.setCellFill(2, 0, FormGridLayout.FILL_NONE);
        layout.setCellFill(3, 0, FormGridLayout.FILL_NONE);
        layout.setCellFill(4, 0, FormGridLayout.FILL_NONE);
        layout.setCellFill(5, 0, FormGridLayout.FILL_NONE);
        layout.setCellFill(6, 0, FormGridLayout.FILL_NONE);
        layout.setCellAlign(0, 0, FormGridLayout.FILL_NONE);
        layout.setRowWeight(0, 0.0);
        layout.setRowWeight(1, 1.0);
        layout.setRowWeight(2, 0.0);
        setLayout(layout);

        // Add fields to the panel container.
        this.add(nameLabel);
        this.add(this.nameLabel);
        this.add(nameSpacerButton);

        this.add(descriptionLabel);
        this.add(this.descriptionField);
        this.add(this.openEditorButton);

        this.add(startDateLabel);
        this.add(this.startDateField);
        this.add(startDateSpacerButton);

        this.add(startTimeLabel);
        this.add(this.startTimeField);
        this.add(startTimeSpacerButton);

        this.add(endDateLabel);
        this.add(this.endDateField);
        this.add(endDateSpacerButton);

        this.add(endTimeLabel);
        this.add(this.endTimeField);
        this.add(endTimeSpacerButton);

        this.add(intervalLabel);
        this.add(this.intervalBox);
        this.add(intervalSpacerButton);

        // Enable or disable fields.
        setFieldsEnabled();
    }

    /**
     * Enables all seven editing components, including the editor button, when the control permits
     * saving, and disables all seven otherwise; the name label is left as it is.
     */
    private void setFieldsEnabled() {
        if (!this.control.savePermitted()) {
            this.descriptionField.setEnabled(false);
            openEditorButton.setEnabled(false);
            this.startDateField.setEnabled(false);
            this.startTimeField.setEnabled(false);
            this.endDateField.setEnabled(false);
            this.endTimeField.setEnabled(false);
            this.intervalBox.setEnabled(false);
        } else {
            this.descriptionField.setEnabled(true);
            openEditorButton.setEnabled(true);
            this.startDateField.setEnabled(true);
            this.startTimeField.setEnabled(true);
            this.endDateField.setEnabled(true);
            this.endTimeField.setEnabled(true);
            this.intervalBox.setEnabled(true);
        }
    }

    /** Apply any data changes in this control panel. **/
    @Override
    public boolean apply(){
        // The observer is detached while the setters below write into the control and is
        // re-created afterwards, so those writes are made with no observer attached.
        if (this.controlObserver != null) {
            this.controlObserver.detach();
            this.controlObserver = null;
        }

        // Set the description.
        this.control.setDescription(this.descriptionField.getText());

        // Set the start date/time.
        LocalDateTime startDateTime = DateTimes.parseDateAndTime(
                StringUtil.normalize(this.startDateField.getText()),
                this.startTimeField.getText());
        // When parsing returns null, the stored start is kept and the unparsed text stays in the
        // fields, with no error reported.
        if (startDateTime != null) {
            this.control.setStartDateTime(startDateTime);
        }

        // Set the end date/time.
        LocalDateTime endDateTime = DateTimes.parseDateAndTime(
                StringUtil.normalize(this.endDateField.getText()),
                this.endTimeField.getText());
        // Same rule for the end value; start and end are parsed and stored independently of each
        // other.
        if (endDateTime != null) {
            this.control.setEndDateTime(endDateTime);
        }

        // Set the interval.
        int minutes = intervalToMinutes((String)this.intervalBox.getSelectedItem());
        this.control.setTimeInterval(minutes);

        this.controlObserver = new ControlObserver(this, this.control, this);

        // Returns true on every path that completes; parse failures are absorbed above.
        return true;
    }

    /**
     * Maps a label back to minutes by exact string comparison, converting hours to minutes; for
     * example, the 4-hour label gives 4 × 60 = 240. Text that matches no label returns 0.
     */
    private int intervalToMinutes(String text) {
        int minutes = 0;

        if        (text.compareTo(Messages.get("Control_1min"))  == 0) {
            minutes = 1;
        } else if (text.compareTo(Messages.get("Control_2min"))  == 0) {
            minutes = 2;
        } else if (text.compareTo(Messages.get("Control_3min"))  == 0) {
            minutes = 3;
        } else if (text.compareTo(Messages.get("Control_4min"))  == 0) {
            minutes = 4;
        } else if (text.compareTo(Messages.get("Control_5min"))  == 0) {
            minutes = 5;
        } else if (text.compareTo(Messages.get("Control_6min"))  == 0) {
            minutes = 6;
        } else if (text.compareTo(Messages.get("Control_10min")) == 0) {
            minutes = 10;
        } else if (text.compareTo(Messages.get("Control_15min")) == 0) {
            minutes = 15;
        } else if (text.compareTo(Messages.get("Control_20min")) == 0) {
            minutes = 20;
        } else if (text.compareTo(Messages.get("Control_30min")) == 0) {
            minutes = 30;
        } else if (text.compareTo(Messages.get("Control_1hr"))   == 0) {
            minutes = 60;
        } else if (text.compareTo(Messages.get("Control_2hr"))   == 0) {
            minutes = 120;
        } else if (text.compareTo(Messages.get("Control_3hr"))   == 0) {
            minutes = 180;
        } else if (text.compareTo(Messages.get("Control_4hr"))   == 0) {
            minutes = 240;
        } else if (text.compareTo(Messages.get("Control_6hr"))   == 0) {
            minutes = 360;
        } else if (text.compareTo(Messages.get("Control_8hr"))   == 0) {
            minutes = 480;
        } else if (text.compareTo(Messages.get("Control_12hr"))  == 0) {
            minutes = 720;
        } else if (text.compareTo(Messages.get("Control_24hr"))  == 0) {
            minutes = 1440;
        }
        return minutes;
    }

    /**
     * Re-reads the description, start, end and interval from the control on the caller's thread;
     * every widget write is queued for the event thread.
     */
    @Override
    public void refresh() {
        setDescription(this.control.description());
        updateStartFields();
        updateEndFields();
        syncInterval(false);
    }

    /**
     * Used by the locale listener; it reformats only the start and end date/time fields and leaves
     * the description and interval untouched.
     */
    void refreshFields() {
        updateStartFields();
        updateEndFields();
    }

    /**
     * The control is read and formatted now into effectively final locals, and only the two field
     * writes run later on the event thread.
     */
    final void updateStartFields() {
        LocalDateTime startDateTime = control.getStartDateTime();
        String startDate = DateTimes.formatDatePart(startDateTime);
        String startTime = DateTimes.formatLocalHourMinute(startDateTime);
        SwingUtilities.invokeLater(() -> {
            // The panel can be disposed between queuing and running, in which case its fields are
            // left alone.
            if (disposed) {
                return;
            }
            startDateField.setFieldText(startDate);
            startTimeField.setFieldText(startTime);
        });
    }

    /**
     * Same pattern as updateStartFields, applied to the end date and time.
     */
    final void updateEndFields() {
        LocalDateTime endDateTime = control.getEndDateTime();
        String endDate = DateTimes.formatDatePart(endDateTime);
        String endTime = DateTimes.formatLocalHourMinute(endDateTime);
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            endDateField.setFieldText(endDate);
            endTimeField.setFieldText(endTime);
        });
    }

    /**
     * With force true the entry is selected right away on the current thread, which buildUi uses
     * before it attaches its listener. With force false an IntervalSetter with the same mapping is
     * queued instead. Both paths turn values below 1 into 15; for example, 0 becomes 15, which
     * selects index 7.
     */
    private void syncInterval(boolean force) {
        if (force) {
            int interval = this.control.getTimeInterval();
            if (interval < 1) {
                interval = 15;
            }
            int minutes = interval;

            // Each branch sets the index and then selects the label itself, so each index must
            // match that label's position in the list built in buildUi. An unlisted count such as
            // 45 falls to the last branch.
            if        (minutes == 1) {
                this.intervalBox.setSelectedIndex(0);
                this.intervalBox.selectValue(Messages.get("Control_1min"));
            } else if (minutes == 2) {
                this.intervalBox.setSelectedIndex(1);
                this.intervalBox.selectValue(Messages.get("Control_2min"));
            } else if (minutes == 3) {
                this.intervalBox.setSelectedIndex(2);
                this.intervalBox.selectValue(Messages.get("Control_3min"));
            } else if (minutes == 4) {
                this.intervalBox.setSelectedIndex(3);
                this.intervalBox.selectValue(Messages.get("Control_4min"));
            } else if (minutes == 5) {
                this.intervalBox.setSelectedIndex(4);
                this.intervalBox.selectValue(Messages.get("Control_5min"));
            } else if (minutes == 6) {
                this.intervalBox.setSelectedIndex(5);
                this.intervalBox.selectValue(Messages.get("Control_6min"));
            } else if (minutes == 10) {
                this.intervalBox.setSelectedIndex(6);
                this.intervalBox.selectValue(Messages.get("Control_10min"));
            } else if (minutes == 15) {
                this.intervalBox.setSelectedIndex(7);
                this.intervalBox.selectValue(Messages.get("Control_15min"));
            } else if (minutes == 20) {
                this.intervalBox.setSelectedIndex(8);
                this.intervalBox.selectValue(Messages.get("Control_20min"));
            } else if (minutes == 30) {
                this.intervalBox.setSelectedIndex(9);
                this.intervalBox.selectValue(Messages.get("Control_30min"));
            } else if (minutes == 60) {
                this.intervalBox.setSelectedIndex(10);
                this.intervalBox.selectValue(Messages.get("Control_1hr"));
            } else if (minutes == 120) {
                this.intervalBox.setSelectedIndex(11);
                this.intervalBox.selectValue(Messages.get("Control_2hr"));
            } else if (minutes == 180) {
                this.intervalBox.setSelectedIndex(12);
                this.intervalBox.selectValue(Messages.get("Control_3hr"));
            } else if (minutes == 240) {
                this.intervalBox.setSelectedIndex(13);
                this.intervalBox.selectValue(Messages.get("Control_4hr"));
            } else if (minutes == 360) {
                this.intervalBox.setSelectedIndex(14);
                this.intervalBox.selectValue(Messages.get("Control_6hr"));
            } else if (minutes == 480) {
                this.intervalBox.setSelectedIndex(15);
                this.intervalBox.selectValue(Messages.get("Control_8hr"));
            } else if (minutes == 720) {
                this.intervalBox.setSelectedIndex(16);
                this.intervalBox.selectValue(Messages.get("Control_12hr"));
            } else if (minutes == 1440) {
                this.intervalBox.setSelectedIndex(17);
                this.intervalBox.selectValue(Messages.get("Control_24hr"));
            } else {
                // Falls back to 15 minutes (index 7) when no entry matched.
                this.intervalBox.setSelectedIndex(7);
                this.intervalBox.selectValue(Messages.get("Control_15min"));
            }
        } else {
            int interval = this.control.getTimeInterval();
            if (interval < 1) {
                interval = 15;
            }
            // The task checks the disposed flag when it runs, not now.
            SwingUtilities.invokeLater(new IntervalSetter(this, interval));
        }
    }

    /**
     * Queued on the event thread; if the panel is disposed first, the label stays unchanged.
     */
    public void setNameLabel(String value) {
        SwingUtilities.invokeLater(new NameUpdater(this, value));
    }

    /**
     * Queued the same way as the name; the description field is left alone if the panel is
     * disposed before the task runs.
     */
    public void setDescription(String value) {
        SwingUtilities.invokeLater(new DescriptionUpdater(this, value));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the "description" command opens anything; the "interval" command from the combo
        // passes through with no effect.
        String command = event.getActionCommand();
        if (command.compareTo("description") == 0) {
            DescriptionDialog descriptionDialog = null;
            Component container;
            // The dialog's owner is found four parents up. An ExplorerPanel there means the main
            // frame is used, and it is tested before the general JPanel case.
            container = this.getParent().getParent().getParent().getParent();
            if (container instanceof ExplorerPanel) {
                descriptionDialog = new DescriptionDialog(Hms.hmsFrame(), 
                                                          this.descriptionField, 
                                                          this.nameLabel.getText(),
                                                          Messages.get("Control_Desc"));
            } else if (container instanceof JPanel) {
                // The component three levels above the container must be a Frame; otherwise the
                // cast throws ClassCastException.
                Frame frame = (Frame)container.getParent().getParent().getParent();
                descriptionDialog = new DescriptionDialog(frame, 
                                                          this.descriptionField, 
                                                          this.nameLabel.getText(),
                                                          Messages.get("Control_Desc"));
            }
            // If the container matches neither case, the dialog stays null and prepare throws a
            // NullPointerException, which is caught and ignored, so no dialog appears. The same
            // catch also swallows any NullPointerException raised inside prepare or display.
            try {
                descriptionDialog.prepare();
                descriptionDialog.display(true);
            }
            catch (NullPointerException ex) {
            }
        }
    }
}
