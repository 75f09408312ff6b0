/*
 * Offers one fill mode at a time, chosen from nine radio buttons in a single ButtonGroup; three of
 * the modes also take a typed value. Every radio and value field reports its changes to
 * updateOkEnabled, which enables OK only when the chosen mode has the input it needs. On OK, apply
 * sends the chosen mode to the FillActions source that create stores, so the dialog is meant to be
 * obtained through create. Cancel closes the dialog without calling the source.
 */
package hms.gui.table;

import hms.Messages;
import hms.gui.k.editors.FillActions;
import hms.gui.widgets.ValueField;
import hms.model.data.DssCatalog;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This class is used to present a dialog box for the table fill operations.
 *
 */
public class TableFillDialog extends JDialog implements CaretListener {

    /**
     * Stays null until create sets it; apply calls it for every mode it dispatches.
     */
    protected FillActions fillSource;

    /**
     * Made the root pane's default button, so Enter acts on OK, but only while updateOkEnabled
     * leaves it enabled.
     */
    protected JButton okButton;
    protected JRadioButton linearFirstLastRadio;
    protected JRadioButton linearMissingRadio;
    protected JRadioButton sineMissingRadio;
    protected JRadioButton logMissingRadio;
    protected JRadioButton repeatRadio;
    protected JRadioButton replaceMissingRadio;
    protected JRadioButton addRadio;
    protected JRadioButton multipleRadio;
    protected JRadioButton stepMissingRadio;
    /**
     * Value fields for the add, multiply and replace-missing modes; apply passes their raw text to
     * the matching FillActions call.
     */
    protected JTextField addField;
    protected JTextField multipleField;
    protected JTextField replaceMissingField;

    /**
     * Both constructors make the dialog modal and build the whole UI at once, so every component
     * field is non-null when construction returns.
     */
    public TableFillDialog(Frame owner) {
        super(owner, true);
        buildUi();
    }

    public TableFillDialog(Dialog owner) {
        super(owner, true);
        buildUi();
    }

    public static TableFillDialog create(FillActions src, boolean timeSeries) {
        // The owner type the JDialog constructors need comes from the window that holds src. A
        // Dialog owner is used as a Dialog, and any other window is cast to Frame. A null window,
        // when src is not yet inside one, passes through the cast as a null Frame owner.
        Window owner = SwingUtilities.windowForComponent(src);
        TableFillDialog tf;
        if(owner instanceof Dialog) {
            tf = new TableFillDialog((Dialog)owner);
        }
        else {
            tf = new TableFillDialog((Frame)owner);
        }

        // Called after the constructor because it toggles components that buildUi creates.
        tf.setFieldsEnabled(timeSeries);
        tf.setSource(src);
        // Centres the dialog over the window that holds src.
        tf.setLocationRelativeTo(SwingUtilities.getWindowAncestor(src));
        return tf;
    }

    /**
     * Sets the source table model.
     * @param src The source table.
     */
    private void setSource(FillActions src) {
        fillSource = src;
    }

    /**
     * create passes its timeSeries flag here. With false, only repeatRadio stays usable, which is
     * also the radio buildUi leaves selected. With true, every radio and all three value fields
     * are enabled; each field is set again by its toggle listener the next time its radio changes
     * state.
     */
    private void setFieldsEnabled(boolean isEnabled) {
        if(isEnabled) {
                repeatRadio.setEnabled(true);
                linearFirstLastRadio.setEnabled(true);
                linearMissingRadio.setEnabled(true);
                sineMissingRadio.setEnabled(true);
                logMissingRadio.setEnabled(true);
                replaceMissingRadio.setEnabled(true);
                replaceMissingField.setEnabled(true);
                addRadio.setEnabled(true);
                addField.setEnabled(true);
                multipleRadio.setEnabled(true);
                multipleField.setEnabled(true);
                stepMissingRadio.setEnabled(true);
        }
        else {
                repeatRadio.setEnabled(true);
                linearFirstLastRadio.setEnabled(false);
                linearMissingRadio.setEnabled(false);
                sineMissingRadio.setEnabled(false);
                logMissingRadio.setEnabled(false);
                replaceMissingRadio.setEnabled(false);
                replaceMissingField.setEnabled(false);
                addRadio.setEnabled(false);
                addField.setEnabled(false);
                multipleRadio.setEnabled(false);
                multipleField.setEnabled(false);
                stepMissingRadio.setEnabled(false);
        }
    }

    /**
     * Construct the table fill dialog.
     */
    protected void buildUi() {
        // Lays out two columns. Rows 0 to 8 hold the radios, with value fields in column 1 beside
        // add (row 1), multiply (row 2) and replace-missing (row 8). Row 9 holds the OK and Cancel
        // panel.
        getContentPane().setLayout(new GridBagLayout());
        setTitle(Messages.get("HmsTableFill_Title"));
        String title = Messages.get("HmsTableFill_Repeat");

        repeatRadio = new JRadioButton(title);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // One Insets is shared by all constraints: 5 pixels top, left and right and none below, so
        // rows stack 5 pixels apart.
        Insets insets = new Insets(5, 5, 0, 5);
        gbc.insets = insets;
        getContentPane().add(repeatRadio, gbc);

        title = Messages.get("HmsTableFill_Add") + ":";
        addRadio = new JRadioButton(title);
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 0;
        gbc2.gridy = 1;
        gbc2.gridwidth = 1;
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.insets = insets;
        getContentPane().add(addRadio, gbc2);

        addField = new ValueField(DssCatalog.DssDataType.inst());
        // Each value field starts disabled; its toggle listener enables it only while the matching
        // radio is selected.
        addField.setEnabled(false);
        GridBagConstraints cc = new GridBagConstraints();
        cc.gridx = 1;
        cc.gridy = 1;
        cc.gridwidth = 1;
        // weightx gives the value column a share of any extra width when the dialog is widened.
        cc.weightx = 1.0;
        cc.anchor = GridBagConstraints.NORTHWEST;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.insets = insets;
        getContentPane().add(addField, cc);

        title = Messages.get("HmsTableFill_Multiple") + ":";
        multipleRadio = new JRadioButton(title);
        GridBagConstraints cc3 = new GridBagConstraints();
        cc3.gridx = 0;
        cc3.gridy = 2;
        cc3.gridwidth = 1;
        cc3.anchor = GridBagConstraints.NORTHWEST;
        cc3.fill = GridBagConstraints.HORIZONTAL;
        cc3.insets = insets;
        getContentPane().add(multipleRadio, cc3);

        multipleField = new ValueField(DssCatalog.DssDataType.inst());
        multipleField.setEnabled(false);
        GridBagConstraints cc4 = new GridBagConstraints();
        cc4.gridx = 1;
        cc4.gridy = 2;
        cc4.gridwidth = 1;
        cc4.weightx = 1.0;
        cc4.anchor = GridBagConstraints.NORTHWEST;
        cc4.fill = GridBagConstraints.HORIZONTAL;
        cc4.insets = insets;
        getContentPane().add(multipleField, cc4);

        title = Messages.get("HmsTableFill_LinearFirstLast");
        // The five radios in rows 3 to 7 are created already selected. The ButtonGroup below keeps
        // only one of them selected, and repeatRadio later takes over.
        linearFirstLastRadio = new JRadioButton(title, true);
        // cc4 is reused for rows 3 to 7. GridBagLayout copies constraints when a component is
        // added, so changing cc4 afterwards does not move earlier components. weightx stays 1.0
        // from the multiply field.
        cc4.gridx = 0;
        cc4.gridy = 3;
        cc4.gridwidth = 2;
        cc4.anchor = GridBagConstraints.NORTHWEST;
        cc4.fill = GridBagConstraints.HORIZONTAL;
        cc4.insets = insets;
        getContentPane().add(linearFirstLastRadio, cc4);

        title = Messages.get("HmsTableFill_StepMissing");
        stepMissingRadio = new JRadioButton(title, true);
        cc4.gridx = 0;
        cc4.gridy = 4;
        cc4.gridwidth = 2;
        cc4.anchor = GridBagConstraints.NORTHWEST;
        cc4.fill = GridBagConstraints.HORIZONTAL;
        cc4.insets = insets;
        getContentPane().add(stepMissingRadio, cc4);

        title = Messages.get("HmsTableFill_LinearMissing");
        linearMissingRadio = new JRadioButton(title, true);
        cc4.gridx = 0;
        cc4.gridy = 5;
        cc4.gridwidth = 2;
        cc4.anchor = GridBagConstraints.NORTHWEST;
        cc4.fill = GridBagConstraints.HORIZONTAL;
        cc4.insets = insets;
        getContentPane().add(linearMissingRadio, cc4);

        title = Messages.get("HmsTableFill_SineMissing");
        sineMissingRadio = new JRadioButton(title, true);
        cc4.gridx = 0;
        cc4.gridy = 6;
        cc4.gridwidth = 2;
        cc4.anchor = GridBagConstraints.NORTHWEST;
        cc4.fill = GridBagConstraints.HORIZONTAL;
        cc4.insets = insets;
        getContentPane().add(sineMissingRadio, cc4);

        title = Messages.get("HmsTableFill_LogMissing");
        logMissingRadio = new JRadioButton(title, true);
        cc4.gridx = 0;
        cc4.gridy = 7;
        cc4.gridwidth = 2;
        cc4.anchor = GridBagConstraints.NORTHWEST;
        cc4.fill = GridBagConstraints.HORIZONTAL;
        cc4.insets = insets;
        getContentPane().add(logMissingRadio, cc4);

        title = Messages.get("HmsTableFill_ReplaceMissing") + ":";
        replaceMissingRadio = new JRadioButton(title);
        GridBagConstraints cc5 = new GridBagConstraints();
        cc5.gridx = 0;
        cc5.gridy = 8;
        cc5.gridwidth = 1;
        cc5.anchor = GridBagConstraints.NORTHWEST;
        cc5.fill = GridBagConstraints.HORIZONTAL;
        cc5.insets = insets;
        getContentPane().add(replaceMissingRadio, cc5);

        replaceMissingField = new ValueField(DssCatalog.DssDataType.inst());
        replaceMissingField.setEnabled(false);
        GridBagConstraints cc6 = new GridBagConstraints();
        cc6.gridx = 1;
        cc6.gridy = 8;
        cc6.gridwidth = 1;
        cc6.weightx = 1.0;
        cc6.anchor = GridBagConstraints.NORTHWEST;
        cc6.fill = GridBagConstraints.HORIZONTAL;
        cc6.insets = insets;
        getContentPane().add(replaceMissingField, cc6);

        JPanel buttonPanel = new JPanel();
        // TRAILING packs the OK and Cancel buttons, in that order, against the trailing edge.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        //
        // OK|Cancel
        //
        String label = Messages.get("HmsTable_OK_L");
        okButton = new JButton(label);
        okButton.setToolTipText(Messages.get("HmsTable_OK_TT"));
        // okButton exists before any item listener is registered below. This order matters because
        // every listener calls updateOkEnabled, and the ButtonGroup additions can already fire
        // item events.
        okButton.addActionListener(new OkButtonListener(this));

        label = Messages.get("HmsTable_Cancel_L");
        JButton button = new JButton(label);
        button.setToolTipText(Messages.get("HmsTable_Cancel_TT"));
        button.addActionListener(new CancelButtonListener(this));
        //
        // OK|Cancel
        //
        buttonPanel.add(okButton);
        buttonPanel.add(button);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 9;
        // Spans the whole grid width so the button row sits under all the radio and field rows.
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = insets;
        getContentPane().add(buttonPanel, gbc);

        // Listeners

        addField.addCaretListener(this);
        // Caret events fire on every edit or caret move in the three value fields, so OK follows
        // their text as the user types.
        multipleField.addCaretListener(this);
        replaceMissingField.addCaretListener(this);

        addRadio.addItemListener(new AddToggleListener(this));
        multipleRadio.addItemListener(new MultipleToggleListener(this));
        repeatRadio.addItemListener(new RepeatRadioListener(this));
        linearFirstLastRadio.addItemListener(new LinearFirstLastListener(this));
        stepMissingRadio.addItemListener(new StepMissingListener(this));
        linearMissingRadio.addItemListener(new LinearMissingListener(this));
        sineMissingRadio.addItemListener(new SineMissingListener(this));
        // logMissingRadio uses ReplaceMissingRadioListener, which, like the other plain mode
        // listeners, only re-checks OK.
        logMissingRadio.addItemListener(new ReplaceMissingRadioListener(this));
        // replaceMissingRadio gets the toggle listener, which also switches replaceMissingField on
        // or off.
        replaceMissingRadio.addItemListener(new ReplaceMissingToggleListener(this));

        // ButtonGroup.add deselects a preselected radio when the group already holds a selection.
        // Of the preselected radios, only linearFirstLastRadio, the first one added, stays
        // selected here.
        ButtonGroup group = new ButtonGroup();
        group.add(repeatRadio);
        group.add(addRadio);
        group.add(multipleRadio);
        group.add(linearFirstLastRadio);
        group.add(stepMissingRadio);
        group.add(linearMissingRadio);
        group.add(sineMissingRadio);
        group.add(logMissingRadio);
        group.add(replaceMissingRadio);

        // Makes repeat the starting mode; the group deselects linearFirstLastRadio, and the
        // resulting item events run updateOkEnabled.
        repeatRadio.setSelected(true);

        // pack computes the layout; the size is then fixed at the preferred size and the dialog
        // stays resizable.
        pack();
        setSize(getPreferredSize());
        setResizable(true);
        getRootPane().setDefaultButton(okButton);
    }

    //******************************************************************************
    // Caret Listener Methods
    //******************************************************************************

    @Override
    public void caretUpdate(CaretEvent e) {
        // Runs on caret moves as well as text edits, so OK is re-checked after every change in any
        // value field.
        updateOkEnabled();
    }

    /**
     * Decides if the OK button should be enabled or not and does so.
     */
    protected void updateOkEnabled() {
        // Determine if the OK button should be enabled.
        okButton.setEnabled(false);
        // OK starts disabled and is re-enabled only on a passing branch. The three valued modes
        // need non-empty text, which is not parsed here. Every other mode needs no input and
        // always enables OK. For example, with add selected and an empty field OK stays off;
        // typing 2 fires a caret event and turns it on.
        if (addRadio.isSelected()) {
            String num = addField.getText();
            if (num.length() > 0) {
                okButton.setEnabled(true);
            }
        }
        else if (multipleRadio.isSelected()) {
            String num = multipleField.getText();
            if (num.length() > 0) {
                okButton.setEnabled(true);
            }
        }
        else if (replaceMissingRadio.isSelected()) {
            String num = replaceMissingField.getText();
            if (num.length() > 0) {
                okButton.setEnabled(true);
            }
        }
        else {
            okButton.setEnabled(true);
        }
    }

    /**
     * Calls exactly one FillActions method, testing the radios in a fixed order; the group keeps
     * at most one radio selected. For a valued mode with an empty field, apply shows an error,
     * moves focus back to that field and returns false without calling fillSource. In every other
     * case it returns true, including when no radio matched.
     */
    protected boolean apply() {
    	//******************************************************************************
        // Apply the fill operation to the selected cell range.
        //******************************************************************************
        if (linearFirstLastRadio.isSelected()) {
            fillSource.linearFirstLast();
        }
        else if (stepMissingRadio.isSelected()) {
            fillSource.stepMissing();
        }
        else if (linearMissingRadio.isSelected()) {
            fillSource.linearMissing();
        }
        else if (sineMissingRadio.isSelected()) {
            fillSource.sineMissing();
        }
        else if (logMissingRadio.isSelected()) {
            fillSource.logMissing();
        }
        else if (repeatRadio.isSelected()) {
            fillSource.repeat();
        }
        else if (addRadio.isSelected()) {
            // Same empty-text rule as updateOkEnabled, but here the problem is reported to the
            // user instead of just disabling OK.
            if (addField.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, Messages.get("HmsTableFill_AddMessage"),
                    Messages.get("HmsTableFill_AddTitle"),
                    JOptionPane.ERROR_MESSAGE);
                addField.requestFocusInWindow();
                return false;
            }
            // The raw, unparsed field text is passed on.
            fillSource.add(addField.getText());
        }
        else if (multipleRadio.isSelected()) {
            if (multipleField.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, Messages.get("HmsTableFill_MultipleMessage"),
                    Messages.get("HmsTableFill_MultiplyTitle"),
                    JOptionPane.ERROR_MESSAGE);
                multipleField.requestFocusInWindow();
                return false;
            }
            fillSource.multiply(multipleField.getText());
        }
        else if (replaceMissingRadio.isSelected()) {
            if (replaceMissingField.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, Messages.get("HmsTableFill_ReplaceMissingMessage"),
                    Messages.get("HmsTableFill_ReplaceMissingTitle"),
                    JOptionPane.ERROR_MESSAGE);
                replaceMissingField.requestFocusInWindow();
                return false;
            }
            fillSource.replaceMissing(replaceMissingField.getText());
        }
        return true;
    }
}
