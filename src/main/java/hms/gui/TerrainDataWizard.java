/*
 * A two-step dialog that adds a terrain to the current project: the first card takes a name and
 * vertical units, the second a raster file path. goNext and goBack keep the step counter, the
 * button texts and the Back button's enabling in line with the visible card. On the last card
 * goNext validates the file, creates the terrain entry with the chosen units, submits an import
 * task and closes the dialog. Each button hands its clicks to the shared controller, which
 * release() frees.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.Terrain;
import hms.geo.TerrainSource;
import hms.geo.raster.io.RasterFileInspector;
import hms.basin.task.TerrainImportTask;
import hms.gui.widgets.ValueField;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import hms.gui.actions.FirstStepListener;
import hms.gui.actions.SecondStepListener;
import hms.gui.actions.ThirdStepListener;
import hms.model.data.DataStore;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 Simple wizard for importing terrain data.
 */
public class TerrainDataWizard
        extends HmsDialog
{
    private static final Logger logger = Logger.getLogger(TerrainDataWizard.class.getName());

    /**
     * The terrains of the project open when the wizard opens, which the terrain is added to.
     */
    final TerrainSource dataManager = DataStore.getBasinSource();

    /**
     * Shown in the units combo and compared against its selection in runImport, so the combo items
     * and that comparison rely on these same two strings.
     */
    private static final String metersLabel = Messages.getString("TerrainDataWiz_VertUnits_Meters");
    private static final String feetLabel = Messages.getString("TerrainDataWiz_VertUnits_Feet");

    Container cardContainer;
    CardLayout cardLayout;
    /**
     * Index of the visible card: 0 for name and units, 1 for the file. goNext and goBack change it
     * together with the card layout.
     */
    int step;

    // Screen components
    JPanel namePanel, filePanel;
    JButton backButton, nextButton, cancelButton;
    ValueField nameField;
    JTextField pathField;
    JButton browseButton;
    JComboBox<String> unitsCombo;
    /**
     * Created with the dialog and passed to every button listener. release() sets it to null.
     */
    private TerrainWizardController controller = new TerrainWizardController(this, Hms.hmsEngine());

    public TerrainDataWizard(Frame owner) {
        super(owner);
        buildContent();
    }

    public TerrainDataWizard(Dialog owner) {
        super(owner);
        buildContent();
    }

    public TerrainDataWizard() {
        buildContent();
    }

    /**
     * Builds the two cards, the name with the vertical units and then the file, and the buttons
     * that step through them through the controller.
     */
    private void buildContent() {
        setTitle(Messages.getString("TerrainDataWiz_Title"));
        nameField = new ValueField(20);
        unitsCombo = new JComboBox<>(new String[] { metersLabel, feetLabel });
        // Two rows of label and field: name, then vertical units. Meters is listed first, so the
        // combo starts with meters selected.
        namePanel = new JPanel(new GridLayout(2, 2, 4, 4));
        namePanel.add(new JLabel(Messages.getString("TerrainDataWiz_Name_L")));
        namePanel.add(nameField);
        namePanel.add(new JLabel(Messages.getString("TerrainDataWiz_VertUnits_L")));
        namePanel.add(unitsCombo);

        pathField = new JTextField(30);
        browseButton = new JButton(Messages.getString("TerrainDataWiz_FileName_Browse"));
        browseButton.addActionListener(e -> browseFile());
        filePanel = new JPanel(new BorderLayout(4, 4));
        filePanel.add(new JLabel(Messages.getString("TerrainDataWiz_FileName_L")), BorderLayout.WEST);
        filePanel.add(pathField, BorderLayout.CENTER);
        filePanel.add(browseButton, BorderLayout.EAST);

        cardLayout = new CardLayout();
        cardContainer = new JPanel(cardLayout);
        // Card order decides what next() and previous() show, so the name card must be added
        // before the file card.
        cardContainer.add(namePanel, "name");
        cardContainer.add(filePanel, "file");

        backButton = new JButton(Messages.getString("TerrainDataWizBack"));
        // Back starts disabled because the first card has nothing before it.
        backButton.setEnabled(false);
        backButton.addActionListener(new SecondStepListener(controller));
        nextButton = new JButton(Messages.getString("TerrainDataWizNext"));
        nextButton.setToolTipText(Messages.getString("TerrainDataWizNextTT"));
        nextButton.addActionListener(new FirstStepListener(controller));
        cancelButton = new JButton(Messages.getString("TerrainDataWizCancel"));
        cancelButton.addActionListener(new ThirdStepListener(controller));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);

        getContentPane().add(cardContainer, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public void release() {
        // Unregisters the wizard from the dialog manager, then releases the controller at most
        // once; a second call finds it null and skips it.
        Hms.hmsDialogManager().clearTerrainWizard();
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    public void showDeferred() {
        // Display is queued on the event dispatch thread instead of happening inside this call.
        SwingUtilities.invokeLater(new WizardShowTask(this));
    }

    /**
     Go back to the previous screen, if there is one
     */
    final void goBack() {
        // Leaving the file card, so the Finish label set by goNext is put back to Next.
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
        }
        nextButton.setText(Messages.getString("TerrainDataWizNext"));
        nextButton.setToolTipText(Messages.getString("TerrainDataWizNextTT"));
        cardLayout.previous(cardContainer);
    }

    /**
     Advance to the next screen and import the file if it's the last screen
     (the button should read "Finish")
     */
    final void goNext() {
        // On the name card, a name already in the project stops here with an error popup, and the
        // card does not change.
        if(step == 0 && !checkNameAvailable()) {
            return;
        }
        if(step == 1) {
            // On the file card, an invalid file or a declined size warning leaves the wizard open
            // on that card.
            if (!checkFileValid()) {
                return;
            }
            // run the import before moving ahead.
            runImport();
        }
        // From the name card this moves to the file card and relabels Next as Finish. After
        // runImport, the dialog has already been closed by the time these steps run.
        step++;
        if(step == 1) {
            nextButton.setText(Messages.getString("TerrainDataWizFinish"));
            nextButton.setToolTipText(Messages.getString("TerrainDataWizFinishTT"));
        }
        backButton.setEnabled(true);
        cardLayout.next(cardContainer);
    }


    private void runImport() {
        // All three buttons are disabled so the user cannot act while the terrain is created and
        // the task is submitted.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);
        setBusy(true);
        try {
            String name = nameField.getText();
            String path = pathField.getText();
            String units = String.valueOf(unitsCombo.getSelectedItem());
            // The terrain entry is created in the project before the import task is submitted,
            // under the name that checkNameAvailable accepted.
            Terrain group = dataManager.create(name);
            // Units
            if (metersLabel.equals(units)) {
                // Units are chosen by comparing the combo text with the two labels. A value that
                // matches neither leaves the units as create set them.
                group.setUnitsMeters();
            }
            else if (feetLabel.equals(units)) {
                group.setUnitsFeet();
            }

            TerrainImportTask task = new TerrainImportTask(Hms.hmsFrame(), group.getName(), path);
            TaskRunner.submit(task);
        }
        catch(Exception e) {
            // Failures are only logged, and the finally block still closes the dialog, so this
            // method shows the user no popup.
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        finally {
            setBusy(false);
            // The dialog closes whether or not the import task was submitted.
            closeDialog();
        }
    }



    /**
     Show the open file dialog and update the
     path field's text.
     */
    protected void browseFile() {
        // Starts in the last directory saved in preferences, which this method updates on each
        // approved choice.
        String startDir = DataStore.getPreferences().getLastDirectory();

        JFileChooser fc = new JFileChooser(startDir);
        // The GeoTIFF and ASC filters are added alongside the chooser's default filter.
        FileNameExtensionFilter tiffFilter = new FileNameExtensionFilter("GeoTIFF (*.tif and *.tiff)", "tif", "tiff");
        fc.addChoosableFileFilter(tiffFilter);
        FileNameExtensionFilter ascFilter = new FileNameExtensionFilter("ASC (*.asc)", "asc");
        fc.addChoosableFileFilter(ascFilter);
        fc.setDialogTitle(Messages.getString("TerrainDataWiz_FileName_ChooserTitle"));
        // set the preferred and minimum size for the chooser.


        Dimension minimumSize = new Dimension(600, 400);

        fc.setMinimumSize(minimumSize);

        Dimension preferredSize = new Dimension(600, 400);


        fc.setPreferredSize(preferredSize);
        int rv = fc.showDialog(this, Messages.getString("TerrainDataWiz_FileName_ChooserSelect"));
        // Cancelling leaves both the path field and the saved directory unchanged.
        if (rv == JFileChooser.APPROVE_OPTION){
            File file = fc.getSelectedFile();
            String path = file.getPath();
            pathField.setText(path);
            // save this path as start dir for next time
            DataStore.getPreferences().setLastDirectory(file.getParent());
        }
    }

    private boolean checkNameAvailable() {
        String name = nameField.getText();
        // Looks up the typed name among the project's terrains, and any match blocks it. The
        // message shows both the typed name and the stored name of the match.
        Terrain basin = dataManager.find(name);
        if(basin != null) {
            String message = MessageFormat.format(Messages.getString("TerrainDataWizNameConflictError"), name, basin.getName());
            ErrorProcessor.notifyError(message, ErrorLevel.ERROR, ErrorDestination.POPUP);
            return false;
        }
        return true;
    }

    private boolean checkFileValid() {
        String path = pathField.getText();

        // Checks stop at the first failure, each with its own popup. The path must exist, be a
        // supported raster and carry a non-empty authority code; if it is large, the user must
        // also confirm it.
        if (Files.notExists(Paths.get(path))) {
            ErrorProcessor.notifyError(Messages.getString("TerrainDataWizFileNotFoundError"), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return false;
        }

        if (! RasterFileInspector.isSupported(path)) {
            ErrorProcessor.notifyError(Messages.getString("TerrainDataWizFileNotSupportedError"), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return false;
        }

        String authCode = RasterFileInspector.getAuthorityCode(path);
        if (authCode == null || authCode.isEmpty()) {
            ErrorProcessor.notifyError(Messages.getString("TerrainDataWizFileCrsError"), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return false;
        }

        // Above an estimate of 1,200,000,000 from the inspector, the user must confirm, and the
        // formatted size is put into the warning text.
        long fileSize = RasterFileInspector.estimateSize(path);
        if (fileSize > 1_200_000_000) {
            String question = Messages.getString("TerrainDataWizFileHighResolutionTitle");
            String sizeString = StringUtil.formatSize(fileSize);
            String warning = String.format(Messages.getString("TerrainDataWizFileHighResolutionWarning"), sizeString);

            Object[] options = {UIManager.getString("OptionPane.yesButtonText"),
                    UIManager.getString("OptionPane.noButtonText")};
            // True only when the first (Yes) option is chosen. No is the default, and closing the
            // dialog returns -1, which also gives false.
            return 0 == JOptionPane.showOptionDialog(this, warning, question, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        }

        return true;
    }
}
