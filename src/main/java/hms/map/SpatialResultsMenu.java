/*
 * Builds a one-item popup menu for the spatial viewer that plots the selected spatial variable's
 * time series at the clicked point. The plot takes the grid cell index of the point and the basin
 * element whose node area contains it. It reads the variable's series for the time-slider window
 * from the current run's results file and picks out the value for that cell at each interval. The
 * values go into a time-series container shown in a new results graph frame, labelled by run,
 * variable and, depending on the subbasin's discretization, element and cell. A missing piece,
 * such as no run, grid index, element or variable, ends the action with no plot.
 */
package hms.map;

import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.map.WorldPt;

import hms.Hms;
import hms.Messages;
import hms.model.GridCell;
import hms.gui.results.ResultsGraphFrame;
import hms.gui.results.timeslider.TimeSliderState;
import hms.gui.results.timeslider.TimeWindow;
import hms.map.layer.grid.GridIndex;
import hms.map.layer.grid.cell.CellLookup;
import hms.map.layer.grid.cell.ElementIndex;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.network.BasinNode;
import hms.model.basin.network.NodeArea;
import hms.model.basin.network.NodeGroup;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.project.AbstractComputeRun;
import hms.spatial.hdfwriter.SpatialResultsWriter;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import rma.swing.WindowUtilities;

/**
 * A popup menu for the spatial viewer, with a menu item for displaying results.
 * 
 **/
public class SpatialResultsMenu {

    private static Logger logger = Logger.getLogger(SpatialResultsMenu.class.getName());
    /**
     * Panel and basin model fixed at construction; the basin's network supplies the node areas
     * searched on each plot.
     */
    protected MapPanel map;
    protected BasinModel basin;

    public SpatialResultsMenu(MapPanel map, BasinModel basin) {
        this.map = map;
        this.basin = basin;
    }

    public JPopupMenu createPopupMenu(WorldPt pt) {
        JPopupMenu menu = new JPopupMenu();

        // add menu item
        JMenuItem menuItem = new JMenuItem(Messages.get("SpatialResultsPopup_PlotResults"));
        // The listener keeps the clicked world point, so the plot uses the location where the menu
        // was opened.
        menuItem.addActionListener(e -> plotResults(pt));

        menu.add(menuItem);

        return menu;
    }

    private void plotResults(WorldPt pt) {

        // nothing to plot without a current run
        if (DataStore.getRun() == null) {
            return;
        }

        TimeSliderState timeSlider = Hms.hmsFrame().getTimeSlider();

        GridIndex gridIndex = timeSlider.getGridIndex();
        if (gridIndex == null) {
            return;
        }

        // This index counts cells over the whole grid, not within one element.
        int mapCellIdx = gridIndex.indexOf(pt);
        ElementIndex elementCellIdx = timeSlider.getElementIndex();

        List<BasinNode> nodes = basin.getNetwork().getNodes();

        // need map and element info to find the element
        Point point = new GeometryFactory().createPoint(new Coordinate(pt.e, pt.n));

        // start with no element name
        String elementName = null;

        // Only children of node groups are tested, and the first area whose shape contains the
        // point names the element; once a name is found, later groups are skipped.
        for (BasinNode node : nodes) {
            if (node instanceof NodeGroup && elementName == null) {
                NodeGroup nodeGroup = (NodeGroup) node;

                for (NodeArea area : nodeGroup.getChildren()) {
                    if (area.getShape().contains(point)) {
                        elementName = area.getName();
                        break;
                    }
                }
            }
        }

        if (elementName == null || elementCellIdx == null) {
            return;
        }

        // Subtracting this index from the map cell index gives the cell's position inside the
        // element; for example, map cell 130 with element index 120 is cell 10.
        int elementIdx = elementCellIdx.indexOf(elementName);

        hms.model.basin.BasinElement element = basin.getElements().findElement(elementName);
        if (elementIdx < 0) {
            return;
        }

        int cellNumberInSubbasin = mapCellIdx - elementIdx;

        SpatialVariable selectedVar = timeSlider.getVariable();
        if (selectedVar == null) {
            return;
        }

        SpatialVariable pathInfo = new SpatialVariable(selectedVar);
        pathInfo.setDescription(elementName);

        TimeWindow timeWindow = timeSlider.getTimeWindow();
        ZonedDateTime start = timeWindow.getStart();
        ZonedDateTime end = timeWindow.getEnd();
        int interval = timeWindow.getInterval();

        // Results are read from the current run's specification file path.
        String path = DataStore.getRun().specificationFor((AbstractComputeRun) null).getFilePath(true);
        SpatialResultsWriter writer = new SpatialResultsWriter(path, false);

        float[] xyzValues = writer.readSeries(pathInfo, start, end);

        // gather TS values and create object
        long minutes = ChronoUnit.MINUTES.between(start, end);

        // value array: a value for each step from the start to the end, both included, as the
        // series read holds them
        double[] values = new double[(int) (minutes / interval) + 1];

        // HecTime stamp for each value
        int[] times = new int[values.length];

        // Number of the element's cells stored at each time step, used as the stride between
        // steps.
        int elementCellCount = elementCellIdx.countOf(elementName);

        int loopIndex = 0;
        String day = start.format(DateTimeFormatter.ofPattern("ddMMMyyyy"));
        String time = start.format(DateTimeFormatter.ofPattern("HHmm"));
        HecTime hecStart = new HecTime(day, time);
        HecTime hecEnd = new HecTime(hecStart);

        // The loop runs once per value slot; for example, a 360-minute window at a 60-minute
        // interval gives i = 0, 60, …, 360, so 7 values. Each value is read at step times cell
        // count plus cell position; with 4 cells per step, cell 2 at step 3 is offset 14.
        for (int i = 0; i <= minutes; i += interval) {
            // must match structure of writer				
            int offset = (loopIndex * elementCellCount) + cellNumberInSubbasin;

            values[loopIndex] = xyzValues[offset];
            times[loopIndex] = hecEnd.value();
            // next date
            hecEnd.addMinutes(interval);

            // move to next interval
            loopIndex++;
        }

        // data type of the selected variable
        String type = pathInfo.getDataType().toString();

        // The container's fields are filled directly; numberValues must equal the array lengths.
        TimeSeriesContainer container = new TimeSeriesContainer();
        container.values = values;
        container.times = times;
        container.startHecTime = hecStart;
        container.endHecTime = hecEnd;
        container.interval = interval;
        container.units = selectedVar.getUnitLabel();
        container.numberValues = times.length;
        container.setType(type);

        ResultsGraphFrame frame = new ResultsGraphFrame();
        frame.initialize();

        String theName = "";
        // The unit goes in parentheses, and an empty unit label becomes "(unitless)".
        if (!selectedVar.getUnitLabel().isEmpty()) {
            theName = selectedVar.getName() + " (" + selectedVar.getUnitLabel() + ")";
        } else {
            theName = selectedVar.getName() + " (unitless)";
        }

        TimeSeriesDataSet data = new SeriesDataSet(this, container, theName);

        // create name for graph
        String graphName = DataStore.getRun().getRunName() + " " + selectedVar.getName();

        // handle case where subbasin has discretization details
        if (element instanceof Subbasin) {
            // check type, based on type the columns have different meanings
            Discretization discretization = ((Subbasin) element).getDiscretization();
            if (discretization.getType().equals(ElementType.NONE)) {
                // keep the default name
            } else if (discretization.getType().equals(ElementType.STRUCTURED) || discretization.getType().equals(ElementType.FILE_SPECIFIED)) {
                graphName = buildElementLabel(pt, elementName, (Subbasin) element, selectedVar);
            } else if (discretization.getType().equals(ElementType.UNSTRUCTURED)) {
                StringBuilder bob = new StringBuilder();
                bob.append(Messages.get("SpatialResultsPopup_PlotResults_Label_Run"));
                bob.append(" ");
                bob.append(DataStore.getRun().getRunName());
                bob.append(" ");
                bob.append(Messages.get("SpatialResultsPopup_PlotResults_Label_GridCell"));
                bob.append(" ");
                bob.append(mapCellIdx);
                bob.append(" ");
                bob.append(Messages.get("SpatialResultsPopup_PlotResults_Label_Result"));

                bob.append(selectedVar.getName());
                graphName = bob.toString();
            }
        }
        data.setName(graphName);
        // add data to graph frame 
        frame.addData(Collections.singletonList(data));
        frame.removeEditMenuItems();

        // The panel refresh is queued to the event thread after the data is added.
        SwingUtilities.invokeLater(() -> {
            frame.updatePanel();
        });

        WindowUtilities.toFront(frame);
    }

    /**
     * Scans the subbasin's cells and takes the column and row from the first one whose geometry
     * contains the point. When none does, the cell part is left out of the label.
     */
    private String buildElementLabel(WorldPt coordinate, String elementName, Subbasin subbasin, SpatialVariable pathInfo) {
        String column = Messages.get("SpatialResultsPopup_PlotResults_Label_UnknownGridCell");
        String row = Messages.get("SpatialResultsPopup_PlotResults_Label_UnknownGridCell");

        Point point = null;
        boolean found = false;

        for (GridCell cell : CellLookup.cellsFor(subbasin)) {
            if (point == null) {
                // The point is built once from the first cell's geometry and reused for every
                // later containment test.
                point = GeometryFactory.createPointFromInternalCoord(new Coordinate(coordinate.e, coordinate.n), cell.getGeometry());
            }

            if (cell.getGeometry().contains(point)) {
                // Column and row are cast to whole numbers before they become text.
                column = String.valueOf((int) cell.getColumn());
                row = String.valueOf((int) cell.getRow());
                found = true;
                break;
            }
        }

        String cellInfo = "";
        if (found) {
            StringBuilder bob = new StringBuilder();
            bob.append(Messages.get("SpatialResultsPopup_PlotResults_Label_GridCell"));
            bob.append(column);
            bob.append(", ");
            bob.append(row);
            cellInfo = bob.toString();
        }

        StringBuilder bob = new StringBuilder();
        bob.append(Messages.get("SpatialResultsPopup_PlotResults_Label_Run"));
        bob.append(" ");
        bob.append(DataStore.getRun().getRunName());
        bob.append(" ");
        bob.append(Messages.get("SpatialResultsPopup_PlotResults_Label_Element"));
        bob.append(" ");
        bob.append(elementName);
        bob.append(cellInfo);
        bob.append(" ");
        bob.append(Messages.get("SpatialResultsPopup_PlotResults_Label_Result"));
        bob.append(pathInfo.getName());
        return bob.toString();

    }

}
