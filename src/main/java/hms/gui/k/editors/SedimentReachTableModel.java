/*
 * Table model that shows one DefaultReachSediment per row in ten columns: curve, erosion limit,
 * deposition method, percent limit, temperature method, average temperature, temperature gage, bed
 * width, bed depth and active layer factor. Reads, writes and modified checks all go through the
 * row's entity, which may also be found as a child of a ReachComponents row. Editability depends
 * on other cells: the deposition method gates the percent limit and the temperature method, and
 * the temperature method gates the average temperature and the gage. Column titles come from
 * Messages and change with the unit system.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.sediment.DepositionMethod;
import hms.model.basin.sediment.SedimentParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SedimentReachTableModel
    extends EntityTableBase {
  SedimentReachTableModel( BasinTypeContext run ) {
    super( run );
    updateColumnNames();
  }

  @Override
  void refresh() {
    // Titles are rebuilt after the base refresh so they match the unit system the run reports at
    // that point.
    super.refresh();
    updateColumnNames();
  }

  /**
   * The order here must match the column indices in getValueAt, setValueAt and isCellModified. The
   * English and SI lists differ only in the unit-bearing titles for average temperature, bed width
   * and bed depth, and SedimentSdrReachTable looks columns up by these titles.
   */
  static String[] getEnglishColumnNames() {
    return new String[] {
        Messages.get( "Global_SedimentMuskingumSdrReach_Table" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_ErosionLimit" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_DepositionLimit" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_DepositionLimitPercent" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_TemperatureMethod" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_AverageTemperature_En" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_TemperatureGage" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_BedWidth_En" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_BedDepth_En" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_ActiveBedFactor" )
    };
  }


  static String[] getSiColumnNames() {
    return new String[] {
        Messages.get( "Global_SedimentMuskingumSdrReach_Table" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_ErosionLimit" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_DepositionLimit" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_DepositionLimitPercent" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_TemperatureMethod" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_AverageTemperature_SI" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_TemperatureGage" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_BedWidth_SI" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_BedDepth_SI" ),
        Messages.get( "Global_SedimentMuskingumSdrReach_ActiveBedFactor" )
    };
  }

  @Override
  public List < String > getParameterNames() {
    // Lists four of the numeric parameters that DefaultReachSediment.setParameter accepts; the
    // percent deposition limit, also accepted there, is not included.
    return new ArrayList<>(
        Arrays.asList( SedimentParameter.BED_DEPTH.getDisplayName( false ),
                       SedimentParameter.BED_WIDTH.getDisplayName( false ),
                       SedimentParameter.TEMPERATURE_AVERAGE.getDisplayName( false ),
                       SedimentParameter.ACTIVE_LAYER.getDisplayName( false )
        ) );
  }

  @Override
  public Object getValueAt( int row, int column ) {
    DefaultReachSediment reach = getReachEntity( row );
    Object result = null;
    // A cell that is not editable reads as null, which hides values that do not apply to the
    // chosen methods.
    if ( isCellEditable( row, column ) || column == 0 ) {
      switch ( column ) {
        case 0:
          result = reach.getGradCurve();
          break;
        case 1:
          result = reach.getErosionLimit();
          break;
        case 2:
          result = reach.getDepositionMethod();
          break;
          case 3:
            result = reach.getPercentDepositionLimit();
          break;
        case 4:
          result = reach.getTemperatureMethod();
          break;
          case 5:
              result = reach.getAverageTemperature();
          break;
          case 6:
              result = reach.getTemperatureGage();
          break;
          case 7:
              result = reach.getBedWith();
          break;
          case 8:
              result = reach.getBedDepth();
          break;
          case 9:
              result = reach.getActiveLayerFactor();
          break;
      }
    }
    return result;
  }

  private DefaultReachSediment getReachEntity( int row ) {
    // A row holds either the entity itself or a ReachComponents composite. Anything else, or a
    // composite without that child, throws IllegalStateException.
    Object entity = rows.get( row );
    DefaultReachSediment reach;
    if ( entity instanceof DefaultReachSediment ) {
      reach = ( DefaultReachSediment ) entity;
    } else if ( entity instanceof ReachComponents ) {
      var child = (( ReachComponents ) entity ).getComponent(DefaultReachSediment.class);
      if( child != null ) {
        reach = child;
      } else {
        throw new IllegalStateException(
                "Row " + row + " is not a Default Reach SedimentEntity or composite with a Default Reach Sediment child" );
      }
    } else {
      throw new IllegalStateException(
              "Row " + row + " is not a Default Reach SedimentEntity or composite with a Default Reach Sediment child" );
    }
    return reach;
  }

  @Override
  public void setValueAt( Object o, int row, int column ) {
    DefaultReachSediment reach = getReachEntity( row );
    // Every value is stored as text through String.valueOf, so a null value is stored as the text
    // "null".
    if ( 0 == column ) {
        reach.setGradCurve( String.valueOf( o ) );
    }
    if ( 1 == column ) {
      reach.setErosionLimit( String.valueOf( o ) );
    }
    if ( 2 == column ) {
      reach.setDepositionMethod( String.valueOf( o ) );
    }
    if ( 3 == column ) {
        reach.setPercentDepositionLimit( String.valueOf( o ) );
    }
    if ( 4 == column ) {
      reach.setTemperatureMethod( String.valueOf( o ) );
    }
      if ( 5 == column ) {
        reach.setAverageTemperature( String.valueOf( o ) );
      }
      if ( 6 == column ) {
        reach.setTemperatureGage( String.valueOf( o ) );
      }
      if ( 7 == column ) {
        reach.setBedWith( String.valueOf( o ) );
      }
      if ( 8 == column ) {
        reach.setBedDepth( String.valueOf( o ) );
      }
      if ( 9 == column ) {
        reach.setActiveLayerFactor( String.valueOf( o ) );
      }
  }

  @Override
  public boolean isCellModified( int row, int column ) {
    // Columns outside 0 to 9 report as unmodified.
    boolean result = false;
    DefaultReachSediment reach = getReachEntity( row );
    switch ( column ) {
      case 0:
        result = reach.isGradCurveModified();
        break;
      case 1:
          result = reach.isErosionLimitModified();
          break;
        case 2:
          result = reach.isDepositionMethodModified();
          break;
        case 3:
          result = reach.isPercentDepositionLimitModified();
          break;
        case 4:
          result = reach.isTemperatureMethodModified();
          break;
          case 5:
              result = reach.isAverageTemperatureModified();
          break;
          case 6:
              result = reach.isTemperatureGageModified();
          break;
          case 7:
              result = reach.isBedWithModified();
          break;
          case 8:
              result = reach.isBedDepthModified();
          break;
          case 9:
              result = reach.isActiveLayerFactorModified();
          break;
    }
    return result;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
      // Example: with the percent method in column 2, column 3 is editable and column 4 is not.
      // getValueAt then returns null for column 4, so neither column 5 nor column 6 matches a
      // temperature label and both are locked. The nested lookups end because column 2 itself is
      // always editable.
      if ( column == 3 ) {
          return Objects.equals(getValueAt( row, 2 ), DepositionMethod.PERCENT.getName());
      } else if ( column == 4 ) {
          return Objects.equals(getValueAt( row, 2 ), DepositionMethod.FALL_VELOCITY.getName());
      } else if ( column == 5 ) {
              return Objects.equals(getValueAt( row, 4 ), DefaultReachSediment.temperatureAverageMethod);
      } else if ( column == 6 ) {
          return Objects.equals(getValueAt( row, 4 ), DefaultReachSediment.temperatureGageMethod);
      }
      else {
            return true;
        }
  }

  // unit system 1 selects the English column names
  private void updateColumnNames() {
    columnNames = run.getUnitSystem() == 1
        ? getEnglishColumnNames()
        : getSiColumnNames();
  }
}
