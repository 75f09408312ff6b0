/*
 * Builds and keeps current a two-table Swing editor for the forecast adjustments of one method
 * category of a ForecastAlternative. The upper table lists the zones of the basin the alternative
 * names for the category, with one base column and one adjustment column per parameter. Selecting
 * a zone fills the lower table with that zone's matching subbasins or reaches, each with an
 * override checkbox, its own value and an override or inherited value. Ticking or clearing a
 * checkbox writes to the alternative at once, while typed zone adjustments wait for commitEdits,
 * which parses the cell text back into adjustment modes. The package-level callbacks such as
 * lossZonesChanged, onValueChanged and propagateAdjustment queue their table updates on the Swing
 * event thread. build must run after construction and before the tables are used, and dispose
 * detaches the observer.
 */
package hms.gui.forecast;

import hec.heclib.util.HecDouble;

import hms.model.CategoryType;
import hms.model.ElementType;

import hms.gui.table.BasinTable;
import hms.gui.table.BaseCellRenderer;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.CheckBox;
import hms.gui.table.ClipboardTextField;
import hms.gui.table.EditableTableModel;
import hms.gui.table.HeaderCellRenderer;
import hms.gui.table.CheckBoxValue;

import hms.model.forecast.AdjustmentMode;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ParameterAdjustment;

import hms.model.basin.BasinElement;
import hms.model.basin.Basin;
import hms.model.basin.ReachElement;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneComparator;
import hms.model.basin.ZoneElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import app.model.basin.loss.LossMethod;
import hms.model.basin.snow.SnowMethod;

import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.ParameterValue;
import hms.model.data.DataPaths;
import hms.Messages;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel for one category. It is the selection listener of the zone table and the model listener of
 * the element table, and both are registered at the end of build.
 */
public class ElementPanel
  extends JPanel
  implements ListSelectionListener, TableModelListener
{

  /**
   * Logger named after ForecastAlternative rather than this class; here it only records tab titles
   * that fall back to the category's display string.
   */
  static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());

  /**
   * Model being edited. Every row and cell is read from it, and checkbox toggles and commitEdits
   * write back to it.
   */
  ForecastAlternative alternative;

  /**
   * Method shown by this panel. Its element type picks the basin, the element filter and the
   * parameter list, and parameter events of any other category are ignored.
   */
  CategoryType category;

  /**
   * Size of the alternative's parameter list for the category, set once by countZoneRows. It is
   * zero for a none or unspecified method and for an element type countZoneRows does not handle,
   * and the header loops run up to this count.
   */
  private int zoneCount;

  /**
   * Zone table: column 0 is the zone name, and parameter j has its base value at column 1 + 2j and
   * its adjustment text at 2 + 2j.
   */
  BasinTable primaryTable;

  /**
   * Element table for the selected zone: column 0 is the override checkbox and column 1 the
   * element name. Parameter j has the element's own value at 2 + 2j and its override or inherited
   * value at 3 + 2j.
   */
  BasinTable overrideTable;

  /**
   * True while reloadOverrideRows rewrites the element table, so tableChanged does not treat the
   * rewritten checkbox cells as user toggles that add or remove overrides.
   */
  private boolean updating;

  /**
   * Created in the constructor and released by dispose. It is null once disposed, so a second
   * dispose call does nothing.
   */
  private ForecastAlternativeObserver observer;

  /**
   * Only stores state, creates the observer and counts parameters. No Swing component is built
   * here, so build must be called before the panel is shown or any table method runs.
   */
  public ElementPanel(ForecastAlternative alternative, CategoryType category)
  {
    this.alternative = alternative;

    this.category = category;

    this.updating = false;

    this.observer = new ForecastAlternativeObserver(this, this, this.alternative);

    // Runs after the field assignments above, because it reads category and alternative.
    countZoneRows();
  }

  /**
   * Detaches and drops the observer. The tables and their contents are left untouched.
   */
  public void dispose()
  {
    if (this.observer != null)
    {
      this.observer.detach();
      this.observer = null;
    }
  }

  public String getModelDirectory()
  {
    return this.alternative.getModelDirectory();
  }

  protected ForecastAlternative getAlternative()
  {
    return this.alternative;
  }

  public CategoryType getCategory()
  {
    return this.category;
  }

  /**
   * Returns the same text as the tab title, worked out again on every call, so each call can log
   * the fallback warning again.
   */
  @Override
  public String getName()
  {
    return getTabTitle(this.category);
  }

  /**
   * Maps a method category to a localized title key; only the methods listed below have one.
   * Within each element type the outer condition screens out the none and unspecified methods, so
   * they leave the title empty and reach the fallback below, as any unlisted method does. For
   * example LossMethod.SCS_LOSS reads the Global_SCSCN_Title text, and a canopy method other than
   * the three listed ends up as its display string.
   */
  private static String getTabTitle(CategoryType theCategory)
  {
    String title = "";
    if ((theCategory.getElementType().equals(ElementType.LOSS_RATE)) &&
      (!theCategory.equals(LossMethod.LOSS_RATE_NONE)) &&
      (!theCategory.equals(LossMethod.UNSPECIFIED_LOSS_RATE)))
    {
      if (theCategory.equals(LossMethod.DEFICIT_CONSTANT)) {
        title = Messages.getString("Global_DeficitConstant_Title");
      }
      else if (theCategory.equals(LossMethod.EXPONENTIAL)) {
        title = Messages.getString("Global_ExponentialLoss_Title");
      }
      else if (theCategory.equals(LossMethod.GREEN_AMPT)) {
        title = Messages.getString("Global_GreenAmpt_Title");
      }
      else if (theCategory.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
        title = Messages.getString("Global_GriddedDefCon_Title");
      }
      else if (theCategory.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
        title = Messages.getString("Global_GriddedGreenAmpt_Title");
      }
      else if (theCategory.equals(LossMethod.GRIDDED_SCS_LOSS)) {
        title = Messages.getString("Global_GriddedCN_Title");
      }
      else if (theCategory.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
        title = Messages.getString("Global_GriddedSMA_Title");
      }
      else if (theCategory.equals(LossMethod.INITIAL_CONSTANT)) {
        title = Messages.getString("Global_InitialConstant_Title");
      }
      else if (theCategory.equals(LossMethod.LAYERED_GREEN_AMPT)) {
        title = Messages.getString("Global_LayeredGA_Title");
      }
      else if (theCategory.equals(LossMethod.SCS_LOSS)) {
        title = Messages.getString("Global_SCSCN_Title");
      }
      else if (theCategory.equals(LossMethod.SMITH_PARLANGE)) {
        title = Messages.getString("Global_SmithParlange_Title");
      }
      else if (theCategory.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
        title = Messages.getString("Global_Sma_Title");
      }
    }
    else if ((theCategory.getElementType().equals(ElementType.TRANSFORM)) &&
      (!theCategory.equals(TransformMethod.TRANSFORM_NONE)) &&
      (!theCategory.equals(TransformMethod.UNSPECIFIED_TRANSFORM)))
    {
      if (theCategory.equals(TransformMethod.CLARK)) {
        title = Messages.getString("Global_Clark_Title");
      }
      else if (theCategory.equals(TransformMethod.KINEMATIC_WAVE)) {
        title = Messages.getString("Global_KWaveTransform_Title");
      }
      else if (theCategory.equals(TransformMethod.MOD_CLARK)) {
        title = Messages.getString("Global_ModClark_Title");
      }
      else if (theCategory.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
        title = Messages.getString("Global_SGraph_Title");
      }
      else if (theCategory.equals(TransformMethod.SCS_TRANSFORM)) {
        title = Messages.getString("Global_SCS_Title");
      }
      else if (theCategory.equals(TransformMethod.SNYDER)) {
        title = Messages.getString("Global_Snyder_Title");
      }
      else if (theCategory.equals(TransformMethod.TABULAR_TRANSFORM)) {
        title = Messages.getString("Global_UserUH_Title");
      }
    }
    else if ((theCategory.getElementType().equals(ElementType.BASEFLOW)) &&
            (!theCategory.equals(BaseflowMethod.BASEFLOW_NONE)) &&
            (!theCategory.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)))
    {
      if (theCategory.equals(BaseflowMethod.BOUNDED_RECESSION)) {
        title = Messages.getString("Global_BoundedRecession_Title");
      }
      else if (theCategory.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
        title = Messages.getString("Global_ConstantMonthly_Title");
      }
      else if (theCategory.equals(BaseflowMethod.NL_BOUSSINESQ)) {
        title = Messages.getString("Global_Boussinesq_Title");
      }
      else if (theCategory.equals(BaseflowMethod.RECESSION)) {
        title = Messages.getString("Global_Recession_Title");
      }
      else if ((theCategory.equals(BaseflowMethod.LINEAR_RESERVOIR)) || (theCategory.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)))
      {
        title = Messages.getString("Global_LinRes_Title");
      }
    }
    else if (theCategory.getElementType().equals(ElementType.CANOPY)) {
      if (theCategory.equals(CanopyMethod.SIMPLE)) {
        title = Messages.getString("Global_SimpleCanopy_Title");
      }
      else if (theCategory.equals(CanopyMethod.GRIDDED_SIMPLE)) {
        title = Messages.getString("Global_GriddedSimpleCanopy_Title");
      }
      else if (theCategory.equals(CanopyMethod.DYNAMIC)) {
        title = Messages.getString("Global_DynamicCanopy_Title");
      }
    }
    else if (theCategory.getElementType().equals(ElementType.SURFACE)) {
      if (theCategory.equals(SurfaceMethod.SIMPLE)) {
        title = Messages.getString("Global_SimpleSurface_Title");
      }
      else if (theCategory.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
        title = Messages.getString("Global_GriddedSimpleSurface_Title");
      }
      else if (theCategory.equals(SurfaceMethod.DYNAMIC)) {
        title = Messages.getString("Global_DynamicSurface_Title");
      }
      else if (theCategory.equals(SurfaceMethod.GRIDDED_DYNAMIC)) {
        title = Messages.getString("Global_GriddedDynamicSurface_Title");
      }
    }
    else if ((theCategory.getElementType().equals(ElementType.CHANNEL_ROUTE)) &&
            (!theCategory.equals(RouteMethod.ROUTE_NONE)) &&
            (!theCategory.equals(RouteMethod.UNSPECIFIED_ROUTE)))
    {
      if (theCategory.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
        title = Messages.getString("Global_KWave_Title");
      }
      else if (theCategory.equals(RouteMethod.LAG)) {
        title = Messages.getString("Global_Lag_Title");
      }
      else if (theCategory.equals(RouteMethod.LAG_AND_K)) {
        title = Messages.getString("Global_LagK_Title");
      }
      else if (theCategory.equals(RouteMethod.MODIFIED_PULS)) {
        title = Messages.getString("Global_ModPuls_Title");
      }
      else if (theCategory.equals(RouteMethod.MUSKINGUM)) {
        title = Messages.getString("Global_Muskingum_Title");
      }
      else if (theCategory.equals(RouteMethod.MUSKINGUM_CUNGE)) {
        title = Messages.getString("Global_MCunge_Title");
      }
      else if (theCategory.equals(RouteMethod.STRADDLE_STAGGER)) {
        title = Messages.getString("Global_StraddleStagger_Title");
      }
      else if (theCategory.equals(RouteMethod.NORMAL_DEPTH)) {
        title = Messages.getString("Global_NormalDepth_Title");
      }
    }
    else if ((theCategory.getElementType().equals(ElementType.SNOW)) &&
            (!theCategory.equals(SnowMethod.NONE)) &&
            (!theCategory.equals(SnowMethod.UNDEFINED)))
    {
      if (theCategory.equals(SnowMethod.ENERGY_BUDGET)) {
        title = Messages.getString("Global_EB_Title");
      }
      else if (theCategory.equals(SnowMethod.GRIDDED_ENERGY_BUDGET)) {
        title = Messages.getString("Global_GEB_Title");
      }
      else if (theCategory.equals(SnowMethod.TEMPERATURE_INDEX)) {
        title = Messages.getString("Global_TI_Title");
      }
      else if (theCategory.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
        title = Messages.getString("Global_GriddedTI_Title");
      }
      else if (theCategory.equals(SnowMethod.GRIDDED_HYBRID)) {
        title = Messages.getString("Global_GH_Title");
      }
    }

    // Methods without a dedicated title use the category's display string
    if ((title == null) || (title.isEmpty()))
    {
      // A listed key whose text resolves to null or an empty string also lands here, not only an
      // unlisted method.
      LOG.warning("No forecast tab title configured for method " + theCategory.getElementType() + "/" + theCategory + "; " + "falling back to display string.");

      title = theCategory.getDisplayString();
    }
    return title;
  }

  /**
   * Creates both tables and lays them out in a vertical split; it should run once. The first zone
   * row seeds the element table, so the basin named for the category needs at least one zone:
   * buildPrimaryRows returns null when no basin is named, and primaryData[0] needs a non-empty row
   * array.
   */
  public void build() {
    String[] primaryColumns = buildPrimaryHeaders();
    Object[][] primaryData = buildPrimaryRows();

    // Edit state lives in the model: isModified feeds hasChanges, and clearModified resets it
    // after commitEdits.
    EditableTableModel primaryModel = new EditableTableModel(primaryData, primaryColumns);

    this.primaryTable = new BasinTable(primaryModel);
    // Renderers, editability and widths are applied after the table exists, because each reads the
    // column model the table built from the headers.
    setPrimaryRenderers(this.primaryTable);
    configurePrimarySelection(this.primaryTable);
    sizePrimaryColumns(this.primaryTable);

    JScrollPane primaryScrollpane = new JScrollPane(this.primaryTable);
    // 20 and 30 are the Swing scroll pane constants for showing the vertical and horizontal scroll
    // bars only when needed.
    primaryScrollpane.setVerticalScrollBarPolicy(20);
    primaryScrollpane.setHorizontalScrollBarPolicy(30);
    // A 10-pixel empty margin is wrapped around the scroll pane's existing border, which is kept
    // inside the margin.
    Border lightMetal = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    Border existing = primaryScrollpane.getBorder();
    Border compoundBorder = BorderFactory.createCompoundBorder(lightMetal, existing);
    primaryScrollpane.setBorder(compoundBorder);

    // The override table initially shows the elements of the first zone
    String[] overrideColumns = buildOverrideHeaders((String)primaryData[0][0]);
    Object[][] overrideData = buildOverrideRows((String)primaryData[0][0]);

    EditableTableModel overrideTableModel = new EditableTableModel(overrideData, overrideColumns);

    this.overrideTable = new BasinTable(overrideTableModel);
    this.overrideTable.setTableAction(new OverrideTableAction(this));

    setOverrideRenderers(this.overrideTable);
    // configureOverrideSelection casts column 0 of each row to CheckBoxValue, so it has to run
    // after the model holds the built rows.
    configureOverrideSelection(this.overrideTable);
    sizeOverrideColumns(this.overrideTable);

    JScrollPane overrideScrollPane = new JScrollPane(this.overrideTable);
    overrideScrollPane.setVerticalScrollBarPolicy(20);
    overrideScrollPane.setHorizontalScrollBarPolicy(30);
    lightMetal = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    existing = overrideScrollPane.getBorder();
    compoundBorder = BorderFactory.createCompoundBorder(lightMetal, existing);
    overrideScrollPane.setBorder(compoundBorder);

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    split.setTopComponent(primaryScrollpane);
    split.setBottomComponent(overrideScrollPane);

    setLayout(new BorderLayout());
    add(split, "Center");

    // Set after the split is added, so the divider starts 180 pixels down and the element table
    // gets the remaining height.
    split.setDividerLocation(180);

    // The selection listener is registered before row 0 is selected, so that selection fires
    // valueChanged and reloadOverrideRows loads the first zone again through the normal path. The
    // model listener is added last, so neither the initial fill nor that reload reaches
    // tableChanged.
    this.primaryTable.getSelectionModel().addListSelectionListener(this);
    this.primaryTable.changeSelection(0, 0, false, false);
    this.overrideTable.getModel().addTableModelListener(this);
  }

  /**
   * Counts the category's parameters only for the seven element types below and only for a real
   * method. For example, TransformMethod.CLARK yields getParameters(CLARK).size(), while
   * TransformMethod.TRANSFORM_NONE or a CHANNEL_LOSS_GAIN method leaves zero.
   */
  private void countZoneRows()
  {
    this.zoneCount = 0;
    if ((this.category.getElementType().equals(ElementType.LOSS_RATE)) &&
      (!this.category.equals(LossMethod.LOSS_RATE_NONE)) &&
      (!this.category.equals(LossMethod.UNSPECIFIED_LOSS_RATE))) {
      this.zoneCount = this.alternative.getParameters(this.category).size();
    } else if ((this.category.getElementType().equals(ElementType.TRANSFORM)) &&
              (!this.category.equals(TransformMethod.TRANSFORM_NONE)) &&
              (!this.category.equals(TransformMethod.UNSPECIFIED_TRANSFORM))) {
      this.zoneCount = this.alternative.getParameters(this.category).size();
    } else if ((this.category.getElementType().equals(ElementType.BASEFLOW)) &&
              (!this.category.equals(BaseflowMethod.BASEFLOW_NONE)) &&
              (!this.category.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW))) {
      this.zoneCount = this.alternative.getParameters(this.category).size();
    } else if ((this.category.getElementType().equals(ElementType.CANOPY)) &&
              (!this.category.equals(CanopyMethod.NONE)) &&
              (!this.category.equals(CanopyMethod.UNSPECIFIED))) {
      this.zoneCount = this.alternative.getParameters(this.category).size();
    } else if ((this.category.getElementType().equals(ElementType.SURFACE)) &&
              (!this.category.equals(SurfaceMethod.NONE)) &&
              (!this.category.equals(SurfaceMethod.UNSPECIFIED))) {
      this.zoneCount = this.alternative.getParameters(this.category).size();
    } else if ((this.category.getElementType().equals(ElementType.CHANNEL_ROUTE)) &&
              (!this.category.equals(RouteMethod.ROUTE_NONE)) &&
              (!this.category.equals(RouteMethod.UNSPECIFIED_ROUTE))) {
      this.zoneCount = this.alternative.getParameters(this.category).size();
    } else if ((this.category.getElementType().equals(ElementType.SNOW)) &&
              (!this.category.equals(SnowMethod.NONE)) &&
              (!this.category.equals(SnowMethod.UNDEFINED))) {
      this.zoneCount = this.alternative.getParameters(this.category).size();
    }
  }

  private int getZoneCount() { return this.zoneCount; }

  // Column 0 holds the zone name; each parameter gets a base and an adjustment column
  private String[] buildPrimaryHeaders()
  {
    // Headers are built only for loss, transform, baseflow, channel route and snow. Any other
    // element type, canopy and surface included, leaves the array null.
    String[] columns = null;

    List validParameters = null;

    String zoneLabel = "";

    if (this.category.getElementType().equals(ElementType.LOSS_RATE))
    {
      validParameters = this.alternative.getParameters(this.category);

      // The array length follows the parameter list, and the loop runs to zoneCount, which
      // countZoneRows took from the same list. Each header has three lines: the label, the units
      // in parentheses or a single space, then the base or adjustment caption. With no units the
      // middle line is a blank space, so every header stays three lines tall.
      columns = new String[1 + 2 * validParameters.size()];
      columns[0] = Messages.getString("ForeParamEditor_ZoneHeader");
      for (int j = 0; j < getZoneCount(); j++)
      {
        // Parameter j fills columns 1 + 2j and 2 + 2j: j = 0 gives columns 1 and 2, and j = 2
        // gives columns 5 and 6.
        int z = 1 + j * 2;

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[z] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        }
        else {
          columns[z] = zoneLabel.concat("\n \n");
        }
        columns[z] = columns[z].concat(Messages.getString("ForeParamEditor_ZoneBase"));

        // The label and units are read again for the adjustment column, so the text before the
        // caption is the same as in the base column.
        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[(z + 1)] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        } else {
          columns[(z + 1)] = zoneLabel.concat("\n \n");
        }
        columns[(z + 1)] = columns[(z + 1)].concat(Messages.getString("ForeParamEditor_ZoneAdjust"));
      }
    }
    else if (this.category.getElementType().equals(ElementType.TRANSFORM))
    {
      validParameters = this.alternative.getParameters(this.category);

      columns = new String[1 + 2 * validParameters.size()];
      columns[0] = Messages.getString("ForeParamEditor_ZoneHeader");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 1 + j * 2;

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[z] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        }
        else {
          columns[z] = zoneLabel.concat("\n \n");
        }
        columns[z] = columns[z].concat(Messages.getString("ForeParamEditor_ZoneBase"));

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[(z + 1)] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        } else {
          columns[(z + 1)] = zoneLabel.concat("\n \n");
        }
        columns[(z + 1)] = columns[(z + 1)].concat(Messages.getString("ForeParamEditor_ZoneAdjust"));
      }
    }
    else if (this.category.getElementType().equals(ElementType.BASEFLOW))
    {
      validParameters = this.alternative.getParameters(this.category);

      columns = new String[1 + 2 * validParameters.size()];
      columns[0] = Messages.getString("ForeParamEditor_ZoneHeader");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 1 + j * 2;

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[z] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        }
        else {
          columns[z] = zoneLabel.concat("\n \n");
        }
        columns[z] = columns[z].concat(Messages.getString("ForeParamEditor_ZoneBase"));

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[(z + 1)] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        } else {
          columns[(z + 1)] = zoneLabel.concat("\n \n");
        }
        columns[(z + 1)] = columns[(z + 1)].concat(Messages.getString("ForeParamEditor_ZoneAdjust"));
      }
    }

    // This is a new if rather than an else-if, but the element types differ, so at most one branch
    // of the whole method fills the array.
    if (this.category.getElementType().equals(ElementType.CHANNEL_ROUTE))
    {
      validParameters = this.alternative.getParameters(this.category);

      columns = new String[1 + 2 * validParameters.size()];
      columns[0] = Messages.getString("ForeParamEditor_ZoneHeader");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 1 + j * 2;

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[z] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        }
        else {
          columns[z] = zoneLabel.concat("\n \n");
        }
        columns[z] = columns[z].concat(Messages.getString("ForeParamEditor_ZoneBase"));

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[(z + 1)] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        } else {
          columns[(z + 1)] = zoneLabel.concat("\n \n");
        }
        columns[(z + 1)] = columns[(z + 1)].concat(Messages.getString("ForeParamEditor_ZoneAdjust"));
      }
    }
    else if (this.category.getElementType().equals(ElementType.SNOW))
    {
      validParameters = this.alternative.getParameters(this.category);

      columns = new String[1 + 2 * validParameters.size()];
      columns[0] = Messages.getString("ForeParamEditor_ZoneHeader");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 1 + j * 2;

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[z] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        }
        else {
          columns[z] = zoneLabel.concat("\n \n");
        }
        columns[z] = columns[z].concat(Messages.getString("ForeParamEditor_ZoneBase"));

        zoneLabel = ((UncertaintyParameter)validParameters.get(j)).getLabel(false);
        if ((((UncertaintyParameter)validParameters.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)validParameters.get(j)).getUnits().length() > 0)) {
          columns[(z + 1)] = zoneLabel.concat("\n(" + ((UncertaintyParameter)validParameters.get(j)).getUnits() + ")\n");
        } else {
          columns[(z + 1)] = zoneLabel.concat("\n \n");
        }
        columns[(z + 1)] = columns[(z + 1)].concat(Messages.getString("ForeParamEditor_ZoneAdjust"));
      }
    }
    return columns;
  }

  private Object[][] buildPrimaryRows()
  {
    Object[][] primaryData = (Object[][]) null;

    // For element types with no zone basin, such as canopy and surface, the name is null and the
    // result stays null. With no basin named for this method the result is null too.
    String basinName = getCategoryBasinName();
    // An empty basin name is handled the same way as null.
    if ((basinName == null) || (basinName.length() < 1)) {
      return primaryData;
    }
    // The list returned by getZones is sorted with ZoneComparator, so the row order is the
    // comparator's order and not the basin's own.
    List basinZones = this.alternative.getBasin(basinName).getZones();

    Collections.sort(basinZones, new ZoneComparator());

    // Each row is 1 + 2 × zoneCount cells wide; with three parameters that is 7 cells.
    primaryData = new Object[basinZones.size()][1 + 2 * getZoneCount()];

    // Columns are filled in list order, so a parameter's column follows its position in this list,
    // as in the headers.
    List validParameters = this.alternative.getParameters(this.category);

    for (int i = 0; i < basinZones.size(); i++)
    {
      ZoneElement zone = (ZoneElement)basinZones.get(i);

      primaryData[i][0] = zone.getName();

      for (int j = 0; j < validParameters.size(); j++)
      {
        int z = 1 + j * 2;
        UncertaintyParameter param = (UncertaintyParameter)validParameters.get(j);

        // The base column shows the zone's stored value as a String. Cells hold Strings
        // throughout, and findRowByName and commitEdits cast them back.
        primaryData[i][z] = this.alternative.getZoneValue(zone.getName(), param).toString();

        // Preset to an empty String, so a row without an adjustment still holds a String, not
        // null, in its adjustment cell.
        primaryData[i][(z + 1)] = "";

        ParameterAdjustment paramAdjust = this.alternative.getZoneAdjustment(zone.getName(), param);

        // With no adjustment, an undefined amount or no mode, the cell stays empty, which
        // commitEdits reads as removing the adjustment.
        if ((paramAdjust != null) && (paramAdjust.getAmount().isDefined()) && (!paramAdjust.getMode().equals(AdjustmentMode.NONE))) {
          primaryData[i][(z + 1)] = adjustmentText(paramAdjust);
        }
      }
    }
    return primaryData;
  }

  /**
   * Returns the basin (zone configuration) name that the alternative names for this panel's
   * method, or null for an element type without one, such as canopy and surface.
   */
  private String getCategoryBasinName()
  {
    ElementType type = this.category.getElementType();
    if (type.equals(ElementType.LOSS_RATE)) {
      return this.alternative.getLossBasinName();
    } else if (type.equals(ElementType.TRANSFORM)) {
      return this.alternative.getTransformBasinName();
    } else if (type.equals(ElementType.BASEFLOW)) {
      return this.alternative.getBaseflowBasinName();
    } else if (type.equals(ElementType.CHANNEL_ROUTE)) {
      return this.alternative.getRouteBasinName();
    } else if (type.equals(ElementType.SNOW)) {
      return this.alternative.getSnowBasinName();
    }
    return null;
  }

  /**
   * Returns the display text of a zone adjustment, which encodes the mode so that commitEdits can
   * parse it back. FACTOR 1.2 shows as "*1.2", INCREMENT 0.5 as "+0.5", INCREMENT -0.5 as "-0.5"
   * and VALUE 3.0 as "3.0".
   */
  private static String adjustmentText(ParameterAdjustment paramAdjust)
  {
    String amount = paramAdjust.getAmount().toString();
    if (paramAdjust.getMode().equals(AdjustmentMode.FACTOR)) {
      return "*".concat(amount);
    }
    if (paramAdjust.getMode().equals(AdjustmentMode.INCREMENT))
    {
      // The sign of the amount decides the prefix. A negative amount already carries its own
      // minus sign; a zero increment also gets "+", so commitEdits reads it back as INCREMENT
      // rather than VALUE.
      if (paramAdjust.getAmount().getValue().value() < 0.0D) {
        return amount;
      }
      return "+".concat(amount);
    }
    // VALUE, like any other mode not handled above, shows the bare amount. A negative VALUE
    // therefore starts with "-", and commitEdits tells it apart from an increment by comparing the
    // text with the stored adjustment.
    return amount;
  }

  // Column 0 holds the override flag, column 1 the element name
  private Object[][] buildOverrideRows(String zoneName)
  {
    Object[][] overrideData = (Object[][]) null;

    // A missing zone name returns null, and so does a zone not found in the basin or an element
    // type without a zone basin.
    if ((zoneName == null) || (zoneName.length() < 1)) {
      return overrideData;
    }
    String basinName = getCategoryBasinName();
    if (basinName == null) {
      return overrideData;
    }
    // Once a basin name is given, that basin must exist; only the zone lookup below is checked for
    // null.
    Basin basin = this.alternative.getBasin(basinName);

    ZoneElement zoneElement = basin.getZone(zoneName);

    if (zoneElement == null) {
      return overrideData;
    }

    List elements;
    // Channel route zones keep only reaches whose route method is this category. Every other type
    // keeps the subbasins whose method for that type matches.
    if (this.category.getElementType().equals(ElementType.CHANNEL_ROUTE)) {
      elements = findReachesOf(zoneElement.getElementNames());
    } else {
      elements = filterSubbasins(zoneElement.getElementNames());
    }

    // Each row is 2 + 2 × zoneCount cells wide; with two parameters that is six cells.
    overrideData = new Object[elements.size()][2 + 2 * getZoneCount()];

    List validParameters = this.alternative.getParameters(this.category);

    for (int i = 0; i < elements.size(); i++)
    {
      // The filters only add names whose getElement result passed an instanceof test, so the
      // element found here is not null.
      BasinElement element = this.alternative.getElement((String)elements.get(i));

      // The checkbox shows whether the alternative holds any override for the element in this
      // category, and it decides which text the value column shows.
      boolean overridesElement = this.alternative.hasOverride(element.getName(), this.category);
      overrideData[i][0] = new CheckBoxValue(overridesElement);

      overrideData[i][1] = element.getName();

      for (int j = 0; j < validParameters.size(); j++)
      {
        int z = 2 + j * 2;
        UncertaintyParameter param = (UncertaintyParameter)validParameters.get(j);

        ParameterValue paramValue = this.alternative.getElementValue(element.getName(), param);

        // Column 2 + 2j shows the element's own stored value for parameter j.
        overrideData[i][z] = paramValue.toString();

        if (!overridesElement)
        {
          // Without an override, the value column shows the value the alternative computes for
          // this element from this zone, so a zone adjustment can be seen element by element.
          overrideData[i][(z + 1)] = this.alternative.getInheritedValue(element.getName(), zoneName, param).toString();
        }
        else {
          ParameterAdjustment overrideParam = this.alternative.getElementOverride(element.getName(), param);

          // An overridden element shows only a VALUE override. Any other mode, or a parameter
          // without an override of its own, leaves the cell blank.
          if ((overrideParam != null) && (overrideParam.getMode().equals(AdjustmentMode.VALUE))) {
            overrideData[i][(z + 1)] = overrideParam.getAmount().toString();
          } else {
            overrideData[i][(z + 1)] = "";
          }
        }
      }
    }

    return overrideData;
  }

  // Keeps only the subbasins whose method matches this panel's category
  private List<String> filterSubbasins(List<String> subbasinNames)
  {
    // Names that resolve to anything other than a Subbasin, reaches included, are dropped, and the
    // input order is kept. A channel route category matches no branch, so it would get an empty
    // list here.
    List validSubbasins = new ArrayList();

    Subbasin sub = null;

    for (String name : subbasinNames) {
      BasinElement element = this.alternative.getElement(name);
      if ((element instanceof Subbasin)) {
        sub = (Subbasin)element;

        if (this.category.getElementType().equals(ElementType.LOSS_RATE)) {
          if (sub.getLossMethod().equals(this.category))
          {
            validSubbasins.add(sub.getName());
          }
        } else if (this.category.getElementType().equals(ElementType.TRANSFORM)) {
          if (sub.getTransformMethod().equals(this.category))
          {
            validSubbasins.add(sub.getName());
          }
        } else if (this.category.getElementType().equals(ElementType.BASEFLOW)) {
          if (sub.getBaseflowMethod().equals(this.category))
          {
            validSubbasins.add(sub.getName());
          }
        } else if (this.category.getElementType().equals(ElementType.SNOW)) {
          // Gridded temperature index subbasins also count for the temperature index method
          if ((sub.getSnowMethod().equals(this.category)) || ((sub.getSnowMethod().equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) && (this.category.equals(SnowMethod.TEMPERATURE_INDEX))))
          {
            validSubbasins.add(sub.getName());
          }
        } else if (this.category.getElementType().equals(ElementType.CANOPY)) {
          if (sub.getCanopyMethod().equals(this.category))
          {
            validSubbasins.add(sub.getName());
          }
        } else if (this.category.getElementType().equals(ElementType.SURFACE)) {
          if (sub.getSurfaceMethod().equals(this.category))
          {
            validSubbasins.add(sub.getName());
          }
        }
      }
    }
    return validSubbasins;
  }

  private List<String> findReachesOf(List<String> reachNames)
  {
    // Keeps, in input order, reaches whose route method (channel route) or loss-gain method
    // (channel loss-gain) equals the category. Other element types and names that are not reaches
    // give nothing. From buildOverrideRows only the channel route case reaches here.
    List validReaches = new ArrayList();

    ReachElement reach = null;

    for (String name : reachNames) {
      BasinElement element = this.alternative.getElement(name);
      if ((element instanceof ReachElement)) {
        reach = (ReachElement)element;
        if (this.category.getElementType().equals(ElementType.CHANNEL_ROUTE))
        {
          if (reach.getRouteMethod().equals(this.category)) {
            validReaches.add(reach.getName());
          }
        } else if ((this.category.getElementType().equals(ElementType.CHANNEL_LOSS_GAIN)) && (reach.getLossGainMethod().equals(this.category)))
        {
          validReaches.add(reach.getName());
        }
      }
    }
    return validReaches;
  }

  private String[] buildOverrideHeaders(String subbasinName)
  {
    // Builds the same three-line header text as buildPrimaryHeaders, shifted one column for the
    // checkbox, so parameter j uses columns 2 + 2j and 3 + 2j. Element types without a branch
    // leave the array null.
    String[] overrideHeaders = null;

    List headerParameterList = null;

    String headerLabel = "";

    if (this.category.getElementType().equals(ElementType.LOSS_RATE))
    {
      headerParameterList = this.alternative.getParameters(this.category);

      overrideHeaders = new String[2 + 2 * headerParameterList.size()];
      overrideHeaders[0] = Messages.getString("ForeParamEditor_OverrideOverride");
      overrideHeaders[1] = Messages.getString("ForeParamEditor_OverrideSubbasins");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 2 + j * 2;

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[z] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        }
        else {
          overrideHeaders[z] = headerLabel.concat("\n \n");
        }
        overrideHeaders[z] = overrideHeaders[z].concat(Messages.getString("ForeParamEditor_OverrideBase"));

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        } else {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n \n");
        }
        overrideHeaders[(z + 1)] = overrideHeaders[(z + 1)].concat(Messages.getString("ForeParamEditor_OverrideAdjust"));
      }
    }
    else if (this.category.getElementType().equals(ElementType.TRANSFORM))
    {
      headerParameterList = this.alternative.getParameters(this.category);

      overrideHeaders = new String[2 + 2 * headerParameterList.size()];
      overrideHeaders[0] = Messages.getString("ForeParamEditor_OverrideOverride");
      overrideHeaders[1] = Messages.getString("ForeParamEditor_OverrideSubbasins");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 2 + j * 2;

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[z] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        }
        else {
          overrideHeaders[z] = headerLabel.concat("\n \n");
        }
        overrideHeaders[z] = overrideHeaders[z].concat(Messages.getString("ForeParamEditor_OverrideBase"));

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        } else {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n \n");
        }
        overrideHeaders[(z + 1)] = overrideHeaders[(z + 1)].concat(Messages.getString("ForeParamEditor_OverrideAdjust"));
      }
    }
    else if (this.category.getElementType().equals(ElementType.BASEFLOW))
    {
      headerParameterList = this.alternative.getParameters(this.category);

      overrideHeaders = new String[2 + 2 * headerParameterList.size()];
      overrideHeaders[0] = Messages.getString("ForeParamEditor_OverrideOverride");
      overrideHeaders[1] = Messages.getString("ForeParamEditor_OverrideSubbasins");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 2 + j * 2;

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[z] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        }
        else {
          overrideHeaders[z] = headerLabel.concat("\n \n");
        }
        overrideHeaders[z] = overrideHeaders[z].concat(Messages.getString("ForeParamEditor_OverrideBase"));

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        } else {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n \n");
        }
        overrideHeaders[(z + 1)] = overrideHeaders[(z + 1)].concat(Messages.getString("ForeParamEditor_OverrideAdjust"));
      }
    }

    if (this.category.getElementType().equals(ElementType.CHANNEL_ROUTE))
    {
      headerParameterList = this.alternative.getParameters(this.category);

      overrideHeaders = new String[2 + 2 * headerParameterList.size()];
      overrideHeaders[0] = Messages.getString("ForeParamEditor_OverrideOverride");
      // Only the channel route branch captions column 1 for reaches, matching the rows
      // findReachesOf supplies.
      overrideHeaders[1] = Messages.getString("ForeParamEditor_OverrideReaches");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 2 + j * 2;

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[z] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        }
        else {
          overrideHeaders[z] = headerLabel.concat("\n \n");
        }
        overrideHeaders[z] = overrideHeaders[z].concat(Messages.getString("ForeParamEditor_OverrideBase"));

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        } else {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n \n");
        }
        overrideHeaders[(z + 1)] = overrideHeaders[(z + 1)].concat(Messages.getString("ForeParamEditor_OverrideAdjust"));
      }
    }
    else if (this.category.getElementType().equals(ElementType.SNOW))
    {
      headerParameterList = this.alternative.getParameters(this.category);

      overrideHeaders = new String[2 + 2 * headerParameterList.size()];
      overrideHeaders[0] = Messages.getString("ForeParamEditor_OverrideOverride");
      overrideHeaders[1] = Messages.getString("ForeParamEditor_OverrideSubbasins");
      for (int j = 0; j < getZoneCount(); j++)
      {
        int z = 2 + j * 2;

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[z] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        }
        else {
          overrideHeaders[z] = headerLabel.concat("\n \n");
        }
        overrideHeaders[z] = overrideHeaders[z].concat(Messages.getString("ForeParamEditor_OverrideBase"));

        headerLabel = ((UncertaintyParameter)headerParameterList.get(j)).getLabel(false);
        if ((((UncertaintyParameter)headerParameterList.get(j)).getUnits() != null) &&
          (((UncertaintyParameter)headerParameterList.get(j)).getUnits().length() > 0)) {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n(" + ((UncertaintyParameter)headerParameterList.get(j)).getUnits() + ")\n");
        } else {
          overrideHeaders[(z + 1)] = headerLabel.concat("\n \n");
        }
        overrideHeaders[(z + 1)] = overrideHeaders[(z + 1)].concat(Messages.getString("ForeParamEditor_OverrideAdjust"));
      }
    }

    return overrideHeaders;
  }

  final void lossZonesChanged()
  {
    // Refreshes only when the alternative reports loss zones, and queues the table update on the
    // event thread: the zone rows are rebuilt and then the element rows of the selected zone.
    if (this.alternative.hasLossZones(false)) {
      // reloadOverrideRows runs even when this panel's category is not a loss method.
      // refreshLossRows then does nothing, but the element table is still rebuilt for the selected
      // zone.
      SwingUtilities.invokeLater(() -> {
        refreshLossRows();
        reloadOverrideRows();
      });
    }
  }

  /**
   * Mirrors lossZonesChanged for transform zones. The rebuild is queued, so the zone state is read
   * when the task runs, not when the event arrives.
   */
  final void transformZonesChanged()
  {
    if (this.alternative.hasTransformZones(false)) {
      SwingUtilities.invokeLater(() -> {
        refreshTransformRows();
        reloadOverrideRows();
      });
    }
  }

  final void baseflowZonesChanged()
  {
    if (this.alternative.hasBaseflowZones(false)) {
      SwingUtilities.invokeLater(() -> {
        refreshBaseflowRows();
        reloadOverrideRows();
      });
    }
  }

  final void routeZonesChanged()
  {
    if (this.alternative.hasRouteZones(false)) {
      SwingUtilities.invokeLater(() -> {
        refreshRouteRows();
        reloadOverrideRows();
      });
    }
  }

  final void snowZonesChanged()
  {
    if (this.alternative.hasSnowZones(false)) {
      SwingUtilities.invokeLater(() -> {
        refreshSnowRows();
        reloadOverrideRows();
      });
    }
  }

  final void refreshLossRows()
  {
    // Tests both this panel's element type and whether loss zones exist at the moment the queued
    // task runs, so panels of other categories keep their zone rows.
    if (this.category.getElementType().equals(ElementType.LOSS_RATE) && this.alternative.hasLossZones(false)) {
      refreshPrimaryRows();
    }
  }

  final void refreshTransformRows()
  {
    if (this.category.getElementType().equals(ElementType.TRANSFORM) && this.alternative.hasTransformZones(false)) {
      refreshPrimaryRows();
    }
  }

  final void refreshBaseflowRows()
  {
    if (this.category.getElementType().equals(ElementType.BASEFLOW) && this.alternative.hasBaseflowZones(false)) {
      refreshPrimaryRows();
    }
  }

  final void refreshRouteRows()
  {
    if (this.category.getElementType().equals(ElementType.CHANNEL_ROUTE) && this.alternative.hasRouteZones(false)) {
      refreshPrimaryRows();
    }
  }

  private void refreshSnowRows()
  {
    if (this.category.getElementType().equals(ElementType.SNOW) && this.alternative.hasSnowZones(false)) {
      refreshPrimaryRows();
    }
  }

  /**
   * Reloads the zone rows when a basin is named for this panel's method; the callers have checked
   * that the method is theirs and that its zones exist.
   */
  private void refreshPrimaryRows()
  {
    String basinName = getCategoryBasinName();
    if ((basinName != null) && (basinName.length() > 0)) {
      reloadPrimaryRows();
    }
  }

  // Rebuilds the zone rows while keeping values already entered for zones that still exist
  private void reloadPrimaryRows()
  {
    // Matches the row count first, then rewrites each row in place. The original value is always
    // the newly built one, while the current value comes from the old row with the same zone name
    // if there was one. Unsaved edits therefore survive and stay marked as modified. Example: with
    // rows A and B and "*1.2" typed in A, adding zone C gives A, B, C, and A still shows "*1.2"
    // against its stored original.
    Object[][] primaryData = buildPrimaryRows();
    EditableTableModel primaryTableModel = (EditableTableModel)this.primaryTable.getModel();
    // The old cells are read before any rows are added, removed or rewritten.
    Object[][] primaryCells = primaryTableModel.getData();
    if (primaryData.length > this.primaryTable.getRowCount())
    {
      int i = primaryData.length - this.primaryTable.getRowCount();
      this.primaryTable.addRows(i);
    } else if (primaryData.length < this.primaryTable.getRowCount())
    {
      int i = this.primaryTable.getRowCount() - primaryData.length;
      this.primaryTable.removeRows(i);
    }

    int rowCount = primaryData.length;
    // Needs at least one zone row. A matched old row is read with the new column count.
    int colCount = primaryData[0].length;

    for (int i = 0; i < rowCount; i++)
    {
      Object[] existingRow = findRowByName(primaryCells, (String)primaryData[i][0]);

      for (int j = 0; j < colCount; j++)
      {
        primaryTableModel.setOriginalValueAt(primaryData[i][j], i, j);

        if (existingRow != null) {
          primaryTableModel.setValueAt(existingRow[j], i, j);
        } else {
          primaryTableModel.setValueAt(primaryData[i][j], i, j);
        }
      }
    }
    // Reselecting the first row fires valueChanged when the selection actually changes, and that
    // reloads the element table.
    this.primaryTable.changeSelection(0, 0, false, false);
  }

  /**
   * Linear search over column 0 with the project's name matcher. It returns the first matching row
   * array itself, or null, so a duplicate name after the first match is never returned.
   */
  private Object[] findRowByName(Object[][] rows, String cellValue)
  {
    Object[] matchedRow = null;
    int rowCount = rows.length;
    for (int i = 0; i < rowCount; i++)
    {
      String rowName = (String)rows[i][0];
      if (DataPaths.getNameMatcher().equals(rowName, cellValue))
      {
        matchedRow = rows[i];
        break;
      }
    }
    return matchedRow;
  }

  /**
   * Drops parameters of other categories here, on the calling thread. The rest is left to a
   * RefreshAdjustmentTask, which runs on the event thread with this panel, the parameter and the
   * zone name.
   */
  final void scheduleAdjustmentRefresh(String zoneName, UncertaintyParameter param)
  {
    if (!this.category.equals(param.getCategory())) {
      return;
    }
    SwingUtilities.invokeLater(new RefreshAdjustmentTask(this, param, zoneName));
  }

  /**
   * Acts only when the element is a current row of the element table, which means it belongs to
   * the selected zone. The text shown is the amount of a VALUE override, or empty for any other
   * mode or no override, as buildOverrideRows shows for an overridden row.
   */
  final void onValueChanged(String subbasinName, UncertaintyParameter param)
  {
    if (!hasOverrideRow(subbasinName)) {
      return;
    }
    if (!this.category.equals(param.getCategory())) {
      return;
    }
    ParameterAdjustment subbasinAdjustment = this.alternative.getElementOverride(subbasinName, param);

    String value = "";
    if ((subbasinAdjustment != null) && (subbasinAdjustment.getMode().equals(AdjustmentMode.VALUE)))
    {
      value = subbasinAdjustment.getAmount().toString();
    }
    scheduleOverrideUpdate(subbasinName, param, value);
  }

  /**
   * After an element's override of one parameter is removed, its value cell goes back to the
   * inherited zone value. Once no override of this category remains, the checkbox is cleared on
   * the event thread.
   */
  final void onAdjustmentRemoved(String subbasinName, UncertaintyParameter param)
  {
    if (!hasOverrideRow(subbasinName)) {
      return;
    }
    if (!this.category.equals(param.getCategory())) {
      return;
    }
    ParameterValue inheritedSubbasinParam = null;

    // An element type without a zone basin looks up the basin named "".
    String basinName = getCategoryBasinName();
    Basin basin = this.alternative.getBasin(basinName == null ? "" : basinName);

    // Find the zone containing the element
    ZoneElement zoneElement = null;
    // The loop ends with zoneElement set to the first zone that contains the element, or null if
    // none does, because every miss resets it. getName below needs a containing zone.
    Iterator localIterator = basin.getZones().iterator();
    while (localIterator.hasNext())
    {
      zoneElement = (ZoneElement)localIterator.next();

      if (zoneElement.contains(subbasinName)) {
        break;
      }
      zoneElement = null;
    }

    // The inherited value is taken for the containing zone, so the cell reverts to what that zone
    // now gives the element.
    inheritedSubbasinParam = this.alternative.getInheritedValue(subbasinName, zoneElement.getName(), param);

    String value = inheritedSubbasinParam.toString();
    scheduleOverrideUpdate(subbasinName, param, value);

    // The checkbox is cleared only when no override of this category is left, so removing one of
    // several parameter overrides keeps the row checked.
    if (!this.alternative.hasOverride(subbasinName, getCategory()))
    {
      if (!this.category.equals(param.getCategory())) {
        return;
      }
      if (!hasOverrideRow(subbasinName)) {
        return;
      }
      // Queued after any value-cell update queued above, so invokeLater runs the text update
      // before the unchecking.
      SwingUtilities.invokeLater(new UncheckOverrideTask(this, subbasinName));
    }
  }

  // Pushes a zone value to every element of the zone that is not overridden
  final void propagateAdjustment(String zoneName, UncertaintyParameter param)
  {
    if (!this.category.equals(param.getCategory())) {
      return;
    }
    String basinName = getCategoryBasinName();
    if (basinName == null) {
      return;
    }
    // The zone must exist in the basin. Every element name of the zone is tried, but
    // scheduleOverrideUpdate skips names that are not in the element table, including all elements
    // when another zone is selected.
    List<String> subbasins = this.alternative.getBasin(basinName).getZone(zoneName).getElementNames();

    for (String subbasinName : subbasins)
    {
      // Overridden elements keep their own value, so only inheriting rows get the new inherited
      // text.
      if (!this.alternative.hasOverride(subbasinName, this.category))
      {
        scheduleOverrideUpdate(subbasinName, param, this.alternative.getInheritedValue(subbasinName, zoneName, param).toString());
      }
    }
  }

  /**
   * Rewrites one zone's adjustment cell from the stored adjustment. The argument is matched
   * against the zone names in column 0 and passed to getZoneAdjustment as a zone. The category
   * test runs on the caller's thread; the table work runs in the queued task.
   */
  final void updatePrimaryCell(String subbasinName, UncertaintyParameter param)
  {
    if (!this.category.equals(param.getCategory())) {
      return;
    }
    SwingUtilities.invokeLater(() -> {
      this.primaryTable.finishEditing(true);
      EditableTableModel primaryTableModel = (EditableTableModel)this.primaryTable.getModel();
      int rowCount = primaryTableModel.getRowCount();

      // A parameter missing from this category's list gives -1, and the task stops without
      // touching the table.
      int j = indexOfParameter(param);
      if (j < 0) {
        return;
      }
      ParameterAdjustment paramAdjust = this.alternative.getZoneAdjustment(subbasinName, param);

      // An undefined amount leaves the cell unchanged; a removed adjustment empties it.
      if (paramAdjust != null && !paramAdjust.getAmount().isDefined()) {
        return;
      }

      for (int i = 0; i < rowCount; i++)
      {
        String aName = (String)primaryTableModel.getValueAt(i, 0);
        if (DataPaths.getNameMatcher().equals(aName, subbasinName)) {
          // Column 2 + 2j is the adjustment column of parameter j. The original and current
          // values are set together, so the cell does not show as modified. The text is that of
          // buildPrimaryRows.
          String text = paramAdjust == null ? "" : adjustmentText(paramAdjust);
          primaryTableModel.setOriginalValueAt(text, i, 2 + j * 2);

          primaryTableModel.setValueAt(text, i, 2 + j * 2);

          break;
        }
      }
    });
  }

  /**
   * Writes "*" followed by the given text into the zone's adjustment column, so it reads as a
   * factor. Only the current value is set, so the cell counts as modified and commitEdits stores
   * it as FACTOR: value "1.5" shows as "*1.5". A parameter of another category gets -1 from
   * indexOfParameter and ends the task, and a zone name not found in column 0 changes nothing.
   */
  void updatePrimaryValue(String subbasinName, UncertaintyParameter param, String value)
  {
    SwingUtilities.invokeLater(() -> {
      this.primaryTable.finishEditing(true);
      EditableTableModel primaryTableModel = (EditableTableModel)this.primaryTable.getModel();
      int rowCount = primaryTableModel.getRowCount();

      for (int i = 0; i < rowCount; i++)
      {
        String aName = (String)primaryTableModel.getValueAt(i, 0);
        if (DataPaths.getNameMatcher().equals(aName, subbasinName)) {
          int j = indexOfParameter(param);
          if (j < 0) {
            return;
          }
          primaryTableModel.setValueAt("*" + value, i, 2 + j * 2);
          break;
        }
      }
    });
  }

  // Fills the override table with the elements of the selected zone
  final void reloadOverrideRows()
  {
    // The zone is the selected zone row. The built data is null when the zone name is empty, the
    // zone is not in the basin or the category has no basin, and then the table is cut to zero
    // rows.
    int row = this.primaryTable.getSelectedRow();

    Object[][] data = buildOverrideRows((String)((EditableTableModel)this.primaryTable.getModel()).getValueAt(row, 0));

    int rowCount = 0;

    if ((data != null) && (data.length > 0)) {
      rowCount = data.length;
    }
    EditableTableModel overrideTableModel = (EditableTableModel)this.overrideTable.getModel();

    // updating stays set while rows are resized and cells written, so the checkbox writes below do
    // not reach tableChanged as toggles.
    this.updating = true;

    if (rowCount > this.overrideTable.getRowCount())
    {
      int i = rowCount - this.overrideTable.getRowCount();
      this.overrideTable.addRows(i);
    } else if (rowCount < this.overrideTable.getRowCount())
    {
      int i = this.overrideTable.getRowCount() - rowCount;
      this.overrideTable.removeRows(i);
    }

    // With no rows there is nothing to size the columns from, so cell copying and indicator setup
    // are skipped.
    if (rowCount > 0)
    {
      int colCount = data[0].length;

      for (int i = 0; i < rowCount; i++) {
        for (int j = 0; j < colCount; j++)
        {
          // Original and current values are written together, so a reloaded table shows no pending
          // edits. Anything typed in the element table before switching zones is replaced by the
          // new zone's rows.
          overrideTableModel.setOriginalValueAt(data[i][j], i, j);
          overrideTableModel.setValueAt(data[i][j], i, j);
        }
      }

      // Resets the row indicators of the new rows from their checkbox values.
      configureOverrideSelection(this.overrideTable);
    }
    this.updating = false;

    this.overrideTable.repaint();
    // Focus returns to the zone table after the reload.
    this.primaryTable.requestFocusInWindow();
  }

  /**
   * Filters by category and by presence in the element table, then queues an
   * UpdateOverrideCellTask with the text to show. Several callers run the same filters before
   * calling it.
   */
  private void scheduleOverrideUpdate(String subbasinName, UncertaintyParameter param, String value)
  {
    if (!this.category.equals(param.getCategory())) {
      return;
    }
    if (!hasOverrideRow(subbasinName)) {
      return;
    }
    SwingUtilities.invokeLater(new UpdateOverrideCellTask(this, param, subbasinName, value));
  }

  /**
   * Returns the position of the parameter in this category's list, matched by category and
   * identifier rather than by object identity. It returns -1 when the parameter is absent or the
   * list is null. Callers turn position k into columns: 2 + 2k is the adjustment in the zone
   * table, and 3 + 2k the value in the element table.
   */
  final int indexOfParameter(UncertaintyParameter param)
  {
    int j = -1;

    UncertaintyParameter aParam = null;

    List validParameters = this.alternative.getParameters(this.category);
    if (null != validParameters)
    {
      for (int k = 0; k < validParameters.size(); k++)
      {
        aParam = (UncertaintyParameter)validParameters.get(k);
        if ((aParam.getCategory().equals(param.getCategory())) && (aParam.getIdentifier().equals(param.getIdentifier())))
        {
          return k;
        }
      }
    }
    return j;
  }

  /**
   * True when a row of the element table names the element in column 1 under the name matcher. It
   * is false for a null or empty name and for an empty table. Because the table holds only the
   * selected zone's elements, this also tests zone membership.
   */
  private boolean hasOverrideRow(String subbasinName)
  {
    boolean exists = false;

    if ((subbasinName == null) || (subbasinName.length() < 1)) {
      return exists;
    }
    EditableTableModel overrideTableModel = (EditableTableModel)this.overrideTable.getModel();

    for (int j = 0; j < overrideTableModel.getRowCount(); j++) {
      if (DataPaths.getNameMatcher().equals(subbasinName, (String)overrideTableModel.getValueAt(j, 1)))
      {
        exists = true;
        break;
      }
    }
    return exists;
  }

  private void sizePrimaryColumns(BasinTable table)
  {
    table.setColumnMode(0);
    TableColumnModel columnModel = table.getColumnModel();

    TableColumn column = columnModel.getColumn(0);
    // The zone name column is fixed at 200 pixels. Data columns range from 50 to 200 pixels with
    // 110 preferred.
    column.setMinWidth(200);
    column.setPreferredWidth(200);
    column.setMaxWidth(200);

    for (int i = 1; i < columnModel.getColumnCount(); i++) {
      column = columnModel.getColumn(i);
      column.setMinWidth(50);
      column.setPreferredWidth(110);
      column.setMaxWidth(200);
    }
    // Mode 0 is JTable's auto-resize-off setting. It keeps the widths above and lets the
    // horizontal scroll bar appear instead of squeezing the columns.
    table.setAutoResizeMode(0);
    // Selection mode 0 is single selection, so valueChanged always has one zone row to load.
    table.getSelectionModel().setSelectionMode(0);
  }

  private void sizeOverrideColumns(BasinTable table)
  {
    table.setColumnMode(0);
    TableColumnModel columnModel = table.getColumnModel();

    TableColumn column = columnModel.getColumn(0);
    // The checkbox column is fixed at 50 pixels and the name column at 150; data columns are sized
    // as in the zone table.
    column.setMinWidth(50);
    column.setPreferredWidth(50);
    column.setMaxWidth(50);

    column = columnModel.getColumn(1);
    column.setMinWidth(150);
    column.setPreferredWidth(150);
    column.setMaxWidth(150);

    for (int i = 2; i < columnModel.getColumnCount(); i++) {
      column = columnModel.getColumn(i);
      column.setMinWidth(50);
      column.setPreferredWidth(110);
      column.setMaxWidth(200);
    }

    table.setAutoResizeMode(0);

    // Mode 1 is single interval selection, so one contiguous run of element rows can be selected.
    table.getSelectionModel().setSelectionMode(1);
  }

  /**
   * Each column gets its own renderer, header renderer and text editor. The alignments 10, 11 and
   * 0 used here match the SwingConstants values for leading, trailing and center: zone names are
   * leading, the numeric pairs are trailing.
   */
  private void setPrimaryRenderers(BasinTable table)
  {
    TableColumnModel colModel = table.getColumnModel();
    TableColumn column = null;
    BooleanCellRenderer booleanRenderer = null;
    CellEditorAdapter booleanEditor = null;
    ClipboardTextField textField = null;

    column = colModel.getColumn(0);

    booleanRenderer = new BooleanCellRenderer();
    booleanRenderer.setHorizontalAlignment(10);
    booleanRenderer.setEditableShading(true);
    column.setCellRenderer(booleanRenderer);

    column.setHeaderRenderer(new HeaderCellRenderer());
    textField = new ClipboardTextField();
    booleanEditor = new CellEditorAdapter(textField);
    column.setCellEditor(booleanEditor);
    // Base and adjustment columns come in pairs
    for (int i = 1; i < colModel.getColumnCount(); i++)
    {
      // i is advanced inside the loop as well as by the loop header, so each pass handles one base
      // and adjustment pair. With two parameters, the passes cover columns 1–2 and 3–4, which
      // works because the data columns come in pairs.
      column = colModel.getColumn(i++);

      booleanRenderer = new BooleanCellRenderer();
      booleanRenderer.setHorizontalAlignment(11);
      booleanRenderer.setEditableShading(true);
      column.setCellRenderer(booleanRenderer);

      column.setHeaderRenderer(new HeaderCellRenderer());
      textField = new ClipboardTextField();
      booleanEditor = new CellEditorAdapter(textField);
      column.setCellEditor(booleanEditor);
      column = colModel.getColumn(i);

      booleanRenderer = new BooleanCellRenderer();
      booleanRenderer.setHorizontalAlignment(11);
      booleanRenderer.setEditableShading(true);
      column.setCellRenderer(booleanRenderer);

      column.setHeaderRenderer(new HeaderCellRenderer());
      textField = new ClipboardTextField();
      booleanEditor = new CellEditorAdapter(textField);
      column.setCellEditor(booleanEditor);
    }
  }

  /**
   * Column 0 is centered and edited with a CheckBox, whose cell values tableChanged reads as
   * CheckBoxValue. Column 1 holds leading-aligned names. From column 2 on, value pairs are
   * trailing-aligned, two per pass as in setPrimaryRenderers.
   */
  private void setOverrideRenderers(BasinTable table)
  {
    TableColumnModel colModel = table.getColumnModel();
    TableColumn column = null;
    BooleanCellRenderer booleanRenderer = null;
    BaseCellRenderer stringRenderer = null;
    CheckBox checkBox = null;
    ClipboardTextField textField = null;
    CellEditorAdapter stringEditor = null;

    column = colModel.getColumn(0);

    stringRenderer = new BaseCellRenderer();
    stringRenderer.setHorizontalAlignment(0);
    stringRenderer.setEditableShading(true);
    column.setCellRenderer(stringRenderer);

    column.setHeaderRenderer(new HeaderCellRenderer());
    checkBox = new CheckBox();
    checkBox.setHorizontalAlignment(0);

    stringEditor = new CellEditorAdapter(checkBox);

    column.setCellEditor(stringEditor);

    column = colModel.getColumn(1);

    booleanRenderer = new BooleanCellRenderer();
    booleanRenderer.setHorizontalAlignment(10);
    booleanRenderer.setEditableShading(true);
    column.setCellRenderer(booleanRenderer);

    column.setHeaderRenderer(new HeaderCellRenderer());
    textField = new ClipboardTextField();
    stringEditor = new CellEditorAdapter(textField);

    column.setCellEditor(stringEditor);

    for (int i = 2; i < colModel.getColumnCount(); i++) {
      column = colModel.getColumn(i++);

      booleanRenderer = new BooleanCellRenderer();
      booleanRenderer.setHorizontalAlignment(11);
      booleanRenderer.setEditableShading(true);
      column.setCellRenderer(booleanRenderer);

      column.setHeaderRenderer(new HeaderCellRenderer());
      textField = new ClipboardTextField();
      stringEditor = new CellEditorAdapter(textField);

      column.setCellEditor(stringEditor);
      column = colModel.getColumn(i);

      booleanRenderer = new BooleanCellRenderer();
      booleanRenderer.setHorizontalAlignment(11);
      booleanRenderer.setEditableShading(true);
      column.setCellRenderer(booleanRenderer);

      column.setHeaderRenderer(new HeaderCellRenderer());
      textField = new ClipboardTextField();
      stringEditor = new CellEditorAdapter(textField);

      column.setCellEditor(stringEditor);
    }
  }

  // Only the adjustment columns are editable, and only when the alternative allows editing
  private void configurePrimarySelection(BasinTable table)
  {
    if (this.alternative.isEditable())
    {
      table.setCellSelectionEnabled(true);
      EditableTableModel primaryTableModel = (EditableTableModel)table.getModel();

      primaryTableModel.setColumnEditable(false, 0);
      // The loop steps twice per pass: j = 1 locks a base column and the inner increment makes
      // column 2 editable, then column 3 is locked and 4 editable, and so on. Rows come from the
      // basin's zones, so insert, append and delete stay off in both branches.
      for (int j = 1; j < primaryTableModel.getColumnCount(); j++)
      {
        primaryTableModel.setColumnEditable(false, j++);
        primaryTableModel.setColumnEditable(true, j);
      }
      table.setRowInsertEnabled(false);
      table.setRowAppendEnabled(false);
      table.setRowDeleteEnabled(false);
    }
    else {
      table.setCellSelectionEnabled(true);
      EditableTableModel primaryTableModel = (EditableTableModel)table.getModel();
      for (int j = 0; j < primaryTableModel.getColumnCount(); j++)
      {
        primaryTableModel.setColumnEditable(false, j);
      }

      table.setRowInsertEnabled(false);
      table.setRowAppendEnabled(false);
      table.setRowDeleteEnabled(false);
    }
  }

  private void configureOverrideSelection(BasinTable table)
  {
    if (this.alternative.isEditable())
    {
      table.setCellSelectionEnabled(true);
      EditableTableModel overrideTableModel = (EditableTableModel)table.getModel();
      // In an editable alternative only the checkbox column is set editable here and the name
      // column locked; the value columns keep the model's own setting. Each row's indicator is
      // queued from its checkbox state, while a read-only alternative locks every column.
      overrideTableModel.setColumnEditable(true, 0);
      overrideTableModel.setColumnEditable(false, 1);
      for (int j = 0; j < overrideTableModel.getRowCount(); j++)
      {
        // Column 0 must hold a CheckBoxValue for the cast.
        if (((CheckBoxValue)overrideTableModel.getValueAt(j, 0)).isChecked())
        {
          setRowIndicator(table, j, true);
        }
        else {
          setRowIndicator(table, j, false);
        }
      }
      table.setRowInsertEnabled(false);
      table.setRowAppendEnabled(false);
      table.setRowDeleteEnabled(false);
    }
    else {
      table.setCellSelectionEnabled(true);
      EditableTableModel overrideTableModel = (EditableTableModel)table.getModel();
      for (int j = 0; j < overrideTableModel.getColumnCount(); j++)
      {
        overrideTableModel.setColumnEditable(false, j);
      }

      table.setRowInsertEnabled(false);
      table.setRowAppendEnabled(false);
      table.setRowDeleteEnabled(false);
    }
  }

  public boolean hasChanges()
  {
    // Ends any edit in progress in both tables first, so text still in an editor counts toward the
    // result.
    this.primaryTable.finishEditing(true);
    EditableTableModel primaryTableModel = (EditableTableModel)this.primaryTable.getModel();
    this.overrideTable.finishEditing(true);
    EditableTableModel overrideTableModel = (EditableTableModel)this.overrideTable.getModel();

    boolean primaryChanged = primaryTableModel.isModified();
    boolean overrideChanged = overrideTableModel.isModified();

    if ((primaryChanged) || (overrideChanged)) {
      return true;
    }
    return false;
  }

  public void commitEdits()
  {
    List parameterList = null;

    // Writes zone adjustments, then element overrides, back to the alternative, and finally resets
    // both tables' modified state. For a zone cell, text that HecDouble does not read as defined
    // changes nothing, so the stored adjustment stays as it was.
    parameterList = this.alternative.getParameters(this.category);

    this.primaryTable.finishEditing(true);
    EditableTableModel primaryTableModel = (EditableTableModel)this.primaryTable.getModel();
    int primaryRowCount = primaryTableModel.getRowCount();
    for (int i = 0; i < primaryRowCount; i++)
    {
      // Column 0 holds the zone name, and the zone adjustment calls below take it as the zone.
      String subbasinName = (String)primaryTableModel.getValueAt(i, 0);
      for (int j = 0; j < parameterList.size(); j++)
      {
        // 1 + j*2 + 1 equals 2 + 2j, the adjustment column of parameter j.
        String adjustmentCellData = (String)primaryTableModel.getValueAt(i, 1 + j * 2 + 1);

        UncertaintyParameter param = (UncertaintyParameter)parameterList.get(j);

        // A leading "*" marks a factor, a sign marks an increment, otherwise a value
        if ((adjustmentCellData == null) || (adjustmentCellData.isEmpty()))
        {
          this.alternative.removeZoneAdjustment(subbasinName, param);
        }
        else if (adjustmentCellData.startsWith("*"))
        {
          // The prefix is stripped before parsing, so "*1.2" parses as 1.2 and "+0.5" as 0.5.
          HecDouble adjustData = new HecDouble(adjustmentCellData.substring(1));

          if (adjustData.isDefined()) {
            this.alternative.setZoneAdjustment(subbasinName, param, AdjustmentMode.FACTOR, adjustData);
          }
        }
        else if (adjustmentCellData.startsWith("+"))
        {
          HecDouble adjustData = new HecDouble(adjustmentCellData.substring(1));

          if (adjustData.isDefined()) {
            this.alternative.setZoneAdjustment(subbasinName, param, AdjustmentMode.INCREMENT, adjustData);
          }
        }
        else if (adjustmentCellData.startsWith("-"))
        {
          // The minus sign stays part of the number, so "-0.5" stores an INCREMENT of -0.5. A
          // negative VALUE shows without a prefix as well, so the text it shows keeps it a VALUE.
          HecDouble adjustData = new HecDouble(adjustmentCellData);
          ParameterAdjustment stored = this.alternative.getZoneAdjustment(subbasinName, param);
          // The stored adjustment is VALUE only when the typed text equals the stored adjustment's
          // own display text. For example, "-0.5" over a stored VALUE of -0.5 stays a VALUE, while
          // "-0.7" over the same stored value becomes an INCREMENT of -0.7.
          AdjustmentMode mode = ((stored != null) && (stored.getMode().equals(AdjustmentMode.VALUE))
              && (adjustmentCellData.equals(adjustmentText(stored)))) ? AdjustmentMode.VALUE : AdjustmentMode.INCREMENT;

          if (adjustData.isDefined()) {
            this.alternative.setZoneAdjustment(subbasinName, param, mode, adjustData);
          }
        }
        else
        {
          HecDouble adjustData = new HecDouble(adjustmentCellData);

          if (adjustData.isDefined()) {
            this.alternative.setZoneAdjustment(subbasinName, param, AdjustmentMode.VALUE, adjustData);
          }
        }
      }
    }

    this.overrideTable.finishEditing(true);
    EditableTableModel overrideTableModel = (EditableTableModel)this.overrideTable.getModel();
    int overrideRowCount = overrideTableModel.getRowCount();
    // Element rows: an unchecked row removes every override of this category for the element. A
    // checked row stores a VALUE override for each parameter, taken from the value column 3 + 2j
    // if its text is numeric, otherwise from the column 2 + 2j value. With an empty value cell and
    // a value of "2.5" in column 2 + 2j, Double.parseDouble throws, the catch reads "2.5" and
    // VALUE 2.5 is stored.
    for (int i = 0; i < overrideRowCount; i++)
    {
      CheckBoxValue overrideEnabled = (CheckBoxValue)overrideTableModel.getValueAt(i, 0);
      String subbasinName = (String)overrideTableModel.getValueAt(i, 1);

      if (!overrideEnabled.isChecked())
      {
        this.alternative.removeOverride(subbasinName, getCategory());
      } else {
        for (int j = 0; j < parameterList.size(); j++)
        {
          int overrideColumnIndex = 2 + j * 2;
          String overrideCellData = (String)overrideTableModel.getValueAt(i, overrideColumnIndex + 1);

          UncertaintyParameter param = (UncertaintyParameter)parameterList.get(j);

          HecDouble adjustData = null;
          try
          {
            // Only a numeric check that sends text it cannot parse to the catch; the value stored
            // is the HecDouble built on the next line.
            Double.parseDouble(overrideCellData);
            adjustData = new HecDouble(overrideCellData);

            // Fall back to the base value when the override is undefined
            if (!adjustData.isDefined()) {
              overrideCellData = (String)overrideTableModel.getValueAt(i, overrideColumnIndex);

              adjustData = new HecDouble(overrideCellData);
            }
          }
          catch (NumberFormatException nfe)
          {
            overrideCellData = (String)overrideTableModel.getValueAt(i, overrideColumnIndex);

            adjustData = new HecDouble(overrideCellData);
          } finally {
            // Because it is in finally, the override is written on both the normal path and the
            // fallback path.
            this.alternative.setElementOverride(subbasinName, param, AdjustmentMode.VALUE, adjustData);
          }
        }
      }
    }

    // Modified state is cleared only after both loops. The rows are not rebuilt, so the displayed
    // text stays as typed.
    refreshTables();
  }

  /**
   * After a commit the current cell values become the new baseline through clearModified, so
   * hasChanges reports false until the next edit.
   */
  private void refreshTables()
  {
    this.primaryTable.finishEditing(true);
    ((EditableTableModel)this.primaryTable.getModel()).clearModified();
    this.overrideTable.finishEditing(true);
    ((EditableTableModel)this.overrideTable.getModel()).clearModified();

    this.primaryTable.repaint();
    this.overrideTable.repaint();
  }

  /**
   * Runs when a row's checkbox is ticked and writes a VALUE override for every parameter at once,
   * without waiting for commitEdits. Rows outside the table are ignored. The value is the row's
   * value-column text when HecDouble reads it as defined, otherwise the element's current
   * parameter value from its method object. An inheriting row shows its inherited value, so
   * ticking it turns the shown value into a fixed override: inherited "1.8" becomes VALUE 1.8.
   */
  private void applyOverrideRow(int row)
  {
    if ((row < 0) || (row >= this.overrideTable.getRowCount())) {
      return;
    }
    EditableTableModel overrideTableModel = (EditableTableModel)this.overrideTable.getModel();

    String subbasinName = (String)overrideTableModel.getValueAt(row, 1);

    BasinElement element = this.alternative.getElement(subbasinName);

    List parameterList = this.alternative.getParameters(this.category);

    for (int p = 0; p < parameterList.size(); p++)
    {
      int overrideValueColumnIndex = 2 + p * 2 + 1;
      String overrideCellData = (String)overrideTableModel.getValueAt(row, overrideValueColumnIndex);

      HecDouble adjustData = null;

      UncertaintyParameter param = (UncertaintyParameter)parameterList.get(p);

      if ((overrideCellData != null) && (overrideCellData.length() > 0)) {
        adjustData = new HecDouble(overrideCellData);
      }
      // Without a usable cell value, use the element's own parameter value
      if ((overrideCellData == null) || (overrideCellData.length() < 1) || (!adjustData.isDefined()))
      {
        ParameterValue overrideParam = null;

        // The element is cast by element type: a Subbasin for loss, transform, baseflow, canopy,
        // surface and snow, and a ReachElement for channel route. The casts match the filters that
        // built the rows.
        if (this.category.getElementType().equals(ElementType.LOSS_RATE)) {
          overrideParam = ((Subbasin)element).getLoss().getParameterValue(param);
        }
        else if (this.category.getElementType().equals(ElementType.TRANSFORM)) {
          overrideParam = ((Subbasin)element).getTransform().getParameterValue((Parameter)param);
        }
        else if (this.category.getElementType().equals(ElementType.BASEFLOW)) {
          overrideParam = ((Subbasin)element).getBaseflow().getParameterValue(param);
        }
        else if (this.category.getElementType().equals(ElementType.CANOPY)) {
          overrideParam = ((Subbasin)element).getCanopy().getParameterValue(param);
        }
        else if (this.category.getElementType().equals(ElementType.SURFACE)) {
          overrideParam = ((Subbasin)element).getSurface().getParameterValue((Parameter)param);
        }
        else if (this.category.getElementType().equals(ElementType.CHANNEL_ROUTE)) {
          overrideParam = ((ReachElement)element).getRoute().getParameterValue(param);
        }
        else if (this.category.getElementType().equals(ElementType.SNOW)) {
          overrideParam = ((Subbasin)element).getSnow().getParameterValue(param);
        }

        if (null != overrideParam) {
          String value = overrideParam.toString();
          adjustData = new HecDouble(value);
        }
      }

      this.alternative.setElementOverride(subbasinName, param, AdjustmentMode.VALUE, adjustData);
    }

    // The row indicator is queued on the event thread after the overrides have been written.
    setRowIndicator(this.overrideTable, row, true);
  }

  /**
   * Runs when a row's checkbox is cleared and removes every override of this category for the
   * element at once. The value cells of the row are not rewritten here.
   */
  private void clearOverrideRow(int row)
  {
    if ((row < 0) || (row >= this.overrideTable.getRowCount())) {
      return;
    }
    EditableTableModel overrideTableModel = (EditableTableModel)this.overrideTable.getModel();

    String subbasinName = (String)overrideTableModel.getValueAt(row, 1);

    this.alternative.removeOverride(subbasinName, getCategory());

    setRowIndicator(this.overrideTable, row, false);
  }

  /**
   * Always deferred through invokeLater with a RowIndicatorTask, even when already on the event
   * thread, so the indicator is set after the current event has been handled.
   */
  private void setRowIndicator(BasinTable table, int row, boolean isOverridden)
  {
    SwingUtilities.invokeLater(new RowIndicatorTask(this, table, row, isOverridden));
  }

  /**
   * Reacts only to UPDATE events (type 0) in column 0 of the element table that arrive outside a
   * reload, which means a user toggling an override checkbox. Edits to value cells wait for
   * commitEdits. Only the event's first row is handled, so an event spanning several rows acts on
   * one row.
   */
  @Override
  public void tableChanged(TableModelEvent e)
  {
    if (e.getType() != 0) {
      return;
    }
    if (this.updating) {
      return;
    }
    int column = e.getColumn();
    if (column != 0) {
      return;
    }
    int row = e.getFirstRow();

    EditableTableModel overrideTableModel = (EditableTableModel)this.overrideTable.getModel();
    CheckBoxValue checkboxValue = (CheckBoxValue)overrideTableModel.getValueAt(row, column);
    if (checkboxValue.isChecked())
    {
      applyOverrideRow(row);
    }
    else
    {
      clearOverrideRow(row);
    }
  }

  /**
   * Skips intermediate events while the selection is still adjusting, so the element table is
   * rebuilt once for the final zone row.
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting()) {
      return;
    }
    reloadOverrideRows();
  }
}
