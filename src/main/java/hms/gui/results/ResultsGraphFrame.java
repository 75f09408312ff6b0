/*
 * Results graph window holding a CurveGraphPanel beside a vertical pointer and zoom toolbar.
 * initContents queues construction of the panel and window, addData queues handing the panel its
 * curves, and removeEditMenuItems queues a refresh followed by updatePanel. Closing, by close or
 * by the window's close button, hides the window, disposes the panel, drops it and disposes the
 * frame, guarded by a visibility check.
 */
package hms.gui.results;

import hec.gfx2d.G2dObject;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.ResultsWindow;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ResultsGraphFrame extends GraphDialogBase implements ResultsWindow {

  public ResultsGraphFrame() throws HeadlessException {
    super();
    setIconImage(Icons.get("EX_Graph").getImage());
    setResizable(true);
    // Window events must be enabled for processWindowEvent to see them; with do-nothing-on-close
    // Swing does not hide or dispose the frame itself, so the close button's teardown goes through
    // removeFileMenuItems.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
 }

  @Override
  public void close() {
    SwingUtilities.invokeLater(()-> {
      // Checking visibility first makes a second close a no-op, since setVisible(false) has
      // already run. It also keeps graphPanel.dispose from running after the field was set to
      // null.
      if (isVisible()) {
        setVisible(false);
        graphPanel.dispose();
        graphPanel = null;
        dispose();
      }});
  }

  /**
   * Same teardown as close, but run directly on the calling thread instead of being queued.
   */
  public void removeFileMenuItems() {
    if (isVisible()) {
      setVisible(false);
      graphPanel.dispose();
      graphPanel = null;
      dispose();
    }
  }
  @Override
  public void processWindowEvent(WindowEvent windowEvent) {
    if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
      // The closing event is handled here and not passed to the superclass.
      removeFileMenuItems();
    } else {
      super.processWindowEvent(windowEvent);
    }
  }

  public void print() {
    PrintManager.print(graphPanel, true);
  }

  /**
   * The cast relies on initContents having set a CurveGraphPanel. Because this is queued after
   * initContents, the panel exists before the curves are stored.
   */
  public void addData(List<G2dObject> series) {
    SwingUtilities.invokeLater(() -> {
        ((CurveGraphPanel)graphPanel).setCurves(series);
    });
  }
  @Override
  public void initContents() {
    SwingUtilities.invokeLater(() -> {
      setTitle(Messages.get("Graph_Title"));
      Container container = this.getContentPane();
      container.removeAll();
      graphPanel = new CurveGraphPanel(this);
      container.setLayout(new BorderLayout());
      container.add(graphPanel, BorderLayout.CENTER);
      // Both the refresh and the updatePanel it queues run after this runnable ends, so the panel
      // is already in the content pane.
      removeEditMenuItems();
      container.add(getProject(), BorderLayout.WEST);
      setSize(600, 500);
      Point location;
      // Opens at the main frame's top-left corner, or at 250,250 when there is no main frame.
      if (Hms.hmsFrame() != null)
      {
        location = Hms.hmsFrame().getLocation();
      } else {
        location = new Point(250, 250);
      }
      setLocation(location.x, location.y);
      setVisible(true);
      getContentPane().setVisible(true);

  });
}

  public void removeEditMenuItems() {
    SwingUtilities.invokeLater(()-> {
      graphPanel.refresh();
      SwingUtilities.invokeLater(this::updatePanel);
    });
  }

  protected JToolBar getProject() {
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setOrientation(SwingConstants.VERTICAL);
    JToggleButton select = new JToggleButton();
    select.setIcon(Icons.get("TOOLBAR_Pointer_Default"));
    select.setRolloverIcon(Icons.get("TOOLBAR_Pointer_MouseOver"));
    select.setPressedIcon(Icons.get("TOOLBAR_Pointer_Selected"));
    select.setSelectedIcon(Icons.get("TOOLBAR_Pointer_Selected"));
    select.setBorderPainted(false);
    select.setFocusPainted(false);
    select.setContentAreaFilled(false);
    // Minimum, maximum and preferred sizes are all set so the toolbar's layout keeps the button at
    // 26 by 26 pixels.
    select.setMinimumSize(new Dimension(26, 26));
    select.setMaximumSize(new Dimension(26, 26));
    select.setPreferredSize(new Dimension(26, 26));
    select.setToolTipText(Messages.get("Graph_Arrow_TT"));
    select.addActionListener(e -> graphPanel.setPointerMode());

    JToggleButton zoom = new JToggleButton();
    zoom.setIcon(Icons.get("TOOLBAR_Zoom_Default"));
    zoom.setRolloverIcon(Icons.get("TOOLBAR_Zoom_MouseOver"));
    zoom.setPressedIcon(Icons.get("TOOLBAR_Zoom_Selected"));
    zoom.setSelectedIcon(Icons.get("TOOLBAR_Zoom_Selected"));
    zoom.setBorderPainted(false);
    zoom.setFocusPainted(false);
    zoom.setContentAreaFilled(false);
    zoom.setMinimumSize(new Dimension(26, 26));
    zoom.setMaximumSize(new Dimension(26, 26));
    zoom.setPreferredSize(new Dimension(26, 26));
    zoom.setToolTipText(Messages.get("Graph_Zoom_TT"));
    zoom.addActionListener(e -> graphPanel.setZoomMode());

    // Grouping makes the two buttons exclusive. setSelected only marks the pointer button and
    // fires no action event, so setPointerMode is not called here and the panel keeps whatever
    // mode it starts in.
    ButtonGroup group = new ButtonGroup();
    group.add(select);
    group.add(zoom);
    select.setSelected(true);
    toolBar.add(select);
    toolBar.add(zoom);
    return toolBar;
  }
}
