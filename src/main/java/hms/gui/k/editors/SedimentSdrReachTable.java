/*
 * Sets up the Swing cell editors and renderers of the reach sediment table, finding each column by
 * its localized title from Messages. configure and the static configureEditors follow the same
 * steps. They put a centered renderer on the reach column and a right-aligned text editor and
 * renderer on every title for the model's current unit system. They then set selectors on the
 * curve, erosion limit, deposition limit, temperature method and temperature gage columns, and
 * these later editors replace the text editors set on the same columns in the first pass.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.combo.DepositionLimitComboBox;
import hms.gui.combo.ErosionLimitComboBox;
import hms.gui.combo.FlowGageField;
import hms.gui.combo.FunctionSelector;
import hms.gui.combo.TemperatureMethodComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

class SedimentSdrReachTable extends BasinTable {
    private static final Logger logger
            = Logger.getLogger( SedimentSdrReachTable.class.getName() );
    /**
     * These titles must equal the ones the table model reports, because getColumn looks a column
     * up by its header value and throws IllegalArgumentException when none matches.
     */
    private static final String reachColumn = Messages
            .get( "Global_SedimentMuskingumSdrReach_Reach" );
    private static final String tableColumn = Messages
            .get( "Global_SedimentMuskingumSdrReach_Table" );
    private static final String erosionLimitColumn = Messages
            .get( "Global_SedimentMuskingumSdrReach_ErosionLimit" );
    private static final String depositionLimitColumn = Messages
            .get( "Global_SedimentMuskingumSdrReach_DepositionLimit" );
    private static final String temperatureMethodColumn = Messages
            .get( "Global_SedimentMuskingumSdrReach_TemperatureMethod" );
    private static final String temperatureGageColumn = Messages
            .get( "Global_SedimentMuskingumSdrReach_TemperatureGage" );

    @Override
    void configure() {
        // Order matters: setNumericColumnEditors puts text editors on all ten model columns, and
        // the five selector setters that follow replace them. In another order, the text editors
        // would overwrite the selectors. The right-aligned renderer stays on all ten columns.
        setReachRenderer();
        setNumericColumnEditors();
        setSdrTableEditor();
        setErosionLimitEditor();
        setDepositionLimitEditor();
        setTemperatureMethodEditor();
        setTemperatureGageEditor();
        GuiUtils.configure( this );
    }

    /**
     * Static form of configure for any BasinTable that reads the unit system from the table's
     * model. Unlike setReachRenderer, it throws when the reach column is missing.
     */
    public static void configureEditors( BasinTable table ) {
        BooleanCellRenderer reachRenderer = new BooleanCellRenderer();
        reachRenderer.setCentered( true );
        // reach
        table.getColumn( reachColumn ).setCellRenderer( reachRenderer );
        // numeric columns; unit system 1 selects the English column names
        final boolean english = table.model.getUnitSystem() == 1;
        final String[] columnNames = english
                ? SedimentReachTableModel.getEnglishColumnNames()
                : SedimentReachTableModel.getSiColumnNames();
        BooleanCellRenderer numericRenderer = new BooleanCellRenderer();
        numericRenderer.setCentered( true );
        numericRenderer.setHorizontalAlignment( SwingConstants.RIGHT );
        // Covers all ten titles, including the selector columns, whose editors are replaced below.
        for ( String columnName : columnNames ) {
            TableColumn column = table.getColumn( columnName );
            ClipboardTextField textField = new ClipboardTextField();
            textField.setHorizontalAlignment( SwingConstants.RIGHT );
            column.setCellEditor( new CellEditorAdapter( textField ) );
            column.setCellRenderer( numericRenderer );
        }
        // sdr curve
        table.getColumn( tableColumn ).setCellEditor( new CellEditorAdapter(
                new FunctionSelector( DataType.DIAMETER_PERCENT_TABLE ) ) );
        // erosion limit
        table.getColumn( erosionLimitColumn )
                .setCellEditor( new CellEditorAdapter( new ErosionLimitComboBox() ) );
        // deposition limit
        table.getColumn( depositionLimitColumn )
                .setCellEditor( new CellEditorAdapter( new DepositionLimitComboBox() ) );
        // temperature method
        table.getColumn( temperatureMethodColumn )
                .setCellEditor( new CellEditorAdapter( new TemperatureMethodComboBox() ) );
        // temperature gage
        table.getColumn( temperatureGageColumn )
                .setCellEditor( new CellEditorAdapter( new FlowGageField(
                        GageType.TEMPERATURE_GAGE ) ) );
    }

    /* Instance methods below */

    private void setSdrTableEditor() {
        // Lets the curve column choose from diameter-percent tables, the same data type
        // ReachSedimentTableListener watches for renames.
        FunctionSelector functionSelector = new FunctionSelector( DataType.DIAMETER_PERCENT_TABLE );
        getColumn( tableColumn ).setCellEditor( new CellEditorAdapter( functionSelector ) );
    }

    private void setErosionLimitEditor() {
        ErosionLimitComboBox erosionLimitSelector = new ErosionLimitComboBox();
        getColumn( erosionLimitColumn ).setCellEditor( new CellEditorAdapter( erosionLimitSelector ) );
    }

    private void setDepositionLimitEditor() {
        DepositionLimitComboBox depositionLimitSelector = new DepositionLimitComboBox();
        getColumn( depositionLimitColumn ).setCellEditor( new CellEditorAdapter( depositionLimitSelector ) );
    }

    private void setTemperatureMethodEditor() {
        TemperatureMethodComboBox methodSelector = new TemperatureMethodComboBox();
        getColumn( temperatureMethodColumn )
                .setCellEditor( new CellEditorAdapter( methodSelector ) );
    }

    private void setTemperatureGageEditor() {
        // The field is built for the temperature gage type.
        FlowGageField gageField = new FlowGageField( GageType.TEMPERATURE_GAGE );
        getColumn( temperatureGageColumn )
                .setCellEditor( new CellEditorAdapter( gageField ) );
    }

    /**
     * Unit system 1 picks the English titles. Each column gets its own text field editor, while
     * all of them share one renderer instance.
     */
    private void setNumericColumnEditors() {
        List< String > list = model.getUnitSystem() == 1
                ? getEnglishColumnList()
                : getSiColumnList();
        BooleanCellRenderer renderer = new BooleanCellRenderer();
        renderer.setCentered( true );
        renderer.setHorizontalAlignment( SwingConstants.RIGHT );
        list.forEach( s -> {
            TableColumn column = getColumn( s );
            ClipboardTextField textField = new ClipboardTextField();
            textField.setHorizontalAlignment( SwingConstants.RIGHT );
            column.setCellEditor( new CellEditorAdapter( textField ) );
            column.setCellRenderer( renderer );
        } );
    }

    private static List< String > getEnglishColumnList() {
        return Arrays.asList( SedimentReachTableModel.getEnglishColumnNames() );
    }

    private static List< String > getSiColumnList() {
        return Arrays.asList( SedimentReachTableModel.getSiColumnNames() );
    }

    private void setReachRenderer() {
        List< String > list = new ArrayList<>( Collections.singletonList( reachColumn ) );
        BooleanCellRenderer renderer = new BooleanCellRenderer();
        renderer.setCentered( true );
        list.forEach( s -> {
            // A missing column is logged at SEVERE instead of thrown, so configure goes on with
            // its remaining steps.
            try {
                getColumn( s ).setCellRenderer( renderer );
            } catch ( IllegalArgumentException e ) {
                logger.log( Level.SEVERE, e, e::getMessage );
            }
        } );
    }
}
