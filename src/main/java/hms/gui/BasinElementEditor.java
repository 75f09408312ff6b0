/*
 * Sets up a Swing frame that edits one element of a basin model in a tabbed pane, where every tab
 * is a JScrollPane around one ElementPanel. The constructor acquires the basin model from its
 * proxy, finds the element by name and creates five helper objects tied to this editor.
 * buildLayout must run next: it builds the tabs chosen by the element's type and its computation
 * methods, adds Apply and Close buttons, and shows the frame. The add*Tabs methods append a method
 * tab or insert it at a given index, and the refresh methods remove such a tab and add it back at
 * an index found by counting tabs of certain panel classes, mostly through the category order in
 * getTabOrder. closeEditor can apply pending edits first, then releases every panel, the helpers
 * and the basin, in that order, before disposing the frame.
 */
package hms.gui;

import hms.NodeType;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.basin.AnnualLoadPanel;
import hms.gui.basin.RecessionBaseflowPanel;
import hms.gui.basin.SourceInflowPanel;
import hms.gui.basin.BaseflowBasePanel;
import hms.gui.basin.BoundedRecessionPanel;
import hms.gui.basin.CanopyBasePanel;
import hms.gui.basin.CanopyDynamicPanel;
import hms.gui.basin.ConstantFlowPanel;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.ElementPanelBase;
import hms.gui.basin.ExponentialLossPanel;
import hms.gui.basin.GageFlowPanel;
import hms.gui.basin.GageSedimentPanel;
import hms.gui.basin.InitialLossPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.KinematicChannelPanel;
import hms.gui.basin.KinematicCollectPanel;
import hms.gui.basin.KinematicPlanePanel;
import hms.gui.basin.KinematicWaveRoutePanel;
import hms.gui.basin.LagAndKPanel;
import hms.gui.basin.LagPanel;
import hms.gui.basin.LayeredGreenAmptPanel;
import hms.gui.basin.LinearReservoirPanel;
import hms.gui.basin.LossBasePanel;
import hms.gui.basin.ModifiedPulsPanel;
import hms.gui.basin.MonthlyConstantPanel;
import hms.gui.basin.MuskingumCungePanel;
import hms.gui.basin.MuskingumPanel;
import hms.gui.basin.NlBoussinesqPanel;
import hms.gui.basin.NormalDepthPanel;
import hms.gui.basin.ReachPanel;
import hms.gui.basin.ReachRoutePanel;
import hms.gui.basin.SGraphTransformPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.ScsTransformPanel;
import hms.gui.basin.SettingsPanel;
import hms.gui.basin.SinkPanel;
import hms.gui.basin.SnyderTransformPanel;
import hms.gui.basin.SourcePanel;
import hms.gui.basin.StraddleStaggerPanel;
import hms.gui.basin.SubbasinPanel;
import hms.gui.basin.TransformBasePanel;
import hms.gui.basin.UnitHydroZonePanel;
import hms.gui.g.diversion.ElementDiversionEditor;
import hms.gui.basin.diversion.divert.BasinElementPanel;
import hms.gui.structure.editor.CompositeEditorPanel;
import hms.gui.basin.element.loss.ChannelLossBasinPanel;
import hms.gui.basin.reservoir.ReservoirPanel;
import hms.gui.basin.editor.SedimentPanel;
import hms.gui.basin.subbasin.canopy.CanopyPanel;
import hms.gui.loss.components.LossRatePanel;
import hms.gui.basin.subbasin.snow.SnowPanel;
import hms.gui.basin.subbasin.surface.SurfacePanel;
import hms.gui.basin.subbasin.transform.GeneralTransformPanel;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.SourceElement;
import hms.model.basin.SourceFlowType;
import hms.model.basin.SourceSedimentType;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.ChannelLossType;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.diverter.SedimentDiversionMethod;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import app.model.basin.loss.LossMethod;
import hms.model.basin.reservoir.ReservoirSedimentType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowMethodFactory;
import hms.model.basin.sourcesediment.SourceSedimentMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class BasinElementEditor extends JFrame {

   static {
      // Runs once, when the class is first loaded, so the theme setup is done before any editor
      // frame is constructed.
      hms.util.ThemeManager.initialize();
   }

   /**
    * Shared by all editors. Only isTabForCategory and countTabsBefore log through it, and both log
    * just for a category or class they do not handle.
    */
   private static final Logger logger = Logger.getLogger(BasinElementEditor.class.getName());
   /**
    * Proxy whose acquire() in the constructor is paired with release() in releaseResources. The
    * field is set to null right after that release.
    */
   private BasinProxy basin;
   /**
    * Basin model obtained from the proxy. Every panel and every add*Tabs call receives it, and
    * releaseResources drops the reference.
    */
   hms.model.basin.BasinModel basinData;
   /**
    * Element being edited, found by name in basinData. buildLayout branches on its element type,
    * and the add*Tabs and refresh methods cast it to Subbasin, ReachElement, SourceElement,
    * Diversion or ReservoirElement to read its chosen methods.
    */
   hms.model.basin.BasinElement element;
   /**
    * Screen position given by the caller. buildLayout uses it as is when it is not null, and
    * centers the frame otherwise.
    */
   private Point location;
   /**
    * Created in buildLayout. Each tab's component is a JScrollPane whose viewport's first child is
    * the ElementPanel, and most methods here reach the panel through that chain with casts, so a
    * tab built any other way would make those casts throw.
    */
   JTabbedPane tabs;
   private JButton applyButton, closeButton;
   /**
    * The five helpers are made in the constructor with this editor passed in. releaseResources
    * detaches or disposes each one and sets it to null, and no other method here uses them.
    */
   private ProjectSelectionListener engineHelper;
   private ViewRefreshListener basinHelper;
   private BasinViewListener basinDataHelper;
   private ModelChangeListener elementHelper;
   private hms.model.ProgramSettingsListener settingsHelper;

   /**
    * Builds no components. buildLayout must be called afterwards, and until then tabs is null, so
    * any method that walks the tabs would throw a NullPointerException.
    */
   protected BasinElementEditor(BasinProxy sourceBasin, String elementName, Point point) {
      this.basin = sourceBasin;
      // The model acquired here is held until releaseResources calls basin.release(), which pairs
      // with this acquire().
      this.basinData = basin.acquire();
      this.element = this.basinData.findElement(elementName);
      this.location = point;

      // Each helper is given this editor and one object: the engine, the basin proxy, the basin
      // model, the element, or the program settings. The first four receive the editor twice, the
      // settings observer once.
      this.engineHelper = new ProjectSelectionListener(this, this, Hms.hmsEngine());
      this.basinHelper = new ViewRefreshListener(this, this, this.basin);
      this.basinDataHelper = new BasinViewListener(this, this, this.basinData);
      this.elementHelper = new ModelChangeListener(this, this, this.element);
      this.settingsHelper = new ProgramSettingsObserver(this, Hms.hmsEngine().programSettings());

      // With DO_NOTHING_ON_CLOSE, Swing neither hides nor disposes the frame when the user closes
      // the window. Handling that event is left to the EditorWindowListener added next.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new EditorWindowListener(this));
   }

   /**
    * Walks the tabs in order and asks each panel whether it holds changes of the given type,
    * stopping at the first panel that says yes. With no tabs, or with no panel reporting such
    * changes, it returns false.
    */
   public boolean containsType(NodeType type) {
      boolean found = false;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         // Every tab's component must be a JScrollPane whose view is an ElementPanel. Any other
         // component here raises a ClassCastException.
         if (((ElementPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0))
            .hasChanges(type)) {
            found = true;
            break;
         }
      }
      return found;
   }

   /**
    * Close sequence: an optional prompt to apply changes, then hiding, removal from the dialog
    * manager, panel release, helper and basin release, and finally dispose. Passing false skips
    * the prompt and closes without applying.
    */
   public void closeEditor(boolean checkTabs) {
      // See NodeType for a list of change event types
      if (checkTabs && containsType(NodeType.BASIN)) {
         // Only changes of type NodeType.BASIN raise the question, and the dialog is titled with
         // the element's name. Yes applies every tab before closing. No, or dismissing the dialog,
         // skips applying, but the editor still closes.
         int option = JOptionPane.showConfirmDialog(this, Messages.getText(
            "CompEditor_Close_Warning"), this.element.getName(),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         if (option == JOptionPane.YES_OPTION) applyAllTabs();
      }
      setVisible(false);
      Hms.hmsDialogManager().remove(this);

      // Panels are released before releaseResources runs, because releaseResources sets tabs to
      // null and the panels could not be reached after that.
      disposeTabs();
      releaseResources();

      // dispose() comes last, so the frame is disposed only after every panel, helper and the
      // basin have been let go.
      dispose();
   }

   /**
    * Calls release() on the panel in every tab but leaves the tabs in place. closeEditor calls it
    * just before releaseResources.
    */
   protected void disposeTabs() {
      int q = tabs.getTabCount();
      Component c;
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         ((ElementPanel) c).release();
      }
   }

   /**
    * Two passes over the same tabs: every panel applies its edits first, and only then does every
    * panel refresh. Because no refresh starts before the last apply, a panel that shows values
    * another tab writes sees them. With three tabs the calls run apply 0, 1, 2, then refresh 0, 1,
    * 2.
    */
   protected void applyAllTabs() {
      int q = tabs.getTabCount();
      Component c;
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         ((ElementPanel) c).apply();
      }
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         ((ElementPanel) c).refresh();
      }
   }

   /**
    * Unlike the index-based loops, this one reads the pane's child components and skips any child
    * that is not a JScrollPane, so such a child is ignored instead of failing a cast. It refreshes
    * the panels without applying them.
    */
   final void refreshTabs() {
      Component[] comps = tabs.getComponents();
      for (Component c : comps)
         if (c instanceof JScrollPane) {
            JScrollPane scroll = (JScrollPane) c;
            final ElementPanel ep = (ElementPanel) scroll.getViewport().getComponent(0);
            ep.refresh();
         }
   }

   /**
    * Read through the basin proxy, so after releaseResources has set basin to null this call
    * throws a NullPointerException.
    */
   public String getBasinName() {
      return this.basin.readName();
   }

   /**
    * element is also null after releaseResources, so this works only while the editor is open.
    */
   public String getElementName() {
      return this.element.getName();
   }

   /**
    * Each helper is detached or disposed, then set to null, so its null check skips it on a later
    * call. The basin proxy is released without such a check and then cleared, so this method is to
    * run once per editor, as closeEditor does.
    */
   protected void releaseResources() {
      if (this.engineHelper != null) {
         this.engineHelper.detach();
         this.engineHelper = null;
      }
      if (this.basinDataHelper != null) {
         this.basinDataHelper.dispose();
         this.basinDataHelper = null;
      }

      if (this.basinHelper != null) {
         this.basinHelper.dispose();
         this.basinHelper = null;
      }

      if (this.elementHelper != null) {
         this.elementHelper.detach();
         this.elementHelper = null;
      }

      if (this.settingsHelper != null) {
         this.settingsHelper.detach();
         this.settingsHelper = null;
      }

      // element and basinData are dropped before the basin is released. After this point the
      // add*Tabs, refresh and name methods can no longer be used.
      this.element = null;
      this.basinData = null;

      this.basin.release();
      this.basin = null;

      this.location = null;
      // tabs is cleared last, which is why closeEditor must call disposeTabs before this method.
      this.tabs = null;
   }

   /**
    * SwingUtilities.invokeLater runs the RefreshTask later on the event dispatch thread, after
    * events already queued, rather than refreshing now.
    */
   final void refreshLater() {
      SwingUtilities.invokeLater(new RefreshTask(this));
   }

   /**
    * Builds the whole frame once: the tabs chosen by element type, the button row, the icon,
    * title, size and position, and then shows it. Each type branch adds its main panel first, then
    * its method tabs with -1 so they append in call order, then an ElementOptionsPanel tab last,
    * and selects the first tab. An element of any other type gets an empty tabbed pane but still
    * gets the buttons.
    */
   public void buildLayout() {
      Container cp = getContentPane();
      cp.setLayout(new BorderLayout());

      tabs = new JTabbedPane(SwingConstants.TOP);
      JPanel buttonPanel;
      // For a subbasin, the method tabs are appended as canopy, snow, surface, loss, transform,
      // baseflow, then erosion. The first six follow the same category order as getTabOrder, so
      // the later count-based inserts match what is built here.
      if (this.element.getElementType().equals(ElementType.SUBBASIN)) {

         SubbasinPanel subbasinPanel = new SubbasinPanel(this.element, this.basinData);
         JScrollPane scroll = new JScrollPane(subbasinPanel);
         // Every scroll pane built in this class gets this same 1-pixel empty border in place of
         // the scroll pane's default border.
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementSubbasin_Tab"),
            Icons.getIcon("EX_Subbasin"), scroll, null);

         // Each add call receives -1, which every add*Tabs method treats as "append";
         // addSurfaceTabs turns it into the current tab count.
         addCanopyTabs((Subbasin) this.element, this.basinData, -1);
         addSnowTabs((Subbasin) this.element, this.basinData, -1);
         addSurfaceTabs((Subbasin) this.element, this.basinData, -1);
         addLossTabs((Subbasin) this.element, this.basinData, -1);
         addTransformTabs((Subbasin) this.element, this.basinData, -1);
         addBaseflowTabs((Subbasin) this.element, this.basinData, -1);
         addErosionTabs((Subbasin) this.element, this.basinData, -1);

         // Every branch ends with an ElementOptionsPanel tab and selects tab 0, the element's main
         // panel.
         ElementOptionsPanel eoPanel = new ElementOptionsPanel(this.element, this.basinData);
         scroll = new JScrollPane(eoPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementOptions_Tab"), null, scroll, null);
         tabs.setSelectedIndex(0);
      }
      else if (this.element.getElementType().equals(ElementType.REACH)) {

         // Reach tabs go main panel, routing, channel loss, then sediment. refreshChannelLossTab
         // and refreshReachSedimentTab depend on this order when they count ReachPanel,
         // ReachRoutePanel and ChannelLossBasinPanel tabs to find their insertion point.
         ReachPanel reachPanel = new ReachPanel(this.element, this.basinData);
         JScrollPane scroll = new JScrollPane(reachPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementReach_Tab"),
            Icons.getIcon("EX_Reach"), scroll, null);

         addRouteTabs((ReachElement) this.element, basinData, -1);
         addChannelLossTabs((ReachElement) this.element, basinData, -1);
         addReachSedimentTabs((ReachElement) this.element, this.basinData, -1);

         ElementOptionsPanel eoPanel = new ElementOptionsPanel(this.element, this.basinData);
         scroll = new JScrollPane(eoPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementOptions_Tab"), null, scroll, null);
         tabs.setSelectedIndex(0);
      }
      else if (this.element.getElementType().equals(ElementType.JUNCTION)) {

         // Junctions and sinks get only their main tab and the options tab, so no refresh method
         // here applies to them.
         JunctionPanel junctionPanel = new JunctionPanel(this.element, this.basinData);
         JScrollPane scroll = new JScrollPane(junctionPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementJunction_Tab"),
            Icons.getIcon("EX_Junction"), scroll, null);

         ElementOptionsPanel eoPanel = new ElementOptionsPanel(this.element, this.basinData);
         scroll = new JScrollPane(eoPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementOptions_Tab"), null, scroll, null);
         tabs.setSelectedIndex(0);
      }
      else if (this.element.getElementType().equals(ElementType.SINK)) {

         SinkPanel sinkPanel = new SinkPanel(this.element, this.basinData);
         JScrollPane scroll = new JScrollPane(sinkPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementSink_Tab"), Icons.getIcon("EX_Sink"),
            scroll, null);

         ElementOptionsPanel eoPanel = new ElementOptionsPanel(this.element, this.basinData);
         scroll = new JScrollPane(eoPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementOptions_Tab"), null, scroll, null);
         tabs.setSelectedIndex(0);
      }
      else if (this.element.getElementType().equals(ElementType.SOURCE)) {

         SourcePanel sourcePanel = new SourcePanel(this.element, this.basinData);
         JScrollPane scroll = new JScrollPane(sourcePanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementSource_Tab"), Icons.getIcon("EX_Source"),
            scroll, null);

         // Inflow comes before sediment. refreshSourceSedimentTab counts SourcePanel and
         // SourceInflowPanel tabs to place the sediment tab after them.
         addInflowTabs((SourceElement) this.element, this.basinData, -1);
         addSourceSedimentTabs((SourceElement) this.element, this.basinData, -1);

         ElementOptionsPanel eoPanel = new ElementOptionsPanel(this.element, this.basinData);
         scroll = new JScrollPane(eoPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementOptions_Tab"), null, scroll, null);
         tabs.setSelectedIndex(0);
      }
      else if (this.element.getElementType().equals(ElementType.DIVERSION)) {

         // The diversion's main tab is an ElementDiversionEditor. countDiversionTabs and
         // countDiversionOrSedimentTabs count this class to place the divert and sediment tabs
         // after it.
         ElementDiversionEditor diversionEditor =
            new ElementDiversionEditor(this.element, this.basinData);
         JScrollPane scroll = new JScrollPane(diversionEditor);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementDiversion_Tab"),
            Icons.getIcon("EX_Diversion"), scroll, null);

         // The divert tab is appended before the diversion sediment tab.
         // refreshDiversionSedimentTab counts the main tab and any BasinElementPanel tab to place
         // sediment after them.
         addDivertTabs((Diversion) this.element, this.basinData, -1);
         addDiversionSedimentTabs((Diversion) this.element, this.basinData, -1);

         ElementOptionsPanel eoPanel = new ElementOptionsPanel(this.element, this.basinData);
         scroll = new JScrollPane(eoPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementOptions_Tab"), null, scroll, null);
         tabs.setSelectedIndex(0);
      }
      else if (this.element.getElementType().equals(ElementType.RESERVOIR)) {

         // Reservoirs get at most one extra tab, for sediment, which refreshReservoirSedimentTab
         // puts back after the ReservoirPanel tabs.
         ReservoirPanel reservoirPanel = new ReservoirPanel(this.element, this.basinData);
         JScrollPane scroll = new JScrollPane(reservoirPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementReservoir_Tab"),
            Icons.getIcon("EX_Reservoir"), scroll, null);

         addReservoirSedimentTabs((ReservoirElement) this.element, this.basinData, -1);

         ElementOptionsPanel eoPanel = new ElementOptionsPanel(this.element, this.basinData);
         scroll = new JScrollPane(eoPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         tabs.addTab(Messages.getText("ElementOptions_Tab"), null, scroll, null);
         tabs.setSelectedIndex(0);
      }
      // The tabbed pane fills the center of the BorderLayout, and the button row is placed in the
      // south region below it.
      tabs.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
      cp.add(tabs, BorderLayout.CENTER);

      buttonPanel = new JPanel();
      this.applyButton = new JButton(Messages.getText("CompEditor_Apply"));
      this.applyButton.setToolTipText(Messages.getText("CompEditor_Apply_TT"));
      // Both buttons get a listener that holds this editor. FlowLayout.TRAILING right-aligns the
      // row in left-to-right locales.
      this.applyButton.addActionListener(new ApplyButtonListener(this));

      buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));
      buttonPanel.add(this.applyButton);

      this.closeButton = new JButton(Messages.getText("CompEditor_Close"));
      this.closeButton.setToolTipText(Messages.getText("CompEditor_Close_TT"));
      this.closeButton.addActionListener(new CloseButtonListener(this));
      buttonPanel.add(this.closeButton);

      cp.add(buttonPanel, BorderLayout.SOUTH);

      setIconImage(Icons.getIcon("PROG_16").getImage());

      // The title is built once here from the element name. updateTitleLater later hands a newer
      // name to a TitleUpdateTask.
      setTitle(buildTitle());

      // Size the editor from the main window's split pane, with fixed sizes as a fallback
      int initialWidth = 8 + 20;
      int initialHeight = 57 + 26;
      // Worked sizes: the base is 28 wide by 83 high, so a main panel 900 wide whose bottom
      // component is 500 high gives 928 by 583. If reading the main panel's width throws a
      // NullPointerException, the fixed extras give 28 + 315 = 343 by 83 + 340 = 423.
      try {
         initialWidth += Hms.hmsFrame().getMainPanel().getWidth();
         initialHeight += Hms.hmsFrame().getMainPanel().getBottomComponent().getHeight();
      } catch (NullPointerException npe) {
         initialWidth += 315;
         initialHeight += 340;
      }

      // The size is set before the location code because centering reads getSize().
      setSize(new Dimension(initialWidth, initialHeight));
      setResizable(true);

      // A given location is used as is. Otherwise the window is centered on the screen's center
      // point, by the size just set: a center of (960, 540) and a size of 400 x 300 give
      // (760, 390).
      if (null != this.location) setLocation(this.location);
      else {
         Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getCenterPoint();
         int xLocation = centerPoint.x - getSize().width / 2;
         int yLocation = centerPoint.y - getSize().height / 2;
         setLocation(new Point(xLocation, yLocation));
      }

      // The frame is shown only after the tabs, buttons, size and location are all set, and is
      // then raised above other windows.
      setVisible(true);
      toFront();
   }

   /**
    * The name is read now, on the calling thread, and the title change is queued to the event
    * dispatch thread with that value.
    */
   protected void updateTitleLater() {
      final String name = this.element.getName();
      SwingUtilities.invokeLater(new TitleUpdateTask(this, name));
   }

   /**
    * If the title message reads T and the element is named Sub-1, the result is "T [Sub-1]".
    */
   private String buildTitle() {
      String title = Messages.getText("CompEditor_Title");
      title = title.concat(" [" + this.element.getName() + "]");
      return title;
   }

   /**
    * Canopy tabs depend on both the canopy method and the transform. Under KINEMATIC_WAVE, SIMPLE
    * and DYNAMIC each get two tabs, built with panel numbers 1 and 2. Under other transforms,
    * SIMPLE, GRIDDED_SIMPLE and DYNAMIC get one tab each. Any other pairing, including
    * GRIDDED_SIMPLE with kinematic wave, adds nothing. An insertionPoint above 0 puts the tabs at
    * insertionPoint and insertionPoint + 1; a value of 0 or less appends them.
    */
   final void addCanopyTabs(Subbasin element,
                              BasinModel basinModel,
                              int insertionPoint) {

      TransformMethod tm = element.getTransformMethod();
      CanopyMethod cm = element.getCanopyMethod();

      if (tm.equals(TransformMethod.KINEMATIC_WAVE)) {

         if (cm.equals(CanopyMethod.SIMPLE)) {

            CanopyPanel canopyPanel = new CanopyPanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(canopyPanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // Example: insertionPoint 1 puts the first canopy tab at index 1, shifting the old tab
            // 1 one place right, and puts the second canopy tab at index 2.
            if (insertionPoint > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab1"),
               null, scroll, Messages.getText("CSM_Name"), insertionPoint);
            else tabs.addTab(Messages.getText("ElementSubbasin_Canopy_Tab1"), null, scroll,
               Messages.getText("CSM_Name"));

            CanopyPanel canopyPanel2 = new CanopyPanel(element, basinModel, 2);
            JScrollPane scroll2 = new JScrollPane(canopyPanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertionPoint > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab2"),
               null, scroll2, Messages.getText("CSM_Name"), insertionPoint + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Canopy_Tab2"), null, scroll2,
               Messages.getText("CSM_Name"));
         }
         else if (cm.equals(CanopyMethod.DYNAMIC)) {

            // CanopyDynamicPanel takes the panel number before the basin model, unlike
            // CanopyPanel. The two dynamic tabs share one title and tooltip and differ only by the
            // number passed.
            CanopyDynamicPanel cdynamicPanel =
               new CanopyDynamicPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(cdynamicPanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertionPoint > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll, Messages.getText("CDY_Name"), insertionPoint);
            else tabs.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll, Messages.getText("CDY_Name"));

            CanopyDynamicPanel cdynamicPanel2 =
               new CanopyDynamicPanel(element, 2, basinModel);
            JScrollPane scroll2 = new JScrollPane(cdynamicPanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertionPoint > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll2, Messages.getText("CDY_Name"), insertionPoint + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll2, Messages.getText("CDY_Name"));
         }
      }
      else {

         if (cm.equals(CanopyMethod.SIMPLE)) {

            CanopyPanel canopyPanel = new CanopyPanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(canopyPanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertionPoint > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll, Messages.getText("CSM_Name"), insertionPoint);
            else tabs.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null,
               scroll, Messages.getText("CSM_Name"));
         }
         else if (cm.equals(CanopyMethod.GRIDDED_SIMPLE)) {

            CanopyPanel canopyPanel = new CanopyPanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(canopyPanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertionPoint > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll, Messages.getText("CSG_Name"), insertionPoint);
            else tabs.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"), null,
               scroll, Messages.getText("CSG_Name"));
         }
         else if (cm.equals(CanopyMethod.DYNAMIC)) {

            CanopyDynamicPanel cdynamicPanel =
               new CanopyDynamicPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(cdynamicPanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertionPoint > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll, Messages.getText("CDY_Name"), insertionPoint);
            else tabs.addTab(Messages.getText("ElementSubbasin_Canopy_Tab"),
               null, scroll, Messages.getText("CDY_Name"));
         }
      }
   }

   /**
    * Unlike the other add methods, this one inserts in every case. An index of 0 or less is
    * replaced by the current tab count, which places the tab at the end. Example: with 4 tabs and
    * index -1 under kinematic wave, the first tab goes to 4 and the second to 5.
    * SurfaceMethod.NONE adds nothing.
    */
   final void addSurfaceTabs(Subbasin element,
                               BasinModel basinModel,
                               int index) {
      SurfaceMethod surfaceMethod = element.getSurfaceMethod();
      if (SurfaceMethod.NONE.equals(surfaceMethod)) return;

      String title;

      boolean kinematicWave = TransformMethod.KINEMATIC_WAVE.equals(element.getTransformMethod());
      index = index > 0 ? index : tabs.getTabCount();
      title = Messages.getText("ElementSubbasin_Surface_Tab");
      // The tooltip is the method's display name, shared by both surface tabs.
      final String tooltip = SurfaceMethod.getDisplayName(surfaceMethod);

      SurfacePanel sp1 = new SurfacePanel(element, basinModel, 1);
      JScrollPane scroll = new JScrollPane(sp1);
      scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      // A number is appended only under kinematic wave, giving "<title> 1" and, below, "<title>
      // 2". With other transforms the single tab keeps the plain title.
      title = !kinematicWave ? title : title + " " + 1;
      tabs.insertTab(title, null, scroll, tooltip, index);

      if (kinematicWave) {

         SurfacePanel sp2 = new SurfacePanel(element, basinModel, 2);
         JScrollPane scroll2 = new JScrollPane(sp2);
         scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         title = Messages.getText("ElementSubbasin_Surface_Tab") + " " + 2;
         tabs.insertTab(title, null, scroll2, tooltip, index + 1);
      }
   }

   /**
    * Under KINEMATIC_WAVE, nine loss methods each get two tabs, built with panel numbers 1 and 2,
    * at index and index + 1. The gridded methods have no case there and add nothing. Under other
    * transforms, each of thirteen listed methods, gridded ones included, gets a single tab. In
    * both branches an index above 0 inserts and 0 or less appends, and an unlisted method adds no
    * tab.
    */
   final void addLossTabs(Subbasin element,
                            BasinModel basinModel,
                            int index) {
      TransformMethod tm = element.getTransformMethod();
      LossMethod lm = element.getLossMethod();

      if (tm.equals(TransformMethod.KINEMATIC_WAVE)) {

         if (lm.equals(LossMethod.DEFICIT_CONSTANT)) {

            // LossRatePanel takes the panel number last, while ExponentialLossPanel,
            // InitialLossPanel, ScsLossPanel and LayeredGreenAmptPanel take it second. One
            // LossRatePanel class serves several methods, and only the tooltip key tells them
            // apart.
            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LDC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LDC_Name"));

            LossRatePanel lossRatePanel2 =
               new LossRatePanel(element, basinModel, 2);
            JScrollPane scroll2 = new JScrollPane(lossRatePanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LDC_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LDC_Name"));
         }
         else if (lm.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LLinearDC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LLinearDC_Name"));

            LossRatePanel lossRatePanel2 =
               new LossRatePanel(element, basinModel, 2);
            JScrollPane scroll2 = new JScrollPane(lossRatePanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LLinearDC_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LLinearDC_Name"));
         }
         else if (lm.equals(LossMethod.GREEN_AMPT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LAM_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LAM_Name"));

            LossRatePanel lossRatePanel2 =
               new LossRatePanel(element, basinModel, 2);
            JScrollPane scroll2 = new JScrollPane(lossRatePanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LAM_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LAM_Name"));
         }
         else if (lm.equals(LossMethod.SMITH_PARLANGE)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("SPG_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("SPG_Name"));

            LossRatePanel lossRatePanel2 =
               new LossRatePanel(element, basinModel, 2);
            JScrollPane scroll2 = new JScrollPane(lossRatePanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("SPG_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("SPG_Name"));
         }
         else if (lm.equals(LossMethod.EXPONENTIAL)) {

            ExponentialLossPanel expPanel1 =
               new ExponentialLossPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(expPanel1);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LEX_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LEX_Name"));
            ExponentialLossPanel expPanel2 =
               new ExponentialLossPanel(element, 2, basinModel);
            JScrollPane scroll2 = new JScrollPane(expPanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LEX_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LEX_Name"));
         }
         else if (lm.equals(LossMethod.INITIAL_CONSTANT)) {

            InitialLossPanel ilPanel1 =
               new InitialLossPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(ilPanel1);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LIC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LIC_Name"));
            InitialLossPanel ilPanel2 =
               new InitialLossPanel(element, 2, basinModel);
            JScrollPane scroll2 = new JScrollPane(ilPanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LIC_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LIC_Name"));
         }
         else if (lm.equals(LossMethod.SCS_LOSS)) {

            ScsLossPanel slPanel1 = new ScsLossPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(slPanel1);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LSC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LSC_Name"));
            ScsLossPanel slPanel2 = new ScsLossPanel(element, 2, basinModel);
            JScrollPane scroll2 = new JScrollPane(slPanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LSC_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LSC_Name"));
         }
         else if (lm.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LSM_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab1"),
               null, scroll, Messages.getText("LSM_Name"));

            LossRatePanel lossRatePanel2 =
               new LossRatePanel(element, basinModel, 2);
            JScrollPane scroll2 = new JScrollPane(lossRatePanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LSM_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab2"),
               null, scroll2, Messages.getText("LSM_Name"));
         }
         else if (lm.equals(LossMethod.LAYERED_GREEN_AMPT)) {

            // Under kinematic wave, both LAYERED_GREEN_AMPT tabs use the unnumbered loss title,
            // where the other methods use the Tab1 and Tab2 titles.
            LayeredGreenAmptPanel lgaPanel =
               new LayeredGreenAmptPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(lgaPanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LGR_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LGR_Name"));

            LayeredGreenAmptPanel lgaPanel2 =
               new LayeredGreenAmptPanel(element, 2, basinModel);
            JScrollPane scroll2 = new JScrollPane(lgaPanel2);
            scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll2, Messages.getText("LGR_Name"), index + 1);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll2, Messages.getText("LGR_Name"));
         }
      }
      else {

         // With any transform other than kinematic wave, only panel number 1 is built for the loss
         // method.
         if (lm.equals(LossMethod.DEFICIT_CONSTANT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LDC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LDC_Name"));
         }
         else if (lm.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LLinearDC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LLinearDC_Name"));
         }
         else if (lm.equals(LossMethod.GREEN_AMPT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LAM_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LAM_Name"));
         }
         else if (lm.equals(LossMethod.EXPONENTIAL)) {

            ExponentialLossPanel expPanel1 =
               new ExponentialLossPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(expPanel1);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LEX_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LEX_Name"));
         }
         else if (lm.equals(LossMethod.GRIDDED_SCS_LOSS)) {

            // The four gridded methods all use LossRatePanel and differ only in their tooltip key.
            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LGS_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LGS_Name"));
         }
         else if (lm.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LGM_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LGM_Name"));
         }
         else if (lm.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LGD_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LGD_Name"));
         }
         else if (lm.equals(LossMethod.GRIDDED_GREEN_AMPT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LAA_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LAA_Name"));
         }
         else if (lm.equals(LossMethod.INITIAL_CONSTANT)) {

            InitialLossPanel ilPanel1 =
               new InitialLossPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(ilPanel1);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LIC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LIC_Name"));
         }
         else if (lm.equals(LossMethod.LAYERED_GREEN_AMPT)) {

            LayeredGreenAmptPanel lgaPanel =
               new LayeredGreenAmptPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(lgaPanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LGR_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LGR_Name"));
         }
         else if (lm.equals(LossMethod.SCS_LOSS)) {

            ScsLossPanel slPanel1 = new ScsLossPanel(element, 1, basinModel);
            JScrollPane scroll = new JScrollPane(slPanel1);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LSC_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LSC_Name"));
         }
         else if (lm.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("LSM_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("LSM_Name"));
         }
         else if (lm.equals(LossMethod.SMITH_PARLANGE)) {

            LossRatePanel lossRatePanel =
               new LossRatePanel(element, basinModel, 1);
            JScrollPane scroll = new JScrollPane(lossRatePanel);
            scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Loss_Tab"),
               null, scroll, Messages.getText("SPG_Name"), index);
            else tabs.addTab(Messages.getText("ElementSubbasin_Loss_Tab"), null,
               scroll, Messages.getText("SPG_Name"));
         }
      }
   }

   /**
    * CLARK and MOD_CLARK share GeneralTransformPanel, with the method's display name as tooltip.
    * Kinematic wave builds five tabs. SCS_TRANSFORM, SNYDER, S_GRAPH_TRANSFORM and
    * TABULAR_TRANSFORM build one tab each with a fixed tooltip key. An unlisted transform adds no
    * tab.
    */
   final void addTransformTabs(Subbasin element,
                               BasinModel basinModel,
                               int index) {
      TransformMethod tm = element.getTransformMethod();

      if (tm.equals(TransformMethod.CLARK) || tm.equals(TransformMethod.MOD_CLARK)) {

         GeneralTransformPanel transPanel = new GeneralTransformPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(transPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         final String title = Messages.getText("ElementSubbasin_Tran_Tab");
         final String tooltip = tm.getDisplayName();
         if (index > 0) tabs.insertTab(title, null, scroll, tooltip, index);
         else tabs.addTab(title, null, scroll, tooltip);
      }
      else if (tm.equals(TransformMethod.KINEMATIC_WAVE)) {

         // Kinematic wave order is TKW_Channel_Name (panel number 3), TKW_Collect_Name (2),
         // TKW_Subcollect_Name (1), then plane 1 and plane 2. With an index above 0 they fill
         // index through index + 4, so index 6 fills 6, 7, 8, 9 and 10. None of these tabs has a
         // tooltip.
         KinematicChannelPanel kcPanel =
            new KinematicChannelPanel(element, 3, basinModel);
         JScrollPane scroll = new JScrollPane(kcPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("TKW_Channel_Name"),
            null, scroll, null, index);
         else tabs.addTab(Messages.getText("TKW_Channel_Name"), null, scroll, null);

         KinematicCollectPanel kcPanel2 =
            new KinematicCollectPanel(element, 2, basinModel);
         JScrollPane scroll2 = new JScrollPane(kcPanel2);
         scroll2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0)
            tabs.insertTab(Messages.getText("TKW_Collect_Name"), null, scroll2, null, index + 1);
         else tabs.addTab(Messages.getText("TKW_Collect_Name"), null, scroll2, null);

         KinematicCollectPanel kcPanel3 =
            new KinematicCollectPanel(element, 1, basinModel);
         JScrollPane scroll3 = new JScrollPane(kcPanel3);
         scroll3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("TKW_Subcollect_Name"),
            null, scroll3, null, index + 2);
         else tabs.addTab(Messages.getText("TKW_Subcollect_Name"), null, scroll3, null);

         KinematicPlanePanel kpPanel1 =
            new KinematicPlanePanel(element, 1, basinModel);
         JScrollPane scroll4 = new JScrollPane(kpPanel1);
         scroll4.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         // The two plane tabs share one message with " 1" or " 2" appended, matching the number
         // given to KinematicPlanePanel.
         String str = new String(Messages.getText("TKW_Plane_Name") + " 1");
         if (index > 0) tabs.insertTab(str, null, scroll4, null, index + 3);
         else tabs.addTab(str, null, scroll4, null);

         KinematicPlanePanel kpPanel2 =
            new KinematicPlanePanel(element, 2, basinModel);
         JScrollPane scroll5 = new JScrollPane(kpPanel2);
         scroll5.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         str = new String(Messages.getText("TKW_Plane_Name") + " 2");
         if (index > 0) tabs.insertTab(str, null, scroll5, null, index + 4);
         else tabs.addTab(str, null, scroll5, null);
      }
      else if (tm.equals(TransformMethod.SCS_TRANSFORM)) {

         ScsTransformPanel stPanel = new ScsTransformPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(stPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"),
            null, scroll, Messages.getText("TSC_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null,
            scroll, Messages.getText("TSC_Name"));
      }
      else if (tm.equals(TransformMethod.SNYDER)) {

         SnyderTransformPanel stPanel = new SnyderTransformPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(stPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"),
            null, scroll, Messages.getText("TSN_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null,
            scroll, Messages.getText("TSN_Name"));
      }
      else if (tm.equals(TransformMethod.S_GRAPH_TRANSFORM)) {

         SGraphTransformPanel sgPanel = new SGraphTransformPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(sgPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"),
            null, scroll, Messages.getText("TSG_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null,
            scroll, Messages.getText("TSG_Name"));
      }
      else if (tm.equals(TransformMethod.TABULAR_TRANSFORM)) {

         UnitHydroZonePanel uhPanel = new UnitHydroZonePanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(uhPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Tran_Tab"),
            null, scroll, Messages.getText("TUH_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Tran_Tab"), null,
            scroll, Messages.getText("TUH_Name"));
      }
   }

   /**
    * Five baseflow methods map to four panels: LINEAR_RESERVOIR and
    * MESH_LINEAR_RESERVOIR_INTERFLOW share LinearReservoirPanel and one tooltip key. Any other
    * method adds no tab.
    */
   final void addBaseflowTabs(Subbasin element,
                              BasinModel basinModel,
                              int index) {
      BaseflowMethod bm = element.getBaseflowMethod();

      if (bm.equals(BaseflowMethod.BOUNDED_RECESSION)) {

         BoundedRecessionPanel br = new BoundedRecessionPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(br);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Base_Tab"),
            null, scroll, Messages.getText("BBO_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null,
            scroll, Messages.getText("BBO_Name"));
      }
      else if (bm.equals(BaseflowMethod.MONTHLY_CONSTANT)) {

         MonthlyConstantPanel bmc = new MonthlyConstantPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(bmc);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Base_Tab"),
            null, scroll, Messages.getText("BCM_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null,
            scroll, Messages.getText("BCM_Name"));
      }
      else if (bm.equals(BaseflowMethod.NL_BOUSSINESQ)) {

         NlBoussinesqPanel nbp = new NlBoussinesqPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(nbp);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Base_Tab"),
            null, scroll, Messages.getText("BLB_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null,
            scroll, Messages.getText("BLB_Name"));
      }
      else if (bm.equals(BaseflowMethod.RECESSION)) {

         RecessionBaseflowPanel be = new RecessionBaseflowPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(be);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Base_Tab"),
            null, scroll, Messages.getText("BRE_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null,
            scroll, Messages.getText("BRE_Name"));
      }
      else if (bm.equals(BaseflowMethod.LINEAR_RESERVOIR) ||
         bm.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {

         LinearReservoirPanel lrp = new LinearReservoirPanel(element, basinModel);
         JScrollPane scroll = new JScrollPane(lrp);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Base_Tab"),
            null, scroll, Messages.getText("BLR_Name"), index);
         else tabs.addTab(Messages.getText("ElementSubbasin_Base_Tab"), null,
            scroll, Messages.getText("BLR_Name"));
      }
   }

   /**
    * The Optional chain turns a null element, a null stored snow method, or a null result from
    * SnowMethodFactory.methodFor into UNDEFINED, so no null reaches the switch. NONE and UNDEFINED
    * add nothing. Every other value gets one SnowPanel tab, with the method's display name as
    * tooltip.
    */
   final void addSnowTabs(Subbasin element,
                          BasinModel basinModel,
                          int index) {
      final SnowMethod snowMethod = Optional.ofNullable(element)
              .map(Subbasin::getSnowMethod)
              .map(SnowMethodFactory::methodFor)
              .orElse(SnowMethod.UNDEFINED);
      switch (snowMethod) {
         case NONE:
         case UNDEFINED:
            return;
         default:
            break;
      }

      final SnowPanel panel = new SnowPanel(element, basinModel);
      final JScrollPane scrollPane = new JScrollPane(panel);
      scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

      final String title = Messages.getText("ElementSubbasin_Snow_Tab");
      final String tooltip = SnowMethod.getDisplayName(snowMethod);
      if (index > 0) {
         tabs.insertTab(title, null, scrollPane, tooltip, index);
      } else {
         tabs.addTab(title, null, scrollPane, tooltip);
      }
   }

   /**
    * Only GAGE_FLOW and CONSTANT_FLOW get a tab. Any type other than these and ZERO_FLOW falls
    * through both tests and adds nothing.
    */
   private void addInflowTabs(SourceElement se,
                              BasinModel basinModel,
                              int index) {
      SourceFlowType sfType = se.getFlowType();
      if (sfType.equals(SourceFlowType.ZERO_FLOW)) {
         return;     // no edit tab for "Zero Flow" option
      }
      if (sfType.equals(SourceFlowType.GAGE_FLOW)) {

         GageFlowPanel gageFlowPanel = new GageFlowPanel(se, basinModel);
         JScrollPane scroll = new JScrollPane(gageFlowPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSource_Inflow_Tab"),
            null, scroll, Messages.getText("SFG_Name"), index);
         else tabs.addTab(Messages.getText("ElementSource_Inflow_Tab"), null,
            scroll, Messages.getText("SFG_Name"));
      }
      else if (sfType.equals(SourceFlowType.CONSTANT_FLOW)) {

         ConstantFlowPanel constantPanel = new ConstantFlowPanel(se, basinModel);
         JScrollPane scroll = new JScrollPane(constantPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSource_Inflow_Tab"),
            null, scroll, Messages.getText("SFC_Name"), index);
         else tabs.addTab(Messages.getText("ElementSource_Inflow_Tab"), null,
            scroll, Messages.getText("SFC_Name"));
      }
   }

   /**
    * A null method returns at once. Otherwise the type is read, and ANNUAL_LOAD and GAGE_SEDIMENT
    * get one tab each; ZERO and any other type add nothing.
    */
   private void addSourceSedimentTabs(SourceElement se,
                                      BasinModel basinModel,
                                      int index) {
      SourceSedimentMethod ssMethod = se.getSedimentMethod();

      if (ssMethod == null) {
         return;     // no edit tab without a sediment method
      }

      SourceSedimentType ssType = SourceSedimentType.ZERO;
      // ssType starts as ZERO, so a NullPointerException from getType() is logged as a warning to
      // an anonymous logger and then ends in the no-tab case below.
      try {
         ssType = ssMethod.getType();
      } catch (NullPointerException npe) {
         Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
      }

      if (ssType.equals(SourceSedimentType.ZERO)) {
         return;     // no edit tab for "No Sediment" option
      }

      if (ssType.equals(SourceSedimentType.ANNUAL_LOAD)) {

         AnnualLoadPanel alPanel = new AnnualLoadPanel(se, basinModel);
         JScrollPane scroll = new JScrollPane(alPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSource_Sediment_Tab"),
            null, scroll, Messages.getText("SSA_Name"), index);
         else tabs.addTab(Messages.getText("ElementSource_Sediment_Tab"), null,
            scroll, Messages.getText("SSA_Name"));
      }
      else if (ssType.equals(SourceSedimentType.GAGE_SEDIMENT)) {

         GageSedimentPanel gsPanel = new GageSedimentPanel(se, basinModel);
         JScrollPane scroll = new JScrollPane(gsPanel);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementSource_Sediment_Tab"),
            null, scroll, Messages.getText("SSG_Name"), index);
         else tabs.addTab(Messages.getText("ElementSource_Sediment_Tab"), null,
            scroll, Messages.getText("SSG_Name"));
      }
   }

   /**
    * The tab is a SedimentPanel, the same class used for diversion, reach and reservoir sediment,
    * so removeSedimentTabs also removes it. refreshErosionTab passes countRemainingTabs() as the
    * index.
    */
   private void addErosionTabs(Subbasin se,
                               BasinModel basinModel,
                               int index) {
      // A disabled subbasin, or an UNSPECIFIED erosion method, adds no tab; nor does a subbasin
      // that computes no erosion, or whose basin model routes no sediment.
      ErosionMethod em = se.getErosionMethod();

      if (!se.isEnabled() || em == ErosionMethod.UNSPECIFIED || !se.hasErosion() || !basinModel.isSedimentEnabled()) return;

      final SedimentPanel eEtst = new SedimentPanel(se, basinModel);
      final JScrollPane scroll = new JScrollPane(eEtst);
      scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      if (index > 0) tabs.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"),
              null, scroll, Messages.getText("ETST_Name"), index);
      else tabs.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null,
              scroll, Messages.getText("ETST_Name"));
   }

   /**
    * NONE and UNSPECIFIED return early. The five handled types each pick a tooltip key, and any
    * other value throws IllegalStateException, which also escapes buildLayout. A new DiversionType
    * value therefore needs a case here before such a diversion can be edited. The tab holds a
    * CompositeEditorPanel.
    */
   private void addDivertTabs(Diversion diversion,
                              BasinModel basinModel,
                              int index) {
      DiversionType divertType = diversion.getFlowType();
      if (divertType.equals(DiversionType.NONE) ||
         divertType.equals(DiversionType.UNSPECIFIED)) {
         return;   // no edit tab without a diversion method
      }

      final String tooltip;
      switch (divertType) {
         case CONSTANT:
            tooltip = Messages.getText("DCO_Name");
            break;
         case LATERAL_WEIR:
            tooltip = Messages.getText("DLW_Name");
            break;
         case SPECIFIED:
            tooltip = Messages.getText("DSQ_Name");
            break;
         case INFLOW_DIVERSION:
            tooltip = Messages.getText("DIF_Name");
            break;
         case PUMP:
            tooltip = Messages.getText("DPU_Name");
            break;
         default:
            throw new IllegalStateException("Unexpected value: " + divertType);
      }
      // The panel is created only after the tooltip is chosen, so an unexpected type throws before
      // any component is built.
      final CompositeEditorPanel compositeEditorPanel = new CompositeEditorPanel(diversion, basinModel);
      final JScrollPane scroll = new JScrollPane(compositeEditorPanel);
      scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

      final String title = Messages.getText("ElementDiversion_Divert_Tab");
      if (index > 0) {
         tabs.insertTab(title, null, scroll, tooltip, index);
      } else {
         tabs.addTab(title, null, scroll, tooltip);
      }
   }

   /**
    * A null sediment method is treated as UNSPECIFIED. UNSPECIFIED or ZERO adds no tab, and any
    * other type gets one SedimentPanel tab with the type's display name as tooltip.
    */
   private void addDiversionSedimentTabs(Diversion de,
                                         BasinModel basinModel,
                                         int index) {
      SedimentDiversionMethod sedimentMethod = de.getSedimentMethod();
      SedimentMethod dtMethod = sedimentMethod != null ? sedimentMethod.getType() : SedimentMethod.UNSPECIFIED;

      if (dtMethod == SedimentMethod.UNSPECIFIED ||
              dtMethod == SedimentMethod.ZERO) {
         return;     // no edit tab for unspecified or zero sediment
      }
      final SedimentPanel sedimentPanel = new SedimentPanel(de, basinModel);
      final JScrollPane scroll = new JScrollPane(sedimentPanel);
      scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

      final String title = Messages.getText("ElementDiversion_Sediment_Tab");
      final String tooltip = dtMethod.getDisplayName();
      if (index > 0) {
         tabs.insertTab(title, null, scroll, tooltip, index);
      } else {
         tabs.addTab(title, null, scroll, tooltip);
      }
   }

   /**
    * Seven routing methods each get one tab with their own panel class and tooltip key. ROUTE_NONE
    * returns early and an unlisted method adds nothing. buildLayout calls this with -1, and
    * refreshRouteTab calls it with the ReachPanel count.
    */
   private void addRouteTabs(ReachElement re,
                             BasinModel basinModel,
                             int index) {
      RouteMethod rm = re.getRouteMethod();
      if (rm.equals(RouteMethod.ROUTE_NONE))
         return;     // no edit tab for "No Routing" option

      if (rm.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {

         KinematicWaveRoutePanel kwrp = new KinematicWaveRoutePanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(kwrp);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HKW_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HKW_Name"));
      }
      else if (rm.equals(RouteMethod.LAG)) {

         LagPanel rlp = new LagPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(rlp);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HLG_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HLG_Name"));
      }
      else if (rm.equals(RouteMethod.LAG_AND_K)) {

         LagAndKPanel rnrp = new LagAndKPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(rnrp);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HLK_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HLK_Name"));
      }
      else if (rm.equals(RouteMethod.MODIFIED_PULS)) {

         ModifiedPulsPanel mpp = new ModifiedPulsPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(mpp);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HMP_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HMP_Name"));
      }
      else if (rm.equals(RouteMethod.MUSKINGUM)) {

         MuskingumPanel mm = new MuskingumPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(mm);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HMU_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"), null,
            scroll, Messages.getText("HMU_Name"));
      }
      else if (rm.equals(RouteMethod.MUSKINGUM_CUNGE)) {

         MuskingumCungePanel mc = new MuskingumCungePanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(mc);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HMC_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HMC_Name"));
      }
      else if (rm.equals(RouteMethod.NORMAL_DEPTH)) {

         NormalDepthPanel nd = new NormalDepthPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(nd);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HND_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"), null, scroll,
            Messages.getText("HND_Name"));
      }
      else if (rm.equals(RouteMethod.STRADDLE_STAGGER)) {

         StraddleStaggerPanel ssp = new StraddleStaggerPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(ssp);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_Route_Tab"),
            null, scroll, Messages.getText("HSS_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_Route_Tab"), null,
            scroll, Messages.getText("HSS_Name"));
      }
   }

   /**
    * All four channel loss types use ChannelLossBasinPanel and differ only in the tooltip key,
    * which is how refreshChannelLossTab can find the tab by that one class. NONE, or any other
    * value, adds nothing.
    */
   private void addChannelLossTabs(ReachElement re,
                                   BasinModel basinModel,
                                   int index) {
      ChannelLossType clm = re.getChannelLossType();
      if (clm.equals(ChannelLossType.NONE))
         return;     // no edit tab without a channel loss method

      if (clm.equals(ChannelLossType.CONSTANT)) {

         ChannelLossBasinPanel cllp1 = new ChannelLossBasinPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(cllp1);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_ChannelLoss_Tab"),
            null, scroll, Messages.getText("HCC_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null,
            scroll, Messages.getText("HCC_Name"));
      }
      else if (clm.equals(ChannelLossType.DEFICIT_CONSTANT)) {

         ChannelLossBasinPanel cllp2 = new ChannelLossBasinPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(cllp2);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_ChannelLoss_Tab"),
            null, scroll, Messages.getText("HDC_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null,
            scroll, Messages.getText("HDC_Name"));
      }
      else if (clm.equals(ChannelLossType.GREEN_AMPT)) {

         ChannelLossBasinPanel cllp3 = new ChannelLossBasinPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(cllp3);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_ChannelLoss_Tab"),
            null, scroll, Messages.getText("HGA_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null,
            scroll, Messages.getText("HGA_Name"));
      }
      else if (clm.equals(ChannelLossType.PERCOLATION)) {

         ChannelLossBasinPanel cllp4 = new ChannelLossBasinPanel(re, basinModel);
         JScrollPane scroll = new JScrollPane(cllp4);
         scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
         if (index > 0) tabs.insertTab(Messages.getText("ElementReach_ChannelLoss_Tab"),
            null, scroll, Messages.getText("HPL_Name"), index);
         else tabs.addTab(Messages.getText("ElementReach_ChannelLoss_Tab"), null,
            scroll, Messages.getText("HPL_Name"));
      }
   }

   /**
    * refreshReachSedimentTab calls this with the count of reach, route and channel loss tabs, so
    * the sediment tab follows them.
    */
   private void addReachSedimentTabs(ReachElement reachElement, BasinModel basinModel, int index) {
      // A disabled reach gets no sediment tab, nor one that routes no sediment.
      if (!reachElement.isEnabled() || !reachElement.isSedimentEnabled() || !basinModel.isSedimentEnabled()) {
         return;
      }
      // A NullPointerException anywhere in the getSedimentSettings().getErosionMethod().getType()
      // chain makes the type UNSPECIFIED, which returns with no tab. Otherwise the tooltip is the
      // routing type's display name.
      SedimentRoutingMethod basinType;
      try {
         basinType = reachElement.getSedimentSettings().getErosionMethod().getType();
      } catch (NullPointerException npe) {
         basinType = SedimentRoutingMethod.UNSPECIFIED;
      }
      if (basinType == SedimentRoutingMethod.UNSPECIFIED) {
         return;
      }
      SedimentPanel sedimentPanel = new SedimentPanel(reachElement, basinModel);
      final JScrollPane scroll = new JScrollPane(sedimentPanel);
      scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      final String title = Messages.getText("ElementReach_Sediment_Tab");
      final String tooltip = basinType.getDisplayName();
      if (index > 0) {
         tabs.insertTab(title, null, scroll, tooltip, index);
      } else {
         tabs.addTab(title, null, scroll, tooltip);
      }
   }

   /**
    * refreshReservoirSedimentTab calls this with the ReservoirPanel count as the index.
    */
   private void addReservoirSedimentTabs(ReservoirElement reservoirElement, BasinModel basinModel, int index) {
      // A disabled reservoir gets no sediment tab, nor one that routes no sediment.
      if (!reservoirElement.isEnabled() || !reservoirElement.isSedimentEnabled() || !basinModel.isSedimentEnabled()) {
         return;
      }
      // A NullPointerException from getSedimentMethod().getType() counts as UNSPECIFIED, so a
      // reservoir without a sediment method gets no tab. Otherwise the tooltip is the type's
      // display name.
      ReservoirSedimentType reservoirSedimentType;
      try {
         reservoirSedimentType = reservoirElement.getSedimentMethod().getType();
      } catch (NullPointerException npe) {
         reservoirSedimentType = ReservoirSedimentType.UNSPECIFIED;
      }
      if (reservoirSedimentType == ReservoirSedimentType.UNSPECIFIED) {
         return;
      }
      SedimentPanel sedimentPanel = new SedimentPanel(reservoirElement, basinModel);
      JScrollPane scroll = new JScrollPane(sedimentPanel);
      scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      final String title = Messages.getText("ElementReservoir_Sediment_Tab");
      final String tooltip = reservoirSedimentType.getDisplayName();
      if (index > 0) {
         tabs.insertTab(title, null, scroll, tooltip, index);
      } else {
         tabs.addTab(title, null, scroll, tooltip);
      }
   }

   // The following return insertion points: the number of tabs ordered before each editor type
   final int countCanopyTabs() {
      // Only SubbasinPanel comes before canopy in getTabOrder, so this counts SubbasinPanel tabs,
      // which is 1 for a subbasin built by buildLayout.
      return countTabsBefore(CanopyBasePanel.class);
   }

   final int countSurfaceTabs() {
      // Sums the SubbasinPanel, CanopyBasePanel and SnowPanel tabs, since surface follows snow in
      // the order.
      return countTabsBefore(SurfacePanel.class);
   }

   final int countLossTabs() {
      // Example: one SubbasinPanel, two CanopyBasePanel, one SnowPanel and two SurfacePanel tabs
      // give 1 + 2 + 1 + 2 = 6.
      return countTabsBefore(LossBasePanel.class);
   }

   final int countTransformTabs() {
      // Adds the LossBasePanel tabs to the classes counted for loss.
      return countTabsBefore(TransformBasePanel.class);
   }

   final int countBaseflowTabs() {
      // BaseflowBasePanel is the class that getTabOrder and isTabForCategory use for the baseflow
      // tab.
      return countTabsBefore(BaseflowBasePanel.class);
   }

   final int countSnowTabs() {
      // Sums SubbasinPanel and CanopyBasePanel tabs, since snow comes right after canopy.
      return countTabsBefore(SnowPanel.class);
   }

   // Number of tabs ordered before the settings panel
   private int countRemainingTabs() {
      // Sums all seven classes listed before SettingsPanel. refreshErosionTab uses the sum as the
      // erosion tab's index, placing it after the baseflow tab.
      return countTabsBefore(SettingsPanel.class);
   }

   /**
    * Counts only ReachPanel tabs. A reach built by buildLayout has one, so refreshRouteTab inserts
    * the route tab at index 1.
    */
   private int countReachTabs() {
      int count = 0;
      int q = tabs.getTabCount();
      Component c;
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (c instanceof ReachPanel) count++;
      }
      return count;
   }

   /**
    * The if/else chain counts a panel once even if it matched both classes. refreshChannelLossTab
    * uses this count as its index.
    */
   final int countReachLikeTabs() {
      int count = 0;
      Component c;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (c instanceof ReachPanel) count++;
         else if (c instanceof ReachRoutePanel) count++;
      }
      return count;
   }

   // counts reach, reach route and channel loss tabs
   private int countChannelTabs() {
      // Example: a reach, a route and a channel loss tab give 3, which refreshReachSedimentTab
      // uses as the sediment tab's index.
      int count = 0;
      Component c;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (c instanceof ReachPanel) count++;
         else if (c instanceof ReachRoutePanel) count++;
         else if (c instanceof ChannelLossBasinPanel) count++;
      }
      return count;
   }

   /**
    * refreshInflowTab's insertion point. It is 1 for a source built by buildLayout, so the inflow
    * tab goes right after the main tab.
    */
   private int countSourceTabs() {
      int count = 0;
      Component c;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (c instanceof SourcePanel) count++;
      }
      return count;
   }

   private int countSourceOrSedimentTabs() {
      // Counts SourcePanel tabs and the SourceInflowPanel tabs that refreshInflowTab removes. For
      // example, a main tab plus an inflow tab give 2. With ZERO_FLOW there is no inflow tab, so
      // this gives 1.
      int count = 0;
      Component c;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (c instanceof SourcePanel) count++;
         else if (c instanceof SourceInflowPanel) count++;
      }
      return count;
   }

   /**
    * The single main ElementDiversionEditor tab gives 1, so refreshDivertTab puts the divert tab
    * at index 1, ahead of any sediment tab.
    */
   private int countDiversionTabs() {
      int count = 0;
      Component c;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (c instanceof ElementDiversionEditor) count++;
      }
      return count;
   }

   /**
    * Example: the main diversion tab plus one BasinElementPanel tab give 2, so
    * refreshDiversionSedimentTab inserts sediment at index 2.
    */
   private int countDiversionOrSedimentTabs() {
      int count = 0;
      Component c;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         c = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (c instanceof ElementDiversionEditor) count++;
         else if (c instanceof BasinElementPanel) count++;
      }
      return count;
   }

   /**
    * This and the five reload methods below only queue a task, given this editor, on the event
    * dispatch thread, and return before it runs.
    */
   final void reloadCanopyLater() {
      SwingUtilities.invokeLater(new ReloadCanopyTask(this));
   }

   final void reloadSurfaceLater() {
      SwingUtilities.invokeLater(new ReloadSurfaceTask(this));
   }

   final void reloadLossLater() {
      SwingUtilities.invokeLater(new ReloadLossTask(this));
   }

   final void reloadTransformLater() {
      SwingUtilities.invokeLater(new ReloadTransformTask(this));
   }

   final void reloadBaseflowLater() {
      SwingUtilities.invokeLater(new ReloadBaseflowTask(this));
   }

   final void reloadSnowLater() {
      SwingUtilities.invokeLater(new ReloadSnowTask(this));
   }

   /**
    * Runs later on the event dispatch thread. It records the selected tab, removes the first
    * SedimentPanel tab, adds the erosion tab back after every category in getTabOrder, and
    * restores the selection. If addErosionTabs adds nothing, the old tab stays removed.
    */
   final void refreshErosionTab() {
      SwingUtilities.invokeLater(() -> {
         final int selectedIndex = tabs.getSelectedIndex();
         removeSedimentTabs();
         final int insertionPoint = countRemainingTabs();
         addErosionTabs((Subbasin) element, basinData, insertionPoint);
         // The selection is limited to the last index: selected 8 with only 8 tabs left becomes 7.
         // With no tabs at all, Math.min gives -1, which clears the selection.
         tabs.setSelectedIndex(Math.min(selectedIndex, tabs.getTabCount() - 1));
      });
   }

   /**
    * Runs at once rather than through invokeLater, so like refreshChannelLossTab it must be called
    * on the event dispatch thread. It releases and removes the first SourceInflowPanel tab, then
    * adds the inflow tab back after the SourcePanel tabs. With ZERO_FLOW the old tab is gone and
    * none comes back.
    */
   final void refreshInflowTab() {
      ElementPanel eP;
      ElementPanel ePanel;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         eP = (ElementPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (eP instanceof SourceInflowPanel) {
            ePanel = eP;
            ePanel.release();
            // The break matters: after remove the later tabs shift left and q is stale, so
            // continuing could index past the end.
            tabs.remove(i);
            break;
         }
      }
      // Example: one SourcePanel tab gives 1, so the new inflow tab lands right after the main
      // tab. A count of 0 would make addInflowTabs append instead.
      int insertionPoint = countSourceTabs();
      addInflowTabs((SourceElement) element, basinData, insertionPoint);
   }

   /**
    * Releases and removes the first tab, in tab order, whose panel is an ElementPanelBase, then
    * adds the sediment tab back at the count of SourcePanel and SourceInflowPanel tabs. A null or
    * ZERO sediment method leaves no sediment tab.
    */
   final void refreshSourceSedimentTab() {
      ElementPanel eP;
      ElementPanel ePanel;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         eP = (ElementPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (eP instanceof ElementPanelBase) {
            ePanel = eP;
            ePanel.release();
            tabs.remove(i);
            break;
         }
      }
      // Placed after the SourcePanel and SourceInflowPanel tabs. With a main tab plus an inflow
      // tab that is index 2.
      int insertionPoint = countSourceOrSedimentTabs();
      addSourceSedimentTabs((SourceElement) element, basinData, insertionPoint);
   }

   /**
    * Same remove-then-add pattern for the divert tab, found by BasinElementPanel and put back
    * after the ElementDiversionEditor tab. NONE or UNSPECIFIED leaves no divert tab, and an
    * unhandled type throws from addDivertTabs.
    */
   final void refreshDivertTab() {
      ElementPanel eP;
      ElementPanel ePanel;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         eP = (ElementPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (eP instanceof BasinElementPanel) {
            ePanel = eP;
            ePanel.release();
            tabs.remove(i);
            break;
         }
      }
      // Normally 1, from the single ElementDiversionEditor tab.
      int insertionPoint = countDiversionTabs();
      addDivertTabs((Diversion) element, basinData, insertionPoint);
   }

   /**
    * Queued on the event dispatch thread like the other sediment refreshes. It removes the first
    * SedimentPanel tab, inserts the new one after the diversion and BasinElementPanel tabs, and
    * reselects the index that was selected before.
    */
   final void refreshDiversionSedimentTab() {
      SwingUtilities.invokeLater(() -> {
         final int selectedIndex = tabs.getSelectedIndex();
         removeSedimentTabs();
         final int insertionPoint = countDiversionOrSedimentTabs();
         addDiversionSedimentTabs((Diversion) element, basinData, insertionPoint);
         tabs.setSelectedIndex(selectedIndex);
      });
   }

   /**
    * Runs at once. The route tab is found by ReachRoutePanel and put back after the ReachPanel
    * tabs, at index 1 for a reach built by buildLayout. ROUTE_NONE leaves it out.
    */
   final void refreshRouteTab() {
      ElementPanel eP;
      ElementPanel ePanel;
      int q = tabs.getTabCount();
      for (int i = 0; i < q; i++) {
         eP = (ElementPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (eP instanceof ReachRoutePanel) {
            ePanel = eP;
            ePanel.release();
            tabs.remove(i);
            break;
         }
      }
      int insertionPoint = countReachTabs();
      addRouteTabs((ReachElement) element, basinData, insertionPoint);
   }

   /**
    * Builds the channel loss tab of a reach again after its channel loss method changed. Like
    * refreshRouteTab, it runs at once, so the caller must be on the event dispatch thread.
    */
   final void refreshChannelLossTab() {
      // The loop re-reads getTabCount on each pass and stops after one removal. Example for the
      // insertion below: a reach tab and a route tab make countReachLikeTabs return 2, so the
      // channel loss tab lands at index 2.
      for (int i = 0; i < tabs.getTabCount(); i++) {
         ElementPanel eP = (ElementPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (eP instanceof ChannelLossBasinPanel) {
            eP.release();
            tabs.remove(i);
            break;
         }
      }
      // The channel loss tab goes right after the reach and route tabs.
      addChannelLossTabs((ReachElement) element, basinData, countReachLikeTabs());
   }

   /**
    * Only queues a ReloadTabsTask, given this editor, on the event dispatch thread.
    */
   final void reloadTabsLater() {
      SwingUtilities.invokeLater(new ReloadTabsTask(this));
   }

   /**
    * Queued like the other sediment refreshes. The new tab goes after the reach, route and channel
    * loss tabs, at index 3 when all three are present, and the earlier selected index is set
    * again.
    */
   final void refreshReachSedimentTab() {
      SwingUtilities.invokeLater(() -> {
         final int selectedIndex = tabs.getSelectedIndex();
         removeSedimentTabs();
         final int insertionPoint = countChannelTabs();
         addReachSedimentTabs((ReachElement) element, basinData, insertionPoint);
         tabs.setSelectedIndex(selectedIndex);
      });
   }

   final void refreshReservoirSedimentTab() {
      // The sediment tab goes right after the ReservoirPanel tabs, before the options tab.
      SwingUtilities.invokeLater(() -> {
         final int selectedIndex = tabs.getSelectedIndex();
         removeSedimentTabs();
         // Example: one ReservoirPanel tab gives index 1, which sits before the options tab.
         final int insertionPoint = countTabsOf(ReservoirPanel.class);
         addReservoirSedimentTabs((ReservoirElement) element, basinData, insertionPoint);
         tabs.setSelectedIndex(selectedIndex);
      });
   }

   /**
    * Check if a tab holds an editor for the given parameter category
    * @param eP
    *    the editor panel present in the tab
    * @param category
    *    the parameter category to check for
    * @return
    *    true if the category matches, otherwise false
    */
   final boolean isTabForCategory(ElementPanel eP, hms.model.ElementType category) {
      // CANOPY, LOSS_RATE and TRANSFORM accept either a base class or a concrete panel class.
      // SURFACE, BASEFLOW and SNOW accept one class each, and any other category logs a warning
      // and returns false. The parameter is hms.model.ElementType, not the
      // hms.model.project.ElementType that buildLayout switches on.
      switch (category) {
         case CANOPY:
            return eP instanceof CanopyBasePanel ||
                    eP instanceof CanopyPanel;
         case SURFACE:
            return eP instanceof SurfacePanel;
         case LOSS_RATE:
            return eP instanceof LossBasePanel ||
                    eP instanceof LossRatePanel;
         case TRANSFORM:
            return eP instanceof TransformBasePanel ||
                    eP instanceof GeneralTransformPanel;
         case BASEFLOW:
            return eP instanceof BaseflowBasePanel;
         case SNOW:
            return eP instanceof SnowPanel;
         default:
            logger.warning("The method is not applicable to the " + category + " category");
            return false;
      }
   }

   /**
    * Removes only the first SedimentPanel tab found, releasing it before removal. The break
    * matters because removal shifts later tabs left while size still holds the old count. Tabs
    * without a SedimentPanel are left unchanged.
    */
   private void removeSedimentTabs() {
      final int size = tabs.getTabCount();
      for (int i = 0; i < size; i++) {
         ElementPanel eP = (ElementPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
         if (eP instanceof SedimentPanel) {
            final ElementPanel ePanel = eP;
            ePanel.release();
            tabs.remove(i);
            break;
         }
      }
   }

   /**
    * Provides a list of Class objects, indicating the order that the various parameter
    * editor subclasses should appear in the tabs.
    * @return
    *    A list of ElementPanel Classes
    */
   private List<Class<?>> getTabOrder() {
      // A fresh list is built on each call, and countTabsBefore calls this twice. SettingsPanel is
      // last, so countTabsBefore(SettingsPanel.class) sums every other entry. SedimentPanel,
      // ReachPanel, SourcePanel, ElementDiversionEditor and ReservoirPanel are not in the list,
      // which is why their placement uses the explicit count methods instead.
      List<Class<?>> tabOrder = new ArrayList<>();
      tabOrder.add(SubbasinPanel.class);
      tabOrder.add(CanopyBasePanel.class);
      tabOrder.add(SnowPanel.class);
      tabOrder.add(SurfacePanel.class);
      tabOrder.add(LossBasePanel.class);
      tabOrder.add(TransformBasePanel.class);
      tabOrder.add(BaseflowBasePanel.class);
      tabOrder.add(SettingsPanel.class);
      return tabOrder;
   }

   /**
    * Counts the number of Basin Editor panels of a particular type that are presently available.
    * @param type
    *    The type of ElementPanel to {@code match}
    * @return
    *    The number of tabs present in the {@code JTabbedPane} that match the {@code type} specified.
    */
   private int countTabsOf(Class<?> type) {
      // Goes through getTabEditor, so a tab whose component is not a scroll pane, or whose view is
      // not an ElementPanel, yields null. isInstance(null) is false, so such a tab is simply not
      // counted, where the explicit casts in the other loops would throw.
      int count = 0;
      for (int i = 0; i < tabs.getTabCount(); i++) {
         final ElementPanel editorPanel = getTabEditor(tabs.getComponentAt(i));
         if (type.isInstance(editorPanel)) {
            count++;
         }
      }
      return count;
   }

   /**
    * Retrieve the Basin Editor panel from the Component stored in the {@code JTabbedPane}.
    * @param component
    *    A Component from the {@code JTabbedPane}
    * @return
    *    The ElementPanel instance found associated with the {@code JTabbedPane}; or null if not found.
    */
   private ElementPanel getTabEditor(Component component) {
      // Both checks return null instead of throwing, and countTabsOf relies on that.
      if (!(component instanceof JScrollPane)) {
         return null;
      }
      final Component view = ((JScrollPane) component).getViewport().getComponent(0);
      return view instanceof ElementPanel ? (ElementPanel) view : null;
   }

   /**
    * Given an {@code ElementPanel} class, this method determines the expected location within the
    * {@code<JTabbedPane>} (based on the documented list of ElementPanel sub-classes type and {@code JTabbedPane}
    * order).
    *
    * @param type
    *    The ElementPanel class whose position is wanted
    * @return
    *    The number of tab panels that should be present before the ElementPanel currently in question.
    */
   private int countTabsBefore(Class<?> type) {
      // Example: countTabsBefore(LossBasePanel.class) finds index 4, takes SubbasinPanel,
      // CanopyBasePanel, SnowPanel and SurfacePanel, and sums countTabsOf for each. A class
      // missing from the list logs a warning and uses index 0, so the sublist is empty and the
      // result is 0, which the add*Tabs methods treat as append.
      int index = getTabOrder().indexOf(type);
      if (index < 0) {
         logger.warning("Editor Class not found in tab order");
         index = 0;
      }
      return getTabOrder().subList(0, index).stream().mapToInt(this::countTabsOf).sum();
   }
}
