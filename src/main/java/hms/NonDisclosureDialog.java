package hms;

import hms.model.data.DataStore;
import hms.util.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Non-disclosure agreement dialog
 */
public class NonDisclosureDialog implements ChangeListener {
    /** Logger for this class */
    private static final Logger LOG = Logger.getLogger(NonDisclosureDialog.class.getName());

    /** Dialog */
    private final Dialog dialog;

    /** Button indicating whether or not the user agrees with the non-disclosure check box */
    private final JRadioButton agreeButton;

    /** Button indicating whether or not the user disagrees with the non-disclosure check box */
    private final JRadioButton disagreeButton;

    /** OK button */
    private JButton okButton;

    /**
     * Create the non-disclosure agreement dialog
     */
    public NonDisclosureDialog() {
        // Initialize theme manager
        ThemeManager.initialize();

        // Create title
        JLabel titleLabel = new JLabel("Please read the following non-disclosure agreement carefully.");
        // The title keeps the label's own font family and size and only switches to bold.
        Font titleFont = titleLabel.getFont();
        titleLabel.setFont(new Font(titleFont.getName(), Font.BOLD, titleFont.getSize()));

        // Create information label
        JLabel infoLabel = new JLabel(
                "You must scroll to the end of the non-disclosure agreement before you can accept it and proceed.");
        // Create title panel
        JPanel titlePanel = new JPanel();
        // Set box layout
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.PAGE_AXIS));
        // Set border
        titlePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // Add title
        titlePanel.add(titleLabel);
        // Add information
        titlePanel.add(infoLabel);

        // Create agreement panel
        JTextPane textPane = new JTextPane();
        // Set to non-editable
        textPane.setEditable(false);
        // Get document
        Document document = textPane.getDocument();
        // Get default text field from look and feel
        Font defaultFont = UIManager.getFont("TextField.font");
        // Get font family
        String fontFamily = defaultFont.getFamily();
        // Default font size
        int fontSize = DataStore.getDisplaySettings().getFontSize();
        // Create title attributes
        SimpleAttributeSet titleAttributeSet = new SimpleAttributeSet();
        // Both attribute sets share one family and size, taken from the display settings. The
        // title differs only by its underline. The foreground is copied from a fresh panel so the
        // agreement text follows the theme's colors.
        StyleConstants.setAlignment(titleAttributeSet, StyleConstants.ALIGN_LEFT);
        StyleConstants.setFontFamily(titleAttributeSet, fontFamily);
        StyleConstants.setFontSize(titleAttributeSet, fontSize);
        StyleConstants.setUnderline(titleAttributeSet, true);
        // Set foreground to be the panel foreground
        StyleConstants.setForeground(titleAttributeSet, new JPanel().getForeground());

        // Create text attributes
        SimpleAttributeSet textAttributeSet = new SimpleAttributeSet();
        // Same as the title attributes but without underline, so the body and heading line up in
        // size.
        StyleConstants.setAlignment(textAttributeSet, StyleConstants.ALIGN_LEFT);
        StyleConstants.setFontFamily(textAttributeSet, fontFamily);
        StyleConstants.setFontSize(textAttributeSet, fontSize);
        // Set foreground to be the panel foreground
        StyleConstants.setForeground(textAttributeSet, new JPanel().getForeground());

        // Insert non-disclosure agreement information
        try {
            // Every insert appends at the current document length. The order of these calls is
            // therefore the order the text appears in.
            document.insertString(document.getLength(), "Non-disclosure agreement for testing HEC-HMS\n",
                    titleAttributeSet);
            // The body begins with a newline so a blank line separates it from the underlined
            // heading.
            document.insertString(document.getLength(),
                    "\nThe Hydrologic Modeling System (HEC-HMS) software is distributed publicly through the Hydrologic "
                            + "Engineering Center website (www.hec.usace.army.mil) when it is determined to be ready for general use."
                            + "  Each new release is assigned a version number.  The production of a new release begins with the "
                            + "specification of new features and proceeds through the development cycle stages of design, "
                            + "implementation, testing, documentation, release engineering, and certification.  A new release that has "
                            + "not completed all of these stages is considered interim software and is indicated as such by appending a "
                            + "suffix like \"alpha\" or \"beta\" to the version number.  Documentation that has not completed the "
                            + "technical review process is marked as \"draft.\"\n"
                            + "\nThe Hydrologic Engineering Center (HEC) works with software users during the software development cycle.  "
                            + "Though every effort is made to release software with no errors, users may from time to time discover issues "
                            + "in the software that were not detected during the development cycle.  HEC will engage with users to "
                            + "reproduce reported errors.  Solutions will be designed, implemented, and tested.  Interim software "
                            + "may be provided to the user as part of the testing process so that the user may verify that the solution is "
                            + "effective in resolving the error.  Appropriate test cases based on the user's data set may be added to the "
                            + "standard validation test cases used to certify a new software release.  It is important that interim software "
                            + "and draft documentation be kept confidential.\n"
                            + "\nHEC will provide interim software and draft documentation for a user with the following restrictions kept "
                            + "in place until the general release occurs:\n"
                            + "1. HEC and the software user will work collaboratively to achieve the shared goal of improving the next "
                            + "general release by eliminating errors from the software.\n"
                            + "2. The interim software and draft documentation are for the sole use of the user.  The interim software and "
                            + "draft documentation should not be shared with others.\n"
                            + "3. The user will return comments to HEC on validation and verification testing of the interim software so "
                            + "that the software may be improved before general release.\n"
                            + "4. The user will return comments to HEC on the review of the draft documentation so "
                            + "that the documentation may be improved before general release.\n"
                            + "\nInterim software has not been subjected to the same level of testing as the general release.  "
                            + "Therefore, the following activities are never permitted with interim software even after the general "
                            + "release occurs:\n"
                            + "1. Results produced with the interim software cannot ever be used in final engineering design studies "
                            + "or project reports.\n"
                            + "2. Results produced with the interim software cannot ever be used in final permit applications.\n"
                            + "3. Results produced with the interim software cannot ever be submitted to an academic or professional "
                            + "journal.\n"
                            + "4. Results produced with the interim software cannot ever be presented at a conference or workshop.\n"
                            + "5. Results produced with the interim software cannot ever be submitted as part of a final thesis "
                            + "or dissertation.\n"
                            + "\nAny work product developed with the interim software must be updated using the final released software.\n",
                    textAttributeSet);
        } catch (BadLocationException badLocationException) {
            // An insert failure is only logged at FINEST. The dialog is still built and shown with
            // whatever text was inserted before it.
            LOG.log(Level.FINEST, badLocationException.getMessage(), badLocationException);
        }
        // Move caret to the start of the document
        textPane.setCaretPosition(0);
        // Add panel to scroller
        JScrollPane textPaneScrollPane = new JScrollPane(textPane);
        // Set preferred size
        textPaneScrollPane.setPreferredSize(new Dimension(430, 250));
        // Set horizontal scroll bar policy
        textPaneScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Set vertical scroll bar policy
        textPaneScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Add change listener to viewport
        textPaneScrollPane.getViewport().addChangeListener(this);

        // Create text area panel
        JPanel textAreaPanel = new JPanel();
        // Set box layout
        textAreaPanel.setLayout(new BoxLayout(textAreaPanel, BoxLayout.PAGE_AXIS));
        // Add scroller to panel
        textAreaPanel.add(textPaneScrollPane);
        // Set border (empty border of 10)
        textAreaPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Create radio button for agreement
        agreeButton = new JRadioButton("I agree to the above non-disclosure agreement", false);
        // Set alignment to be left justified
        agreeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Add action listener to agreement button
        agreeButton.addActionListener(event -> this.okButton.setEnabled(true));
        // Set enabled state to be false
        agreeButton.setEnabled(false);

        // Create radio button for disagreement
        disagreeButton = new JRadioButton("I DO NOT agree with the above non-disclosure agreement", true);
        // Set alignment to be left justified
        disagreeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Add action listener to disagreement button
        disagreeButton.addActionListener(event -> this.okButton.setEnabled(false));

        // Create button group
        ButtonGroup buttonGroup = new ButtonGroup();
        // Add agreement button
        buttonGroup.add(agreeButton);
        // Add disagreement button
        buttonGroup.add(disagreeButton);

        // Create ok button
        okButton = new JButton("OK");
        // Disable OK button
        okButton.setEnabled(false);
        // Add action listener to OK button
        okButton.addActionListener(event -> {
            // OK is enabled only by clicking the agree button and disabled again by clicking
            // disagree. Agree itself stays disabled until stateChanged sees the text scrolled to
            // its end.
            if (agreeButton.isSelected()) {
                // Acceptance is recorded and the dialog disposed. Because the dialog is modal,
                // this is what lets the constructor's setVisible call return.
                close(1);
            } else if (disagreeButton.isSelected()) {
                // Choosing disagree and pressing OK exits the program like Cancel.
                close(0);
            }
        });

        // Create cancel button
        JButton cancelButton = new JButton("Cancel");
        // Add action listener to cancel button
        cancelButton.addActionListener(event -> close(0));

        // Create button panel
        JPanel buttonPanel = new JPanel();
        // Set flowing layout
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        // Add OK button
        buttonPanel.add(okButton);
        // Add cancel button
        buttonPanel.add(cancelButton);
        // Set border (no border needed for button panel)
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Create grid panel for radio buttons
        JPanel buttonLabelPanel = new JPanel(new GridLayout(0, 1));
        // Add agreement button to button information panel
        buttonLabelPanel.add(agreeButton);
        // Add disagreement button to button information panel
        buttonLabelPanel.add(disagreeButton);

        // Create panel for the radio button and cancel buttons
        JPanel radioButtonPanel = new JPanel();
        // Set box layout
        radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.Y_AXIS));
        // Set border (empty border of 10)
        radioButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        // Add button information panel
        radioButtonPanel.add(buttonLabelPanel);
        // Add button panel
        radioButtonPanel.add(buttonPanel);

        // Create dialog
        dialog = new JDialog();
        // Set layout
        dialog.setLayout(new BorderLayout());
        // Add title panel
        dialog.add(titlePanel, BorderLayout.PAGE_START);
        // Add scroller panel
        dialog.add(textAreaPanel, BorderLayout.CENTER);
        // Add buttons panel
        dialog.add(radioButtonPanel, BorderLayout.PAGE_END);
        // Set title
        dialog.setTitle("HEC-HMS pre-release software non-disclosure agreement");
        // Set resizable flag
        dialog.setResizable(true);
        // Set default size
        dialog.setSize(new Dimension(465, 425));
        // Set icon
        dialog.setIconImage(Icons.getImageIcon("PROG_16").getImage());
        // Get center graphics environment
        Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        // Compute x-coordinate of location
        int xAxis = (int) (centerPoint.getX() - 0.5 * dialog.getWidth());
        // Compute y-coordinate of location
        int yAxis = (int) (centerPoint.getY() - 0.5 * dialog.getHeight());
        // Set location
        dialog.setLocation(xAxis, yAxis);
        // Add listener to handle close operations
        dialog.addWindowListener(new DialogCloseListener(this));
        // Set to be modal
        dialog.setModal(true);
        // Set visible
        dialog.setVisible(true);
    }

    /**
     * Close the dialog: 1 accepts the agreement, 0 exits the program
     */
    final void close(final int option) {
        // Only 1 and 0 have an effect. Any other value leaves the dialog open and the agreement
        // unaccepted. Option 0 ends the process with a nonzero status and never records a
        // decision.
        if (option == 1) {
            // Set user status to be OK
            Hms.hmsEngine().programSettings().setNonDisclosureAgreement(true);
            // Close the dialog
            dialog.dispose();
        } else if (option == 0) {
            // Force system to exit
            System.exit(-1);
        }
    }

    /**
     * The agree button is enabled only when the bottom of the visible area meets the bottom of the
     * text exactly. For example, a view position of 600 plus an extent height of 250 against a
     * document height of 850 gives 0. Any other offset leaves it disabled. Once enabled, it is
     * never disabled here. When the text fits without scrolling, position 0 plus the extent equals
     * the document height, so the button is enabled at once.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        // Get the viewport
        JViewport viewPort = (JViewport) event.getSource();
        // Get the upper left corner of the view
        Point viewPosition = viewPort.getViewPosition();
        // Get the dimensions of the view
        Dimension extentSize = viewPort.getExtentSize();
        // Get the size of the document
        Dimension docSize = viewPort.getView().getSize();
        // Compute the difference between the view and document size
        int yDelta = viewPosition.y + extentSize.height - docSize.height;
        // If difference is zero
        if (yDelta == 0) {
            // Enable the agree button - we have scrolled to the very end of the scroll pane
            agreeButton.setEnabled(true);
        }
    }
}
