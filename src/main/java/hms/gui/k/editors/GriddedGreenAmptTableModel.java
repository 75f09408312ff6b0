package hms.gui.k.editors;

import hms.sample.Sample;
import hms.gui.element.ElementView;
import app.model.basin.loss.LossRateMethod;
import hms.model.basin.SourceType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import app.model.basin.loss.GreenAmptParameter;
import app.model.basin.loss.InitialMethod;
import app.model.basin.loss.ParameterWriter;
import hms.network.channel.Channel;
import hms.network.channel.sort.ChannelComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

class GriddedGreenAmptTableModel extends GriddedTableModelBase
{
   /**
    * Updaters collected by loadBasin; clearAll closes each one and empties the list.
    */
   private final List<ParameterWriter> updaters = new ArrayList<>();

   GriddedGreenAmptTableModel(BasinTypeContext context)
   {
      super(context);
   }

   @Override
   public void reload()
   {
      // Unit system 1 selects the USC column titles
      if (context.getUnitSystem() == 1)
      {
         columnNames = new String[] {
            ColumnTitles.SUBBASIN_COLUMN_TITLE,
            ColumnTitles.INDEX_I_COLUMN_TITLE,
            ColumnTitles.INDEX_J_COLUMN_TITLE,
            GriddedGreenAmptColumns.initialContentUsc,
            GriddedGreenAmptColumns.saturatedContentUsc,
            GriddedGreenAmptColumns.initialDeficitUsc,
            GriddedGreenAmptColumns.suctionUsc,
            GriddedGreenAmptColumns.conductivityUsc,
            GriddedGreenAmptColumns.percentImperviousUsc
         };
      }
      else
      {
         columnNames = new String[] {
            ColumnTitles.SUBBASIN_COLUMN_TITLE,
            ColumnTitles.INDEX_I_COLUMN_TITLE,
            ColumnTitles.INDEX_J_COLUMN_TITLE,
            GriddedGreenAmptColumns.initialContentMetric,
            GriddedGreenAmptColumns.saturatedContentMetric,
            GriddedGreenAmptColumns.initialDeficitMetric,
            GriddedGreenAmptColumns.suctionMetric,
            GriddedGreenAmptColumns.conductivityMetric,
            GriddedGreenAmptColumns.percentImperviousMetric
         };
      }

      // Every column reports String, the index columns included.
      columnClasses = new Class<?>[columnNames.length];
      Arrays.fill(columnClasses, String.class);

      elements.clear();

      // Make sure there are No duplicates of any kind.
      Set<Subbasin> basins = new LinkedHashSet<>(context.getSubbasins());
      // LinkedHashSet keeps the context's order, so rows follow subbasin order and then channel
      // order within each subbasin.
      basins.forEach(this::loadBasin);
   }

   @Override
   void addBasin(hms.model.basin.BasinElement em)
   {
      // em must be a Subbasin, or the cast throws ClassCastException.
      loadBasin((Subbasin)em);
   }

   private void loadBasin(Subbasin basin)
   {
      // lossMode 2 reads the alternate loss; any other value reads the main one.
      LossRateMethod loss = lossMode == 2 ? basin.getAlternateLoss() : basin.getLoss();

      if (loss instanceof GriddedGreenAmptLoss)
      {
         GriddedGreenAmptLoss gal = (GriddedGreenAmptLoss)loss;
         List<Channel> channels = basin.getChannels();
         // Sorting happens before the rows are built, so row order follows the comparator.
         channels.sort(new ChannelComparator());
         Sample[] samples = gal.getSamples();
         Map<String, Sample> states = new HashMap<>();

         // A later sample whose key was already seen replaces the earlier one.
         for (Sample sample : samples)
         {
            states.put(sample.getKey(), sample);
         }

         for (Channel channel : channels)
         {
            // A channel with no sample under its key gets a null state.
            Sample state = states.get(channel.getKey());
            ElementView grid = ElementView.createGriddedLossView(loss, channel, state);
            grid.addPropertyListener(this);
            elements.add(grid);
         }

         addGridSources(gal);
         addUpdater(gal);
      }

      // Called for every subbasin, whether or not its loss is gridded Green-Ampt.
      addBasinGrids(basin);
   }

   @Override
   void clearAll()
   {
      // Null entries are skipped; each updater is closed before the list is cleared and the
      // inherited cleanup runs.
      for (ParameterWriter updater : updaters)
      {
         if (updater != null)
         {
            updater.close();
         }
      }

      updaters.clear();
      super.clearAll();
   }

   @Override
   public List<String> getColumnKeys()
   {
      return List.of(
         GreenAmptParameter.INITIAL_CONTENT.getDisplayName(false),
         GreenAmptParameter.SATURATED_CONTENT.getDisplayName(false),
         GreenAmptParameter.MOISTURE_DEFICIT.getDisplayName(false),
         GreenAmptParameter.WETTING_FRONT_SUCTION.getDisplayName(false),
         GreenAmptParameter.HYDRAULIC_CONDUCTIVITY.getDisplayName(false),
         GreenAmptParameter.PERCENT_IMPERVIOUS.getDisplayName(false)
      );
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      // Out-of-range rows and negative columns are ignored, and so are cells that isCellEditable
      // rejects.
      if ((rowIndex >= 0) && (rowIndex < elements.size()) && (columnIndex >= 0))
      {
         if (isCellEditable(rowIndex, columnIndex))
         {
            // Rows must be GriddedGreenAmptEntity instances, and the value is cast to String, so a
            // non-String value throws ClassCastException.
            GriddedGreenAmptEntity row = (GriddedGreenAmptEntity)elements.get(rowIndex);

            // Columns 0 to 2 and any index past 8 have no case and change nothing.
            switch (columnIndex)
            {
               case 3 -> row.setInitialContent((String)aValue);
               case 4 -> row.setSaturatedContent((String)aValue);
               case 5 -> row.setInitialDeficit((String)aValue);
               case 6 -> row.setSuction((String)aValue);
               case 7 -> row.setConductivity((String)aValue);
               case 8 -> row.setPercentImpervious((String)aValue);
            }
         }
      }
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      Object value = null;

      // Out-of-range requests return null.
      if ((rowIndex >= 0) && (rowIndex < elements.size()) && (columnIndex >= 0))
      {
         GriddedGreenAmptEntity row = (GriddedGreenAmptEntity)elements.get(rowIndex);

         switch (columnIndex)
         {
            case 0 -> value = row.getSubbasinName();
            case 1 -> value = row.getIndexI();
            case 2 -> value = row.getIndexJ();
            case 3 -> value = row.getInitialContent();
            case 4 -> value = row.getSaturatedContent();
            case 5 -> value = row.getInitialDeficit();
            case 6 -> value = row.getSuction();
            case 7 -> value = row.getConductivity();
            case 8 -> value = row.getPercentImpervious();
         }
      }

      return value;
   }

   @Override
   public boolean hasValue(int rowIndex, int columnIndex)
   {
      boolean result = false;

      if ((rowIndex >= 0) && (rowIndex < elements.size()) && (columnIndex >= 0))
      {
         GriddedGreenAmptEntity row = (GriddedGreenAmptEntity)elements.get(rowIndex);

         switch (columnIndex)
         {
            // The name and index columns never count as having a value; indexes past 8 fall to the
            // default and report true.
            case 0, 1, 2 -> result = false;
            case 3 -> result = row.hasInitialContent();
            case 4 -> result = row.hasSaturatedContent();
            case 5 -> result = row.hasInitialDeficit();
            case 6 -> result = row.hasSuction();
            case 7 -> result = row.hasConductivity();
            case 8 -> result = row.hasPercentImpervious();
            default -> result = true;
         }
      }

      return result;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      boolean editable = false;

      if ((rowIndex >= 0) && (rowIndex < elements.size()) && (columnIndex >= 0))
      {
         GriddedGreenAmptEntity row = (GriddedGreenAmptEntity)elements.get(rowIndex);
         InitialMethod method = row.getInitialMethod();
         // Columns 3 and 4 need the content method and column 5 the deficit method. Example: under
         // DEFICIT, column 3 is read-only even if its parameter is editable, while column 5
         // follows isParameterEditable.
         boolean contentMethod = method.equals(InitialMethod.CONTENT);
         boolean deficitMethod = method.equals(InitialMethod.DEFICIT);

         switch (columnIndex)
         {
            case 0, 1, 2 -> editable = false;
            case 3 -> editable = contentMethod && row.isParameterEditable(GreenAmptParameter.INITIAL_CONTENT);
            case 4 -> editable = contentMethod && row.isParameterEditable(GreenAmptParameter.SATURATED_CONTENT);
            case 5 -> editable = deficitMethod && row.isParameterEditable(GreenAmptParameter.MOISTURE_DEFICIT);
            case 6 -> editable = row.isParameterEditable(GreenAmptParameter.WETTING_FRONT_SUCTION);
            case 7 -> editable = row.isParameterEditable(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
            case 8 -> editable = row.isParameterEditable(GreenAmptParameter.PERCENT_IMPERVIOUS);
         }
      }

      return editable;
   }

   @Override
   public void applyChanges()
   {
      // Runs once for each subbasin in the context, including those with no rows.
      Collection<Subbasin> subbasins = context.getSubbasins();

      for (Subbasin basin : subbasins)
      {
         // Rows are matched to a subbasin by name with Objects.equals, so null names match only
         // each other; collecting into a Set merges duplicate states.
         Set<Sample> states = elements.stream()
            .filter(e -> Objects.equals(e.getName(), basin.getName()))
            .map(ElementView::getState)
            .collect(Collectors.toSet());

         LossRateMethod gal = lossMode == 2 ? basin.getAlternateLoss() : basin.getLoss();

         if (gal instanceof GriddedGreenAmptLoss)
         {
            // Set.of throws on a samples array that holds a duplicate or null; the row states left
            // after removing those the loss already holds become its new samples.
            states.removeAll(Set.of(((GriddedGreenAmptLoss)gal).getSamples()));
            ((GriddedGreenAmptLoss)gal).setSamples(states.toArray(Sample[]::new));
         }
      }

      // Fired once, after every subbasin has been handled.
      fireTableDataChanged();
   }

   private void addUpdater(GriddedGreenAmptLoss loss)
   {
      // One updater per loaded loss; keeping it in the list lets clearAll close it.
      GridSourceUpdater updater = new GridSourceUpdater(this, loss, loss);
      updaters.add(updater);
   }

   private void addGridSources(GriddedGreenAmptLoss loss)
   {
      // Only parameters whose source type is STATE_GRID register a grid source, and each of the
      // six checks is independent, so any subset may register.
      if (loss.getSourceType(GreenAmptParameter.INITIAL_CONTENT) == SourceType.STATE_GRID)
      {
         String grid = loss.getInitialContentGrid();
         addGridSource(loss, GreenAmptParameter.INITIAL_CONTENT, grid);
      }

      if (loss.getSourceType(GreenAmptParameter.SATURATED_CONTENT) == SourceType.STATE_GRID)
      {
         String grid = loss.getSaturatedContentGrid();
         addGridSource(loss, GreenAmptParameter.SATURATED_CONTENT, grid);
      }

      if (loss.getSourceType(GreenAmptParameter.MOISTURE_DEFICIT) == SourceType.STATE_GRID)
      {
         String grid = loss.getMoistureDeficitGrid();
         addGridSource(loss, GreenAmptParameter.MOISTURE_DEFICIT, grid);
      }

      if (loss.getSourceType(GreenAmptParameter.WETTING_FRONT_SUCTION) == SourceType.STATE_GRID)
      {
         String grid = loss.getSuctionGrid();
         addGridSource(loss, GreenAmptParameter.WETTING_FRONT_SUCTION, grid);
      }

      if (loss.getSourceType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY) == SourceType.STATE_GRID)
      {
         String grid = loss.getConductivityGrid();
         addGridSource(loss, GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, grid);
      }

      if (loss.getSourceType(GreenAmptParameter.PERCENT_IMPERVIOUS) == SourceType.STATE_GRID)
      {
         String grid = loss.getPercentImperviousGrid();
         addGridSource(loss, GreenAmptParameter.PERCENT_IMPERVIOUS, grid);
      }
   }
}
