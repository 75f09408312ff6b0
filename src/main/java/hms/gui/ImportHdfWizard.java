package hms.gui;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.geo.crs.CrsUtils;
import hms.mesh.BoundaryLine;
import hms.mesh.MeshModel;
import hms.mesh.MeshParameters;
import hms.mesh.hdf.DataFileTransaction;
import hms.mesh.hdf.GeometryReader;
import hms.gui.table.BasinTable;
import hms.gui.table.LockableTableModel;
import hms.gui.table.RowValueSetter;
import hms.gui.table.ValueCellRenderer;
import hms.gui.widgets.DssFileFilter;
import hms.gui.widgets.ProgressMessageDialog;
import hms.gui.widgets.SpacedGridLayout;
import hms.gui.widgets.ValueField;
import hms.map.MapPanel;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.UnstructuredDiscretization;
import hms.model.basin.network.NetworkElement;
import hms.model.basin.network.NetworkModel;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.project.ElementType;
import hms.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Four-page wizard that imports a 2D area from an HDF file as the mesh of a subbasin. The pages
 * are the HDF file (step 0), basin (1), subbasin (2) and 2D area (3). The first two pages are
 * built in buildUi; the others are built on first visit and rebuilt when marked stale.
 */
public class ImportHdfWizard extends HmsDialog
  implements RowValueSetter, ActionListener
{
  static final Logger logger = Logger.getLogger(ImportHdfWizard.class.getName());

  protected Project project;
  private Container cardPanel;
  private CardLayout cardLayout;
  private int step;
  private JPanel wizardPanel;
  protected JPanel basinPanel;

  private JButton backButton;
  private JButton nextButton;
  protected JButton cancelButton;

  private JTextArea twoDInfoArea;
  private JTextArea hdfInfoArea;
  private JLabel hdfLabel;
  private ValueField hdfField;
  private JButton browseButton;

  private BasinTable basinTable;
  private BasinTable subbasinTable;
  private BasinTable twoDAreaTable;

  /** Set to true when returning to the basin page so the subbasin list is rebuilt. */
  private boolean subbasinsStale = false;

  /** Set to true when the HDF filename is edited or when returning to the subbasin page so the 2D area list is rebuilt. */
  private boolean twoDAreasStale = false;

  /**
   * Carries the "message" events fired by reportError. runImport attaches the listener that feeds
   * them to the progress dialog.
   */
  final PropertyChangeSupport changeSupport =
      new PropertyChangeSupport(this);

  private ProjectViewListener controller;

  /**
   * Edits made in the wizard's tables are not stored anywhere. The tables serve only for
   * selection.
   */
  @Override
  public void setValuesAt(List<?> values, int row) { }

  /*----------------------------------------------------------------+
   | METHODS                                                         |
   +----------------------------------------------------------------*/

  @Override
  public void actionPerformed(ActionEvent event)
  {
    // The Next update at the end runs for every action command, including after the chooser is
    // cancelled.
    String action = event.getActionCommand();

    if (action.equals("hdf_filename"))
    {
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(Messages.getString("ImportHdfWiz_2D_HDFChooser_Title"));

      String currentDir = DataStore.getInstance().getLastDirectory();
      File cur = new File(currentDir);

      // The last directory is used only if it still exists; otherwise the chooser opens at its
      // default.
      if (cur.exists())
      {
        chooser.setCurrentDirectory(cur);
      }

      DssFileFilter filter = new DssFileFilter("hdf");
      filter.setDescription(Messages.getString("MLS_RAS_hdf_Desc") + " (*.hdf)");

      chooser.addChoosableFileFilter(filter);
      chooser.setFileFilter(filter);

      int result = chooser.showDialog(this, Messages.getString("ImportHdfWiz_2D_HDFChooser_Select"));

      if (result == JFileChooser.APPROVE_OPTION)
      {
        File selectedFile = chooser.getSelectedFile();
        DataStore.getInstance().setLastDirectory(selectedFile.getParent());
        // Setting the text fires the document listener, which calls onHdfPathEdited and marks the
        // 2D area list stale.
        hdfField.setText(selectedFile.getPath());
      }
    }

    // Enable Next only when an HDF filename is entered
    if (hdfField.getText() != null && !hdfField.getText().isEmpty())
      nextButton.setEnabled(true);
    else
      nextButton.setEnabled(false);
  }

  /**
   * Called by DocumentChangeListener when the HDF file path text changes.
   * Marks the 2D area page as stale so it will be rebuilt with entries from
   * the newly-specified file, and updates the Next button on the HDF page.
   */
  final void onHdfPathEdited()
  {
    // Every edit marks the 2D area list stale, whichever page is showing. The document listener is
    // attached in buildUi before nextButton is created, so this can run while nextButton is still
    // null.
    twoDAreasStale = true;
    // Only update the Next button when the HDF page is active.
    if (step == 0 && nextButton != null)
    {
      if (hdfField.getText() != null && !hdfField.getText().isEmpty())
        nextButton.setEnabled(true);
      else
        nextButton.setEnabled(false);
    }
  }

  private void goBack()
  {
    // After the decrement, step names the page being shown. Back is disabled on step 0, so step
    // does not go below 0.
    step--;

    if (step == 0)
    {
      backButton.setEnabled(false);
      setTitle(Messages.getString("ImportHdfWizNameTitle"));
    }
    else if (step == 1)
    {
      // Returning to the basin page from the subbasin page; mark stale so
      // the subbasin table is rebuilt if the user advances back.
      subbasinsStale = true;
      nextButton.setEnabled(basinTable.getRowCount() > 0);
    }
    else if (step == 2)
    {
      // Returning to the subbasin page from the 2D area page; mark stale so
      // the 2D area table is rebuilt if the user advances back.
      twoDAreasStale = true;
      nextButton.setEnabled(subbasinTable.getRowCount() > 0);
    }

    nextButton.setText(Messages.getString("ImportHdfWiz_Next"));
    nextButton.setToolTipText(Messages.getString("ImportHdfWiz_NextTT"));

    cardLayout.previous(cardPanel);
  }

  private void goNext()
  {
    // Each branch prepares the page for step + 1 before the card advances. Step 0 leaves the HDF
    // page for the basin page, 1 builds or refreshes the subbasin page, 2 does the same for the 2D
    // area page, and 3 runs the import.
    if (step == 0)
    {
      // The page is left only for a file the geometry reader opens: its builder refuses one that
      // is missing or has no attributes to read.
      try
      {
        GeometryReader.builder().fileName(hdfField.getText()).build();
      }
      catch (IllegalArgumentException ex)
      {
        ErrorProcessor.notifyError(19500, new Object[]{hdfField.getText()}, ErrorLevel.ERROR, ErrorDestination.POPUP);
        return;
      }
      nextButton.setEnabled(basinTable.getRowCount() > 0);
    }
    else if (step == 1)
    {
      // Pages are added to cardPanel on first use. CardLayout.next shows cards in the order they
      // were added, which matches the step numbers only because each page is created the first
      // time its step is reached going forward.
      if (subbasinTable == null)
        buildSubbasinPage(this);
      else if (subbasinsStale)
        refreshSubbasinTable();

      nextButton.setEnabled(subbasinTable.getRowCount() > 0);
      nextButton.setText(Messages.getString("ImportHdfWiz_Next"));
      nextButton.setToolTipText(Messages.getString("ImportHdfWiz_NextTT"));
    }
    else if (step == 2)
    {
      if (twoDAreaTable == null)
        buildTwoDAreaPage(this);
      else if (twoDAreasStale)
        refreshTwoDAreaTable();

      // On the last page Next becomes Finish. goBack turns it back into Next.
      nextButton.setEnabled(twoDAreaTable.getRowCount() > 0);
      nextButton.setText(Messages.getString("ImportHdfWiz_Finish"));
      nextButton.setToolTipText(Messages.getString("ImportHdfWiz_FinishTT"));
    }
    else if (step == 3)
    {
      // runImport blocks until its modal progress dialog is hidden and then closes the wizard. The
      // step++ and cardLayout.next below still run afterwards, and CardLayout.next wraps from the
      // last card to the first.
      runImport();
    }

    step++;
    backButton.setEnabled(true);
    cardLayout.next(cardPanel);
  }

  /**
   * Runs the 2D Area HDF import on a background {@link TaskWorker},
   * reporting progress to a {@link ProgressMessageDialog}.
   * Blocks while the modal dialog is shown, then closes the wizard.
   */
  private void runImport()
  {
    // The progress dialog is modal and created with closing disabled. Its setVisible call blocks,
    // so closeDialog and the map refresh run only after the dialog has been hidden.
    ProgressMessageDialog progressDialog = new ProgressMessageDialog(this);
    progressDialog.setTitle(Messages.getString("ImportHdfWiz_ImportProgressTitle"));
    progressDialog.setModal(true);
    progressDialog.setLocationRelativeTo(this);
    progressDialog.setCloseEnabled(false);

    // Forward "message" property changes fired on changeSupport to the
    // progress dialog.
    PropertyChangeListener reporter = event -> {
      if ("message".equals(event.getPropertyName()))
        progressDialog.appendMessage(String.valueOf(event.getNewValue()));
    };
    // The listener is registered before the worker starts, so no message fired during the import
    // is missed.
    changeSupport.addPropertyChangeListener(reporter);

    TaskWorker worker = new TaskWorker(this, reporter, progressDialog);
    worker.execute();

    // Show the progress dialog (modal, so this blocks)
    progressDialog.setVisible(true);

    // Close the wizard window
    closeDialog();

    // Refresh the map panel
    MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
    // When the main frame has no map panel, the refresh is skipped.
    if (mapPanel != null)
    {
      mapPanel.reload();
      mapPanel.updateView();
      mapPanel.repaint();
    }
  }

  /**
   * Reports an error via the ErrorProcessor and fires a "message" PropertyChangeEvent.
   *
   * @param msgId message identifier
   * @param args  message arguments
   * @param level error level
   */
  private void reportError(int msgId, Object[] args, ErrorLevel level)
  {
    ErrorProcessor.notifyError(msgId, args, level, ErrorDestination.DISPLAYLIST);
    // Passing null as the old value makes PropertyChangeSupport fire even when the same message is
    // reported twice in a row. Each event reaches the listener that runImport adds.
    changeSupport.firePropertyChange("message", null,
        ErrorProcessor.getFormattedMessage(level, msgId, args));
  }

  /**
   * Imports the selected 2D area of the HDF file into the selected subbasin
   * of the selected basin.
   *
   * Steps:
   * 1.  Read the mesh geometry of the selected 2D area from the HDF file
   * 2.  Check the projection and the boundary lines against the basin model
   * 3.  Write the meshes of the basin to the basin's HDF file
   * 4.  Attach the mesh to the subbasin as a 2D discretization
   */
  final void importTwoDArea()
  {

    // Get the basin to import into
    int basinRow = basinTable.getSelectedRow();

    // A missing selection is signalled by throwing, not by a message. This check sits before the
    // proxy is taken, so nothing needs releasing yet.
    if (basinRow < 0)
      throw new IllegalArgumentException("A basin is required");

    String basinName = (String)basinTable.getModel().getValueAt(basinRow, 0);
    if (basinName == null || basinName.isEmpty())
      throw new IllegalArgumentException("A basin is required");

    // The basin model is acquired and released when done, so the model that the map and the
    // explorer hold stays loaded while the replace prompt's change of method is shown
    BasinProxy basinProxy = project.getBasinProxy(basinName);
    BasinModel basin = basinProxy.acquire();
    // Everything from here on is inside the try. Every return and every IllegalArgumentException
    // below, including those thrown by resolveProjection and checkMeshArea, still releases the
    // basin proxy.
    try
    {

    // Get the subbasin to import into
    int subbasinRow = subbasinTable.getSelectedRow();

    if (subbasinRow < 0)
      throw new IllegalArgumentException("A subbasin is required");

    String subbasinName = (String)subbasinTable.getModel().getValueAt(subbasinRow, 0);
    if (subbasinName == null || subbasinName.isEmpty())
      throw new IllegalArgumentException("A subbasin is required");

    // The replace prompt that follows comes before the projection, boundary-line and area checks.
    // A Yes there sets the transform method to TRANSFORM_NONE at once, so the subbasin keeps that
    // method if any later step returns or throws.
    Subbasin subbasin = (Subbasin) basin.getElementCollection().findElement(subbasinName);

    // Prevent user accidently replacing existing mesh
    if (confirmReplaceMesh(subbasin))
      return;

    // Gather the meshes of this basin
    Map meshMap = new HashMap(basin.getMeshMap());

    // Get the 2D area to import
    int row = twoDAreaTable.getSelectedRow();

    if (row < 0)
      throw new IllegalArgumentException("A 2D area is required");

    String twoDAreaName = (String)twoDAreaTable.getModel().getValueAt(row, 0);
    if (twoDAreaName == null || twoDAreaName.isEmpty())
      throw new IllegalArgumentException("A 2D area is required");

    // Get the file name of the HDF file
    String hdfFile = hdfField.getText();
    if (hdfFile == null || hdfFile.isEmpty())
      throw new IllegalArgumentException("HDF filename is required");

    // Resolve a projection (prompting if HDF has no projection metadata).
    // Returns null if the user cancels the import operation.
    String projection = resolveProjection(basin, hdfFile);
    // A projection of zero or one character is treated the same as none. This covers a null from a
    // declined prompt and the basin's own projection when that projection is returned for a file
    // without metadata.
    if (projection == null || projection.length() <= 1)
    {
      reportError(18501, new Object[]{twoDAreaName}, ErrorLevel.ERROR);
      return;
    }

    // Verify that every boundary line of the selected 2D area in the HDF
    // refers to an element in the current basin model.
    if (!checkSubbasinsExist(basin, twoDAreaName, hdfFile))
      return;

    // Before this point nothing has been read from or written to the basin's HDF file, so every
    // early exit above leaves that file untouched.
    MeshModel mesh = new MeshModel(subbasinName);
    int units = basin.getUnitSystem();

      // Read the geometry of the 2D area from the HDF file
      GeometryReader geoReader = GeometryReader
          .builder()
          .fileName(hdfFile)
          .areaName(twoDAreaName)
          .subbasinName(subbasin.getName())
          .subbasin(subbasin)
          .strict(false)
          .build();

      // Populate mesh with data from HDF file
      geoReader.readGeometry(mesh);
      geoReader.readBoundaryLines(mesh);

      // Determine the HDF path for the basin
      String dssFile = resolveHdfPath(basinName);

      // add the mesh to the basin's meshes
      meshMap.put(subbasinName, mesh);

      // The transaction rewrites the file with every mesh in the copied map, not only the new one.
      // Because the new mesh was put under the subbasin's name, it replaces any earlier mesh held
      // for that subbasin in the copy. The copy itself, made with new HashMap, leaves the basin's
      // own map unchanged.
      DataFileTransaction transaction = DataFileTransaction
          .newBuilder()
          .fileName(dssFile)
          .subbasinName(subbasin.getName())
          .projection(projection)
          .units(units)
          .build();

      // Write the meshes of the basin to the file
      try
      {
        transaction.rewrite(meshMap);
      }
      catch (IOException e)
      {
        // Returning here leaves the subbasin without the new discretization. The mesh never gets a
        // file name.
        reportError(19755, new Object[]{dssFile}, ErrorLevel.ERROR);
        logger.log(Level.SEVERE, "Unable to write 2D mesh data to HDF5 file: " + dssFile, e);
        return;
      }

      // Point the mesh at the written file
      mesh.setFileName(dssFile);

      // Map the mesh to the subbasin
      mesh.setSubbasinName(subbasin.getName());
      // The file name, subbasin and projection are set on the mesh only after a successful write.
      mesh.setSubbasin(subbasin);
      mesh.setProjection(projection);

      // Check that the areas of grid and subbasin are reasonably close.
      checkMeshArea(mesh, subbasin, units);

      // Create a new discretization and place it in subbasin
      List cells = new ArrayList<>(mesh.getCells());
      // checkMeshArea above runs after the basin's file has been rewritten. If it throws, the new
      // mesh is already in that file, but the subbasin gets neither this discretization nor the
      // new transform method. The cells are copied into a new list before they are handed to the
      // builder.
      var twoDDiscretization =
         UnstructuredDiscretization.builder()
          .setFilePath(mesh.getMeshData())
          .setBasins(cells)
          .build();
      subbasin.setDiscretization(twoDDiscretization);

      // Change transformation method
      subbasin.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);

      // Success is sent through reportError at NOTE level, so it appears in the display list and
      // in the progress dialog.
      reportError(18505, new Object[]{twoDAreaName, subbasinName}, ErrorLevel.NOTE);

    }
    finally
    {
      basinProxy.release();
    }
  }

  /**
   * Prompts the user to confirm replacing an existing 2D mesh on the specified subbasin.
   * If the subbasin's transform method is 2D Diffusion Wave and it has an associated mesh,
   * the user is asked for confirmation. If the user confirms (YES), the subbasin's transform
   * method is set to TRANSFORM_NONE.
   *
   * @param subbasin the subbasin to check
   * @return true if the user cancelled the replacement, false if replacement proceeds
   */
  private boolean confirmReplaceMesh(Subbasin subbasin)
  {
    boolean cancelled = false;
    String subbasinName = subbasin.getName();

    // Only a subbasin already using 2D diffusion wave with a mesh in its parameters triggers the
    // prompt. The cast relies on that transform method carrying DiffusionParameters.
    if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(subbasin.getTransformMethod()))
    {
      DiffusionParameters diffusionParameters = (DiffusionParameters)subbasin.getTransformParameters();
      if (diffusionParameters.getMesh() != null)
      {
        // Existing mesh found, verify user really wants to replace it.
        int result = JOptionPane.showConfirmDialog(this,
            Messages.getString("ImportHdfWiz_ExistingMeshWarning"),
            subbasinName,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        // Any answer other than Yes, including closing the prompt, cancels the import. Yes
        // switches the method to TRANSFORM_NONE right away, before the import has succeeded.
        if (result != JOptionPane.YES_OPTION)
          cancelled = true;
        else
          subbasin.setTransformMethod(TransformMethod.TRANSFORM_NONE);
      }
    }

    return cancelled;
  }

  /**
   * Resolves the map projection for the HDF grid.
   * If the HDF file has projection metadata, verifies that it matches the Basin model's projection.
   * If the HDF file has no projection metadata, asks the user for confirmation.
   * If the user cancels, returns null (caller should stop the import operation).
   *
   * @param basin   the BasinModel to compare coordinate systems with
   * @param hdfFile path to the HDF file
   * @return the projection string (Basin model projection if HDF has no metadata, HDF projection otherwise),
   *         or null if the user cancels
   */
  private String resolveProjection(BasinModel basin, String hdfFile)
  {
    String modelSCS = basin.getSpatialReference().getProjection();
    String basinName = basin.name();

    // Get the projection from the HDF file (can be null or empty)
    Map hdfInfo = GeometryReader
        .builder()
        .fileName(hdfFile)
        .build()
        .getAttributes();

    // A second reader, with no area name, is built just to read the file attributes. A missing or
    // empty Projection attribute leads to the prompt below.
    String hdfProjection = (String) hdfInfo.get("Projection");

    if (hdfProjection == null || hdfProjection.isEmpty())
    {
      // GeometryReader is unable to obtain the projection from the HDF5 file.
      // Ask the user whether the projection is the same as that of the
      // basin model. If so, the basin model's projection is used;
      // otherwise the import is aborted.
      if (JOptionPane.showConfirmDialog(this,
          Messages.getString("ImportHdfWiz_MissingHdfWarning"),
          hdfFile,
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
      {
        // Use the basin model's projection.
        return modelSCS;
      }
      else
      {
        // Return control to the dialog without importing.
        return null;
      }
    }
    else
    {
      // GeometryReader is able to obtain the projection from the HDF5 file.
      if (!CrsUtils.isSameProjection(modelSCS, hdfProjection))
      {
        // A mismatch is reported and thrown. A declined prompt, by contrast, only returns null.
        reportError(18503, new Object[]{hdfFile, basinName}, ErrorLevel.ERROR);

        throw new IllegalArgumentException("The coordinate reference system of the HDF file: " +
            hdfFile + " does not match that of the Basin model: " + basinName);
      }
      else
      {
        // When both projections are present and match, the file's own string is returned, not the
        // basin's.
        return hdfProjection;
      }
    }
  }

  /**
   * Verifies that every boundary line in the HDF file for the specified 2D area
   * refers to an element in the given basin model.
   *
   * @param basin        the BasinModel to check against
   * @param twoDAreaName the name of the 2D Area whose boundary lines to check
   * @param hdfFile      path to the HDF file
   * @return true if all referenced elements exist in the basin model, false otherwise
   */
  private boolean checkSubbasinsExist(BasinModel basin, String twoDAreaName, String hdfFile)
  {
    // Boundary lines are read for the whole file and filtered by area name, ignoring case. The
    // loop stops at the first missing element, so only that one is reported. An area with no
    // boundary lines passes.
    boolean passed = true;

    // Collect the element names of the boundary lines of the specified 2D area.
    Map boundaryLines =
        GeometryReader
            .builder()
            .fileName(hdfFile)
            .build()
            .getBoundaryLines();
    List<String> subbasinList = new ArrayList<String>();
    Iterator it1 = boundaryLines.values().iterator();

    while (it1.hasNext())
    {
      BoundaryLine line = (BoundaryLine)it1.next();
      if (twoDAreaName.equalsIgnoreCase(line.getAreaName()))
        subbasinList.add(line.getElementName());
    }

    Iterator it2 = subbasinList.iterator();

    while (it2.hasNext())
    {
      String subbasinName = (String)it2.next();
      if (!basin.containsElement(subbasinName))
      {
        reportError(18500, new Object[]{twoDAreaName, subbasinName}, ErrorLevel.ERROR);
        passed = false;
        break;
      }
    }
    return passed;
  }

  /**
   * Checks whether the area of the imported 2D mesh grid is reasonably close
   * to the area of the selected subbasin. If the mesh area exceeds the
   * subbasin area by more than 10%, an error is reported and an exception is
   * thrown (import cannot proceed). If it exceeds it by more than 1%, the user
   * is asked whether to replace the subbasin area with the mesh area.
   *
   * @param mesh the imported 2D mesh grid
   * @param subbasin the subbasin the mesh is imported into
   * @param units the basin model's unit system
   */
  private void checkMeshArea(MeshModel mesh, Subbasin subbasin, int units)
  {
    // Squared unit conversion factor
    double conversionFactor = Math.pow(HecDataConversion.conversionFactor(103, 203), 2.0);
    HecDouble area = new HecDouble();

    // Get the area of the currently selected subbasin
    double modelArea = subbasin.getBaseData().getArea().value();

    // Get the cell areas of the mesh
    double[] openGeoCellAreas = mesh.getGeometry(subbasin.getName()).getCellAreas();

    // The mesh total is the plain sum of the cell areas. With no cells it stays 0, which gives a
    // fraction of -1 against a positive subbasin area, so there is no prompt and no error.
    double openGeoTotalArea = 0;
    for (double _area : openGeoCellAreas)
      openGeoTotalArea += _area;

    // 2.78784E07 square feet per square mile
    openGeoTotalArea = openGeoTotalArea / 2.78784E07 / conversionFactor;
    double compareArea = (units == 2) ? openGeoTotalArea : openGeoTotalArea * conversionFactor;
    // This is a fraction of the subbasin area, not a percentage. A mesh of 110 against a subbasin
    // of 100 gives 0.10, which is not above 0.10, so the user is only prompted. Only a larger mesh
    // is tested: a smaller one gives a negative value and passes with no prompt. A subbasin area
    // of zero makes the value infinite for any positive mesh total, so the import is rejected.
    double percentDiff = (compareArea - modelArea) / modelArea;

    // The rejection is both reported to the display list and thrown, so the caller receives an
    // exception as well as the message.
    if (percentDiff > 0.10)
    {
      reportError(18504, new Object[]{mesh.getName()}, ErrorLevel.ERROR);
      throw new IllegalArgumentException("The 2D Area " + mesh.getName() +
          " could not be imported.  It's area differs by more than 10% when compared to the area of the " +
          "selected subbasin.  Please check your input.");
    }
    else if (percentDiff > 0.01)
    {
      if (JOptionPane.showConfirmDialog(this,
          Messages.getString("ImportHdfWiz_MeshAreaSubbasinAreaDiff"),
          subbasin.getName(),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
      {
        // Unit system 2 stores the summed total as computed. Any other system multiplies it back
        // by the squared conversion factor before it becomes the subbasin area.
        if (units == 2)
          area.set(openGeoTotalArea);
        else
          area.set(openGeoTotalArea * conversionFactor);

        // Fewer digits are kept as the area grows. For example, 7.25 gets precision 4, 42.5 gets
        // 3, 640 gets 2 and 1500 gets 1.
        if (area.value() < 10)
          area.setPrecision(4);
        else if (area.value() < 100)
          area.setPrecision(3);
        else if (area.value() < 1000)
          area.setPrecision(2);
        else
          area.setPrecision(1);

        // Reached only on Yes. A No leaves the subbasin area as it was, and the import continues.
        subbasin.setArea(area);
      }
    }
  }

  //determine the full path name and filename, then return it.
  private String resolveHdfPath(String name)
  {
    // There is one file per basin: the basin name plus .hdf, passed through StringUtil.toFileName,
    // inside DataPaths' data directory. Every import into the same basin rewrites this file.
    String hdfFilename = StringUtil.toFileName(name + ".hdf");
    return StringUtil.buildPath(DataPaths.getDataDirectory(), hdfFilename);
  }
  /*----------------------------------------------------------------+
   | CONSTRUCTORS                                                    |
   +----------------------------------------------------------------*/

  ImportHdfWizard(Frame parentFrame, Project project)
  {
    super(parentFrame);
    this.project = project;
    controller = new ProjectViewListener(this, Hms.hmsEngine());
  }

  ImportHdfWizard(Dialog parentDialog, Project project)
  {
    super(parentDialog);
    this.project = project;
    controller = new ProjectViewListener(this, Hms.hmsEngine());
  }

  ImportHdfWizard(Project project)
  {
    this.project = project;
    controller = new ProjectViewListener(this, Hms.hmsEngine());
  }

  /*----------------------------------------------------------------+
   | INSTANCE METHODS                                                |
   +----------------------------------------------------------------*/

  @Override
  public void cleanup()
  {
    // The controller is set to null after detach, so a second cleanup does not detach it again.
    Hms.hmsDialogManager().importHdfWizardClosed();

    if (controller != null)
    {
      controller.detach();
      controller = null;
    }
  }

  /**
   * Clears the wizard and sizes it over its owner, so buildUi builds it afresh.
   */
  final void initialize()
  {
    getContentPane().removeAll();
    subbasinsStale = false;
    twoDAreasStale = false;
    setSize(560, 420);
    setLocationRelativeTo(getOwner());
  }

  /**
   * Closes the wizard when another project is opened, since it imports into the project it was
   * opened for.
   */
  final void reset()
  {
    SwingUtilities.invokeLater(this::closeDialog);
  }

  public void buildUi()
  {
    // The whole UI is built on the event dispatch thread. buildUi returns before the dialog is
    // built or shown.
    SwingUtilities.invokeLater(() -> {
      initialize();

      // Set the dialog title
      this.setTitle(Messages.getString("ImportHdfWizNameTitle"));

      cardPanel = new Container();
      cardLayout = new CardLayout();
      cardPanel.setLayout(cardLayout);

      wizardPanel = new JPanel();
      wizardPanel.setLayout(new BorderLayout());
      wizardPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      hdfInfoArea = new JTextArea(Messages.getString("ImportHdfWiz_2D_HDF_Info"));
      hdfInfoArea.setEditable(false);
      hdfInfoArea.setFont(this.getFont());
      hdfInfoArea.setForeground(new JLabel().getForeground());
      hdfInfoArea.setBackground(this.getBackground());
      hdfInfoArea.setLineWrap(true);
      hdfInfoArea.setWrapStyleWord(true);

      hdfLabel = new JLabel(Messages.getString("ImportHdfWiz_2D_HDFFilename_Label"));
      hdfLabel.setFont(this.getFont());
      hdfLabel.setToolTipText(Messages.getString("ImportHdfWiz_2D_HDFFilename_ToolTip"));

      // The document listener is attached below, before nextButton exists. onHdfPathEdited checks
      // for null for that reason.
      hdfField = new ValueField("", TextSize.NONE.getUnit());
      hdfLabel.setLabelFor(hdfField);

      // Add DocumentListener to keep track of when user has entered a value in the
      // hdf filename field.
      hdfField.getDocument().addDocumentListener(new DocumentChangeListener(this));

      browseButton = new JButton(Icons.getIcon("DIALOG_OpenFile"));

      // Make the button square based on the hdfField's height.
      int minHeight = (int)hdfField.getMinimumSize().getHeight();
      int maxHeight = (int)hdfField.getMaximumSize().getHeight();
      int prefHeight = (int)hdfField.getPreferredSize().getHeight();

      browseButton.setMinimumSize(new Dimension(minHeight, minHeight));
      browseButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
      browseButton.setPreferredSize(new Dimension(prefHeight, prefHeight));

      int height = (int) hdfField.getSize().getHeight();
      browseButton.setSize(height, height);

      browseButton.setToolTipText(Messages.getString("ImportHdfWiz_2D_HDFFilename_ToolTip"));
      browseButton.setActionCommand("hdf_filename");
      browseButton.addActionListener(this);

      JPanel fileEntry = new JPanel();
      fileEntry.setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      fileEntry.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 25));
      // Add the label
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0; // width of how big the label should be. This is fixed.
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 0, 0, 0);
      fileEntry.add(hdfLabel, c);

      // Add the field
      c.gridx = 1;
      c.fill = GridBagConstraints.BOTH; // How big the textbox can grow (both directions)
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(0, 5, 0, 5);
      fileEntry.add(hdfField, c);

      // Add the button
      c.gridx = 2;
      c.fill = GridBagConstraints.NONE; // Do not let the button grow.
      c.weightx = 0;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 20);
      fileEntry.add(browseButton, c);

      // Make a panel to contain the GridBagLayout
      JPanel fileEntryPanel = new JPanel();
      fileEntryPanel.setLayout(new BorderLayout());
      fileEntryPanel.add(fileEntry, BorderLayout.NORTH);

      // Make a panel to contain the text and the fileEntryPanel
      // This will live in the NORTH side of the wizardPanel
      JPanel labelAndField = new JPanel();
      labelAndField.setLayout(new BoxLayout(labelAndField, BoxLayout.Y_AXIS));
      labelAndField.setAlignmentX(JComponent.LEFT_ALIGNMENT);;
      labelAndField.add(hdfInfoArea);
      labelAndField.add(fileEntryPanel);

      twoDInfoArea = new JTextArea(Messages.getString("ImportHdfWiz_2D_HDF_Continue"));
      twoDInfoArea.setEditable(false);
      twoDInfoArea.setFont(this.getFont());
      twoDInfoArea.setForeground(new JLabel().getForeground());
      twoDInfoArea.setBackground(this.getBackground());
      twoDInfoArea.setLineWrap(true);
      twoDInfoArea.setWrapStyleWord(true);

      // The HDF file page
      wizardPanel.add(labelAndField, BorderLayout.NORTH);
      wizardPanel.add(twoDInfoArea, BorderLayout.SOUTH);

      // Show the HDF file controls
      showHdfPanel();

      cardPanel.add("HdfFile", wizardPanel);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
      buttonPanel.setLayout(new SpacedGridLayout(new Dimension(3, 1), 4, 2));

      backButton = new JButton(Messages.getString("ImportHdfWiz_Back"));
      backButton.setFont(this.getFont());
      backButton.setToolTipText(Messages.getString("ImportHdfWiz_BackTT"));
      backButton.addActionListener(e -> goBack());

      backButton.setEnabled(false);

      nextButton = new JButton(Messages.getString("ImportHdfWiz_Next"));
      nextButton.setFont(this.getFont());
      nextButton.setToolTipText(Messages.getString("ImportHdfWiz_NextTT"));
      nextButton.addActionListener(e -> goNext());

      // Next stays disabled until a file path is entered, either by typing or through the browse
      // button.
      nextButton.setEnabled(false);

      cancelButton = new JButton(Messages.getString("ImportHdfWiz_Cancel"));
      cancelButton.setFont(this.getFont());
      cancelButton.setToolTipText(Messages.getString("ImportHdfWiz_CancelTT"));
      cancelButton.addActionListener(e -> closeDialog());

      // buildBasinPage reads nextButton, so it must run after the buttons are created. Its card
      // follows the HdfFile card, which gives steps 0 and 1.
      buildBasinPage(this);

      // Step 0 is the HdfFile card, the first card added.
      step = 0;

      buttonPanel.add(backButton, new Rectangle(0, 0, 1, 1));
      buttonPanel.add(nextButton, new Rectangle(1, 0, 1, 1));
      buttonPanel.add(cancelButton, new Rectangle(2, 0, 1, 1));

      JPanel panel = new JPanel();
      panel.setLayout(new SpacedGridLayout(new Dimension(3, 6), 2, 4));
      panel.add(cardPanel, new Rectangle(0, 0, 3, 5));
      panel.add(buttonPanel, new Rectangle(0, 5, 3, 1));

      getContentPane().add(panel);

      setVisible(true);
    });
  }

  /**
   * Shows the Hdf panel
   */
  protected void showHdfPanel()
  {
    hdfInfoArea.setVisible(true);
    hdfLabel.setVisible(true);
    hdfField.setVisible(true);
    browseButton.setVisible(true);
  }

  private void buildBasinPage(ImportHdfWizard parent)
  {
    basinPanel = new JPanel();
    basinPanel.setLayout(new BorderLayout());
    basinPanel.setBorder(
      BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JTextArea info = new JTextArea(Messages.getString("ImportHdfWiz_BasinInfo"));
    info.setEditable(false);
    info.setFont(this.getFont());
    info.setForeground(new JLabel().getForeground());
    info.setBackground(this.getBackground());
    info.setLineWrap(true);
    info.setWrapStyleWord(true);

    // Set up the table model we'll use for our table widget.
    String[] colHeads = new String[2];

    colHeads[0] = Messages.getString("ImportHdfWiz_BasinName");
    colHeads[1] = Messages.getString("ImportHdfWiz_BasinDesc");

    // The proxy list is sorted in place before it is filtered.
    List<BasinProxy> list = project.getBasinProxyList();
    list.sort(new BasinProxyComparator());

    List<String> names = new ArrayList<>();
    List<String> descs = new ArrayList<>();

    // Only basins with a defined spatial reference are listed
    for (BasinProxy basinProxy: list)
    {
      // Each proxy is released right after its spatial reference is checked. Basins without a
      // defined reference are left out, so they cannot be chosen as import targets.
      BasinModel _basin = basinProxy.acquire();
      try
      {
        if (_basin.getSpatialReference().isDefined())
        {
          names.add(basinProxy.readName());
          descs.add(basinProxy.readDescription());
        }
      }
      finally
      {
        basinProxy.release();
      }
    }
    Object[][] vals = new Object[names.size()][2];
    for (int i = 0; i < names.size(); i++)
    {
      vals[i][0] = names.get(i);
      vals[i][1] = descs.get(i);
    }

    // Done building the table model

    // Make the table
    LockableTableModel model =
      new LockableTableModel(vals, colHeads);
    model.setColumnEditable(false, 0);
    model.setColumnEditable(false, 1);
    basinTable = new BasinTable(model);

    // Fine-tune table-related items
    TableColumnModel columnModel = basinTable.getColumnModel();
    TableColumn name = columnModel.getColumn(0);
    ValueCellRenderer nameRenderer = new ValueCellRenderer();
    nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    name.setCellRenderer(nameRenderer);
    name.setMinWidth(50);
    name.setPreferredWidth(110);
    name.setMaxWidth  (250);

    TableColumn desc = columnModel.getColumn(1);
    ValueCellRenderer descRenderer = new ValueCellRenderer();
    descRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    desc.setCellRenderer(descRenderer);
    desc.setMinWidth(50);
    desc.setPreferredWidth(275);
    desc.setMaxWidth(800);

    basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    basinTable.setFont(this.getFont());
    basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    basinTable.setCellSelectionEnabled(false);
    basinTable.setRowSelectionAllowed(true);
    // The first basin is preselected, so Next works without a click. With no basins, Next stays
    // disabled.
    if (basinTable.getRowCount() > 0)
      basinTable.addRowSelectionInterval(0, 0);
    else
      nextButton.setEnabled(false);
    basinTable.setFitToViewport(true);
    basinTable.setRowValueSetter(parent);
    // done table

    // Put the table into a ScrollPane
    JScrollPane scrollPane =
      new JScrollPane(basinTable);
    scrollPane.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setVerticalScrollBarPolicy(
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    // Decorate the panel our table goes into
    JPanel tablePanel = new JPanel();
    tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    // Done decorating panel our table goes into

    JTextArea cont = new JTextArea(Messages.getString("ImportHdfWiz_BasinContinue"));
    cont.setEditable(false);
    cont.setFont(this.getFont());
    cont.setForeground(new JLabel().getForeground());
    cont.setBackground(this.getBackground());
    cont.setLineWrap(true);
    cont.setWrapStyleWord(true);

    basinPanel.add(info, BorderLayout.NORTH);
    basinPanel.add(tablePanel, BorderLayout.CENTER);
    basinPanel.add(cont, BorderLayout.SOUTH);

    cardPanel.add("Basin", basinPanel);
  }

  private void buildSubbasinPage(ImportHdfWizard parent)
  {
    // The basin table keeps a single selection and preselects its first row. With no basin row
    // selected the subbasin table is left empty.
    int row = basinTable.getSelectedRow();
    String basinName = row < 0 ? null : (String)basinTable.getModel().getValueAt(row, 0);

    JPanel subbasinPanel = new JPanel();
    subbasinPanel.setLayout(new BorderLayout());
    subbasinPanel.setBorder(
        BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JTextArea info = new JTextArea(Messages.getString("ImportHdfWiz_SubbasinInfo"));
    info.setEditable(false);
    info.setFont(this.getFont());
    info.setForeground(new JLabel().getForeground());
    info.setBackground(this.getBackground());
    info.setLineWrap(true);
    info.setWrapStyleWord(true);

    // Set up the table model we'll use for our table widget.
    String[] colHeads = new String[2];

    colHeads[0] = Messages.getString("ImportHdfWiz_SubbasinName");
    colHeads[1] = Messages.getString("ImportHdfWiz_SubbasinDesc");

    Object[][] vals = row < 0 ? new Object[0][2] : loadSubbasinRows(basinName);

    // Done building the table values

    // Make the table
    LockableTableModel model =
        new LockableTableModel(vals, colHeads);
    model.setColumnEditable(false, 0);
    model.setColumnEditable(false, 1);
    subbasinTable = new BasinTable(model);

    // Fine-tune table-related items
    TableColumnModel columnModel = subbasinTable.getColumnModel();
    TableColumn name = columnModel.getColumn(0);
    ValueCellRenderer nameRenderer = new ValueCellRenderer();
    nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    name.setCellRenderer(nameRenderer);
    name.setMinWidth(50);
    name.setPreferredWidth(110);
    name.setMaxWidth  (250);

    TableColumn desc = columnModel.getColumn(1);
    ValueCellRenderer descRenderer = new ValueCellRenderer();
    descRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    desc.setCellRenderer(descRenderer);
    desc.setMinWidth(50);
    desc.setPreferredWidth(275);
    desc.setMaxWidth(800);

    subbasinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    subbasinTable.setFont(this.getFont());
    subbasinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    subbasinTable.setCellSelectionEnabled(false);
    subbasinTable.setRowSelectionAllowed(true);
    if (subbasinTable.getRowCount() > 0)
      subbasinTable.addRowSelectionInterval(0, 0);
    else
      nextButton.setEnabled(false);
    subbasinTable.setFitToViewport(true);
    subbasinTable.setRowValueSetter(parent);
    // done table

    // Put the table into a ScrollPane
    JScrollPane scrollPane =
        new JScrollPane(subbasinTable);
    scrollPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    // Decorate the panel our table goes into
    JPanel tablePanel = new JPanel();
    tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    // Done decorating panel our table goes into

    JTextArea cont = new JTextArea(Messages.getString("ImportHdfWiz_SubbasinContinue"));
    cont.setEditable(false);
    cont.setFont(this.getFont());
    cont.setForeground(new JLabel().getForeground());
    cont.setBackground(this.getBackground());
    cont.setLineWrap(true);
    cont.setWrapStyleWord(true);

    subbasinPanel.add(info, BorderLayout.NORTH);
    subbasinPanel.add(tablePanel, BorderLayout.CENTER);
    subbasinPanel.add(cont, BorderLayout.SOUTH);

    cardPanel.add("Subbasin", subbasinPanel);
  }

  private void buildTwoDAreaPage(ImportHdfWizard parent)
  {
    JPanel twoDAreaPanel = new JPanel();
    twoDAreaPanel.setLayout(new BorderLayout());
    twoDAreaPanel.setBorder(
        BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JTextArea info = new JTextArea(Messages.getString("ImportHdfWiz_TwoDAreaInfo"));
    info.setEditable(false);
    info.setFont(this.getFont());
    info.setForeground(new JLabel().getForeground());
    info.setBackground(this.getBackground());
    info.setLineWrap(true);
    info.setWrapStyleWord(true);

    // Set up the table model we'll use for our table widget.
    String[] colHeads = new String[3];

    colHeads[0] = Messages.getString("ImportHdfWiz_TwoDAreaName");
    colHeads[1] = Messages.getString("ImportHdfWiz_CellCount");
    colHeads[2] = Messages.getString("ImportHdfWiz_BoundaryConditionLineCount");

    // The 2D areas are read from the path in the field when the page is first built. Later edits
    // are picked up through twoDAreasStale and refreshTwoDAreaTable.
    Object[][] vals = loadTwoDAreaRows(hdfField.getText());

    // Done building the table values

    // Make the table
    LockableTableModel model =
        new LockableTableModel(vals, colHeads);
    model.setColumnEditable(false, 0);
    twoDAreaTable = new BasinTable(model);

    // Fine-tune table-related items
    TableColumnModel columnModel = twoDAreaTable.getColumnModel();
    TableColumn name = columnModel.getColumn(0);
    ValueCellRenderer nameRenderer = new ValueCellRenderer();
    nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    name.setCellRenderer(nameRenderer);
    name.setMinWidth(50);
    name.setPreferredWidth(150);
    name.setMaxWidth(800);

    TableColumn countCol = columnModel.getColumn(1);
    ValueCellRenderer countRenderer = new ValueCellRenderer();
    countRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    countCol.setCellRenderer(countRenderer);
    countCol.setMinWidth(50);
    countCol.setPreferredWidth(150);
    countCol.setMaxWidth(800);

    TableColumn desc = columnModel.getColumn(2);
    ValueCellRenderer descRenderer = new ValueCellRenderer();
    descRenderer.setHorizontalAlignment(SwingConstants.LEADING);
    desc.setCellRenderer(descRenderer);
    desc.setMinWidth(50);
    desc.setPreferredWidth(275);
    desc.setMaxWidth(800);

    twoDAreaTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    twoDAreaTable.setFont(this.getFont());
    twoDAreaTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    twoDAreaTable.setCellSelectionEnabled(false);
    twoDAreaTable.setRowSelectionAllowed(true);
    // There is no else branch here, because goNext sets Next from the row count right after this
    // page is built.
    if (twoDAreaTable.getRowCount() > 0)
      twoDAreaTable.addRowSelectionInterval(0, 0);
    twoDAreaTable.setFitToViewport(true);
    twoDAreaTable.setRowValueSetter(parent);
    // done table

    // Put the table into a ScrollPane
    JScrollPane scrollPane =
        new JScrollPane(twoDAreaTable);
    scrollPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    // Decorate the panel our table goes into
    JPanel tablePanel = new JPanel();
    tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    // Done decorating panel our table goes into

    JTextArea finish = new JTextArea(Messages.getString("ImportHdfWiz_TwoDAreaFinish"));
    finish.setEditable(false);
    finish.setFont(this.getFont());
    finish.setForeground(new JLabel().getForeground());
    finish.setBackground(this.getBackground());
    finish.setLineWrap(true);
    finish.setWrapStyleWord(true);

    twoDAreaPanel.add(info, BorderLayout.NORTH);
    twoDAreaPanel.add(tablePanel, BorderLayout.CENTER);
    twoDAreaPanel.add(finish, BorderLayout.SOUTH);

    // add panel to card layout
    cardPanel.add("TwoDArea", twoDAreaPanel);
  }

  /**
   * Rebuilds the subbasin table contents based on the currently selected basin.
   * Called when the user navigates forward to the subbasin page and the subbasin
   * list is stale.
   */
  private void refreshSubbasinTable()
  {
    int row = basinTable.getSelectedRow();

    // With no basin selected the table is emptied, and goNext then leaves Next disabled.
    if (row < 0)
    {
      // No basin selected; clear the table
      Object[][] emptyVals = new Object[0][2];
      fillTable(subbasinTable, emptyVals);
      subbasinsStale = false;
      return;
    }

    String basinName = (String) basinTable.getModel().getValueAt(row, 0);
    Object[][] vals = loadSubbasinRows(basinName);
    fillTable(subbasinTable, vals);
    subbasinsStale = false;
  }

  /**
   * Rebuilds the 2D area table contents based on the currently entered HDF file path.
   * Called when the user navigates forward to the 2D area page and the list is stale.
   */
  private void refreshTwoDAreaTable()
  {
    Object[][] vals = loadTwoDAreaRows(hdfField.getText());
    fillTable(twoDAreaTable, vals);
    twoDAreasStale = false;
  }

  /**
   * Clears and re-populates a {@link BasinTable} with the supplied row values.
   * Selects the first row if rows are present.
   *
   * @param table the table to update
   * @param vals  the new row data (may be empty but not null)
   */
  private void fillTable(BasinTable table, Object[][] vals)
  {
    LockableTableModel model = (LockableTableModel) table.getModel();
    // The selection is cleared before the rows are removed. The first new row is then selected, so
    // the user need not click.
    table.clearSelection();
    model.setRowCount(0);

    for (Object[] val : vals)
      model.addRow(val);

    model.fireTableDataChanged();

    if (table.getRowCount() > 0)
      table.setRowSelectionInterval(0, 0);
  }

  /**
   * Loads the subbasins of the given basin's network and returns
   * the rows as a two-column array (name, description).
   *
   * @param basinName the basin whose subbasins to load
   * @return table rows of [name, description] pairs
   */
  private Object[][] loadSubbasinRows(String basinName)
  {
    // build up table model
    BasinProxy basinProxy = project.getBasinProxy(basinName);
    List<String> names = new ArrayList<>();
    List<String> descs = new ArrayList<>();

    // The basin proxy is released when done
    try
    {
      BasinModel basin = basinProxy.acquire();

      // Only a NetworkModel is searched; any other network model yields an empty array. Network
      // subbasins whose basin element is not a Subbasin are skipped.
      if (basin.getNetwork().getModel() instanceof NetworkModel nkModel)
      {
        for (NetworkElement elem: nkModel.getElements(ElementType.SUBBASIN))
        {
          BasinElement be = basin.getBasinElement(elem.getName());
          if (be instanceof Subbasin)
          {
            names.add(be.getName());
            descs.add(be.getDescription());
          }
        }
      }
    }
    finally
    {
      basinProxy.release();
    }

    Object[][] vals = new Object[names.size()][2];
    for (int i = 0; i < names.size(); i++)
    {
      vals[i][0] = names.get(i);
      vals[i][1] = descs.get(i);
    }

    return vals;
  }

  /**
   * Loads 2D area information from the given HDF file and returns rows of
   * [twoDAreaName, cellCount, boundaryConditionCount].
   *
   * @param hdfFile path to the HDF file
   * @return table rows of [name, cellCount, bcCount] triples
   */
  private Object[][] loadTwoDAreaRows(String hdfFile)
  {
    // read the parameters data
    GeometryReader geoDataReader = GeometryReader
      .builder()
      .fileName(hdfFile)
      .build();

    Map meshData = geoDataReader.getMeshParameters();
    Map boundaryConditionLines = geoDataReader.getBoundaryLines();

    // build up table
    List<String> names = new ArrayList<String>();
    List<String> cellCount = new ArrayList<String>();
    List<String> bcLineCount = new ArrayList<String>();


    Iterator<MeshParameters> it0 = meshData.values().iterator();

    while (it0.hasNext())
    {
      MeshParameters meshParameters = it0.next();
      String name = meshParameters.getName();
      int cellLength = meshParameters.getCellCount();

      // Areas without a name are skipped for both lists, so names and cellCount stay
      // index-aligned. A cell count of zero or below is shown as 0.
      if (name != null)
      {
        names.add(name);
        if (cellLength > 0)
          cellCount.add(String.valueOf(cellLength));
        else
          cellCount.add(String.valueOf(0));
      }
    }

    // add the number of boundary conditions per 2D area to table
    Iterator it1 = names.iterator();

    // Boundary lines are matched to each area by name, ignoring case, scanning every line once per
    // area.
    while (it1.hasNext())
    {
      String name = (String)it1.next();
      int bcCount = 0;
      // check each of our BC lines
      Iterator it2 = boundaryConditionLines.values().iterator();
      while (it2.hasNext())
      {
        BoundaryLine line = (BoundaryLine)it2.next();

        if (line.getAreaName().equalsIgnoreCase(name))
          bcCount++;
      }

      bcLineCount.add(String.valueOf(bcCount));
    }

    // return our entries as three-column rows
    Object[][] vals = new Object[names.size()][3];
    for (int i = 0; i < names.size(); i++)
    {
      vals[i][0] = names.get(i);
      vals[i][1] = cellCount.get(i);
      vals[i][2] = bcLineCount.get(i);
    }

    return vals;
  }
}
