/*
 * Builds the main work area as a vertical split: a JDesktopPane on top for internal frames,
 * including at most one map frame held in mapFrame, and a read-only message pane in a scroll pane
 * below. The constructor attaches listeners to the project manager and its current project,
 * setProject swaps the project listeners when the project changes, and dispose releases them all.
 * Map frames are opened, selected, replaced and closed through tasks queued on the event dispatch
 * thread, and messages are posted the same way. updateStyles creates the writer and the three
 * message styles that appendText relies on.
 */
package hms.gui.workspace;

import hms.ErrorLevel;
import hms.gui.StyledTextWriter;
import hms.map.MapFrame;
import hms.map.MapPanel;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class WorkspacePane extends JSplitPane {

    /**
     * Read once when the class loads; used for the text and note colours when no project is set.
     */
    private static final Color foregroundColor
            = UIManager.getColor("TextPane.foreground");
    /**
     * The desktop for hms's Internal Frames.
     */
    protected JDesktopPane desktop;

    /**
     * A scroll pane for this class's message pane.
     */
    protected JScrollPane scrollPane;

    /**
     * The map frame.
     */
    protected MapFrame mapFrame;

    /**
     * A text component for the messages shown below the desktop.
     *
     * @see #desktop
     * @see #scrollPane
     */
    protected JTextPane messagePane;

    /**
     * The text pane's document.
     */
    protected Document document;

    /**
     * Style for plain text. This style and the next two are rebuilt by each updateStyles call,
     * taking their colours from the program settings when a project is set.
     */
    protected SimpleAttributeSet textStyle;

    /**
     * Style for notes; replaced by a new object on every updateStyles call.
     */
    protected SimpleAttributeSet noteStyle;

    /**
     * A doc style for warning or error messages in the message pane.
     */
    protected SimpleAttributeSet warningStyle;

    /**
     * Writes into document with the current fonts; it is recreated on each updateStyles call, and
     * appendText delegates to it.
     */
    private StyledTextWriter textWriter;

    protected ProjectManager projectManager;

    protected hms.model.Project project;

    /**
     * Package-private; closeMapFrame(true) releases it and sets it to null along with mapFrame.
     */
    PaneMapListener mapListener;
    /**
     * Listens for changes in the project manager model.
     */
    private PaneManagerListener basinListener;
    /**
     * Bound to the current project; setProject releases it and creates a new one when the project
     * changes.
     */
    private PaneProjectListener projectListener;
    private PaneSettingsListener projectSettingsListener;
    private PaneHydrologyListener hydrologyListener;
    /**
     * Built by setHydrologyListener from a SimulationMessageProcessor, and null until then.
     */
    private PaneMessageListener metListener;

    protected MainFrameController controller;

    /** Whether a task is running; see {@link #setBusy(boolean)}. */
    private volatile boolean busy;

    /** Creates new form WorkspacePane */
    WorkspacePane(ProjectManager projectManager,
            MainFrameController controller) {

        // The manager and project are stored before initComponents runs, because updateStyles,
        // called from it, reads projectManager and project to pick colours. With a null manager
        // every listener stays null.
        this.projectManager = projectManager;
        if (this.projectManager != null) {

            /*
             * Create the basin listener based on the project manager.
             */
            basinListener = new PaneManagerListener(this.projectManager,
                    this);

            /*
             * Create the hydrology listener.
             */
            hydrologyListener = new PaneHydrologyListener(this);

            /*
             * The met listener is set later via a package setter.
             */
            metListener = null;

            // Project listeners are created only when the manager already holds a project;
            // otherwise setProject attaches them later.
            project = this.projectManager.project();
            if (this.project != null) {
                projectListener = new PaneProjectListener(project,
                        this);
                projectSettingsListener = new PaneSettingsListener(this);

            }

        } else {
            basinListener = null;
            hydrologyListener = null;
            project = null;
            projectListener = null;
            projectSettingsListener = null;
            mapListener = null;

        }
        this.controller = controller;

        this.setOrientation(JSplitPane.VERTICAL_SPLIT);
        desktop = new JDesktopPane();
        messagePane = new JTextPane();
        messagePane.setMinimumSize(new Dimension(100, 50));
        messagePane.setMaximumSize(new Dimension(800, 300));
        messagePane.setPreferredSize(new Dimension(450, 100));
        // Must follow the creation of messagePane, whose document and font initComponents uses,
        // and must precede scrollPane, which wraps the configured pane.
        initComponents();
        scrollPane = new JScrollPane(messagePane);
        scrollPane.setBorder(null);

        setTopComponent(desktop);
        setBottomComponent(scrollPane);
        this.mapFrame = null;
    }

    /**
     * Free {@link WorkspacePane} references.
     */
    void dispose() {

        // Closes the map frame synchronously before the desktop is nulled, since the close removes
        // the frame from the desktop. Each listener is nulled after release, so a second dispose
        // skips it.
        closeMapFrame(true);
        releaseProjectListeners();

        if (hydrologyListener != null) {
            hydrologyListener.releaseReferences();
            hydrologyListener = null;
        }

        if (metListener != null) {
            metListener.release();
            metListener = null;
        }

        if (basinListener != null) {
            basinListener.release();
            basinListener = null;
        }

        // After this, getDesktop returns null, so getSelectedFrame2 returns null and getAllFrames2
        // returns an empty array.
        desktop = null;
        scrollPane = null;

    }

    /**
     * Releases the settings listener and then the project listener; both fields are nulled, so a
     * repeat call does nothing.
     */
    void releaseProjectListeners() {

        if (projectSettingsListener != null) {
            projectSettingsListener.release();
            projectSettingsListener = null;
        }

        if (projectListener != null) {
            projectListener.release();
            projectListener = null;
        }
    }

    /**
     * Replaces metListener: any existing one is released first, and a null h leaves none attached.
     */
    void setHydrologyListener(hms.SimulationMessageProcessor h) {

        if (metListener != null) {
            metListener.release();
            metListener = null;
        }

        if (h != null) {
            metListener = new PaneMessageListener(h, this);
        }
    }

    /**
     * There are four cases. With a map frame and a null basin, the frame closes later. With the
     * same basin name, judged by the DataPaths comparator, the frame is only selected if it is not
     * selected already. With another name, the frame closes now and a replacement is queued. With
     * no frame and a basin, a new frame is queued; with no frame and no basin, nothing happens.
     */
    void onBasinSelected(hms.model.basin.BasinProxy basin) {

        if (this.mapFrame != null) {
            if (basin == null) {
                closeMapFrame(false);
            } else {
                /*
                 * toss the map frame if its names differ...
                 */
                if (hms.model.data.DataPaths.nameComparator().compare(
                        basin.readName(), mapFrame.basinName()) == 0) {
                    if (this.mapFrame.isSelected() == false) {
                        SwingUtilities.invokeLater(new SelectMapFrameTask(this));
                    }
                } else {
                    // Closed synchronously so that mapFrame is already null when the queued
                    // replacement is built.
                    closeMapFrame(true);
                    /*
                     * Now create a new frame.
                     */
                    SwingUtilities.invokeLater(new ReplaceMapFrameTask(this, basin,
                            this));
                }
            }
        } else if (basin != null) {
            SwingUtilities.invokeLater(new OpenMapFrameTask(
                    this, basin, this));
        }
    }

    /**
     * @param immediately deallocate immediately?
     */
    public void closeMapFrame(boolean immediately) {

        // On the immediate path, a missing frame makes basinName throw, so the method returns, yet
        // the finally block still clears both fields. Any later NullPointerException, such as one
        // from a null desktop or controller, likewise stops the remaining steps but not the
        // clearing.
        if (immediately) {

            MapFrame frame = this.mapFrame;

            try {

                // Read before release and dispose, so that the controller can be told which
                // basin's frame closed.
                String name = frame.basinName();

                frame.setVisible(false);
                frame.release();
                frame.dispose();
                this.desktop.remove(frame);

                if (this.mapListener != null) {
                    this.mapListener.release();
                }
                this.controller.mapFrameClosed(name, true);

            } catch (NullPointerException npe) {
                return;
            } finally {
                this.mapFrame = null;
                this.mapListener = null;
            }
        } else {
            // The deferred path leaves mapFrame unchanged here and only queues the close.
            SwingUtilities.invokeLater(new CloseMapFrameTask(this));
        }
    }

    void setProject(hms.model.Project project) {

        // Always queues a map frame close, even when the project is unchanged.
        closeMapFrame(false);

        // Only a different project, by equals, or an unset current project rebinds the listeners.
        // Calling setProject(p) twice does this work once; the second call only queues the map
        // close.
        if (this.project == null
                || this.project.equals(project) == false) {

            /*
             * Tie into the new project's notification system.
             */
            if (projectListener != null) {
                projectListener.release();
                projectListener = null;
            }
            if (projectSettingsListener != null) {
                projectSettingsListener.release();
                projectSettingsListener = null;
            }

            this.project = project;
            projectListener = new PaneProjectListener(this.project,
                    this);
            projectSettingsListener = new PaneSettingsListener(this);

            // Rebuilt because the style colours depend on whether a project is set.
            updateStyles();
        }
    }

    /**
     * Returns null when no map frame is open.
     */
    MapPanel getMap() {
        MapPanel map = null;
        if (mapFrame != null) {
            map = mapFrame.mapPanel();
        }
        return map;
    }

    public JDesktopPane getDesktop() {
        return desktop;
    }

    MapFrame getMapFrame() {
        return this.mapFrame;
    }

    void showNote(String message) {
        // invokeLater may be called from any thread, and queued tasks run in call order, so
        // messages appear in the order they were posted.
        SwingUtilities.invokeLater(new ShowMessageTask(this,
                ErrorLevel.NOTE, message));
    }

    void showWarning(String message) {
        SwingUtilities.invokeLater(new ShowMessageTask(this,
                ErrorLevel.WARNING, message));
    }

    void showError(String message) {
        SwingUtilities.invokeLater(new ShowMessageTask(this,
                ErrorLevel.ERROR, message));
    }

    /**
     * Sets the view's top edge to the content height minus the viewport height: content 500 high
     * in a 100-high viewport gives y = 400, which shows the last 100 pixels.
     */
    final void scrollToBottom() {
        Dimension contentDimension = scrollPane.getViewport().getViewSize();
        Dimension viewportDimension = scrollPane.getViewport().getSize();
        int scrollPanePosition = contentDimension.height
                - viewportDimension.height;
        Point scrollPosition = new Point(0, scrollPanePosition);
        scrollPane.getViewport().setViewPosition(scrollPosition);
    }

    void clearMessages() {
        SwingUtilities.invokeLater(new ClearMessagesTask(this));
    }

    void updateStyles() {

        // The look-and-feel text field font is preferred and the pane's own font is the fallback;
        // its family is used, but the size comes from the preferences.
        Font font = UIManager.getFont("TextField.font");
        if (font == null) {
            font = this.messagePane.getFont();
        }
        // Built over document, which initComponents assigns before its first call here.
        this.textWriter = new StyledTextWriter(document, font,
            DataStore.preferences().getFont2());

        String family = font.getFamily();
        int size = DataStore.preferences().getFontSize();
        this.messagePane.setFont(font);

        // Both a project and a manager are needed to read colours from the program settings;
        // otherwise the fallback branch uses foregroundColor and red.
        if (this.project != null && this.projectManager != null) {

            this.textStyle = new SimpleAttributeSet();
            StyleConstants.setAlignment(textStyle, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontFamily(textStyle, family);
            StyleConstants.setFontSize(textStyle, size);
            StyleConstants.setForeground(textStyle,
                    projectManager.programSettings().getTextColorForNote());

            this.noteStyle = new SimpleAttributeSet();
            StyleConstants.setAlignment(noteStyle, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontFamily(noteStyle, family);
            StyleConstants.setFontSize(noteStyle, size);
            StyleConstants.setForeground(noteStyle,
                    projectManager.programSettings().getTextColorForWarning());

            this.warningStyle = new SimpleAttributeSet();
            StyleConstants.setAlignment(warningStyle, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontFamily(warningStyle, family);
            StyleConstants.setFontSize(warningStyle, size);
            StyleConstants.setForeground(warningStyle,
                    projectManager.programSettings().getTextColorForError());

        } else {

            /*
             * No project, so use the look-and-feel foreground.
             */
            this.textStyle = new SimpleAttributeSet();
            StyleConstants.setAlignment(textStyle, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontFamily(textStyle, family);
            StyleConstants.setFontSize(textStyle, size);
            StyleConstants.setForeground(textStyle, foregroundColor);

            this.noteStyle = new SimpleAttributeSet();
            StyleConstants.setAlignment(noteStyle, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontFamily(noteStyle, family);
            StyleConstants.setFontSize(noteStyle, size);
            StyleConstants.setForeground(noteStyle, foregroundColor);

            this.warningStyle = new SimpleAttributeSet();
            StyleConstants.setAlignment(warningStyle, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontFamily(warningStyle, family);
            StyleConstants.setFontSize(warningStyle, size);
            StyleConstants.setForeground(warningStyle, Color.RED);

        }
    }

    /**
     * Delegates to the writer built by the latest updateStyles call; a BadLocationException from
     * the document passes to the caller.
     */
    final void appendText(String text, SimpleAttributeSet style) throws BadLocationException {
        this.textWriter.append(text, style);
    }

    private void initComponents() {
        messagePane.setEditable(false);

        // Document is set before updateStyles, which hands it to the new StyledTextWriter.
        document = messagePane.getDocument();
        updateStyles();

        /*
         * Get the popup menu interacting with the options.
         */
        messagePane.setComponentPopupMenu(new MessagePopupMenu(this));
    }

    /**
     * Returns null instead of throwing when the desktop is gone after dispose.
     */
    JInternalFrame getSelectedFrame2() {
        JInternalFrame frame = null;
        try {
            frame = getDesktop().getSelectedFrame();
        } catch (NullPointerException npe) {
        }
        return frame;
    }

    /**
     * Starts with an empty array, so a missing desktop yields no frames rather than null.
     */
    JInternalFrame[] getAllFrames2() {
        JInternalFrame[] frames = new JInternalFrame[0];
        try {
            frames = getDesktop().getAllFrames();
        } catch (NullPointerException npe) {
        }
        return frames;
    }

    protected void beep2() {
        getToolkit().beep();
    }

    /**
     * Shows the wait cursor over the desktop and the messages while a task runs, and blocks the
     * map tools meanwhile.
     *
     * @param busy whether a task is running
     */
    public void setBusy(boolean busy) {
        // The flag is volatile so that isBusy on another thread sees the latest value. The cursor
        // is set on this split pane, and its children show it unless they set their own.
        this.busy = busy;
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
    }

    /**
     * @return whether a task is running, as set by {@link #setBusy(boolean)}
     */
    public boolean isBusy() {
        return busy;
    }
}
