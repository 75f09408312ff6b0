package hms.gui.explorer;

import hms.NodeType;
import hms.Hms;
import hms.NodeUserObject;
import hms.geo.Terrain;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.output.DssCatalogCache;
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
import hms.model.basin.discretization.Discretization;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.hydraulics.OutletLevelStructure;
import app.model.basin.loss.LossMethod;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.basin.reservoir.ReservoirZone;
import hms.model.basin.reservoir.RuleBasedOutflow;
import hms.model.basin.reservoir.SedimentReleaseMethod;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.snow.ElevationBand;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowSettings;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataRecord;
import hms.model.data.grid.DataType;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.data.TimeInterval;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.model.data.results.SummaryStatistic;
import hms.model.data.time.TimeWindow;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MeteorologicModel;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.objective.DataSeries;
import hms.model.project.ComputeType;
import hms.model.project.ControlInfo;
import hms.model.project.ElementType;
import hms.results.ElementDataAccess;
import hms.results.ElementInfo;
import hms.results.ElementResult;
import hms.results.EnsembleElementAccess;
import hms.results.ResultData;
import hms.results.ResultsStatus;
import hms.results.UncertaintyRecord;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import hms.basin.task.NodeEditCommand;
import hms.util.task.NodeEditListener;
import hms.basin.task.NodeEditTarget;
import hms.util.edit.NodeRenameTask;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import static hms.model.data.DataPaths.comparator;

class ExplorerTreeBuilder
{
	private static final Logger LOG = Logger.getLogger(ExplorerTreeBuilder.class.getName());
	/**
	 * These labels are resolved once, when the class loads. findZonesNode compares folder labels
	 * against zonesLabel, so a zones folder must carry exactly this text to be found.
	 */
	private static final String zonesLabel = hms.Messages.get("ElementReservoir_Zones");
	private static final String zoneLabel = hms.Messages.get("ElementReservoir_Zone");
	private static final String ruleLabel = hms.Messages.get("RRB_Rule_L");

	/**
	 * @return the explorer panel
	 */
	private static ExplorerPanel explorerPanel()
	{
		return Hms.hmsFrame().getExplorerPanel();
	} //end explorerPanel method

	/**
	 * Find the immediate child node with the specified type, if it exists.
	 *
	 * @param node the parent node
	 * @param type the element type
	 *
	 * @return the corresponding child node or null if it does not exist.
	 */
	static ProjectListTreeNode findChildByType(ProjectListTreeNode node, hms.NodeType type)
	{
		// Searches immediate children only. The first child of the given type wins, and null means
		// none was found. Every child must hold a NodeUserObject.
		for(int i = 0; i < node.getChildCount(); i++)
		{
			ProjectListTreeNode currentNode = (ProjectListTreeNode) node.getChildAt(i);
			hms.NodeUserObject userObject = (NodeUserObject) currentNode.getUserObject();
			if(userObject.getType().equals(type))
				return currentNode;
		} //end for

		return null;
	} //end findChildByType method

	/**
	 * Find reservoir structure node.
	 *
	 * @param node reservoir node
	 * @param nodeType type of the node to find
	 * @param index node index
	 * @return reservoir structure corresponding to specified node, or null.
	 */
	static ProjectListTreeNode findStructureNode(ProjectListTreeNode node, hms.NodeType nodeType, Integer index)
	{
		// index is 1-based, as stored in the extras of the outlet, spillway, dam top, pump and
		// zone nodes. Index 1 selects the first child of the matching folder, and index must not
		// exceed that folder's child count. Null is returned when nodeType is none of the five
		// listed, or when the reservoir has no such folder.
		ProjectListTreeNode structNode = null;
		if(nodeType.equals(hms.NodeType.RESERVOIR_STRUCT_OUTLET))
		{
			ProjectListTreeNode outletsNode = findOutletsNode(node);
			if(outletsNode != null)
				structNode = (ProjectListTreeNode) outletsNode.getChildAt(index - 1);
		} //end if
		else if(nodeType.equals(hms.NodeType.RESERVOIR_STRUCT_SPILLWAY))
		{
			ProjectListTreeNode spillwaysNode = findSpillwaysNode(node);
			if(spillwaysNode != null)
				structNode = (ProjectListTreeNode) spillwaysNode.getChildAt(index - 1);
		} //end else if
		else if(nodeType.equals(hms.NodeType.RESERVOIR_STRUCT_DAMTOP))
		{
			ProjectListTreeNode damTopsNode = findDamTopsNode(node);
			if(damTopsNode != null)
				structNode = (ProjectListTreeNode) damTopsNode.getChildAt(index - 1);
		} //end else if
		else if(nodeType.equals(hms.NodeType.RESERVOIR_STRUCT_PUMP))
		{
			ProjectListTreeNode pumpsNode = findPumpsNode(node);
			if(pumpsNode != null)
				structNode = (ProjectListTreeNode) pumpsNode.getChildAt(index - 1);
		} //end else if
		else if(nodeType.equals(hms.NodeType.RESERVOIR_STRUCT_ZONE))
		{
			ProjectListTreeNode zonesNode = findZonesNode(node);
			if(zonesNode != null)
				structNode = (ProjectListTreeNode) zonesNode.getChildAt(index - 1);
		} //end else if

		return structNode;
	} //end findStructureNode

	/**
	 * @param node the reservoir node that contains the "Spillways" sub-node
	 *
	 * @return the spillways tree folder node, or null.
	 */
	private static ProjectListTreeNode findSpillwaysNode(ProjectListTreeNode node)
	{
		ProjectListTreeNode spillwaysNode = null;
		// Structure folders are typed UNDEFINED, so only their localized label tells them apart.
		// That text must equal the label addReservoirNodes gives the folder. Only immediate
		// children are searched, and the first match wins.
		for(int i = 0; i < node.getChildCount(); i++)
		{
			spillwaysNode = (ProjectListTreeNode) node.getChildAt(i);
			NodeUserObject userObject = (NodeUserObject) spillwaysNode.getUserObject();
			if(userObject.getInfo().getLabel().equals(hms.Messages.get("ElementReservoir_Spillways")))
				return spillwaysNode;
		} //end for

		return null;
	} //end findSpillwaysNode method

	/**
	 * @param node the reservoir node that contains the "Outlets" sub-node
	 *
	 * @return the outlets tree folder node, or null.
	 */
	private static ProjectListTreeNode findOutletsNode(ProjectListTreeNode node)
	{
		ProjectListTreeNode outletsNode = null;
		// Same label rule as findSpillwaysNode, here for the outlets folder.
		for(int i = 0; i < node.getChildCount(); i++)
		{
			outletsNode = (ProjectListTreeNode) node.getChildAt(i);
			NodeUserObject userObject = (NodeUserObject) outletsNode.getUserObject();
			if(userObject.getInfo().getLabel().equals(hms.Messages.get("ElementReservoir_Outlets")))
				return outletsNode;
		} //end for

		return null;
	} //end findOutletsNode method

	/**
	 * @param node the reservoir node that contains the "DamTops" sub-node
	 *
	 * @return the dam tops tree folder node, or null.
	 */
	private static ProjectListTreeNode findDamTopsNode(ProjectListTreeNode node)
	{
		ProjectListTreeNode damTopsNode = null;
		// Same label rule as findSpillwaysNode, here for the dam tops folder.
		for(int i = 0; i < node.getChildCount(); i++)
		{
			damTopsNode = (ProjectListTreeNode) node.getChildAt(i);
			NodeUserObject userObject = (NodeUserObject) damTopsNode.getUserObject();
			if(userObject.getInfo().getLabel().equals(hms.Messages.get("ElementReservoir_DamTops")))
				return damTopsNode;
		} //end for

		return null;
	} //end findDamTopsNode method

	/**
	 * @param node the reservoir node that contains the "Pumps" sub-node
	 *
	 * @return the pumps tree folder node, or null.
	 */
	private static ProjectListTreeNode findPumpsNode(ProjectListTreeNode node)
	{
		ProjectListTreeNode pumpsNode = null;
		// Same label rule as findSpillwaysNode, here for the pumps folder.
		for(int i = 0; i < node.getChildCount(); i++)
		{
			pumpsNode = (ProjectListTreeNode) node.getChildAt(i);
			NodeUserObject userObject = (NodeUserObject) pumpsNode.getUserObject();
			if(userObject.getInfo().getLabel().equals(hms.Messages.get("ElementReservoir_Pumps")))
				return pumpsNode;
		} //end for

		return null;
	} //end findPumpsNode method

	/**
	 * @param node the reservoir node that contains the "Zones" sub-node
	 *
	 * @return the zones tree folder node, or null.
	 */
	private static ProjectListTreeNode findZonesNode(ProjectListTreeNode node)
	{
		ProjectListTreeNode zonesNode = null;
		// Matches the cached zonesLabel, the same text addReservoirZoneNodes uses when it creates
		// the folder.
		for(int i = 0; i < node.getChildCount(); i++)
		{
			zonesNode = (ProjectListTreeNode) node.getChildAt(i);
			NodeUserObject userObject = (NodeUserObject) zonesNode.getUserObject();
			if(userObject.getInfo().getLabel().equals(zonesLabel))
				return zonesNode;
		} // end for

		return null;
	} // end findZonesNode method

	/**
	 * Get the outlet-level or spillway-gate node below the specified reservoir node.
	 */
	static ProjectListTreeNode findStructureChild(ProjectListTreeNode node, hms.NodeType childType, Integer nodeIndex, Integer subIndex)
	{
		// nodeIndex is the 1-based spillway or outlet number, and subIndex is the 1-based gate or
		// level position. For example, nodeIndex 2 and subIndex 1 select the first gate of the
		// second spillway. The gate and level nodes store a 0-based extra, so a caller holding
		// that extra must add 1. Any other childType, or a missing folder, gives null.
		ProjectListTreeNode structNode = null;
		if(childType.equals(hms.NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE))
		{
			ProjectListTreeNode spillwaysNode = findSpillwaysNode(node);
			if(spillwaysNode != null)
			{
				ProjectListTreeNode spillwayNode = (ProjectListTreeNode) spillwaysNode.getChildAt(nodeIndex - 1);
				if(spillwayNode != null)
					structNode = (ProjectListTreeNode) spillwayNode.getChildAt(subIndex - 1);
			}
		} //end if
		else if(childType.equals(hms.NodeType.RESERVOIR_STRUCT_OUTLET_LEVEL))
		{
			ProjectListTreeNode outletsNode = findOutletsNode(node);
			if(outletsNode != null)
			{
				ProjectListTreeNode outletNode = (ProjectListTreeNode) outletsNode.getChildAt(nodeIndex - 1);
				if(outletNode != null)
					structNode = (ProjectListTreeNode) outletNode.getChildAt(subIndex - 1);
			}
		} //end else if

		return structNode;
	} //end findStructureChild method

	/**
	 * @return true if any of the specified series can be plotted.
	 */
	static boolean hasPlottableSeries(List<SeriesDescriptor> list)
	{
		// Returns true if at least one listed type appears, and false for an empty list. Unlike
		// hasAnnualSeries, this set includes sediment concentration and leaves out the cumulative,
		// moisture-deficit, air-temperature and combined-sediment types. A null series type
		// throws, as a switch on a null enum does.
		boolean addNode = false;
		for(SeriesDescriptor descriptor : list)
		{
			// Create node for any time series that can be plotted:
			SeriesType type = descriptor.getType();
			switch(type)
			{
				case OUTFLOW:
				case UNREGULATED_OUTFLOW:
				case RESERVOIR_ELEVATION:
				case INCREMENTAL_PRECIP:
				case LWASS:
				case SWE:
				case SEDIMENT_CONCENTRATION:
				case SEDIMENT_LOAD:
				case SEDIMENT_VOLUME:
				case BULK_FLOW:
					addNode = true;
					break;
			} //end switch
		} //end for

		return addNode;
	} //end hasPlottableSeries method

	/**
	 * @return true if any of the specified series can be plotted for an ensemble analysis.
	 */
	static boolean hasAnnualSeries(List<SeriesDescriptor> list)
	{
		// Returns on the first match, and false for an empty list. Sediment concentration is not
		// in this set, though hasPlottableSeries accepts it.
		for(SeriesDescriptor descriptor : list)
		{
			// Create node for any time series that can be plotted:
			SeriesType type = descriptor.getType();
			switch(type)
			{
				case OUTFLOW:
				case UNREGULATED_OUTFLOW:
				case RESERVOIR_ELEVATION:
				case INCREMENTAL_PRECIP:
				case LWASS:
				case SWE:
				case SEDIMENT_LOAD:
				case SEDIMENT_VOLUME:
				case BULK_FLOW:
				case CUMULATIVE_OUTFLOW:
				case CUMULATIVE_PRECIP:
				case MOISTURE_DEFICIT:
				case AIR_TEMPERATURE:
				case COMBINED_SEDIMENT_LOAD:
				case COMBINED_SEDIMENT_VOLUME:
				case COMBINED_BULK_FLOW:
					return true;
			} // end switch
		} //end for

		return false;
	} // end hasAnnualSeries method

	/**
	 * Get the basin name from the specified node.
	 * @param node a node contained by a basin node
	 * @return basin name or an empty string.
	 */
	static String getBasinName(ProjectListTreeNode node)
	{
		ProjectListTreeNode basinNode = node.childOfType(NodeType.BASIN);
		// Returns the empty string, never null, when no basin node is found.
		return basinNode == null ? "" : basinNode.getName();
	} //end getBasinName method

	/**
	 * Test whether the element represented by the specified tree path has the specified parent name.
	 * @param path tree path to test
	 * @param parentName name of parent element to test
	 * @param eleName name of element to test
	 * @return true if test is successful
	 */
	static boolean isConnectedElementPath(TreePath path, String parentName, String eleName)
	{
		// Only the seven hydrologic element types are compared. For those, the element label and
		// its parent's label must both match under the shared name comparator. A non-element node
		// defers to its parent path, so a selection below an element tests that element. The climb
		// stops at the first element node or at the root, which gives false.
		ProjectListTreeNode treeNode = (ProjectListTreeNode) path.getLastPathComponent();
		NodeUserObject userObject = (NodeUserObject) treeNode.getUserObject();
		if(userObject.getType().equals(NodeType.SUBBASIN) || userObject.getType().equals(NodeType.REACH) ||
				userObject.getType().equals(NodeType.RESERVOIR) || userObject.getType().equals(NodeType.JUNCTION) ||
				userObject.getType().equals(NodeType.DIVERSION) || userObject.getType().equals(NodeType.SOURCE) ||
				userObject.getType().equals(NodeType.SINK))
		{
			if(comparator().equals(userObject.getInfo().getLabel(), eleName))
			{
				// Compare the label of the element's parent node with the expected parent name:
				NodeUserObject parentUserObject = (NodeUserObject) ((ProjectListTreeNode) treeNode.getParent()).getUserObject();
				return (comparator().equals(parentUserObject.getInfo().getLabel(), parentName));
			} //end if
		} //end if
		else if(path.getPathCount() > 1) // Else if some other selection, span is greater than just one terminal element:
		{
			// Navigate towards root node to try to find the parent element:
			return isConnectedElementPath(path.getParentPath(), parentName, eleName);
		} //end else if

		return false;
	} //end isConnectedElementPath method

	/**
	 * Determine whether any child node of the specified element node is a sediment method node
	 * (erosion, channel, source, diversion or reservoir sediment).
	 */
	static boolean hasSedimentChild(ProjectListTreeNode subNode) 
	{
		// Checks immediate children only. Returns true on the first child of any of the five
		// sediment node types, and false for a node with no children.
		boolean hasSediment = false;
		for(int i = 0; i < subNode.getChildCount(); i++)
		{
			ProjectListTreeNode node = (ProjectListTreeNode)subNode.getChildAt(i);
			NodeUserObject uo = (NodeUserObject)node.getUserObject();
			NodeType type = uo.getType();
			if (type.equals(NodeType.EROSION)){
				hasSediment = true;
				break;
			}
			else if (type.equals(NodeType.CHANNELSEDIMENT)){
				hasSediment = true;
				break;
			}
			else if (type.equals(NodeType.SOURCE_SEDIMENT)){
				hasSediment = true;
				break;
			}
			else if (type.equals(NodeType.DIVERSION_SEDIMENT)){
				hasSediment = true;
				break;
			}
			else if (type.equals(NodeType.RESERVOIR_SEDIMENT)){
				hasSediment = true;
				break;
			}
		}
		return hasSediment;
	}
	
	/**
	 * Return whether the specified tree node is a descendant of the project node.
	 */
	static boolean isUnderProject(DefaultMutableTreeNode node)
	{
		// Walks up to the root. The result is true only when the root's own type is PROJECT, so a
		// detached subtree gives false. The recursion depth equals the node's depth in the tree.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
		if(parentNode == null)
			return ((NodeUserObject) node.getUserObject()).getType().equals(NodeType.PROJECT);
		else
			return isUnderProject(parentNode);
	} //end isUnderProject method

	/**
	 * Load simulation run summary nodes and element nodes.
	 */
	static void loadRunChildren(ExplorerTree tree, ExplorerNode parentNode)
	{
		// If nodes already loaded, then return:
		if(parentNode.getChildCount() > 0)
			return;

		// Return if the node cannot be loaded:
		if(!parentNode.isLoadable())
			return;

		// The parent's extra must be a DataDisplayInfo. Its basin name is the key passed to the
		// run store.
		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();
		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create sub-nodes for global results:
		explorerPanel().setBusy(true);
		try
		{
			// An exception during building leaves the nodes added so far in place and is only
			// logged. The busy flag is still cleared and the path still expanded.
			List simResults = DataStore.runAccess().getRunElements(displayInfo.getBasinName());
			NodeUserObject nodeUserObject;
			ExplorerNode newNode;

			// Insert simulation summary table node:
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_RunSummary_Table"));
			DataDisplayInfo displayInfo2 = new DataDisplayInfo(displayInfo);
			controlInfo.setExtra(displayInfo2);
			nodeUserObject = new NodeUserObject(NodeType.SUMMARY_RUN_GLOBAL, controlInfo);

			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Insert model calibration summary table node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_RunCalib_SummaryTable"));
			controlInfo.setExtra(displayInfo2);
			nodeUserObject = new NodeUserObject(NodeType.SUMMARY_RUN_CALIBRATION, controlInfo);

			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Insert sub-basin/junction/reach/reservoir nodes:
			for(Object element : simResults)
			{
				ElementResult result = (ElementResult) element;
				ControlInfo controlInfo1 = new ControlInfo();
				controlInfo1.setLabel(result.getName());
				controlInfo1.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.RUN, displayInfo.getBasinName(), "", "", result.getName(), null));

				// Element types not listed here leave the node type UNDEFINED.
				NodeType nodeType = NodeType.UNDEFINED;
				if(result.getType().equals(ElementType.SUBBASIN))
					nodeType = NodeType.SUBBASIN;
				else if(result.getType().equals(ElementType.DIVERSION))
					nodeType = NodeType.DIVERSION;
				else if(result.getType().equals(ElementType.JUNCTION))
					nodeType = hms.NodeType.JUNCTION;
				else if(result.getType().equals(ElementType.REACH))
					nodeType = hms.NodeType.REACH;
				else if(result.getType().equals(ElementType.RESERVOIR))
					nodeType = hms.NodeType.RESERVOIR;
				else if(result.getType().equals(ElementType.SINK))
					nodeType = hms.NodeType.SINK;
				else if(result.getType().equals(ElementType.SOURCE))
					nodeType = hms.NodeType.SOURCE;

				nodeUserObject = new NodeUserObject(nodeType, controlInfo1);
				nodeUserObject.setActive(result.isActive());

				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				// An element whose result status is NOT_AVAILABLE is still listed, but cannot be
				// plotted.
				newNode.setPlottable(!result.getStatus().equals(ResultsStatus.NOT_AVAILABLE));
			} //end for

		} //end try
		catch (Exception e)
		{
			java.util.logging.Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
		} //end catch
		finally
		{
			explorerPanel().setBusy(false);
		} //end finally

		// Expansion runs after the finally block, so it happens even after a logged failure.
		tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

	} //end loadRunChildren method

	/**
	 * Refresh run node children
	 * @param tree explorer tree
	 * @param parentNode parent node
	 * @param refresh force refresh if true
	 * @param expand expand tree path if true
	 */
	static void refreshRunChildren(ExplorerTree tree, ExplorerNode parentNode, boolean refresh, boolean expand)
	{
		// With refresh false, a node that already has children is left alone. With refresh true,
		// its children are rebuilt from the stored results.
		if(!refresh && parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();

		// Remove any existing child nodes beneath the sim run node:
		if(parentNode.getChildCount() > 0)
		{
			// Children are removed through the model so the tree view is notified. Removing them
			// from the node directly would leave the view showing stale rows.
			while(parentNode.getChildCount() > 0)
				treeModel.removeNodeFromParent((ExplorerNode) parentNode.getFirstChild());
		}

		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create new child nodes using the stored result data:
		ResultData simData = DataStore.runAccess().getRunResults(displayInfo.getBasinName(), displayInfo.getElementName(), false);
		// With no stored results, the node stays empty after the removal above, and expand is
		// ignored.
		if(simData != null)
		{
			NodeUserObject nodeUserObject;
			ExplorerNode newNode;
			
			// Add element graph node:
			ControlInfo info1 = new ControlInfo();
			info1.setLabel(hms.Messages.get("PE3_RunElementGraph"));
			info1.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_RUN, info1);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Only sub-basins are scanned for snow water equivalent. The store must return a type
			// for this element, or the equals call throws.
			ElementType et = DataStore.runAccess().getRunElementType(displayInfo.getBasinName(),
					displayInfo.getElementName(), false);

			// See if results include snow water equivalent. If so, create node for plotting it.
			if (et.equals(ElementType.SUBBASIN))
			{
				boolean hasSWE = false;
				HmsTimeSeries hmsts;
				List<HmsTimeSeries> tsList = simData.getSeries(SeriesGroup.HYDRO);
				Iterator<HmsTimeSeries> iter = tsList.iterator();
				while (iter.hasNext())
				{
					hmsts = iter.next();
					SeriesDescriptor sd = hmsts.getDescriptor();
					if (sd.getType().equals(SeriesType.SWE))
					{
						hasSWE = true;
						break;
					}
				}
				// The snow graph node has the same GRAPH_ELEMENT_RUN type as the element graph
				// node. Only its label tells the two apart.
				if (hasSWE)
				{
					ControlInfo info2 = new ControlInfo();
					info2.setLabel(hms.Messages.get("PE3_RunElementSnowGraph"));
					info2.setExtra(new DataDisplayInfo(displayInfo));
					nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_RUN, info2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					newNode.setPlottable(true);
				}
			}
            
			// Add element data summary table node:
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_RunElementSummary"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.SUMMARY_ELEMENT_RUN, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add element data time series plot node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_RunElementTimeSeries"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.TIMESERIES_ELEMENT_RUN, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add node for each time series hydro result:
			List<HmsTimeSeries> timeSeries = simData.getSeries(SeriesGroup.HYDRO);
			ControlInfo connInfo = new ControlInfo();
			connInfo.setLabel(hms.Messages.get("TDW_Element_TwoDConnections"));
			ExplorerNode twoDFolder = new ExplorerNode(new NodeUserObject(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, connInfo));
			Map<String, ExplorerNode> twoDConnectionNodes = new HashMap<>();
			String basinElementKey = StringUtil.escapeName(displayInfo.getElementName());
			Map<String, Set<String>> dssCatalogMap = new HashMap<>();

			// This loop fetches the catalog of each distinct DSS file before any node is built, so
			// the per-result checks below are plain set lookups. Only the files of hydro series
			// are fetched. The sediment loop reads this same map, so each sediment series' file
			// must also be the file of some hydro series, or its lookup returns null.
			for (HmsTimeSeries ts : timeSeries)
			{
				String dssPath = ts.DSSFileName();
				dssCatalogMap.putIfAbsent(dssPath, getDssPathSet(dssPath));
			}

			for (HmsTimeSeries ts : timeSeries)
			{
				SeriesDescriptor sd = ts.getDescriptor();
				ControlInfo controlInfo2 = new ControlInfo();
				// A sub-basin result whose path names another location belongs to a 2D connection:
				String newPath = ts.getPath();
				// A pathname that starts with a slash splits with an empty first item, so index 2
				// holds the second slash-delimited part. For "/X/Y/Z/" the parts are "", "X", "Y",
				// "Z", and element2 is "Y". A path with fewer than two parts makes this index
				// throw.
				String[] pathParts = newPath.split("/");
				String element2 = pathParts[2];
				// Only sub-basin nodes group results by 2D connection. If the second path part
				// differs from the escaped element name, ignoring case, the result belongs to
				// another location. If that part is empty or is the element's own name, the result
				// stays at the top level.
				boolean isBoundaryResult = NodeType.SUBBASIN.equals(userObject.getType())
						&& element2 != null
						&& !element2.isEmpty()
						&& !element2.equalsIgnoreCase(basinElementKey);

				if (isBoundaryResult)
				{
					// There is one connection node per distinct second path part. The map key is
					// case-sensitive, so parts that differ only in case get separate nodes. The
					// shared 2D folder is inserted under the parent only when the first connection
					// node is made. A sub-basin with no boundary results therefore gets no empty
					// folder, and the folder's position depends on where the first boundary result
					// falls among the other result nodes.
					newNode = twoDConnectionNodes.computeIfAbsent(element2, connectionNodeCreator ->
					{
						int index = treeModel.getIndexOfChild(parentNode, twoDFolder);
						if (index < 0)
							treeModel.insertNodeInto(twoDFolder, parentNode, parentNode.getChildCount());
						ControlInfo connectionInfo = new ControlInfo();
						connectionInfo.setLabel(connectionNodeCreator);
						NodeUserObject folderNodeUserObject = new NodeUserObject(NodeType.TWO_D_CONNECTION, connectionInfo);
						ExplorerNode folderNode = new ExplorerNode(folderNodeUserObject);
						treeModel.insertNodeInto(folderNode, twoDFolder, twoDFolder.getChildCount());
						return folderNode;
					});
					ExplorerNode connectionNode = newNode;
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.RUN_RESULT, controlInfo2));
					treeModel.insertNodeInto(newNode, connectionNode, connectionNode.getChildCount());
					// Boundary results are always marked plottable. Only top-level results are
					// checked against the DSS catalog.
					newNode.setPlottable(true);

				}
				else
				{
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					nodeUserObject = new NodeUserObject(NodeType.RUN_RESULT, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					// The catalog set for this series' file is always in the map, because the loop
					// above visited every hydro series. The pathname is upper-cased before the
					// lookup, so only upper-case catalog entries can match.
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					// Enable for graph only if the DSS catalog contains the result path:
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end for

			// Get list of any sediment results, then add folder of nodes for each result:
			List<HmsTimeSeries> sedimentResults = simData.getSeries(SeriesGroup.SEDIMENT);

			// The sediment folder is added only when sediment series exist, and always after all
			// hydro result nodes.
			if(sedimentResults.size() > 0)
			{
				// Add node for the results table, similar to global result nodes:
				ControlInfo controlInfo2 = new ControlInfo();
				controlInfo2.setLabel(hms.Messages.get("PE3_SedimentResults"));
				controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
				ExplorerNode sedimentFolderNode = new ExplorerNode(new NodeUserObject(NodeType.SEDIMENT_RESULT_FOLDER, controlInfo2));
				treeModel.insertNodeInto(sedimentFolderNode, parentNode, parentNode.getChildCount());
			
				for(HmsTimeSeries ts : sedimentResults)
				{
					// Create leaf node for the specific sediment result:
					SeriesDescriptor sd = ts.getDescriptor();
					ControlInfo controlInfo3 = new ControlInfo();
					controlInfo3.setLabel(sd.toString());
					controlInfo3.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.RUN_RESULT, controlInfo3));
					treeModel.insertNodeInto(newNode, sedimentFolderNode, sedimentFolderNode.getChildCount());
						
					// Enable for graph only if the DSS catalog contains the result path:
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end if

			if (expand)
				tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

		} //end if
	} //end refreshRunChildren method

	/**
	 * Load optimization trial and section nodes.
	 */
	static void loadOptimizationChildren(ExplorerTree tree, ExplorerNode parentNode)
	{
		// If nodes already loaded, then return:
		if(parentNode.getChildCount() > 0)
			return;

		// Return if the node cannot be loaded:
		if(!parentNode.isLoadable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();
		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create sub-nodes for global results:
		explorerPanel().setBusy(true);
		try
		{
			OptimizationAnalysis oa = DataStore.optimizationAccess().getOptimization(displayInfo.getBasinName());
			NodeUserObject nodeUserObject;
			ControlInfo controlInfo;
			ExplorerNode newNode;
			// One trial node is added per objective variable, in list order.
			int vCount = oa.getObjectiveVariables().size();

			// Insert each trial node and trial children:
			for(int v = 0; v < vCount; v++)
			{
				// Trial objective node:
				DataSeries trialVar = (DataSeries) oa.getObjectiveVariables().get(v);
				String varName = trialVar.getName(); // element name
				String iStr = String.valueOf(trialVar.getIndex());
				// The variable's index string goes in the third constructor slot, the one later
				// read back as the run name.
				DataDisplayInfo displayInfo2 = new DataDisplayInfo(displayInfo.getType(), displayInfo.getBasinName(),
						iStr, displayInfo.getAnalysisName(), varName, displayInfo.getExtra());
				ControlInfo controlInfo1 = new ControlInfo();
				controlInfo1.setLabel(varName);
				controlInfo1.setExtra(new DataDisplayInfo(displayInfo2));
				nodeUserObject = new NodeUserObject(NodeType.TRIAL_OBJECTIVE, controlInfo1);
				ExplorerNode trialNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(trialNode, parentNode, parentNode.getChildCount());

				// Insert objective function summary table node:
				if(oa.isDirectSearch())
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(hms.Messages.get("PE3_OptFunction_Table"));
					controlInfo.setExtra(new DataDisplayInfo(displayInfo2));
					nodeUserObject = new NodeUserObject(NodeType.SUMMARY_OBJECTIVE_FUNCTION, controlInfo);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, trialNode, trialNode.getChildCount());
					newNode.setPlottable(true);
				}

				// Insert optimization observed data graph node:
				if(oa.usesErrorObjective())
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(hms.Messages.get("PE3_OptObservedData"));
					controlInfo.setExtra(new DataDisplayInfo(displayInfo2));
					nodeUserObject = new NodeUserObject(NodeType.GRAPH_OPTIMIZED_OBS_DATA, controlInfo);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, trialNode, trialNode.getChildCount());
					newNode.setPlottable(true);
				}

				// Insert objective function graph node:
				if(oa.isSearchWithMarkov())
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(hms.Messages.get("PE3_OptFunction_Graph"));
					controlInfo.setExtra(new DataDisplayInfo(displayInfo2));
					nodeUserObject = new NodeUserObject(NodeType.GRAPH_OBJECTIVE_FUNCTION, controlInfo);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, trialNode, trialNode.getChildCount());
					newNode.setPlottable(true);
				}
			} //end for

			// Insert optimized parameters summary table node:
			if(oa.isLocalSearch())
			{
				controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("PE3_OptParms_Table"));
				controlInfo.setExtra(new DataDisplayInfo(displayInfo));
				nodeUserObject = new NodeUserObject(NodeType.SUMMARY_OPTIMIZED_PARAMETERS, controlInfo);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(true);
			}

			// Insert optimization convergence graph node:
			if(oa.isMarkov())
			{
				controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("PE3_OptConvergeStat"));
				controlInfo.setExtra(new DataDisplayInfo(displayInfo));
				nodeUserObject = new NodeUserObject(NodeType.GRAPH_CONVERGENCE_STATISTIC, controlInfo);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(true);
			} //end if

			// Display the optimized parameter nodes - need to retrieve the number of parameters:
			int numOptimParams = 0;

			// Missing parameter data leaves the count at zero:
			try
			{
				// A null anywhere in this chain is swallowed and leaves the count at zero, so no
				// parameter nodes are added. Other exceptions still reach the outer catch.
				var optParams = DataStore.optimizationAccess().getOptimizationParams(displayInfo.getBasinName(), false);
				numOptimParams = optParams.getParameterList().size();
			} //end try
			catch (NullPointerException npe) { }

			// Parameter nodes are numbered from 1, and each node's extra holds that same 1-based
			// number.
			for(int pindex = 1; pindex <= numOptimParams; pindex++)
			{
				controlInfo = new ControlInfo();
				StringBuilder pBuff = new StringBuilder(hms.Messages.get("PE3_OptParam"));
				pBuff.append(" ").append(pindex);
				controlInfo.setLabel(pBuff.toString());
				// Store parameter index as extra control info:
				controlInfo.setExtra(Integer.valueOf(pindex));

				nodeUserObject = new NodeUserObject(NodeType.GRAPH_OPTIMIZED_PARAMETER, controlInfo);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(true);
			} //end for

			// Get hydrologic elements included in optimization trial:
			List elementList = DataStore.optimizationAccess().getOptimizationTrials(displayInfo.getBasinName());
			for(Object element : elementList)
			{
				ElementResult result = (ElementResult) element;
				ControlInfo controlInfo1 = new ControlInfo();
				controlInfo1.setLabel(result.getName());
				controlInfo1.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.TRIAL, displayInfo.getBasinName(), "", "", result.getName(), null));
				NodeType nodeType = NodeType.UNDEFINED;
				if(result.getType().equals(ElementType.SUBBASIN))
					nodeType = NodeType.SUBBASIN;
				else if(result.getType().equals(ElementType.DIVERSION))
					nodeType = NodeType.DIVERSION;
				else if(result.getType().equals(ElementType.JUNCTION))
					nodeType = NodeType.JUNCTION;
				else if(result.getType().equals(ElementType.REACH))
					nodeType = NodeType.REACH;
				else if(result.getType().equals(ElementType.RESERVOIR))
					nodeType = NodeType.RESERVOIR;
				else if(result.getType().equals(ElementType.SINK))
					nodeType = NodeType.SINK;
				else if(result.getType().equals(ElementType.SOURCE))
					nodeType = NodeType.SOURCE;
				nodeUserObject = new NodeUserObject(nodeType, controlInfo1);
				nodeUserObject.setActive(result.isActive());
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(!result.getStatus().equals(ResultsStatus.NOT_AVAILABLE));
			} //end for

		} //end try
		catch (Exception e)
		{
			java.util.logging.Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
		} //end catch
		finally
		{
			explorerPanel().setBusy(false);
		} //end finally

		tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

	} //end loadOptimizationChildren method

	/**
	 * Clear and refresh child contents of the specified node.
	 */
	static void refreshOptimizationChildren(ExplorerTree tree, ExplorerNode parentNode, boolean refresh, boolean expand)
	{
		if(!refresh && parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();

		// Remove any existing child nodes beneath the optimization node:
		if(parentNode.getChildCount() > 0)
		{
			while(parentNode.getChildCount() > 0)
				treeModel.removeNodeFromParent((ExplorerNode) parentNode.getFirstChild());
		} //end if

		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create new child nodes using the stored result data:
		ResultData optimData = DataStore.optimizationAccess().getOptimizationResults(displayInfo.getBasinName(), displayInfo.getElementName(), false);

		if(optimData != null)
		{
			NodeUserObject nodeUserObject;
			ExplorerNode newNode;
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_OptElementGraph"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_OPT, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			ElementType et = DataStore.optimizationAccess().getOptimizationElementType(displayInfo.getBasinName(),
					displayInfo.getElementName(), false);

			// See if results include snow water equivalent. If so, create node for plotting it.
			if (et.equals(ElementType.SUBBASIN))
			{
				boolean hasSWE = false;
				HmsTimeSeries hmsts;
				List<HmsTimeSeries> tsList = optimData.getSeries(SeriesGroup.HYDRO);
				Iterator<HmsTimeSeries> iter = tsList.iterator();
				while (iter.hasNext())
				{
					hmsts = iter.next();
					SeriesDescriptor sd = hmsts.getDescriptor();
					if (sd.getType().equals(SeriesType.SWE))
					{
						hasSWE = true;
						break;
					}
				}
				if (hasSWE)
				{
					ControlInfo controlInfo2 = new ControlInfo();
					controlInfo2.setLabel(hms.Messages.get("PE3_OptElementSnowGraph"));
					controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
					nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_OPT, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					newNode.setPlottable(true);
				}
			}

			// Add element data summary table node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_OptElementSummary"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.SUMMARY_ELEMENT_OPT, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add element data time series plot node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_OptElementTimeSeries"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.TIMESERIES_ELEMENT_OPT, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add node for each time series hydro result:
			List<HmsTimeSeries> timeSeries = optimData.getSeries(SeriesGroup.HYDRO);
			ControlInfo connectionInfo = new ControlInfo();
			connectionInfo.setLabel(hms.Messages.get("TDW_Element_TwoDConnections"));
			ExplorerNode optTwoDFolder = new ExplorerNode(new NodeUserObject(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, connectionInfo));
			Map<String, ExplorerNode> optTwoDConnectionNodes = new HashMap<>();
			String basinElementKey = StringUtil.escapeName(displayInfo.getElementName());
			Map<String, Set<String>> dssCatalogMap = new HashMap<>();

			// Same catalog prefetch as refreshRunChildren. The sediment loop below also relies on
			// these hydro-file entries.
			for (HmsTimeSeries ts : timeSeries)
			{
				String dssPath = ts.DSSFileName();
				dssCatalogMap.putIfAbsent(dssPath, getDssPathSet(dssPath));
			}

			for (HmsTimeSeries ts : timeSeries)
			{
				SeriesDescriptor sd = ts.getDescriptor();
				ControlInfo controlInfo2 = new ControlInfo();
				// A sub-basin result whose path names another location belongs to a 2D connection:
				String newPath = ts.getPath();
				String[] pathParts = newPath.split("/");
				String element2 = pathParts[2];
				// Same 2D grouping rule as refreshRunChildren: the second path part, compared
				// without case to the escaped element name, on sub-basin nodes only.
				boolean isBoundaryResult = NodeType.SUBBASIN.equals(userObject.getType())
						&& element2 != null
						&& !element2.isEmpty()
						&& !element2.equalsIgnoreCase(basinElementKey);

				if (isBoundaryResult)
				{
					// The optimization 2D folder is inserted lazily on the first boundary result,
					// with one connection node per distinct path part.
					newNode = optTwoDConnectionNodes.computeIfAbsent(element2, connectionNodeCreator ->
					{
						int index = treeModel.getIndexOfChild(parentNode, optTwoDFolder);
						if (index < 0)
							treeModel.insertNodeInto(optTwoDFolder, parentNode, parentNode.getChildCount());
						ControlInfo connectionInfo2 = new ControlInfo();
						connectionInfo2.setLabel(connectionNodeCreator);
						NodeUserObject folderNodeUserObject = new NodeUserObject(NodeType.TWO_D_CONNECTION, connectionInfo2);
						ExplorerNode folderNode = new ExplorerNode(folderNodeUserObject);
						treeModel.insertNodeInto(folderNode, optTwoDFolder, optTwoDFolder.getChildCount());
						return folderNode;
					});
					ExplorerNode folderNode = newNode;
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.OPTIMIZATION_RESULT, controlInfo2));
					treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
					newNode.setPlottable(true);

				}
				else
				{
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					nodeUserObject = new NodeUserObject(NodeType.OPTIMIZATION_RESULT, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					// Enable for graph only if the DSS catalog contains the result path:
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end for

			// Get list of any sediment results, then add folder of nodes for each result:
			List<HmsTimeSeries> sedimentResults = optimData.getSeries(SeriesGroup.SEDIMENT);

			if(sedimentResults.size() > 0)
			{
				// Add node for the results table, similar to global result nodes:
				ControlInfo controlInfo2 = new ControlInfo();
				controlInfo2.setLabel(hms.Messages.get("PE3_SedimentResults"));
				controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
				ExplorerNode sedimentFolderNode = new ExplorerNode(new NodeUserObject(NodeType.SEDIMENT_RESULT_FOLDER, controlInfo2));
				treeModel.insertNodeInto(sedimentFolderNode, parentNode, parentNode.getChildCount());
			
				for(HmsTimeSeries ts : sedimentResults)
				{
					// Create leaf node for the specific sediment result:
					SeriesDescriptor sd = ts.getDescriptor();
					ControlInfo controlInfo3 = new ControlInfo();
					controlInfo3.setLabel(sd.toString());
					controlInfo3.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.OPTIMIZATION_RESULT, controlInfo3));
					treeModel.insertNodeInto(newNode, sedimentFolderNode, sedimentFolderNode.getChildCount());
						
					// Enable for graph only if the DSS catalog contains the result path:
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end if

			if (expand)
				tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

		} //end if
	} //end refreshOptimizationChildren method

	/**
	 * Load depth area element nodes
	 */
	static void loadDepthAreaChildren(ExplorerTree tree, ExplorerNode parentNode)
	{
		// If nodes already loaded, then return:
		if(parentNode.getChildCount() > 0)
			return;

		// Return if the node cannot be loaded:
		if(!parentNode.isLoadable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();
		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create child nodes for a summary table of peak flows for all analyses:
		explorerPanel().setBusy(true);
		try
		{
			// The peak-flow table node comes first, ahead of one node per analysis.
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_DepthArea_Table"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.SUMMARY_DA_PEAK_FLOW, controlInfo);
			ExplorerNode newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Create child nodes for each analysis point name:
			List analysisNames = DataStore.depthAreaAccess().getDepthAreaNames(displayInfo.getBasinName());
			for(Object analysisName : analysisNames)
			{
				// Insert the analysis point node as a child of the results folder node:
				ControlInfo controlInfo2 = new ControlInfo();
				controlInfo2.setLabel((String) analysisName);

				DataDisplayInfo displayInfo2 = new DataDisplayInfo(hms.model.project.ComputeType.DEPTH_AREA, displayInfo.getBasinName(), "", (String) analysisName, "", null);
				controlInfo2.setExtra(displayInfo2);

				nodeUserObject = new NodeUserObject(NodeType.DEPTH_AREA_ANALYSIS_POINT, controlInfo2);
				// This node will be enabled if it contains descendent nodes, which will be determined below:
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());

				// Loop thru the hydrologic elements included in the analysis point:
				List elementList = DataStore.depthAreaAccess().getDepthAreaElements(displayInfo2.getBasinName(), displayInfo2.getAnalysisName());
				// An analysis with no elements is still listed, but cannot be plotted.
				newNode.setPlottable(!elementList.isEmpty());
				for(Object element : elementList)
				{
					ElementResult result = (ElementResult) element;
					ControlInfo controlInfo3 = new ControlInfo();
					controlInfo3.setLabel(result.getName());
					controlInfo3.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.DEPTH_AREA, displayInfo2.getBasinName(), "", displayInfo2.getAnalysisName(), result.getName(), null));
					NodeType nodeType = NodeType.UNDEFINED;
					if(result.getType().equals(ElementType.SUBBASIN))
						nodeType = NodeType.SUBBASIN;
					else if(result.getType().equals(ElementType.DIVERSION))
						nodeType = NodeType.DIVERSION;
					else if(result.getType().equals(ElementType.JUNCTION))
						nodeType = hms.NodeType.JUNCTION;
					else if(result.getType().equals(ElementType.REACH))
						nodeType = hms.NodeType.REACH;
					else if(result.getType().equals(ElementType.RESERVOIR))
						nodeType = hms.NodeType.RESERVOIR;
					else if(result.getType().equals(ElementType.SINK))
						nodeType = hms.NodeType.SINK;
					else if(result.getType().equals(ElementType.SOURCE))
						nodeType = hms.NodeType.SOURCE;

					nodeUserObject = new NodeUserObject(nodeType, controlInfo3);
					nodeUserObject.setActive(result.isActive());
					ExplorerNode newNode2 = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode2, newNode, newNode.getChildCount());
					newNode2.setPlottable(!result.getStatus().equals(ResultsStatus.NOT_AVAILABLE));
				} //end for
			} //end for
		} //end try
		catch (Exception e)
		{
			java.util.logging.Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
		} //end catch
		finally
		{
			explorerPanel().setBusy(false);
		} //end finally

		tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

	} //end loadDepthAreaChildren method

	/**
	 * Clear and refresh child contents of the specified node.
	 */
	static void refreshDepthAreaChildren(ExplorerTree tree, ExplorerNode parentNode, boolean refresh, boolean expand)
	{
		if(!refresh && parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();

		// Remove any existing child nodes beneath the analysis point node:
		if(parentNode.getChildCount() > 0)
		{
			while(parentNode.getChildCount() > 0)
				treeModel.removeNodeFromParent((ExplorerNode) parentNode.getFirstChild());
		}

		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create new child nodes using the stored result data:
		ResultData depthAreaData = DataStore.depthAreaAccess().getDepthAreaResults(displayInfo.getBasinName(), displayInfo.getAnalysisName(), displayInfo.getElementName(), false);
		// Results are keyed by the basin, analysis and element names, all taken from the parent's
		// display info.
		if(depthAreaData != null)
		{
			NodeUserObject nodeUserObject;
			ExplorerNode newNode;

			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_DaaElementGraph"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_DAA, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);
			
			ElementType et = DataStore.depthAreaAccess().getDepthAreaElementType(displayInfo.getBasinName(),
					displayInfo.getAnalysisName(), displayInfo.getElementName(), false);

			// See if results include snow water equivalent. If so, create node for plotting it.
			if (et.equals(ElementType.SUBBASIN))
			{
				boolean hasSWE = false;
				HmsTimeSeries hmsts;
				List<HmsTimeSeries> tsList = depthAreaData.getSeries(SeriesGroup.HYDRO);
				Iterator<HmsTimeSeries> iter = tsList.iterator();
				while (iter.hasNext())
				{
					hmsts = iter.next();
					SeriesDescriptor sd = hmsts.getDescriptor();
					if (sd.getType().equals(SeriesType.SWE))
					{
						hasSWE = true;
						break;
					}
				}
				if (hasSWE)
				{
					ControlInfo controlInfo2 = new ControlInfo();
					controlInfo2.setLabel(hms.Messages.get("PE3_DaaElementSnowGraph"));
					controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
					nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_DAA, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					newNode.setPlottable(true);
				}
			}

			// Add element data summary table node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_DaaElementSummary"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.SUMMARY_ELEMENT_DAA, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add element data time series plot node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_DaaElementTimeSeries"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.TIMESERIES_ELEMENT_DAA, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add node for each time series result:
			List<HmsTimeSeries> timeSeries = depthAreaData.getSeries(SeriesGroup.HYDRO);
			ControlInfo connectionInfo = new ControlInfo();
			connectionInfo.setLabel(hms.Messages.get("TDW_Element_TwoDConnections"));
			ExplorerNode depthTwoDFolder = new ExplorerNode(new NodeUserObject(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, connectionInfo));
			Map<String, ExplorerNode> depthTwoDConnectionNodes = new HashMap<>();
			String basinElementKey = StringUtil.escapeName(displayInfo.getElementName());
			Map<String, Set<String>> dssCatalogMap = new HashMap<>();

			// Same catalog prefetch as refreshRunChildren, keyed by DSS file name.
			for (HmsTimeSeries ts : timeSeries)
			{
				String dssPath = ts.DSSFileName();
				dssCatalogMap.putIfAbsent(dssPath, getDssPathSet(dssPath));
			}

			for (HmsTimeSeries ts : timeSeries)
			{
				SeriesDescriptor sd = ts.getDescriptor();
				ControlInfo controlInfo2 = new ControlInfo();
				String newPath = ts.getPath();
				String[] pathParts = newPath.split("/");
				// The leading slash makes index 2 the second path part, as in refreshRunChildren.
				String element2 = pathParts[2];
				boolean isBoundaryResult = NodeType.SUBBASIN.equals(userObject.getType())
						&& element2 != null
						&& !element2.isEmpty()
						&& !element2.equalsIgnoreCase(basinElementKey);

				if (isBoundaryResult)
				{
					// The 2D folder is inserted only on the first boundary result. Boundary
					// results skip the catalog check and are always plottable.
					newNode = depthTwoDConnectionNodes.computeIfAbsent(element2, connectionNodeCreator ->
					{
						int index = treeModel.getIndexOfChild(parentNode, depthTwoDFolder);
						if (index < 0)
							treeModel.insertNodeInto(depthTwoDFolder, parentNode, parentNode.getChildCount());
						ControlInfo connectionInfo2 = new ControlInfo();
						connectionInfo2.setLabel(connectionNodeCreator);
						NodeUserObject folderNodeUserObject = new NodeUserObject(NodeType.TWO_D_CONNECTION, connectionInfo2);
						ExplorerNode folderNode = new ExplorerNode(folderNodeUserObject);
						treeModel.insertNodeInto(folderNode, depthTwoDFolder, depthTwoDFolder.getChildCount());
						return folderNode;
					});
					ExplorerNode folderNode = newNode;
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.DEPTH_AREA_RESULT, controlInfo2));
					treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
					newNode.setPlottable(true);
				}
				else
				{
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					nodeUserObject = new NodeUserObject(NodeType.DEPTH_AREA_RESULT, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end for

			// Get list of any sediment results, then add folder of nodes for each result:
			List<HmsTimeSeries> sedimentResults = depthAreaData.getSeries(SeriesGroup.SEDIMENT);

			if(sedimentResults.size() > 0)
			{
				// Add node for the results table, similar to global result nodes:
				ControlInfo controlInfo2 = new ControlInfo();
				controlInfo2.setLabel(hms.Messages.get("PE3_SedimentResults"));
				controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
				ExplorerNode sedimentFolderNode = new ExplorerNode(new NodeUserObject(NodeType.SEDIMENT_RESULT_FOLDER, controlInfo2));
				treeModel.insertNodeInto(sedimentFolderNode, parentNode, parentNode.getChildCount());
			
				for(HmsTimeSeries ts : sedimentResults)
				{
					// Create leaf node for the specific sediment result:
					SeriesDescriptor sd = ts.getDescriptor();
					ControlInfo controlInfo3 = new ControlInfo();
					controlInfo3.setLabel(sd.toString());
					controlInfo3.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.DEPTH_AREA_RESULT, controlInfo3));
					treeModel.insertNodeInto(newNode, sedimentFolderNode, sedimentFolderNode.getChildCount());

					// Enable for graph only if the DSS catalog contains the result path:
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end if

			if (expand)
				tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

		} //end if
	} //end refreshDepthAreaChildren method

	/**
	 * Load Monte Carlo result element nodes
	 */
	static void loadMonteCarloChildren(ExplorerTree tree, ExplorerNode parentNode)
	{
		// If nodes already loaded, then return:
		if(parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();
		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		explorerPanel().setBusy(true);
		try
		{
			// Insert uncertain parameter summary nodes:
			List<UncertaintyRecord> uncertainList = DataStore.monteCarloAccess().getUncertaintyRecords(displayInfo.getBasinName());
			NodeUserObject nodeUserObject;
			ExplorerNode newNode;
			ControlInfo controlInfo;

			// The uncertain parameter's 1-based number appears only in the label. Each node is
			// plottable unless its status is NOT_AVAILABLE.
			for(int nodeIndex = 0; nodeIndex < uncertainList.size(); nodeIndex++)
			{
				controlInfo = new ControlInfo();
				String paramName = hms.Messages.get("PE3_UncertaintyParam") + " " + (nodeIndex + 1);
				controlInfo.setLabel(paramName);
				controlInfo.setExtra(new DataDisplayInfo(displayInfo));
				nodeUserObject = new NodeUserObject(NodeType.SUMMARY_UNCERTAINTY_VARIABLE, controlInfo);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(!uncertainList.get(nodeIndex).getStatus().equals(ResultsStatus.NOT_AVAILABLE));
			} //end for

			// Get hydrologic elements included in Monte Carlo result set:
			List elementList = DataStore.monteCarloAccess().getMonteCarloElements(displayInfo.getBasinName());
			for(Object element1 : elementList)
			{
				ElementInfo element = (ElementInfo) element1;
				ControlInfo controlInfo1 = new ControlInfo();
				controlInfo1.setLabel(element.getName());
				controlInfo1.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.MONTE_CARLO, displayInfo.getBasinName(), "", "", element.getName(), null));
				NodeType nodeType = NodeType.UNDEFINED;
				if(element.getType().equals(ElementType.SUBBASIN))
					nodeType = NodeType.SUBBASIN;
				else if(element.getType().equals(ElementType.DIVERSION))
					nodeType = NodeType.DIVERSION;
				else if(element.getType().equals(ElementType.JUNCTION))
					nodeType = hms.NodeType.JUNCTION;
				else if(element.getType().equals(ElementType.REACH))
					nodeType = hms.NodeType.REACH;
				else if(element.getType().equals(ElementType.RESERVOIR))
					nodeType = hms.NodeType.RESERVOIR;
				else if(element.getType().equals(ElementType.SINK))
					nodeType = hms.NodeType.SINK;
				else if(element.getType().equals(ElementType.SOURCE))
					nodeType = hms.NodeType.SOURCE;
				nodeUserObject = new NodeUserObject(nodeType, controlInfo1);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(!element.getStatus().equals(ResultsStatus.NOT_AVAILABLE));
			} //end for

		} //end try
		catch (Exception e)
		{
			// A failure is logged and leaves whatever nodes were already added.
			java.util.logging.Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
		} //end catch
		finally
		{
			explorerPanel().setBusy(false);
		} //end finally

		// Expanding a node without children would ask for them again, without end.
		if(parentNode.getChildCount() > 0)
			tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

	} //end loadMonteCarloChildren method

	/**
	 * Refresh Monte Carlo result children
	 */
	static void refreshMonteCarloChildren(ExplorerTree tree, ExplorerNode parentNode, boolean refresh, boolean expand)
	{
		if(!refresh && parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();

		// Remove any existing child nodes beneath the monte carlo result node:
		if(parentNode.getChildCount() > 0)
		{
			while(parentNode.getChildCount() > 0)
				treeModel.removeNodeFromParent((ExplorerNode) parentNode.getFirstChild());
		}

		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		NodeUserObject nodeUserObject;
		ExplorerNode newNode;
		ControlInfo controlInfo;

		// Use the basin and element names to access the stored element results:
		ElementDataAccess elementAccess = DataStore.monteCarloAccess().getMonteCarloAccess(displayInfo.getBasinName(), displayInfo.getElementName());

		// Add nodes corresponding to each type of result time series that can be displayed in a plot:
		List<SeriesDescriptor> timeSeriesTypes = elementAccess.getTimeSeriesTypes();
		// hasPlottableSeries only decides whether the list is used at all. Once it passes, every
		// MEAN series gets a node, whatever its series type. Series with any other statistic type
		// get no node.
		if(timeSeriesTypes != null && hasPlottableSeries(timeSeriesTypes))
		{
			for(SeriesDescriptor seriesType : timeSeriesTypes)
			{
				StatisticType statisticType = seriesType.getStatisticType();
				if(statisticType.equals(StatisticType.MEAN))
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(seriesType.getName());
					// Store the series descriptor in the display info:
					controlInfo.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.MONTE_CARLO, displayInfo.getBasinName(), "", "", displayInfo.getElementName(), seriesType));
					nodeUserObject = new NodeUserObject(NodeType.SUMMARY_UNCERTAINTY_TIMESERIES, controlInfo);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					newNode.setPlottable(true);
				} //end if
			} //end for
		} //end if

		// Add nodes corresponding to each type of tabular statistical result:
		List<SummaryStatistic> statisticsList = elementAccess.getStatistics();
		// Statistic nodes carry no series descriptor. They share the element's display info and
		// differ only by label.
		if(statisticsList != null && statisticsList.size() > 0)
		{
			for(SummaryStatistic statistic : statisticsList)
			{
				controlInfo = new ControlInfo();
				controlInfo.setLabel(statistic.getDisplayName());
				controlInfo.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.MONTE_CARLO, displayInfo.getBasinName(), "", "", displayInfo.getElementName(), null));
				nodeUserObject = new NodeUserObject(NodeType.SUMMARY_UNCERTAINTY_STATISTIC, controlInfo);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(true);
			} //end for
		} //end if
		
		if (expand)
			tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

	} //end refreshMonteCarloChildren method

	/**
	 * Load frequency analysis point nodes
	 */
	static void loadFrequencyChildren(ExplorerTree tree, ExplorerNode parentNode)
	{
		// If nodes already loaded, then return:
		if(parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();
		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		explorerPanel().setBusy(true);
		try
		{
			// Retrieve the frequency analysis:
			FrequencyAnalysis frequencyAnalysis = DataStore.frequencyAccess().getFrequencyAnalysis(displayInfo.getBasinName());

			ControlInfo info1 = new ControlInfo();
			// The element node is labeled from the first analysis point, so an analysis with no
			// points throws here. The catch then logs and returns before any node is added.
			info1.setLabel(((AnalysisPoint) frequencyAnalysis.getElements().get(0)).getElementName());

			info1.setExtra(new DataDisplayInfo(displayInfo));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.FREQUENCY_ELEMENT, info1);
			ExplorerNode frequencyElementNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(frequencyElementNode, parentNode, parentNode.getChildCount());

			// Insert frequency plot node:
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_FrequencyPlot"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.FREQUENCY_CURVE_GRAPH, controlInfo);
			ExplorerNode plotNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(plotNode, frequencyElementNode, frequencyElementNode.getChildCount());
			plotNode.setPlottable(true);

			// Insert frequency table node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_FrequencyTable"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));

			nodeUserObject = new NodeUserObject(NodeType.FREQUENCY_CURVE_TABLE, controlInfo);
			ExplorerNode plotNode1 = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(plotNode1, frequencyElementNode, frequencyElementNode.getChildCount());
			plotNode1.setPlottable(true);

			List ordinates = frequencyAnalysis.getElements();
			for(int i = 0; i < ordinates.size(); i++)
			{
				AnalysisPoint analysisPoint = (AnalysisPoint) ordinates.get(i);
				ControlInfo controlInfo2 = new ControlInfo();
				// Ordinate labels join the ordinate name and its AEP with a colon.
				controlInfo2.setLabel(analysisPoint.getOrdinateName() + ":" + analysisPoint.getAep());
				// The AEP goes in the third constructor slot and the point's label in the fourth.
				// refreshFrequencyChildren later reads these back as the run name and the analysis
				// name when it fetches results.
				DataDisplayInfo displayInfo2 = new DataDisplayInfo(ComputeType.FREQUENCY_ANALYSIS, displayInfo.getBasinName(), analysisPoint.getAep(), analysisPoint.getElementName(), "", null);
				controlInfo2.setExtra(displayInfo2);
				nodeUserObject = new NodeUserObject(NodeType.FREQUENCY_ORDINATE, controlInfo2);
				ExplorerNode ordinateNode = new ExplorerNode(nodeUserObject);
				ordinateNode.setPlottable(true);
				treeModel.insertNodeInto(ordinateNode, frequencyElementNode, frequencyElementNode.getChildCount());

				// Insert summary table node for each ordinate:
				controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("PE3_FrequencyOrdSummary_Table"));
				controlInfo.setExtra(displayInfo2);
				nodeUserObject = new NodeUserObject(NodeType.SUMMARY_FAC_GLOBAL, controlInfo);
				ExplorerNode newNode2 = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode2, ordinateNode, ordinateNode.getChildCount());
				newNode2.setPlottable(true);

				// Get hydrologic elements included in the frequency analysis:
				List elementList = DataStore.frequencyAccess().getFrequencyElements(displayInfo.getBasinName(), analysisPoint);
				for(Object element : elementList)
				{
					ElementResult result = (ElementResult) element;
					ControlInfo controlInfo1 = new ControlInfo();
					controlInfo1.setLabel(result.getName());
					controlInfo1.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.FREQUENCY_ANALYSIS, displayInfo.getBasinName(), analysisPoint.getAep(),
							analysisPoint.getElementName(), result.getName(), null));
					NodeType nodeType = NodeType.UNDEFINED;
					if(result.getType().equals(ElementType.SUBBASIN))
						nodeType = NodeType.SUBBASIN;
					else if(result.getType().equals(ElementType.DIVERSION))
						nodeType = NodeType.DIVERSION;
					else if(result.getType().equals(ElementType.JUNCTION))
						nodeType = hms.NodeType.JUNCTION;
					else if(result.getType().equals(ElementType.REACH))
						nodeType = hms.NodeType.REACH;
					else if(result.getType().equals(ElementType.RESERVOIR))
						nodeType = hms.NodeType.RESERVOIR;
					else if(result.getType().equals(ElementType.SINK))
						nodeType = hms.NodeType.SINK;
					else if(result.getType().equals(ElementType.SOURCE))
						nodeType = hms.NodeType.SOURCE;
					nodeUserObject = new NodeUserObject(nodeType, controlInfo1);
					nodeUserObject.setActive(result.isActive());
					ExplorerNode newNode3 = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode3, ordinateNode, ordinateNode.getChildCount());
					newNode3.setPlottable(!result.getStatus().equals(ResultsStatus.NOT_AVAILABLE));
				} //end for
				tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));
			} //end for

		} //end try
		catch (Exception e)
		{
			java.util.logging.Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
			// Returns from the catch, so the parent is not expanded. The finally block still
			// clears the busy flag.
			return;
		} //end catch
		finally
		{
			explorerPanel().setBusy(false);
		} //end finally	

	} //end loadFrequencyChildren method

	/**
	 * Refresh frequency element result children
	 */
	static void refreshFrequencyChildren(ExplorerTree tree, ExplorerNode parentNode, boolean refresh, boolean expand)
	{
		if(!refresh && parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();

		// Remove any existing child nodes beneath the frequency element node:
		if(parentNode.getChildCount() > 0)
		{
			while(parentNode.getChildCount() > 0)
				treeModel.removeNodeFromParent((ExplorerNode) parentNode.getFirstChild());
		}

		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create new child nodes using the stored result data:
		ResultData freqData = DataStore.frequencyAccess().getFrequencyResults(displayInfo.getBasinName(), displayInfo.getAnalysisName(), displayInfo.getElementName(), displayInfo.getRunName(), false);
		if(freqData != null)
		{
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_FreqOrdElemGraph"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_FAC, controlInfo);
			ExplorerNode newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add element data summary table node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_FreqOrdElemSummary"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.SUMMARY_ELEMENT_FAC, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add element data time series plot node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_FreqOrdElemTimeSeries"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.TIMESERIES_ELEMENT_FAC, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add node for each time series result:
			List<HmsTimeSeries> timeSeries = freqData.getSeries(SeriesGroup.HYDRO);
			ControlInfo connectionInfo = new ControlInfo();
			connectionInfo.setLabel(hms.Messages.get("TDW_Element_TwoDConnections"));
			ExplorerNode freqTwoDFolder = new ExplorerNode(new NodeUserObject(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, connectionInfo));
			Map<String, ExplorerNode> freqTwoDConnectionNodes = new HashMap<>();
			String basinElementKey = StringUtil.escapeName(displayInfo.getElementName());
			Map<String, Set<String>> dssCatalogMap = new HashMap<>();

			// Same catalog prefetch as refreshRunChildren, keyed by DSS file name.
			for (HmsTimeSeries ts : timeSeries)
			{
				String dssPath = ts.DSSFileName();
				dssCatalogMap.putIfAbsent(dssPath, getDssPathSet(dssPath));
			}

			for (HmsTimeSeries ts : timeSeries)
			{
				SeriesDescriptor sd = ts.getDescriptor();
				ControlInfo controlInfo2 = new ControlInfo();
				String newPath = ts.getPath();
				String[] pathParts = newPath.split("/");
				String element2 = pathParts[2];
				// Same 2D grouping rule as refreshRunChildren, on sub-basin nodes only.
				boolean isBoundaryResult = NodeType.SUBBASIN.equals(userObject.getType())
						&& element2 != null
						&& !element2.isEmpty()
						&& !element2.equalsIgnoreCase(basinElementKey);

				if (isBoundaryResult)
				{
					// The 2D folder is inserted lazily, with one connection node per distinct path
					// part.
					newNode = freqTwoDConnectionNodes.computeIfAbsent(element2, connectionNodeCreator ->
					{
						int index = treeModel.getIndexOfChild(parentNode, freqTwoDFolder);
						if (index < 0)
							treeModel.insertNodeInto(freqTwoDFolder, parentNode, parentNode.getChildCount());
						ControlInfo connectionInfo2 = new ControlInfo();
						connectionInfo2.setLabel(connectionNodeCreator);
						NodeUserObject folderNodeUserObject = new NodeUserObject(NodeType.TWO_D_CONNECTION, connectionInfo2);
						ExplorerNode folderNode = new ExplorerNode(folderNodeUserObject);
						treeModel.insertNodeInto(folderNode, freqTwoDFolder, freqTwoDFolder.getChildCount());
						return folderNode;
					});
					ExplorerNode folderNode = newNode;
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.FREQUENCY_RESULT, controlInfo2));
					treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
					newNode.setPlottable(true);
				}
				else
				{
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					nodeUserObject = new NodeUserObject(NodeType.FREQUENCY_RESULT, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end for

			// Get list of any sediment results, then add folder of nodes for each result:
			List<HmsTimeSeries> sedimentResults = freqData.getSeries(SeriesGroup.SEDIMENT);

			if(sedimentResults.size() > 0)
			{
				// Add node for the results table, similar to global result nodes:
				ControlInfo controlInfo2 = new ControlInfo();
				controlInfo2.setLabel(hms.Messages.get("PE3_SedimentResults"));
				controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
				ExplorerNode sedimentFolderNode = new ExplorerNode(new NodeUserObject(NodeType.SEDIMENT_RESULT_FOLDER, controlInfo2));
				treeModel.insertNodeInto(sedimentFolderNode, parentNode, parentNode.getChildCount());
			
				for(HmsTimeSeries ts : sedimentResults)
				{
					// Create leaf node for the specific sediment result:
					SeriesDescriptor sd = ts.getDescriptor();
					ControlInfo controlInfo3 = new ControlInfo();
					controlInfo3.setLabel(sd.toString());
					controlInfo3.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.FREQUENCY_RESULT, controlInfo3));
					treeModel.insertNodeInto(newNode, sedimentFolderNode, sedimentFolderNode.getChildCount());
					// Enable for graph only if the DSS catalog contains the result path:
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end if

			if (expand)
				tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

		} //end if
	} //end refreshFrequencyChildren method

	/**
	 * Load Ensemble result element nodes
	 */
	static void loadEnsembleChildren(ExplorerTree tree, ExplorerNode parentNode)
	{
		// If nodes already loaded, then return:
		if(parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();
		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		explorerPanel().setBusy(true);
		try
		{

			// Get hydrologic elements included in Ensemble result set:
			List elementList = DataStore.ensembleAccess().getEnsembleElements(displayInfo.getBasinName());
			NodeUserObject nodeUserObject;
			ExplorerNode newNode;

			for(Object element1 : elementList)
			{
				ElementInfo element = (ElementInfo) element1;
				ControlInfo controlInfo1 = new ControlInfo();
				controlInfo1.setLabel(element.getName());
				controlInfo1.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.ENSEMBLE_ANALYSIS, displayInfo.getBasinName(), "", "", element.getName(), null));
				NodeType nodeType = NodeType.UNDEFINED;
				if(element.getType().equals(ElementType.SUBBASIN))
					nodeType = NodeType.SUBBASIN;
				else if(element.getType().equals(ElementType.DIVERSION))
					nodeType = NodeType.DIVERSION;
				else if(element.getType().equals(ElementType.JUNCTION))
					nodeType = hms.NodeType.JUNCTION;
				else if(element.getType().equals(ElementType.REACH))
					nodeType = hms.NodeType.REACH;
				else if(element.getType().equals(ElementType.RESERVOIR))
					nodeType = hms.NodeType.RESERVOIR;
				else if(element.getType().equals(ElementType.SINK))
					nodeType = hms.NodeType.SINK;
				else if(element.getType().equals(ElementType.SOURCE))
					nodeType = hms.NodeType.SOURCE;
				nodeUserObject = new NodeUserObject(nodeType, controlInfo1);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(!element.getStatus().equals(ResultsStatus.NOT_AVAILABLE));
			} //end for

		} //end try
		catch (Exception e)
		{
			java.util.logging.Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
			return;
		} //end catch
		finally
		{
			explorerPanel().setBusy(false);
		} //end finally

	} //end loadEnsembleChildren method

	/**
	 * Refresh Ensemble result children
	 */
	static void refreshEnsembleChildren(ExplorerTree tree, ExplorerNode parentNode, boolean refresh, boolean expand)
	{
		if(!refresh && parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();

		// Remove any existing child nodes beneath the ensemble element node:
		if(parentNode.getChildCount() > 0)
		{
			while(parentNode.getChildCount() > 0)
				treeModel.removeNodeFromParent((ExplorerNode) parentNode.getFirstChild());
		}

		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		NodeUserObject nodeUserObject;
		ExplorerNode newNode;
		ControlInfo controlInfo;

		// Use the basin and element names to access the stored element results:
		EnsembleElementAccess elementAccess = DataStore.ensembleAccess().getEnsembleAccess(displayInfo.getBasinName(), displayInfo.getElementName());

		// Add nodes corresponding to each type of result time series that can be displayed in a plot:
		List<SeriesDescriptor> timeSeriesTypes = elementAccess.getTimeSeriesTypes();
		// hasAnnualSeries only decides whether the list is used at all. Once it passes, every MEAN
		// series gets a node, whatever its series type.
		if(timeSeriesTypes != null && hasAnnualSeries(timeSeriesTypes))
		{
			for(SeriesDescriptor seriesType : timeSeriesTypes)
			{
				StatisticType statisticType = seriesType.getStatisticType();
				if(statisticType.equals(StatisticType.MEAN))
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(seriesType.getName());
					// Store the series descriptor in the display info:
					controlInfo.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.ENSEMBLE_ANALYSIS, displayInfo.getBasinName(), "", "", displayInfo.getElementName(), seriesType));
					nodeUserObject = new NodeUserObject(NodeType.SUMMARY_ENSEMBLE_TIMESERIES, controlInfo);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					newNode.setPlottable(true);
				} //end if
			} //end for
		} //end if

		// Add nodes corresponding to each type of tabular statistical result:
		List<SummaryStatistic> statisticsList = elementAccess.getStatistics();
		if(statisticsList != null && statisticsList.size() > 0)
		{
			for(SummaryStatistic statistic : statisticsList)
			{
				controlInfo = new ControlInfo();
				controlInfo.setLabel(statistic.getDisplayName());
				controlInfo.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.ENSEMBLE_ANALYSIS, displayInfo.getBasinName(), "", "", displayInfo.getElementName(), null));
				nodeUserObject = new NodeUserObject(NodeType.SUMMARY_ENSEMBLE_STATISTIC, controlInfo);
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(true);
			} //end for
		} //end if
		
		if (expand)
			tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

	} //end refreshEnsembleChildren method

	/**
	 * Load forecast element nodes
	 */
	static void loadForecastChildren(ExplorerTree tree, ExplorerNode parentNode)
	{
		// If nodes already loaded, then return:
		if(parentNode.getChildCount() > 0)
			return;

		// Return if the node cannot be loaded:
		if(!parentNode.isLoadable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();
		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create sub-nodes for global results:
		explorerPanel().setBusy(true);
		try
		{
			// Retrieve list of forecast element entries:
			List elementList = DataStore.forecastAccess().getForecastElements(displayInfo.getBasinName(), displayInfo.getRunName());
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_RunCalib_SummaryTable"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.SUMMARY_RUN_CALIBRATION, controlInfo);
			ExplorerNode newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Insert sub-basin/reach/junction/reservoir nodes:
			for(Object element1 : elementList)
			{
				ElementResult result = (ElementResult) element1;
				ControlInfo controlInfo1 = new ControlInfo();
				controlInfo1.setLabel(result.getName());
				// The run name is carried into each element node's display info, so
				// refreshForecastChildren can find that element's results.
				controlInfo1.setExtra(new DataDisplayInfo(hms.model.project.ComputeType.FORECAST, displayInfo.getBasinName(), displayInfo.getRunName(), "", result.getName(), null));
				NodeType nodeType = NodeType.UNDEFINED;
				if(result.getType().equals(ElementType.SUBBASIN))
					nodeType = NodeType.SUBBASIN;
				else if(result.getType().equals(ElementType.DIVERSION))
					nodeType = NodeType.DIVERSION;
				else if(result.getType().equals(ElementType.JUNCTION))
					nodeType = hms.NodeType.JUNCTION;
				else if(result.getType().equals(ElementType.REACH))
					nodeType = hms.NodeType.REACH;
				else if(result.getType().equals(ElementType.RESERVOIR))
					nodeType = hms.NodeType.RESERVOIR;
				else if(result.getType().equals(ElementType.SINK))
					nodeType = hms.NodeType.SINK;
				else if(result.getType().equals(ElementType.SOURCE))
					nodeType = hms.NodeType.SOURCE;
				nodeUserObject = new NodeUserObject(nodeType, controlInfo1);
				nodeUserObject.setActive(result.isActive());
				newNode = new ExplorerNode(nodeUserObject);
				treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
				newNode.setPlottable(!result.getStatus().equals(ResultsStatus.NOT_AVAILABLE));
			} //end for

		} //end try
		catch (Exception e)
		{
			java.util.logging.Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
		} //end catch
		finally
		{
			explorerPanel().setBusy(false);
		} //end finally

		// Expanding a node without children would ask for them again, without end.
		if(parentNode.getChildCount() > 0)
			tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

	} //end loadForecastChildren method

	/**
	 * Refresh forecast run node children
	 */
	static void refreshForecastChildren(ExplorerTree tree, ExplorerNode parentNode, boolean refresh, boolean expand)
	{
		if(!refresh && parentNode.getChildCount() > 0)
			return;

		if(!parentNode.isRefreshable())
			return;

		ExplorerTreeModel treeModel = (ExplorerTreeModel)tree.getModel();

		// Remove any existing child nodes beneath the forecast result element node:
		if(parentNode.getChildCount() > 0)
		{
			while(parentNode.getChildCount() > 0)
				treeModel.removeNodeFromParent((ExplorerNode) parentNode.getFirstChild());
		}

		NodeUserObject userObject = (NodeUserObject) parentNode.getUserObject();
		DataDisplayInfo displayInfo = (DataDisplayInfo) userObject.getInfo().getExtra();

		// Create new child nodes using the stored result data:
		ResultData forecastData = DataStore.forecastAccess().getForecastResults(displayInfo.getBasinName(), displayInfo.getRunName(), displayInfo.getElementName(), false);
		if(forecastData != null)
		{
			NodeUserObject nodeUserObject;
			ExplorerNode newNode;
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_ForElementGraph"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_FOR, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);
			
			ElementType et = DataStore.forecastAccess().getForecastElementType(displayInfo.getBasinName(),
					displayInfo.getRunName(), displayInfo.getElementName(), false);

			// See if results include snow water equivalent. If so, create node for plotting it.
			if (et.equals(ElementType.SUBBASIN))
			{
				boolean hasSWE = false;
				HmsTimeSeries hmsts;
				List<HmsTimeSeries> tsList = forecastData.getSeries(SeriesGroup.HYDRO);

				Iterator<HmsTimeSeries> iter = tsList.iterator();
				while (iter.hasNext())
				{
					hmsts = iter.next();
					SeriesDescriptor sd = hmsts.getDescriptor();
					if (sd.getType().equals(SeriesType.SWE))
					{
						hasSWE = true;
						break;
					}
				}
				if (hasSWE)
				{
					ControlInfo controlInfo2 = new ControlInfo();
					controlInfo2.setLabel(hms.Messages.get("PE3_ForElementSnowGraph"));
					controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
					nodeUserObject = new NodeUserObject(NodeType.GRAPH_ELEMENT_FOR, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					newNode.setPlottable(true);
				}
			}

			// Add element data summary table node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_ForElementSummary"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.SUMMARY_ELEMENT_FOR, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add element data time series plot node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("PE3_ForElementTimeSeries"));
			controlInfo.setExtra(new DataDisplayInfo(displayInfo));
			nodeUserObject = new NodeUserObject(NodeType.TIMESERIES_ELEMENT_FOR, controlInfo);
			newNode = new ExplorerNode(nodeUserObject);
			treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			newNode.setPlottable(true);

			// Add node for each time series hydro result:
			List<HmsTimeSeries> timeSeries = forecastData.getSeries(SeriesGroup.HYDRO);
			ControlInfo connectionInfo = new ControlInfo();
			connectionInfo.setLabel(hms.Messages.get("TDW_Element_TwoDConnections"));
			ExplorerNode forecastTwoDFolder = new ExplorerNode(new NodeUserObject(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, connectionInfo));
			Map<String, ExplorerNode> forecastTwoDConnectionNodes = new HashMap<>();
			String basinElementKey = StringUtil.escapeName(displayInfo.getElementName());
			Map<String, Set<String>> dssCatalogMap = new HashMap<>();

			// Same catalog prefetch as refreshRunChildren, keyed by DSS file name.
			for (HmsTimeSeries ts : timeSeries)
			{
				String dssPath = ts.DSSFileName();
				dssCatalogMap.putIfAbsent(dssPath, getDssPathSet(dssPath));
			}

			for (HmsTimeSeries ts : timeSeries)
			{
				SeriesDescriptor sd = ts.getDescriptor();

				ControlInfo controlInfo2 = new ControlInfo();
				String newPath = ts.getPath();
				String[] pathParts = newPath.split("/");
				String element2 = pathParts[2];
				// Same 2D grouping rule as refreshRunChildren, on sub-basin nodes only.
				boolean isBoundaryResult = NodeType.SUBBASIN.equals(userObject.getType())
						&& element2 != null
						&& !element2.isEmpty()
						&& !element2.equalsIgnoreCase(basinElementKey);

				if (isBoundaryResult)
				{
					// The 2D folder is inserted lazily, with one connection node per distinct path
					// part.
					newNode = forecastTwoDConnectionNodes.computeIfAbsent(element2, connectionNodeCreator ->
					{
						int index = treeModel.getIndexOfChild(parentNode, forecastTwoDFolder);
						if (index < 0)
							treeModel.insertNodeInto(forecastTwoDFolder, parentNode, parentNode.getChildCount());
						ControlInfo connectionInfo2 = new ControlInfo();
						connectionInfo2.setLabel(connectionNodeCreator);
						NodeUserObject folderNodeUserObject = new NodeUserObject(NodeType.TWO_D_CONNECTION, connectionInfo2);
						ExplorerNode folderNode = new ExplorerNode(folderNodeUserObject);
						treeModel.insertNodeInto(folderNode, forecastTwoDFolder, forecastTwoDFolder.getChildCount());
						return folderNode;
					});

					ExplorerNode folderNode = newNode;
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.FORECAST_RESULT, controlInfo2));
					treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
					newNode.setPlottable(true);
				}
				else
				{
					controlInfo2.setLabel(sd.toString());
					controlInfo2.setExtra(sd);
					nodeUserObject = new NodeUserObject(NodeType.FORECAST_RESULT, controlInfo2);
					newNode = new ExplorerNode(nodeUserObject);
					treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end for

			// Get list of any sediment results, then add folder of nodes for each result:
			List<HmsTimeSeries> sedimentResults = forecastData.getSeries(SeriesGroup.SEDIMENT);

			if(sedimentResults.size() > 0)
			{
				// Add node for the results table, similar to global result nodes:
				ControlInfo controlInfo2 = new ControlInfo();
				controlInfo2.setLabel(hms.Messages.get("PE3_SedimentResults"));
				controlInfo2.setExtra(new DataDisplayInfo(displayInfo));
				ExplorerNode sedimentFolderNode = new ExplorerNode(new NodeUserObject(NodeType.SEDIMENT_RESULT_FOLDER, controlInfo2));
				treeModel.insertNodeInto(sedimentFolderNode, parentNode, parentNode.getChildCount());
			
				for(HmsTimeSeries ts : sedimentResults)
				{
					// Create leaf node for the specific sediment result:
					SeriesDescriptor sd = ts.getDescriptor();
					ControlInfo controlInfo3 = new ControlInfo();
					controlInfo3.setLabel(sd.toString());
					controlInfo3.setExtra(sd);
					newNode = new ExplorerNode(new NodeUserObject(NodeType.FORECAST_RESULT, controlInfo3));
					treeModel.insertNodeInto(newNode, sedimentFolderNode, sedimentFolderNode.getChildCount());
					// Enable for graph only if the DSS catalog contains the result path:
					boolean inCatalog = dssCatalogMap.get(ts.DSSFileName()).contains(ts.pathname().toUpperCase());
					newNode.setPlottable(inCatalog);
				}
			} //end if

			if (expand)
				tree.expandPath(new TreePath(treeModel.getPathToRoot(parentNode)));

		} //end if
	} //end refreshForecastChildren method

	/**
	 * Add the terrain layer nodes to the explorer tree.
	 */
	static void addTerrainNodes(ExplorerView explorerView, ProjectListTreeNode terrainNode)
	{
		List<Terrain> basins = DataStore.geoStore().getBasins();
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();

		Iterator<Terrain> iter = basins.iterator();
		// Nodes are built in store order. Each comparator-sorted name is then matched back to the
		// first node whose label compares equal, and that node is appended, so children appear in
		// sorted order. The double loop is quadratic in the number of basins.
		Vector<String> nameV = new Vector<>();
		Vector<ProjectListTreeNode> treeNodeV = new Vector<>();

		while(iter.hasNext())
		{
			Terrain basin = iter.next();
			nameV.add(basin.getName());
			ControlInfo info = new ControlInfo(basin.getName(), "", "");
			ProjectListTreeNode newNode = new ProjectListTreeNode(new NodeUserObject(NodeType.TERRAIN, info));
			treeNodeV.add(newNode);
		} //end while

		// Sort the name set and insert nodes in correct order:
		Collections.sort(nameV, comparator());
		for(int i = 0; i < nameV.size(); i++)
		{
			String name = (String) nameV.elementAt(i);
			for(int n = 0; n < treeNodeV.size(); n++)
			{
				ProjectListTreeNode listNode = treeNodeV.elementAt(n);
				NodeUserObject userObject = (NodeUserObject) listNode.getUserObject();
				if(comparator().compare(userObject.getInfo().getLabel(), name) == 0)
				{
					treeModel.insertNodeInto(listNode, terrainNode, terrainNode.getChildCount());
					break;
				}
			} //end for

		} //end for

	} //end addTerrainNodes method

	/**
	 * Add basin model nodes to explorer tree.
	 * @param explorerView explorer project tree view
	 * @param basinFolderNode basin folder node
	 */
	static void addBasinNodes(ExplorerView explorerView, ProjectListTreeNode basinFolderNode)
	{
		List<String> basinList = DataStore.catalog().getBasinNameList();
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();

		ControlInfo inputInfo;
		Vector<ProjectListTreeNode> nodes = new Vector<>();

		// Nodes are built in catalog order. The name list is then sorted in place and each name
		// matched back to the first node that compares equal, so children appear in comparator
		// order.
		for (String basinName : basinList)
		{
			inputInfo = new ControlInfo(basinName, "", "");
			ProjectListTreeNode inputNode = new ProjectListTreeNode(new NodeUserObject(NodeType.BASIN, inputInfo));
			nodes.add(inputNode);
		} //end for

		// Sort input item names:
		Collections.sort(basinList, comparator());

		for (String inputName : basinList)
		{
			for (int n = 0; n < nodes.size(); n++)
			{
				ProjectListTreeNode listNode = nodes.elementAt(n);
				NodeUserObject userObject = (NodeUserObject) listNode.getUserObject();
				if (comparator().compare(userObject.getInfo().getLabel(), inputName) == 0)
				{
					treeModel.insertNodeInto(listNode, basinFolderNode, basinFolderNode.getChildCount());
					break;
				}
			} //end for
		} //end for

	} //end addBasinNodes method

	/**
	 * Add met model nodes to explorer tree.
	 *
	 * @param explorerView explorer project tree view
	 * @param metFolderNode meteorologic folder node
	 */
	static void addMetNodes(ExplorerView explorerView, ProjectListTreeNode metFolderNode)
	{
		List<String> metList = DataStore.catalog().getMetNameList();
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();

		ControlInfo inputInfo;
		Vector<ProjectListTreeNode> nodes = new Vector<>();

		// Same ordering scheme as addBasinNodes: build the nodes, sort the name list in place,
		// then insert by matching each name.
		for (String metName : metList)
		{
			inputInfo = new ControlInfo(metName, "", "");
			ProjectListTreeNode inputNode = new ProjectListTreeNode(new NodeUserObject(NodeType.MET, inputInfo));
			nodes.add(inputNode);
		} //end for

		// Sort item names:
		Collections.sort(metList, comparator());

		for (String inputName : metList)
		{
			for (int n = 0; n < nodes.size(); n++)
			{
				ProjectListTreeNode listNode = nodes.elementAt(n);
				NodeUserObject userObject = (NodeUserObject) listNode.getUserObject();
				if (comparator().compare(userObject.getInfo().getLabel(), inputName) == 0)
				{
					treeModel.insertNodeInto(listNode, metFolderNode, metFolderNode.getChildCount());
					break;
				}
			} //end for
		} //end for

	} //end addMetNodes method

	/**
	 * Add simulation control nodes to the explorer tree.
	 *
	 * @param explorerView explorer project tree view
	 * @param controlFolderNode control folder node
	 */
	static void addControlNodes(ExplorerView explorerView, ProjectListTreeNode controlFolderNode)
	{
		List<ControlInfo> list = DataStore.catalog().controlList();
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();

		Iterator<ControlInfo> iter = list.iterator();
		Vector<String> nameV = new Vector<>();
		Vector<ProjectListTreeNode> treeNodeV = new Vector<>();

		// Names and nodes are collected in list order. The insertion below follows the comparator
		// order of the names.
		while(iter.hasNext())
		{
			ControlInfo info = iter.next();
			nameV.add(info.getLabel());
			ControlInfo userInfo = new ControlInfo(info);
			ProjectListTreeNode inputNode = new ProjectListTreeNode(new NodeUserObject(NodeType.CONTROL, userInfo));
			treeNodeV.add(inputNode);
		} //end while

		// Sort the name set and insert nodes in correct order:
		Collections.sort(nameV, comparator());
		for(int i = 0; i < nameV.size(); i++)
		{
			String name = (String) nameV.elementAt(i);
			for(int n = 0; n < treeNodeV.size(); n++)
			{
				ProjectListTreeNode listNode = (ProjectListTreeNode) treeNodeV.elementAt(n);
				NodeUserObject userObject = (NodeUserObject) listNode.getUserObject();
				if(comparator().compare(userObject.getInfo().getLabel(), name) == 0)
				{
					treeModel.insertNodeInto(listNode, controlFolderNode, controlFolderNode.getChildCount());
					break;
				}
			} //end for

		} //end for

	} //end addControlNodes method

	/**
	 * Add time series gage nodes to the explorer tree.
	 *
	 * @param gageList list of gages in the model
	 * @param gageType type of gages in the list
	 * @param groupType tree node user object identifier
	 * @param groupLabel tree group folder label
	 * @param explorerView explorer project tree view
	 * @param parentNode parent tree node
	 */
	static void addGageNodes(List<SeriesRecord> gageList, GageType gageType, NodeType groupType, String groupLabel, ExplorerView explorerView, ProjectListTreeNode parentNode)
	{
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		int numGages = gageList.size();
		ProjectListTreeNode groupFolderNode = null;

		// The group folder is added only when there is at least one gage. It is created on the
		// first pass of the loop.
		if(gageList.size() > 0)
		{
			ControlInfo controlInfo;

			// Add output series node and child nodes for each series in record set:
			Vector<String> tempV = new Vector<>();
			for(int i = 0; i < numGages; i++)
				tempV.add(gageList.get(i).getName());

			Collections.sort(tempV, comparator());

			for(int i = 0; i < numGages; i++)
			{
				// Add parent series type folder if it does not exist yet:
				if(groupFolderNode == null)
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(groupLabel);
					groupFolderNode = new ProjectListTreeNode(new NodeUserObject(groupType, controlInfo));
					treeModel.insertNodeInto(groupFolderNode, parentNode, parentNode.getChildCount());
				} //end if

				// Get each name in properly sorted order and with the corresponding full series record from the store:
				String gageName = (String) tempV.elementAt(i);
				// Each sorted name is looked up again in the gage store for this gage type. Every
				// name in gageList must resolve there, or gageRecord is null and the next line
				// throws.
				SeriesRecord gageRecord = DataStore.gageStore().findGage(gageName, gageType);

				controlInfo = new ControlInfo();
				controlInfo.setLabel(gageRecord.getName());
				controlInfo.setExtra(gageRecord.getVariableType());
				ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.GAGE, controlInfo));
				treeModel.insertNodeInto(paramNode, groupFolderNode, groupFolderNode.getChildCount());

				// Collect each time window record associated with the gage record:
				addTimeWindowNodes(gageRecord, explorerView, paramNode);
			} //end for
		} //end if

	} //end addGageNodes method

	/**
	 * Add a node for each time window of a gage record. A record without time windows
	 * gets a default window instead.
	 *
	 * @param gageRecord gage record
	 * @param explorerView explorer project tree view
	 * @param parentNode parent tree node of the gage record node
	 */
	static void addTimeWindowNodes(SeriesRecord gageRecord, ExplorerView explorerView, ProjectListTreeNode parentNode)
	{
		// A record with no windows gets a fixed one-day window written to the store instead of a
		// node. This call adds no window node for that record.
		if(gageRecord.getWindows().isEmpty())
		{
			LocalDateTime startTime = LocalDateTime.of(2000, 1, 1, 0, 0);
			LocalDateTime endTime = LocalDateTime.of(2000, 1, 2, 0, 0);
			DataStore.gageStore().applyTimeRange(gageRecord, TimeWindow.of(startTime, endTime));
		}
		else
		{
			for(TimeWindow window : gageRecord.getWindows())
			{
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(window.getLabel());
				controlInfo.setExtra(window.getDetail());

				ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
				ProjectListTreeNode windowNode = new ProjectListTreeNode(new NodeUserObject(NodeType.TIME_WINDOW, controlInfo));
				treeModel.insertNodeInto(windowNode, parentNode, parentNode.getChildCount());
			} //end for
		} //end else

	} //end addTimeWindowNodes method

	/**
	 * Refresh any time-window nodes associated with a gage record
	 *
	 * @param explorerView explorer project tree view
	 */
	static void refreshTimeWindows(ExplorerView explorerView)
	{
		// Returns quietly when the view, its model or its root node is missing.
		if(explorerView == null)
			return;
		ProjectListTreeModel model = explorerView.projectModel();
		ProjectListTreeNode root = explorerView.rootNode();
		if(model == null || root == null)
			return;
		for(Enumeration<TreeNode> nodes = root.depthFirstEnumeration(); nodes.hasMoreElements();)
		{
			Object nextNode = nodes.nextElement();
			if(nextNode instanceof ProjectListTreeNode)
			{
				ProjectListTreeNode node = (ProjectListTreeNode) nextNode;
				if(node.getType().equals(NodeType.TIME_WINDOW))
				{
					ControlInfo info = node.getControlInfo();
					// Only extras that still hold a TimeInterval are converted to a TimeWindow, so
					// a second call leaves already converted nodes untouched. nodeChanged repaints
					// just that node. Only extras change, not the tree structure, so the
					// depth-first enumeration stays valid during the walk.
					if(info.getExtra() instanceof TimeInterval)
					{
						TimeInterval interval = (TimeInterval) info.getExtra();
						var updatedWindow = TimeWindow.of(interval.getStart(), interval.getEnd());
						info.setExtra(updatedWindow);
						model.nodeChanged(node);
					} //end if
				} //end if
			} //end if
		} //end for
	} //end refreshTimeWindows

	/**
	 * Add paired data nodes to the explorer tree.
	 *
	 * @param dataList list of paired entries in model
	 * @param pairedDataType data type of currently added records
	 * @param groupType tree node type folder displaying list of records
	 * @param groupLabel tree node label for the group node parent
	 * @param explorerView explorer tree view
	 * @param parentNode parent tree node
	 */
	static void addPairedDataNodes(List<DataRecord> dataList, DataType pairedDataType, NodeType groupType, String groupLabel, ExplorerView explorerView,
						   ProjectListTreeNode parentNode)
	{
		PairedDataStore pairedStore = DataStore.pairedDataStore();
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		ProjectListTreeNode groupFolderNode = null;
		int numRecords = dataList.size();

		if(dataList.size() > 0)
		{

			// Add record nodes in proper sorted order:
			Vector<String> tempV = new Vector<>();
			for(int i = 0; i < numRecords; i++)
				tempV.add(dataList.get(i).getName());

			Collections.sort(tempV, comparator());

			for(int i = 0; i < numRecords; i++)
			{

				// Append parent group folder if it does not exist yet:
				if(groupFolderNode == null)
				{
					ControlInfo controlInfo = new ControlInfo();
					controlInfo.setLabel(groupLabel);
					groupFolderNode = new ProjectListTreeNode(new NodeUserObject(groupType, controlInfo));
					treeModel.insertNodeInto(groupFolderNode, parentNode, parentNode.getChildCount());
				} //end if

				String pdName = (String) tempV.elementAt(i);
				// Each sorted name is resolved again from the paired-data store for this type. The
				// node label is the record name, and its extra is the record's type, as for a
				// table added later, which finds the node again after a rename.
				DataRecord pd = pairedStore.getRecord(pdName, pairedDataType);
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(pd.getName());
				controlInfo.setExtra(pd.getType());
				ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.PAIRED_DATA_TABLE, controlInfo));
				treeModel.insertNodeInto(paramNode, groupFolderNode, groupFolderNode.getChildCount());

			} //end for
		} //end if

	} //end addPairedDataNodes method

	/**
	 * Add spatial data references to the explorer tree. Only the basic name is displayed in the folder view.
	 *
	 * @param gridList list of grid data references
	 * @param gridDataType data type of the grid records
	 * @param groupType tree node type of the group folder
	 * @param groupLabel label for the group folder
	 * @param explorerView explorer tree view
	 * @param parentNode parent tree node
	 */
	static void addGridNodes(List<DataReference> gridList, DataType gridDataType, NodeType groupType, String groupLabel, ExplorerView explorerView,
							 ProjectListTreeNode parentNode)
	{
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		int numRecords = gridList.size();
		ProjectListTreeNode folderNode = null;

		if(gridList.size() > 0)
		{
			// Add record nodes in proper sorted order:
			Vector<String> tempV = new Vector<>();
			for(int i = 0; i < numRecords; i++)
				tempV.add(gridList.get(i).getName());

			Collections.sort(tempV, comparator());

			for(int i = 0; i < numRecords; i++)
			{
				// Add folder if it does not exist yet:
				if(folderNode == null)
				{
					ControlInfo controlInfo = new ControlInfo();
					controlInfo.setLabel(groupLabel);
					folderNode = new ProjectListTreeNode(new NodeUserObject(groupType, controlInfo));
					treeModel.insertNodeInto(folderNode, parentNode, parentNode.getChildCount());
				} //end if

				String dataName = (String) tempV.elementAt(i);
				// Each sorted name is resolved again from the grid store for this type. The tree
				// shows the record name, and the grid's type is kept as the node's extra, which
				// finds the node again after a rename.
				DataReference gridRecord = DataStore.gridStore().getGridReference(dataName, gridDataType);
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(gridRecord.getName());
				controlInfo.setExtra(gridRecord.getType());
				ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.GRID, controlInfo));
				treeModel.insertNodeInto(paramNode, folderNode, folderNode.getChildCount());
			} //end for
		} //end if

	} //end addGridNodes method

	/**
	 * Add discretization nodes to the explorer tree.
	 *
	 * @param explorerView explorer tree view
	 * @param parentNode parent tree node
	 * @param basinModel basin model reference
	 * @param element element reference
	 */
	static void addDiscretizationNodes(ExplorerView explorerView, ProjectListTreeNode parentNode, BasinModel basinModel, hms.model.basin.BasinElement element)
	{
		// element must be a Subbasin. Children are added in a fixed order: discretization, snow,
		// canopy, second canopy, surface, second surface, loss rate, second loss rate, transform,
		// baseflow, erosion. The second-layer nodes and the erosion node appear only when their
		// conditions hold.
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();

		// Add discretization node, labeled with the discretization method name; a subbasin that
		// is not discretized has none and shows the name of that method:
		Subbasin subbasin = (Subbasin) element;
		ControlInfo controlInfo = new ControlInfo();
		String controlLabel = subbasin.isDiscretized() ? subbasin.getDiscretization().getMethod().getName()
				: hms.model.basin.discretization.ElementType.NONE.getName();

		controlInfo.setLabel(controlLabel);
		ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.DISCRETIZATION, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add two-dimensional connection nodes for the 2D diffusion wave transform:
		if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE))
		{
			// 2D connection nodes hang under the discretization node, not directly under the
			// sub-basin.
			addTwoDConnectionNodes(explorerView, paramNode, subbasin);
		}

		// Add snowmelt node to allow editing of parameters:
		String groupName = hms.Messages.get("Snowmelt_None");
		SnowSettings snowSet = subbasin.getSnowSettings();
		SnowMethod snowMethod = subbasin.getSnowMethod();
		// NONE and UNDEFINED both show the localized "none" label.
		if(!snowMethod.equals(SnowMethod.NONE) && !snowMethod.equals(SnowMethod.UNDEFINED))
			groupName = snowMethod.getDisplayName();
		controlInfo = new ControlInfo();
		controlInfo.setLabel(groupName);
		paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.SNOW, controlInfo));
		// Elevation band nodes go under this snow node.
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add snow elevation bands if they exist:
		// Only a snow method with settings of its own has elevation bands.
		if (snowSet != null && snowSet.hasElevationBands())
			addSnowBandNodes(explorerView, paramNode, snowSet);

		// Add canopy node:
		groupName = hms.Messages.get("CNN_None");
		CanopyMethod canopy = subbasin.getCanopyMethod();
		if(!canopy.equals(CanopyMethod.NONE) && !canopy.equals(CanopyMethod.UNSPECIFIED))
			groupName = canopy.getDisplayName();
		controlInfo = new ControlInfo();
		controlInfo.setLabel(groupName);
		paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.CANOPY, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add canopy node for 2-layer rainfall-runoff model
		if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) &&
				!(subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)))
		{
			// A second canopy layer is added only for kinematic wave with a non-gridded loss
			// method. Its label is the first canopy label with "-2" appended: a method shown as M
			// becomes M-2.
			controlInfo = new ControlInfo();
			controlInfo.setLabel(groupName.concat("-2"));
			paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.CANOPY_2, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if

		// Add surface node:
		groupName = hms.Messages.get("UNN_None");
		SurfaceMethod surface = subbasin.getSurfaceMethod();
		if(!surface.equals(SurfaceMethod.NONE) && !surface.equals(SurfaceMethod.UNSPECIFIED))
			groupName = surface.getDisplayName();
		controlInfo = new ControlInfo();
		controlInfo.setLabel(groupName);
		paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.SURFACE, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add surface node for 2-layer rainfall-runoff model
		if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) &&
				!(subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)))
		{
			// The second surface node follows the same rule as the second canopy node: kinematic
			// wave, none of the four gridded loss methods, and the label plus "-2".
			controlInfo = new ControlInfo();
			controlInfo.setLabel(groupName.concat("-2"));
			paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.SURFACE_2, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if

		// Add loss rate node:
		groupName = hms.Messages.get("LNN_None");
		LossMethod loss = subbasin.getLossMethod();
		if(!loss.equals(LossMethod.LOSS_RATE_NONE) && !loss.equals(LossMethod.UNSPECIFIED_LOSS_RATE))
			groupName = loss.getDisplayName();
		controlInfo = new ControlInfo();
		controlInfo.setLabel(groupName);
		paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.LOSS_RATE, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		
		// Add 2nd loss rate node for 2-layer rainfall-runoff model
		if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) &&
				!(subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS)
				|| subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)))
		{
			// The second loss-rate node excludes only three gridded loss methods. Gridded
			// Green-Ampt is not among them, so kinematic wave with gridded Green-Ampt gets a
			// second loss node but no second canopy or surface node.
			controlInfo = new ControlInfo();
			controlInfo.setLabel(groupName.concat("-2"));
			paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.LOSS_RATE_2, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if

		// Add transform node:
		groupName = hms.Messages.get("TNN_None");
		TransformMethod transform = subbasin.getTransformMethod();
		if(!transform.equals(TransformMethod.TRANSFORM_NONE) && !transform.equals(TransformMethod.UNSPECIFIED_TRANSFORM))
			groupName = transform.getDisplayName();
		controlInfo = new ControlInfo();
		controlInfo.setLabel(groupName);
		paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.TRANSFORM, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add transform options:
		if(transform.equals(TransformMethod.KINEMATIC_WAVE))
		{
			// Add KW channel node:
			controlInfo = new ControlInfo();
			// The kinematic wave children are nested under the transform node in this order:
			// channel, collector, sub-collector, plane 1, plane 2.
			controlInfo.setLabel(hms.Messages.get("TKW_Channel_Name"));
			ProjectListTreeNode transformNode = new ProjectListTreeNode(new NodeUserObject(NodeType.KW_CHANNEL, controlInfo));
			treeModel.insertNodeInto(transformNode, paramNode, paramNode.getChildCount());

			// Add KW collector node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("TKW_Collect_Name"));
			transformNode = new ProjectListTreeNode(new NodeUserObject(NodeType.KW_COLLECTOR, controlInfo));
			treeModel.insertNodeInto(transformNode, paramNode, paramNode.getChildCount());

			// Add KW sub-collector node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("TKW_Subcollect_Name"));
			transformNode = new ProjectListTreeNode(new NodeUserObject(NodeType.KW_SUB_COLLECTOR, controlInfo));
			treeModel.insertNodeInto(transformNode, paramNode, paramNode.getChildCount());

			// Add KW plane 1 node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("TKW_Plane_Name") + " 1");
			transformNode = new ProjectListTreeNode(new NodeUserObject(NodeType.KW_PLANE_1, controlInfo));
			treeModel.insertNodeInto(transformNode, paramNode, paramNode.getChildCount());
			
			// Add KW plane 2 node:
			controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("TKW_Plane_Name") + " 2");
			transformNode = new ProjectListTreeNode(new NodeUserObject(NodeType.KW_PLANE_2, controlInfo));
			treeModel.insertNodeInto(transformNode, paramNode, paramNode.getChildCount());
		} //end if

		// Add baseflow node:
		groupName = hms.Messages.get("BNN_None");
		BaseflowMethod baseflow = subbasin.getBaseflowMethod();
		if(!baseflow.equals(BaseflowMethod.BASEFLOW_NONE) && !baseflow.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW))
			groupName = baseflow.getDisplayName();
		controlInfo = new ControlInfo();
		controlInfo.setLabel(groupName);
		paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.BASEFLOW, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add erosion node to allow editing
		if(subbasin.isSedimentEnabled())
		{
			// Erosion appears only when sediment is enabled on the sub-basin itself. NONE and
			// UNSPECIFIED share the "none" label.
			controlInfo = new ControlInfo();
			groupName = "";
			ErosionMethod ero = subbasin.getErosionMethod();
			if(ero.equals(ErosionMethod.NONE) || ero.equals(ErosionMethod.UNSPECIFIED))
				groupName = hms.Messages.get("ENN_None");
			else
				groupName = ero.getDisplayName();
			controlInfo.setLabel(groupName);
			paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.EROSION, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if

	} //end addDiscretizationNodes method

	/**
	 * Add route nodes to the explorer tree.
	 *
	 * @param explorerView explorer tree view
	 * @param parentNode parent explorer tree node
	 * @param basinModel basin model reference
	 * @param element element reference
	 */
	static void addRouteNodes(ExplorerView explorerView, ProjectListTreeNode parentNode, BasinModel basinModel, hms.model.basin.BasinElement element)
	{
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		String groupLabel= "";
		// element must be a ReachElement. Route methods not listed, including none, fall back to
		// the "none" label.
		ReachElement reachEle = (ReachElement) element;
		RouteMethod routeMethod = reachEle.getRouteMethod();

		// Set group folder name from the route method:
		if(routeMethod.equals(RouteMethod.KINEMATIC_WAVE_ROUTE))
			groupLabel = hms.Messages.get("HKW_Name");
		else if(routeMethod.equals(RouteMethod.LAG))
			groupLabel = hms.Messages.get("HLG_Name");
		else if(routeMethod.equals(RouteMethod.LAG_AND_K))
			groupLabel = hms.Messages.get("HLK_Name");
		else if(routeMethod.equals(RouteMethod.MODIFIED_PULS))
			groupLabel = hms.Messages.get("HMP_Name");
		else if(routeMethod.equals(RouteMethod.MUSKINGUM))
			groupLabel = hms.Messages.get("HMU_Name");
		else if(routeMethod.equals(RouteMethod.MUSKINGUM_CUNGE))
			groupLabel = hms.Messages.get("HMC_Name");
		else if(routeMethod.equals(RouteMethod.NORMAL_DEPTH))
			groupLabel = hms.Messages.get("HND_Name");
		else if(routeMethod.equals(RouteMethod.STRADDLE_STAGGER))
			groupLabel = hms.Messages.get("HSS_Name");
		else
			groupLabel = hms.Messages.get("HNN_None");

		ControlInfo controlInfo = new ControlInfo();
		controlInfo.setLabel(groupLabel);
		ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.ROUTE, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add channel loss node to allow editing
		ChannelLossType channelLoss = reachEle.getChannelLossType();
		// Channel loss types not listed show the "none" label.
		if(channelLoss.equals(ChannelLossType.CONSTANT))
			groupLabel = hms.Messages.get("HCC_Name");
		else if(channelLoss.equals(ChannelLossType.DEFICIT_CONSTANT))
			groupLabel = hms.Messages.get("HDC_Name");
		else if(channelLoss.equals(ChannelLossType.GREEN_AMPT))
			groupLabel = hms.Messages.get("HGA_Name");
		else if(channelLoss.equals(ChannelLossType.PERCOLATION))
			groupLabel = hms.Messages.get("HPL_Name");
		else
			groupLabel = hms.Messages.get("HCN_None");
		controlInfo = new ControlInfo();
		controlInfo.setLabel(groupLabel);
		paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.CHANNELLOSS, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		
		// Add channel sediment node to allow editing
		if(element.isSedimentEnabled())
		{
			controlInfo = new ControlInfo();
			SedimentRoutingMethod bType;
			try
			{
				// A missing sediment or erosion setting anywhere in this chain is treated as
				// UNSPECIFIED, which shows the "none" label.
				bType = reachEle.getSedimentSettings().getErosionSetting().getRoutingMethod();
			} //end try
			catch(NullPointerException ex)
			{
				bType = SedimentRoutingMethod.UNSPECIFIED;
			} //end catch
			if (bType == SedimentRoutingMethod.UNSPECIFIED)
				groupLabel = hms.Messages.get("HSN_None");
			else
				groupLabel = bType.getDisplayName();
			controlInfo.setLabel(groupLabel);
			paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.CHANNELSEDIMENT, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if
		
	} //end addRouteNodes method

	/**
	 * Add diversion nodes to explorer tree
	 *
	 * @param explorerView explorer tree view
	 * @param parentNode parent explorer tree node
	 * @param basinModel basin model reference
	 * @param element element reference
	 */
	static void addDiversionNodes(ExplorerView explorerView, ProjectListTreeNode parentNode, BasinModel basinModel, hms.model.basin.BasinElement element)
	{
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		// element must be a Diversion. Flow types not listed show the "none" label.
		Diversion div = (Diversion) element;
		DiversionType divType = div.getFlowType();
		String groupLabel = "";
		if(divType.equals(DiversionType.INFLOW_DIVERSION))
			groupLabel = hms.Messages.get("DIF_Name");
		else if(divType.equals(DiversionType.LATERAL_WEIR))
			groupLabel = hms.Messages.get("DLW_Name");
		else if(divType.equals(DiversionType.PUMP))
			groupLabel = hms.Messages.get("DPU_Name");
		else if(divType.equals(DiversionType.SPECIFIED))
			groupLabel = hms.Messages.get("DSQ_Name");
		else if(divType.equals(DiversionType.CONSTANT))
			groupLabel = hms.Messages.get("DCO_Name");
		else
			groupLabel = hms.Messages.get("DNN_None");

		ControlInfo controlInfo = new ControlInfo();
		controlInfo.setLabel(groupLabel);
		ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.DIVERSION_FLOW, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add sediment node to allow editing
		if(basinModel.isSedimentEnabled())
		{
			// This sediment node depends on the basin model's sediment flag, not the element's. A
			// missing sediment setting counts as ZERO. UNSPECIFIED and ZERO share one label, and
			// any method not listed leaves the label empty.
			controlInfo = new ControlInfo();
			SedimentMethod sediment = SedimentMethod.ZERO;
			try
			{
				sediment = ((Diversion) element).getSedimentSetting().getType();
			} //end try
			catch(NullPointerException ex)
			{
				sediment = SedimentMethod.ZERO;
			} //end catch
			groupLabel = "";
			if(sediment.equals(SedimentMethod.UNSPECIFIED))
				groupLabel = hms.Messages.get("DSN_None");
			else if(sediment.equals(SedimentMethod.ZERO))
				groupLabel = hms.Messages.get("DSN_None");
			else if(sediment.equals(SedimentMethod.EFFICIENCY))
				groupLabel = hms.Messages.get("DPE_Name");
			else if(sediment.equals(SedimentMethod.SPECIFIED_LOAD))
				groupLabel = hms.Messages.get("DSD_Name");
			controlInfo.setLabel(groupLabel);
			paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.DIVERSION_SEDIMENT, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if
		
	} //end addDiversionNodes method

	/**
	 * Add source nodes to explorer tree
	 *
	 * @param explorerView explorer tree view
	 * @param parentNode parent explorer tree node
	 * @param basinModel basin model reference
	 * @param element element reference
	 */
	static void addSourceNodes(ExplorerView explorerView, ProjectListTreeNode parentNode, BasinModel basinModel, hms.model.basin.BasinElement element)
	{
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		// element must be a SourceElement. A flow type other than the three listed leaves the
		// label empty.
		SourceElement source = (SourceElement) element;
		SourceFlowType sourceFlow = source.getFlowType();
		String groupLabel = "";
		if(sourceFlow.equals(SourceFlowType.ZERO_FLOW))
			groupLabel = hms.Messages.get("SFZ_None");
		else if(sourceFlow.equals(SourceFlowType.GAGE_FLOW))
			groupLabel = hms.Messages.get("SFG_Name");
		else if(sourceFlow.equals(SourceFlowType.CONSTANT_FLOW))
			groupLabel = hms.Messages.get("SFC_Name");

		ControlInfo controlInfo = new ControlInfo();
		controlInfo.setLabel(groupLabel);
		ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.SOURCE_FLOW, controlInfo));
		treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());

		// Add sediment node to allow editing
		if(basinModel.isSedimentEnabled())
		{
			// Depends on the basin model's sediment flag. A missing sediment setting counts as
			// ZERO. UNSPECIFIED and ZERO share one label, and any type not listed leaves the label
			// empty.
			controlInfo = new ControlInfo();
			SourceSedimentType sediment = SourceSedimentType.ZERO;
			try
			{
				sediment = source.getSedimentSetting().getSedimentType();
			} //end try
			catch(NullPointerException ex)
			{
				sediment = SourceSedimentType.ZERO;
			} //end catch
			groupLabel = "";
			if(sediment.equals(SourceSedimentType.UNSPECIFIED))
				groupLabel = hms.Messages.get("SSZ_None");
			else if(sediment.equals(SourceSedimentType.ZERO))
				groupLabel = hms.Messages.get("SSZ_None");
			else if(sediment.equals(SourceSedimentType.ANNUAL_LOAD))
				groupLabel = hms.Messages.get("SSA_Name");
			else if(sediment.equals(SourceSedimentType.GAGE_SEDIMENT))
				groupLabel = hms.Messages.get("SSG_Name");
			controlInfo.setLabel(groupLabel);
			paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.SOURCE_SEDIMENT, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if
		
	} //end addSourceNodes method

	/**
	 * Add reservoir nodes to explorer tree
	 *
	 * @param explorerView explorer tree view
	 * @param parentNode parent explorer tree node
	 * @param basinModel basin model
	 * @param element reservoir element
	 */
	static void addReservoirNodes(ExplorerView explorerView, ProjectListTreeNode parentNode, BasinModel basinModel, hms.model.basin.BasinElement element)
	{
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		// Child order is fixed. First comes the zones folder, then the evaporation node for a
		// specified outflow. For hydraulic routes, the outlets, spillways, dam tops and pumps
		// folders follow, then the single dam-break, seepage, additional-release and evaporation
		// nodes. The sediment node comes last.
		BaseRoute routeMethod = ((ReservoirElement) element).getRoute();

		// If reservoir has zones, then create corresponding zone nodes.
		if(routeMethod instanceof RuleBasedOutflow)
			addReservoirZoneNodes((RuleBasedOutflow)routeMethod, treeModel, parentNode);

		// Add evaporation node for specified outflow with monthly evaporation:
		if(routeMethod instanceof SpecifiedOutflowRoute && ((SpecifiedOutflowRoute) routeMethod).isMonthlyEvaporation())
		{
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(hms.Messages.get("ElementReservoir_Evaporation"));
			ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_EVAPORATION, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if

		// Add outlet, spillway, and dam node for hydraulic element:
		if(routeMethod instanceof HydraulicElement)
		{
			// Add outlet node. If outlet(s) exist, then create node corresponding to each outlet:
			int numStructures = ((HydraulicElement) routeMethod).getOutletCount();
			if(numStructures > 0)
			{
				// Add outlets container:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_Outlets"));
				// Structure folders are typed UNDEFINED and are found later only by this label;
				// see findOutletsNode.
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.UNDEFINED, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());

				// Add specific outlet nodes:
				for(int outletPos = 0; outletPos < numStructures; outletPos++)
				{
					// Outlet numbers are 1-based in the label, in the extra and in getOutlet,
					// matching findStructureNode.
					controlInfo = new ControlInfo();
					controlInfo.setLabel(hms.Messages.get("ElementReservoir_Outlet") + " " + (outletPos + 1));
					// Store outlet index as extra control info:
					controlInfo.setExtra(Integer.valueOf(outletPos + 1));
					ProjectListTreeNode outletNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_OUTLET, controlInfo));
					treeModel.insertNodeInto(outletNode, structureNode, structureNode.getChildCount());

					// Add outlet level nodes:
					var outlet = ((HydraulicElement) routeMethod).getOutlet(outletPos + 1);
					if(outlet instanceof OutletLevelStructure)
					{
						int levelCount = ((OutletLevelStructure) outlet).getLevelCount();
						for(int levelPos = 0; levelPos < levelCount; levelPos++)
						{
							controlInfo = new ControlInfo();
							controlInfo.setLabel(hms.Messages.get("ElementReservoir_OutletLevel_Tree") + " " + (levelPos + 1));
							// Store level index as extra control info:
							controlInfo.setExtra(Integer.valueOf(levelPos));
							// The level extra is 0-based, unlike the 1-based outlet extra above.
							// findStructureChild expects subIndex to be this extra plus 1.
							NodeUserObject nodeObj = new NodeUserObject(NodeType.RESERVOIR_STRUCT_OUTLET_LEVEL, controlInfo);
							treeModel.insertNodeInto(new ProjectListTreeNode(nodeObj), outletNode, outletNode.getChildCount());
						} //end for
					} //end if
				} //end for
			} //end if

			// Add spillway node. If spillway(s) exist, then create node corresponding to each spillway:
			numStructures = ((HydraulicElement) routeMethod).getSpillwayCount();
			if(numStructures > 0)
			{
				// Add spillways container:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_Spillways"));
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.UNDEFINED, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());

				// Spillway nodes:
				for(int spillPos = 0; spillPos < numStructures; spillPos++)
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(hms.Messages.get("ElementReservoir_Spillway") + " " + (spillPos + 1));
					// Store spillway index as extra control info:
					controlInfo.setExtra(Integer.valueOf(spillPos + 1));
					ProjectListTreeNode spillwayNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_SPILLWAY, controlInfo));
					treeModel.insertNodeInto(spillwayNode, structureNode, structureNode.getChildCount());

					// Add gate nodes for the spillway:
					MultiLink spillway = ((HydraulicElement) routeMethod).getSpillway(spillPos + 1);
					// getSpillway must return a spillway for every number up to the spillway
					// count, or the gate count call throws.
					int gateCount = spillway.getGateCount();
					if(gateCount > 0)
					{
						for(int gatePos = 0; gatePos < gateCount; gatePos++)
						{
							controlInfo = new ControlInfo();
							controlInfo.setLabel(hms.Messages.get("ElementReservoir_Gate_Tree") + " " + (gatePos + 1));
							// Store gate index as extra control info:
							controlInfo.setExtra(Integer.valueOf(gatePos));
							// The gate extra is 0-based, unlike the 1-based spillway extra.
							// findStructureChild expects subIndex to be this extra plus 1.
							NodeUserObject nodeObj = new NodeUserObject(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE, controlInfo);
							treeModel.insertNodeInto(new ProjectListTreeNode(nodeObj), spillwayNode, spillwayNode.getChildCount());
						} //end for
					} //end if

				} //end for                

			} //end if

			// Add dam top node. If they exist, then create node corresponding to each dam top:
			numStructures = ((HydraulicElement) routeMethod).getDamTopCount();
			if(numStructures > 0)
			{
				// Add dam tops container:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_DamTops"));
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.UNDEFINED, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());

				// Dam top nodes:
				for(int topPos = 0; topPos < numStructures; topPos++)
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(hms.Messages.get("ElementReservoir_DamTop") + " " + (topPos + 1));
					// Store dam top index as extra control info:
					controlInfo.setExtra(Integer.valueOf(topPos + 1));
					ProjectListTreeNode structureNode2 = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_DAMTOP, controlInfo));
					treeModel.insertNodeInto(structureNode2, structureNode, structureNode.getChildCount());
				} //end for                

			} //end if

			// Add pump node. If they exist, then create node corresponding to each pump:
			numStructures = ((HydraulicElement) routeMethod).getPumpCount();
			if(numStructures > 0)
			{
				// Add pumps container:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_Pumps"));
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.UNDEFINED, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());

				// Pump nodes:
				for(int topPos = 0; topPos < numStructures; topPos++)
				{
					controlInfo = new ControlInfo();
					controlInfo.setLabel(hms.Messages.get("ElementReservoir_Pump") + " " + (topPos + 1));
					// Store pump index as extra control info:
					controlInfo.setExtra(Integer.valueOf(topPos + 1));
					ProjectListTreeNode structureNode2 = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_PUMP, controlInfo));
					treeModel.insertNodeInto(structureNode2, structureNode, structureNode.getChildCount());
				} //end for 

			} //end if

			// Add modeled dam break node (single if exists):
			if(((HydraulicElement) routeMethod).hasDamBreak())
			{
				// Create node for the dam-break structure:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_DamBreak"));
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_DAMBREAK, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());
			} //end if

			// Add dam seepage node (single if exists):
			if(((HydraulicElement) routeMethod).hasDamSeepage())
			{
				// Create node for the dam-seepage structure:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_DamSeepage"));
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());
			} //end if

			// Add additional release node (single if exists):
			if(((HydraulicElement) routeMethod).hasAddRelease())
			{
				// Create node for the additional-release structure:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_AddRelease"));
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_ADDRELEASE, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());
			} //end if

			// Add evaporation node (single if exists):
			if(((HydraulicElement) routeMethod).hasEvaporation())
			{
				// Create node for the evaporation item:
				ControlInfo controlInfo = new ControlInfo();
				controlInfo.setLabel(hms.Messages.get("ElementReservoir_Evaporation"));
				ProjectListTreeNode structureNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_STRUCT_EVAPORATION, controlInfo));
				treeModel.insertNodeInto(structureNode, parentNode, parentNode.getChildCount());
			} //end if

		} //end if

		// Add sediment node to allow editing
		if(element.isSedimentEnabled())
		{
			ControlInfo controlInfo = new ControlInfo();
			String groupLabel = "";
			// The sediment setting must be present whenever sediment is enabled on the element. A
			// release method not listed leaves the label empty.
			SedimentReleaseMethod sRelease = ((ReservoirElement) element).getSedimentMethod().getType();
			if(sRelease.equals(SedimentReleaseMethod.PASS_THROUGH))
				groupLabel = hms.Messages.get("RSZ_Name");
			else if(sRelease.equals(SedimentReleaseMethod.EFFICIENCY_RELEASE))
				groupLabel = hms.Messages.get("RSE_Name");
			else if(sRelease.equals(SedimentReleaseMethod.SPECIFIED_RELEASE))
				groupLabel = hms.Messages.get("RSP_Name");
			else if(sRelease.equals(SedimentReleaseMethod.ZERO))
				groupLabel = hms.Messages.get("RSC_Name");
			else if(sRelease.equals(SedimentReleaseMethod.CHEN_VARIABLE_TRAP))
				groupLabel = hms.Messages.get("RSV_Name");
			else if(sRelease.equals(SedimentReleaseMethod.BRUNE_VARIABLE_TRAP))
				groupLabel = hms.Messages.get("RSB_Name");
			controlInfo.setLabel(groupLabel);
			ProjectListTreeNode paramNode = new ProjectListTreeNode(new NodeUserObject(NodeType.RESERVOIR_SEDIMENT, controlInfo));
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end if

	} //end addReservoirNodes method

	/**
	 * Add 2D connection nodes of the sub-basin discretization.
	 */
	static void addTwoDConnectionNodes(ExplorerView explorerView, ProjectListTreeNode parentNode, Subbasin subbasin)
	{
		// Nothing is added, not even the folder, unless the discretization reports 2D connections
		// and has at least one boundary condition. One child is added per boundary condition, in
		// list order.
		Discretization discretization = subbasin.getDiscretization();
		if (!discretization.hasTwoDConnections())
			return;

		List<BoundaryCondition> bcList = discretization.getBoundaryConditions();
		if (bcList.isEmpty())
			return;

		ControlInfo connectionInfo = new ControlInfo();
		connectionInfo.setLabel(hms.Messages.get("TDW_Element_TwoDConnections"));
		ProjectListTreeNode connectionNode = new ProjectListTreeNode(new NodeUserObject(NodeType.UNDEFINED, connectionInfo));
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();
		treeModel.insertNodeInto(connectionNode, parentNode, parentNode.getChildCount());

		for (BoundaryCondition bc : bcList)
		{
			ControlInfo bcInfo = new ControlInfo();
			bcInfo.setLabel(bc.getName());
			ProjectListTreeNode bcTreeNode = new ProjectListTreeNode(new NodeUserObject(NodeType.TWO_D_CONNECTION, bcInfo));
			treeModel.insertNodeInto(bcTreeNode, connectionNode, connectionNode.getChildCount());
		} //end for

	} //end addTwoDConnectionNodes method

	/**
	 * Add snow elevation band nodes to the explorer tree.
	 *
	 * @param explorerView explorer tree view containing node to be modified
	 * @param parentNode parent tree node
	 * @param snowModel snow settings reference
	 */
	static void addSnowBandNodes(ExplorerView explorerView, ProjectListTreeNode parentNode, SnowSettings snowModel)
	{
		ProjectListTreeModel treeModel = (ProjectListTreeModel) explorerView.getModel();

		if(snowModel.getBands().isEmpty())
			return;

		List<String> bandNames = snowModel.getBands().stream().map(ElevationBand::getName).collect(Collectors.toList());
		if(bandNames.isEmpty())
			return;
		// Band names are sorted with the shared name comparator, so the tree order can differ from
		// the model's band order.
		bandNames.sort(comparator());
		for(String bandName : bandNames)
		{
			ControlInfo controlInfo = new ControlInfo();
			controlInfo.setLabel(bandName);
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.SNOW_ELEVATION_BAND, controlInfo);
			ProjectListTreeNode paramNode = new ProjectListTreeNode(nodeUserObject);
			treeModel.insertNodeInto(paramNode, parentNode, parentNode.getChildCount());
		} //end for

	} //end addSnowBandNodes method

	/**
	 * Add nodes for any met methods selected for a sub-basin or met model.
	 * @param metModel met model providing the methods
	 * @param treeModel tree model receiving the nodes
	 * @param scrollNode parent tree node
	 * @param elementName name of sub-basin element corresponding to this node, or empty for met model
	 * @return true if one or more methods found
	 */
	static boolean addMetMethodNodes(MeteorologicModel metModel, ProjectListTreeModel treeModel, ProjectListTreeNode scrollNode, String elementName)
	{
		// Add the active met methods to the node list in a fixed order:
		ControlInfo controlInfo;
		// The node types are the *_SUBBASIN variants whether the nodes belong to a sub-basin or to
		// a met model. The order is shortwave, longwave, precipitation, evapotranspiration. Each
		// node is added only when its method is in the listed set. A null method throws in the
		// switch or in the equals call.
		ShortwaveMethodType radiation = metModel.getShortwaveMethod();
		hms.model.met.radiation.longwave.LongwaveMethod longwave = metModel.getLongwaveMethod();
		PrecipMethodType precipMethod = metModel.getPrecipMethod();
		EvapotranspirationKind evapotrans = metModel.getEvapMethod();

		// Determine if editors exist for each method:
		boolean haveRadiation = false;
		switch(radiation)
		{
			case BRISTOW_CAMPBELL:
			case FAO_56_SORTWAVE:
			case GRIDDED_BRISTOW_CAMPBELL:
			case HARGREAVES:
			case SHAPIRO_SHORTWAVE:
				haveRadiation = true;
				break;
		} //end switch

		boolean haveLongwave = false;
		switch(longwave)
		{
			case FAO_56_LONGWAVE:
			case SATTERLUND:
				haveLongwave = true;
				break;
		} //end switch

		boolean havePrecip = true;
		if(precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE) || precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES)
				|| precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL) || precipMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM))
			havePrecip = true;
		else
			havePrecip = false;

		boolean haveET = true;
		if(evapotrans.equals(EvapotranspirationKind.MONTHLY_EVAP) || evapotrans.equals(EvapotranspirationKind.PRIESTLEY_TAYLOR)
				|| evapotrans.equals(EvapotranspirationKind.PENMAN_MONTEITH) || evapotrans.equals(EvapotranspirationKind.HARGREAVES)
				|| evapotrans.equals(EvapotranspirationKind.HAMON))
			haveET = true;
		else
			haveET = false;

		// If have the shortwave method (for sub-basin or met model), add node:
		ProjectListTreeNode radiationNode;
		if(haveRadiation)
		{
			controlInfo = new ControlInfo();
			// Once haveRadiation holds, Shapiro is the only remaining case, so it serves as the
			// fallback label.
			if(radiation.equals(ShortwaveMethodType.BRISTOW_CAMPBELL))
				controlInfo.setLabel(hms.Messages.get("BrisCamp_Name"));
			else if(radiation.equals(ShortwaveMethodType.FAO_56_SORTWAVE))
				controlInfo.setLabel(hms.Messages.get("Fao56Short_Name"));
			else if (radiation.equals(ShortwaveMethodType.GRIDDED_BRISTOW_CAMPBELL))
				controlInfo.setLabel(hms.Messages.get("GridBrisCamp_Name"));
			else if (radiation.equals(ShortwaveMethodType.HARGREAVES))
				controlInfo.setLabel(hms.Messages.get("HargreavesShortwave_Name"));
			else
				controlInfo.setLabel(hms.Messages.get("ShapiroShortwave_Name"));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.SHORTWAVE_SUBBASIN, controlInfo);
			radiationNode = new ProjectListTreeNode(nodeUserObject);
			if(radiationNode != null)
				treeModel.insertNodeInto(radiationNode, scrollNode, scrollNode.getChildCount());
		} //end if

		// If have the longwave method (for sub-basin or met model), add node:
		ProjectListTreeNode longwaveNode;
		if(haveLongwave)
		{
			controlInfo = new ControlInfo();
			// Once haveLongwave holds, Satterlund is the only remaining case, so it serves as the
			// fallback label.
			if(longwave.equals(LongwaveMethod.FAO_56_LONGWAVE))
				controlInfo.setLabel(hms.Messages.get("Fao56Long_Name"));
			else
				controlInfo.setLabel(hms.Messages.get("SatterlundLongwave_Name"));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.LONGWAVE_SUBBASIN, controlInfo);
			longwaveNode = new ProjectListTreeNode(nodeUserObject);
			if(longwaveNode != null)
				treeModel.insertNodeInto(longwaveNode, scrollNode, scrollNode.getChildCount());
		} //end if

		// If have precipitation method for sub-basin, add node:
		ProjectListTreeNode precipNode;
		if(havePrecip)
		{
			controlInfo = new ControlInfo();
			if(precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE))
				controlInfo.setLabel(hms.Messages.get("Inverse_Name"));
			else if(precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES))
				controlInfo.setLabel(hms.Messages.get("Gages_Name"));
			else if(precipMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL))
				controlInfo.setLabel(hms.Messages.get("Frequency_Name"));
			else if(precipMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM))
				controlInfo.setLabel(hms.Messages.get("Hypothetical_Name"));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.PRECIPITATION_SUBBASIN, controlInfo);
			precipNode = new ProjectListTreeNode(nodeUserObject);
			if(precipNode != null)
				treeModel.insertNodeInto(precipNode, scrollNode, scrollNode.getChildCount());
		} //end if

		// If have evapotranspiration method for sub-basin, add node:
		ProjectListTreeNode evapotransNode;
		if(haveET)
		{
			controlInfo = new ControlInfo();
			if(evapotrans.equals(EvapotranspirationKind.MONTHLY_EVAP))
				controlInfo.setLabel(hms.Messages.get("MonthlyET_Name"));
			else if(evapotrans.equals(EvapotranspirationKind.PRIESTLEY_TAYLOR))
				controlInfo.setLabel(hms.Messages.get("PriestTaylorET_Name"));
			else if(evapotrans.equals(EvapotranspirationKind.PENMAN_MONTEITH))
				controlInfo.setLabel(hms.Messages.get("PenmanMonteithET_Name"));
			else if(evapotrans.equals(EvapotranspirationKind.HARGREAVES))
				controlInfo.setLabel(hms.Messages.get("HargreavesET_Name"));
			else if(evapotrans.equals(EvapotranspirationKind.HAMON))
				controlInfo.setLabel(hms.Messages.get("HamonET_Name"));
			NodeUserObject nodeUserObject = new NodeUserObject(NodeType.EVAPOTRANS_SUBBASIN, controlInfo);
			evapotransNode = new ProjectListTreeNode(nodeUserObject);
			if(evapotransNode != null)
				treeModel.insertNodeInto(evapotransNode, scrollNode, scrollNode.getChildCount());
		} //end if

		// True when at least one method node was added.
		return(haveRadiation || haveLongwave || havePrecip || haveET);

	} //end addMetMethodNodes

	/**
	 * Get the catalog paths of the specified DSS file.
	 * @param dssPath DSS filename
	 * @return set of catalog paths
	 */
	private static Set<String> getDssPathSet(String dssPath)
	{
		return DssCatalogCache.INSTANCE.getCatalogPaths(dssPath);
	}

	/**
	 * Add reservoir zone nodes as children of the given reservoir node.
	 */
	private static void addReservoirZoneNodes(RuleBasedOutflow rbo, ProjectListTreeModel treeModel, ProjectListTreeNode parentNode)
	{
		List<ReservoirZone> zones = rbo.getZones();

		// No zones folder is added when there are no zones, so findZonesNode then returns null for
		// this reservoir.
		if(zones.isEmpty())
			return;

		// The zones folder is typed UNDEFINED. It is found later only by its label, through
		// findZonesNode, which compares against this same zonesLabel constant.
		ProjectListTreeNode node = createNode(zonesLabel, null, NodeType.UNDEFINED);
		treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());

		addZoneChildNodes(rbo, treeModel, node);

	} // end addReservoirZoneNodes method


	/**
	 * Add zone nodes as children of the given node.
	 */
	private static void addZoneChildNodes(RuleBasedOutflow rbo, ProjectListTreeModel treeModel, ProjectListTreeNode node)
	{
		List<ReservoirZone> zones = rbo.getZones();

		for(int i = 0; i < zones.size(); i++)
		{
			String nodeLabel = indexedLabel(zoneLabel, i);
			NodeType nodeType = NodeType.RESERVOIR_STRUCT_ZONE;

			// The zone node's extra is its 1-based number. This matches findStructureNode, which
			// looks up index - 1 among the children of the zones folder.
			ProjectListTreeNode zoneNode = createNode(nodeLabel, Integer.valueOf(i + 1), nodeType);
			treeModel.insertNodeInto(zoneNode, node, node.getChildCount());

			addStorageObjectiveNode(treeModel, zoneNode);

			ReservoirZone zone = zones.get(i);
			addRuleNodes(zone, treeModel, zoneNode);
		}
	}

	/**
	 * Add the storage objective node to the given zone node.
	 */
	private static void addStorageObjectiveNode(ProjectListTreeModel treeModel, ProjectListTreeNode node)
	{
		String label = hms.Messages.get("RRB_StorageObjective");
		ProjectListTreeNode objectiveNode = createNode(label, null, NodeType.RESERVOIR_STRUCT_STORAGE_OBJECTIVE);
		// Inserted at position 0, so the storage objective is always the zone's first child, ahead
		// of the rule nodes added after it.
		treeModel.insertNodeInto(objectiveNode, node, 0);
	}

	/**
	 * Add rule nodes to the given zone node.
	 */
	private static void addRuleNodes(ReservoirZone zone, ProjectListTreeModel treeModel, ProjectListTreeNode node)
	{
		int nRules = zone.getRules().size();

		for(int i = 0; i < nRules; i++)
		{
			String label = indexedLabel(ruleLabel, i);
			// Rule nodes carry no extra. Their position is held only in the label, numbered by
			// indexedLabel.
			ProjectListTreeNode ruleNode = createNode(label, null, NodeType.RESERVOIR_STRUCT_RULE);
			treeModel.insertNodeInto(ruleNode, node, node.getChildCount());
		}
	}

	/**
	 * Append the index of the tree node to the label.
	 */
	public static String indexedLabel(String label, int i)
	{
		// Labels are numbered 1-based: i = 2 yields the label followed by " 3". parseIndex
		// recovers 2 from that text.
		return label + " " + (i + 1);
	}

	/**
	 * Retrieves the index (0-based) of the tree node label.
	 */
	public static int parseIndex(String label)
	{
		// This is the inverse of indexedLabel. The last space-separated word is read as a 1-based
		// number and returned 0-based, so a label ending in " 3" gives 2. A number below 1 is
		// clamped, so " 0" gives 0. A null label or a non-numeric last word is logged and also
		// gives 0, so a bad label maps to the first item without failing.
		try
		{
			String[] parts = label.split(" ");
			if(parts.length < 1)
				return 0;
			int num = Integer.parseInt(parts[parts.length - 1]); // index is last item
			return Math.max(num, 1) - 1;
		} // end try
		catch(Exception e)
		{
			LOG.warning(e.getMessage());
			return 0;
		} // end catch
	}

	/**
	 * Create a tree node.
	 *
	 * @param label the label of the tree node
	 * @param extra the extra property of the tree node
	 * @param type  the type of the tree node
	 * @return the created tree node
	 */
	private static ProjectListTreeNode createNode(String label, Object extra, NodeType type)
	{
		// A null extra leaves the control info's extra untouched rather than setting it to null.
		ControlInfo controlInfo = new ControlInfo();
		controlInfo.setLabel(label);
		if(extra != null)
			controlInfo.setExtra(extra);

		NodeUserObject userObject = new NodeUserObject(type, controlInfo);
		return new ProjectListTreeNode(userObject);
	}
	/**
	 * Applies a pure rename or a structured edit for the given tree node.
	 */
	static boolean applyNodeEdit(NodeEditTarget target, TreePath path, String oldName, String newName)
	{
		// Only a project-list node whose parent is also a project-list node can be edited. The
		// root, or any other kind of node, returns false without running a task.
		if(!(path.getLastPathComponent() instanceof ProjectListTreeNode node)
				|| !(node.getParent() instanceof ProjectListTreeNode parent))
		{
			return false;
		}

		NodeType type = node.getType();
		NodeType context = parent.getType();

		// Rename-only nodes bypass the command switch. In that case the target must also be a
		// NodeEditListener, or the cast throws.
		if(node.isRenameOnly())
		{
			NodeRenameTask task = new NodeRenameTask(oldName, newName, Optional.empty());
			task.setTarget((NodeEditListener)target);
			TaskRunner.submit(task);
			return true;
		}

		// Basin, met, control and terrain nodes are keyed by their own type. Gage, paired-data and
		// grid nodes share one node type per kind. For them, the parent group folder's type (the
		// groupType given when the folder was built) tells the command which collection holds the
		// record.
		NodeEditCommand command = switch(type)
		{
			case BASIN, MET, CONTROL, TERRAIN -> new NodeEditCommand(type, oldName, newName, Optional.empty());
			case GAGE, PAIRED_DATA_TABLE, GRID -> new NodeEditCommand(context, oldName, newName, Optional.empty());
			default -> null;
		};

		// Other node types are not editable here. False reports that no task was started.
		if(command == null)
		{
			return false;
		}

		command.setTarget(target);
		TaskRunner.submit(command);
		return true;
	}
}
