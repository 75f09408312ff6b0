/*
 * Table model for per-reach sediment grain parameters: column 0 shows the reach name, and columns
 * 1 to 12 hold a dispersion value and a travel value for clay, silt, sand, gravel, cobble and
 * boulder in turn. Each row is either a grain editor itself or a composite holding one, and every
 * accessor resolves the row that way before mapping the column index to the matching getter,
 * setter or change flag. Column titles follow the unit system and are set again after each reload.
 * Cobble and boulder values are shown and editable only when the row enables them.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.sediment.SedimentParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FischersSedimentTableModel extends EntityTableBase
{
   /**
    * Titles are applied here so the model has them before any reload.
    */
   FischersSedimentTableModel(BasinTypeContext context)
   {
      super(context);
      applyUnitSystem();
   }

   @Override
   void reload()
   {
      super.reload();
      // Runs after the inherited reload so the titles match the unit system in effect now.
      applyUnitSystem();
   }

   /**
    * Builds a new array on each call; only the dispersion titles differ between the English and SI
    * lists, while the reach and travel titles use the same message keys in both.
    */
   static String[] englishColumnNames()
   {
      return new String[] {
         Messages.get("Global_SedimentMuskingumSdrReach_Reach"),
         Messages.get("Global_SedimentFischersReach_ClayDisp_En"),
         Messages.get("Global_SedimentFischersReach_ClayTrav"),
         Messages.get("Global_SedimentFischersReach_SiltDisp_En"),
         Messages.get("Global_SedimentFischersReach_SiltTrav"),
         Messages.get("Global_SedimentFischersReach_SandDisp_En"),
         Messages.get("Global_SedimentFischersReach_SandTrav"),
         Messages.get("Global_SedimentFischersReach_GravelDisp_En"),
         Messages.get("Global_SedimentFischersReach_GravelTrav"),
         Messages.get("Global_SedimentFischersReach_CobbleDisp_En"),
         Messages.get("Global_SedimentFischersReach_CobbleTrav"),
         Messages.get("Global_SedimentFischersReach_BoulderDisp_En"),
         Messages.get("Global_SedimentFischersReach_BoulderTrav")};
   }

   static String[] siColumnNames()
   {
      return new String[] {
         Messages.get("Global_SedimentMuskingumSdrReach_Reach"),
         Messages.get("Global_SedimentFischersReach_ClayDisp_SI"),
         Messages.get("Global_SedimentFischersReach_ClayTrav"),
         Messages.get("Global_SedimentFischersReach_SiltDisp_SI"),
         Messages.get("Global_SedimentFischersReach_SiltTrav"),
         Messages.get("Global_SedimentFischersReach_SandDisp_SI"),
         Messages.get("Global_SedimentFischersReach_SandTrav"),
         Messages.get("Global_SedimentFischersReach_GravelDisp_SI"),
         Messages.get("Global_SedimentFischersReach_GravelTrav"),
         Messages.get("Global_SedimentFischersReach_CobbleDisp_SI"),
         Messages.get("Global_SedimentFischersReach_CobbleTrav"),
         Messages.get("Global_SedimentFischersReach_BoulderDisp_SI"),
         Messages.get("Global_SedimentFischersReach_BoulderTrav")};
   }

   @Override
   public List<String> getColumnKeys()
   {
      // false selects the non-display form of each parameter name.
      boolean displayName = false;

      // Holds twelve keys, two per grain class, and none for the reach column; the list is a fresh
      // ArrayList, so callers may change it.
      return new ArrayList<>(Arrays.asList(
         SedimentParameter.CLAY_K.getDisplayName(displayName),
         SedimentParameter.CLAY_DISP.getDisplayName(displayName),
         SedimentParameter.SILT_K.getDisplayName(displayName),
         SedimentParameter.SILT_DISP.getDisplayName(displayName),
         SedimentParameter.SAND_K.getDisplayName(displayName),
         SedimentParameter.SAND_DISP.getDisplayName(displayName),
         SedimentParameter.GRAVEL_K.getDisplayName(displayName),
         SedimentParameter.GRAVEL_DISP.getDisplayName(displayName),
         SedimentParameter.COBBLE_K.getDisplayName(displayName),
         SedimentParameter.COBBLE_DISP.getDisplayName(displayName),
         SedimentParameter.BOULDER_K.getDisplayName(displayName),
         SedimentParameter.BOULDER_DISP.getDisplayName(displayName)
      ));
   }

   private SedimentGrainEditor getFischersEntity(int rowIndex)
   {
      Object entry = elements.get(rowIndex);

      //noinspection ChainOfInstanceofChecks
      if (entry instanceof SedimentGrainEditor)
      {
         return (SedimentGrainEditor)entry;
      }
      else if (entry instanceof ReachComponents)
      {
         ReachComponents composite = (ReachComponents)entry;
         // A composite without a grain-editor child falls through to the exception below.
         SedimentGrainEditor fischers = composite.getComponent(SedimentGrainEditor.class);

         if (fischers != null)
         {
            return fischers;
         }
      }

      // Reached for any other row type, or for a composite lacking the child, so callers never get
      // a null to handle.
      throw new IllegalStateException("Row " + rowIndex + " is not a FischersDispersionSedimentEntity or composite with a Fischers child");
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      // The row is resolved before the column check, so a bad row throws even for column 0.
      SedimentGrainEditor entity = getFischersEntity(rowIndex);
      String result = null;

      // Column 0 always shows the name; any other cell that cannot be edited shows as empty.
      // Example: with cobble and boulder disabled, column 9 is not editable, so null is returned
      // and the cell is blank.
      if (!isCellEditable(rowIndex, columnIndex) && (columnIndex != 0))
      {
         return null;
      }

      switch (columnIndex)
      {
         case 0:
            result = entity.getName();
            break;
         case 1:
            result = entity.getClayDispersion();
            break;
         case 2:
            result = entity.getClayTravel();
            break;
         case 3:
            result = entity.getSiltDispersion();
            break;
         case 4:
            result = entity.getSiltTravel();
            break;
         case 5:
            result = entity.getSandDispersion();
            break;
         case 6:
            result = entity.getSandTravel();
            break;
         case 7:
            result = entity.getGravelDispersion();
            break;
         case 8:
            result = entity.getGravelTravel();
            break;
         case 9:
            result = entity.getCobbleDispersion();
            break;
         case 10:
            result = entity.getCobbleTravel();
            break;
         case 11:
            result = entity.getBoulderDispersion();
            break;
         case 12:
            result = entity.getBoulderTravel();
            break;
      }

      // An index above 12 matches no case and also returns null.
      return result;
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      SedimentGrainEditor entity = getFischersEntity(rowIndex);
      // String.valueOf turns a null value into the text "null" before it reaches a setter.
      String data = String.valueOf(aValue);

      // Column 0 has no case, so the reach name never changes here; editability is not checked, so
      // the cobble and boulder setters still run when this is called for columns 9 to 12.
      switch (columnIndex)
      {
         case 1:
            entity.setClayDispersion(data);
            break;
         case 2:
            entity.setClayTravel(data);
            break;
         case 3:
            entity.setSiltDispersion(data);
            break;
         case 4:
            entity.setSiltTravel(data);
            break;
         case 5:
            entity.setSandDispersion(data);
            break;
         case 6:
            entity.setSandTravel(data);
            break;
         case 7:
            entity.setGravelDispersion(data);
            break;
         case 8:
            entity.setGravelTravel(data);
            break;
         case 9:
            entity.setCobbleDispersion(data);
            break;
         case 10:
            entity.setCobbleTravel(data);
            break;
         case 11:
            entity.setBoulderDispersion(data);
            break;
         case 12:
            entity.setBoulderTravel(data);
            break;
      }
   }

   @Override
   public boolean hasValue(int rowIndex, int columnIndex)
   {
      boolean result = false;
      SedimentGrainEditor entity = getFischersEntity(rowIndex);

      // The reach name column never counts as changed.
      if (columnIndex == 0)
      {
         return false;
      }

      // Each case returns the editor's changed flag for that value; indexes above 12 stay false.
      switch (columnIndex)
      {
         case 1:
            result = entity.isClayDispersionChanged();
            break;
         case 2:
            result = entity.isClayTravelChanged();
            break;
         case 3:
            result = entity.isSiltDispersionChanged();
            break;
         case 4:
            result = entity.isSiltTravelChanged();
            break;
         case 5:
            result = entity.isSandDispersionChanged();
            break;
         case 6:
            result = entity.isSandTravelChanged();
            break;
         case 7:
            result = entity.isGravelDispersionChanged();
            break;
         case 8:
            result = entity.isGravelTravelChanged();
            break;
         case 9:
            result = entity.isCobbleDispersionChanged();
            break;
         case 10:
            result = entity.isCobbleTravelChanged();
            break;
         case 11:
            result = entity.isBoulderDispersionChanged();
            break;
         case 12:
            result = entity.isBoulderTravelChanged();
            break;
      }

      return result;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      SedimentGrainEditor entity = getFischersEntity(rowIndex);

      // The name column is never editable.
      if (columnIndex == 0)
      {
         return false;
      }

      // Columns 9 to 12 are the cobble and boulder pairs and are editable only when the row
      // enables them; columns 1 to 8 are always editable. Example: with cobble and boulder off,
      // column 8 returns true and column 9 returns false.
      return entity.isCobbleBoulderEnabled() || ((columnIndex != 9) && (columnIndex != 10) && (columnIndex != 11) && (columnIndex != 12));
   }

   /**
    * Unit system 1 selects the English titles and any other value SI; a new array replaces
    * columnNames each time.
    */
   private void applyUnitSystem()
   {
      final boolean english = context.getUnitSystem() == 1;
      columnNames = english ? englishColumnNames() : siColumnNames();
   }
}
