package hms.gui.basin;

import app.model.basin.loss.LossMethod;
import hms.NodeType;
import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormColumns;
import hms.model.CategoryType;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Main tab of a subbasin: the basin and element names, the description, the downstream element,
 * the drainage area, and the choice of each of its methods, in the order of their tabs.
 */
public class SubbasinPanel extends BasinElementPanel {

   private transient ParameterRows areaRows;

   /** The discretization, canopy, snow, surface, loss, transform and baseflow method rows. */
   private final transient List<MethodChooser<?>> methods = new ArrayList<>();

   /** Whether the subbasin computes erosion and by which method. */
   private transient SedimentRows sediment;

   /**
    * @param element the subbasin edited
    * @param model   the basin model that holds it
    */
   public SubbasinPanel(BasinElement element, BasinModel model) {
      super(element, model);
      init();
   }

   @Override
   public void dispose() {
      super.dispose();
      disposed = true;
   }

   /**
    * The four header rows of caption, value and button, then the area and the method rows.
    */
   @Override
   public void init() {
      super.initComponents(false);
      areaRows = new ParameterRows(
            () -> List.of(Map.entry("Subbasin_Area_L", element.getArea())), element);
      Subbasin subbasin = (Subbasin) element;
      // The user chooses no discretization or the cells of a file named on the discretization's
      // node; a grid or mesh made by the program is offered while the subbasin has it.
      Supplier<ElementType> discretization = () -> subbasin.isDiscretized() ? subbasin.getDiscretization().getType()
            : ElementType.NONE;
      methods.add(new MethodChooser<>(element, "ElementSubbasin_Discretization_L",
            List.copyOf(EnumSet.of(ElementType.NONE, ElementType.FILE_SPECIFIED, discretization.get())),
            ElementType::getName, discretization, subbasin::discretizationElement));
      methods.add(chooser("ElementSubbasin_Canopy_L", EnumSet.complementOf(EnumSet.of(CanopyMethod.UNSPECIFIED)),
            subbasin::getCanopyMethod, subbasin::canopyElement));
      methods.add(chooser("ElementSubbasin_Snow_L", EnumSet.complementOf(EnumSet.of(SnowMethod.UNDEFINED)),
            subbasin::getSnowMethod, subbasin::snowElement));
      methods.add(chooser("ElementSubbasin_Surface_L", EnumSet.complementOf(EnumSet.of(SurfaceMethod.UNSPECIFIED)),
            subbasin::getSurfaceMethod, subbasin::surfaceElement));
      methods.add(chooser("ElementSubbasin_Loss_L",
            EnumSet.complementOf(EnumSet.of(LossMethod.UNSPECIFIED_LOSS_RATE)), subbasin::getLossMethod,
            subbasin::lossElement));
      methods.add(chooser("ElementSubbasin_Tran_L",
            EnumSet.complementOf(EnumSet.of(TransformMethod.UNSPECIFIED_TRANSFORM)), subbasin::getTransformMethod,
            subbasin::transformElement));
      // The baseflow methods offered are those its own list names, None first.
      methods.add(chooser("ElementSubbasin_Base_L",
            BaseflowMethod.getSelectableNames().stream().map(BaseflowMethod::fromDisplayName).toList(),
            subbasin::getBaseflowMethod, subbasin::baseflowElement));
      sediment = new SedimentRows(element);
      layoutRows();
      setControlsEnabled(true);
   }

   private void layoutRows() {
      removeAll();
      setLayout(FormGridLayout.create(FormColumns.THREE));
      add(basinNameCaptionLabel);
      add(basinNameLabel);
      add(basinNameButton);
      add(nameCaptionLabel);
      add(nameLabel);
      add(nameButton);
      add(descriptionCaptionLabel);
      add(descriptionField);
      add(descriptionButton);
      add(downstreamCaptionLabel);
      add(downstreamCombo);
      add(downstreamButton);
      for (Component cell : areaRows.getComponents()) {
         add(cell);
      }
      for (MethodChooser<?> chooser : methods) {
         for (Component cell : chooser.getComponents()) {
            add(cell);
         }
      }
      for (Component cell : sediment.getComponents()) {
         add(cell);
      }
      revalidate();
      repaint();
   }

   @Override
   public boolean hasChanges(NodeType event) {
      return super.hasChanges(event) || NodeType.BASIN.equals(event) && areaRows.isModified();
   }

   /**
    * Stores the description and downstream element, then the area.
    */
   @Override
   public boolean apply() {
      // The fields are shown again only after the area is stored, which they would drop.
      boolean stored = applyFields(false);
      boolean areaEdited = areaRows.isModified();
      stored &= areaRows.commit();
      // The drainage areas downstream add up the local flow that setArea keeps with the area.
      if (areaEdited) {
         getElement().setArea(getElement().getArea().getHecDouble());
      }
      updateState();
      return stored;
   }

   @Override
   public void updateState() {
      super.updateState();
      areaRows.refresh();
      methods.forEach(MethodChooser::reload);
      sediment.reload();
      layoutRows();
   }

   /**
    * A row that chooses one of the subbasin's methods, which are shown by their display names.
    */
   private <M extends CategoryType> MethodChooser<M> chooser(String labelKey, Collection<M> choices,
         Supplier<M> current, Consumer<M> select) {
      return new MethodChooser<>(element, labelKey, List.copyOf(choices), CategoryType::getDisplayName, current,
            select);
   }
}
