/*
 * Merges a selection of subbasins, or of reaches, into one new element of the basin model. create
 * holds the model for the whole edit: it prepares the node source, opens an update and an element
 * batch, joins the selected geometries, writes the joined shape as one named feature into the
 * matching layer of the basin's geometry folder, then rewires the network and hands the replaced
 * names back to the model. Once the model is acquired, the finally block closes the batch and
 * update, releases the model and resets the map tool, whatever the outcome. A missing basin, a
 * null or mixed selection, or any throwable gives -1.
 */
package hms.basin.task;

import hec.heclib.util.HecDouble;

import hms.ErrorProcessor;
import hms.Hms;
import hms.geo.BasinFileNames;
import hms.geo.ProjectRef;
import hms.basin.flow.ReachEndpoints;
import hms.geo.transform.CoordinateTransformer;
import hms.geo.crs.CrsUtils;
import hms.hydrology.geometry.SliverUnion;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSet;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.map.MapInteractionTool;
import hms.model.ModelElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFilter;
import hms.model.basin.BasinModel;
import hms.model.basin.DivertTarget;
import hms.model.basin.Link;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class ElementMergeTask implements Callable {
	private static final Logger logger = Logger.getLogger(ElementMergeTask.class.getName());

	/**
	 * Not final, because create falls back to the current basin when none was given.
	 */
	private BasinProxy basin;
	private final BasinElement[] elements;

	public ElementMergeTask(BasinProxy basin, BasinElement[] elements) {
		this.basin = basin;
		this.elements = elements;
	}

	/**
	 * Merges the selected subbasins or reaches into one new element
	 *
	 * @return 0 if completed without error, -1 if an error occurred
	 */
	public Integer create() throws Exception {
		try {
			if (basin == null) {
				basin = DataStore.getCurrentBasin();
			}
			if (basin == null) {
				return -1;
			}
			if (elements == null) {
				return -1;
			}

			// From here every exit, the early return for a mixed selection included, passes
			// through the finally below, which ends the batch and update, closes the node source
			// and releases the model.
			BasinModel manager = basin.acquire();
			manager.getNodeSource().prepare();
			manager.beginUpdate();
			manager.getElementRegistry().beginBatch();

			try {
				// all selected elements must be of the same category
				List<BasinElement> selected = Arrays.asList(elements);
				// An empty array gives an empty set, so it is refused just like a mix of subbasins
				// and reaches.
				Set<ElementType> catSet = selected.stream().map(BasinElement::getElementType).collect(Collectors.toSet());
				if (catSet.size() != 1) {
					return -1;
				}

				ElementType cat = catSet.iterator().next();
				// The registry's order serves as basin order: both sorts below rank each selected
				// element by its index in this list, and a name missing from it gets -1 and sorts
				// first.
				List<String> bmElements = manager.getElementRegistry().getElements().stream()
					.map(ModelElement::getName)
					.collect(Collectors.toList());

				int numSelected = selected.size();
				// The union is taken from the array before any sorting; the sorts below reorder
				// the same array, since the list wraps it.
				Geometry union = SliverUnion.union2(Arrays.stream(elements).map(BasinElement::getGeometry).collect(Collectors.toList()));

				String bp = BasinFileNames.directoryOf(manager).toString();
				String crs = manager.getNodeSource().getProjectName();

				if (cat.equals(ElementType.SUBBASIN)) {
					String newName = manager.generateName(ElementType.SUBBASIN, "Subbasin-");
					// sort the selection in basin order
					selected.sort(Comparator.comparingInt((e) -> bmElements.indexOf(e.getName())));

					// The last subbasin in basin order is the template: it is duplicated below and
					// the copy takes its downstream link.
					BasinElement lastSelected = selected.get(numSelected - 1);

					List<String> upNames = new ArrayList<>();
					List<ProjectRef> upstreamElements = new ArrayList<>();
					List<BasinElement> junctionsWithPf = new ArrayList<>();
					upNames.add(lastSelected.getName());

					// Each other selected subbasin is walked downstream through any chain of
					// junctions to the first element that is not one; for example, Subbasin-1 to
					// Junction-A to Junction-B to Reach-3 adds all three as candidates.
					for (int i = 0; i < numSelected - 1; i++) {
						BasinElement element_i = selected.get(i);
						String elemName = element_i.getName();
						upstreamElements.add(ProjectRef.of(elemName, cat));
						upNames.add(elemName);

						// collect the downstream junctions and the first non-junction element
						BasinElement ds = element_i.getDownstream();
						while (ds.getCategory().equals(ElementType.JUNCTION)) {
							junctionsWithPf.add(ds);
							ds = ds.getDownstream();
						}
						junctionsWithPf.add(ds);
					}

					// The group names hold only the template subbasin while the joined feature is
					// written; they are replaced further down by the full list of merged elements.
					BasinFileNames.setGroupNames(manager, Collections.singletonList(ProjectRef.of(lastSelected.getName(), cat)));

					// write the merged geometry to the subbasin layer
					FeatureSet fs = FeatureSet.of(Collections.singletonList(SpatialFeature.builder()
						.withGeometry(union)
						.withAttribute(StringAttribute.of("name", newName))
						.build()), crs);
					VectorFileWriter.builder()
						.setPath(bp)
						.setLayerName("subbasin2d")
						.build().write(fs);

					// The new subbasin is a duplicate of the template, renamed, given the joined
					// geometry and sent to the template's downstream element.
					BasinElement created = manager.duplicateElement(lastSelected);
					created.setName(newName);
					// The map draws the element's own geometry, so it takes the joined one too.
					created.setGeometry(union);
					created.setDownstream(lastSelected.getDownstream(), true);

					// elements whose upstream elements are all merged are merged as well
					for (BasinElement element : junctionsWithPf.stream().distinct()
						.sorted(Comparator.comparingInt((e) -> bmElements.indexOf(e.getName())))
						.collect(Collectors.toList())) {
						if (upNames.containsAll(BasinFilter.getUpstreamElements(element).stream()
							.map(ModelElement::getName)
							.collect(Collectors.toList()))) {
							upNames.add(element.getName());
							upstreamElements.add(ProjectRef.of(element.getName(), cat));
						}
					}

					BasinFileNames.setGroupNames(manager, upstreamElements);
					// upNames starts with the template subbasin, so every selected subbasin and
					// each merged downstream element goes back to the model.
					manager.setElementNames(upNames);

					// area in the unit system of the basin
					Unit unit = CrsUtils.getLinearUnit(crs);
					// The area unit is the square of the reference system's linear unit; for unit
					// system 2 it becomes square kilometres, for 1 square miles, and any other
					// value leaves the area unset; for example, 2,500,000 in a metre system gives
					// 2.5.
					Unit areaUnit = unit.multiply(unit).asType(Area.class);
					if (manager.getUnitSystem() == 2) {
						UnitConverter converter = areaUnit.getConverterTo(MetricPrefix.KILO(Units.METRE)
							.multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class));
						created.setArea(new HecDouble(converter.convert(union.getArea())));
					} else if (manager.getUnitSystem() == 1) {
						UnitConverter converter = areaUnit.getConverterTo(USCustomary.MILE.multiply(USCustomary.MILE)
							.asType(Area.class));
						created.setArea(new HecDouble(converter.convert(union.getArea())));
					}

					// The centroid is reprojected to geographic coordinates for longitude and
					// latitude, while the canvas position keeps the projected coordinates.
					Point centroid = union.getCentroid();
					try (CoordinateTransformer ct = CoordinateTransformer.builder()
						.from(crs)
						.toGeographic()
						.build()) {
						Point point = ct.transformPoint(centroid);
						created.getLongitude().setValue(point.getX());
						created.getLatitude().setValue(point.getY());
					}
					created.getLocation().setCanvasPosition(centroid.getX(), centroid.getY());
				} else if (cat.equals(ElementType.REACH)) {
					String newName = manager.generateName(ElementType.REACH, "Reach-");
					// sort the selection in basin order
					selected.sort(Comparator.comparingInt((e) -> bmElements.indexOf(e.getName())));

					// The first reach in basin order receives the upstream inflow, and the last
					// one is renamed to become the new reach.
					BasinElement firstSelected = selected.get(0);
					BasinElement lastSelected = selected.get(numSelected - 1);

					ArrayList<ProjectRef> selectedRefs = new ArrayList<>();
					selected.forEach((e) -> selectedRefs.add(ProjectRef.of(e.getName(), ElementType.REACH)));
					BasinFileNames.setGroupNames(manager, selectedRefs);

					// write the merged geometry to the reach layer
					FeatureSet fs = FeatureSet.of(Collections.singletonList(SpatialFeature.builder()
						.withGeometry(union)
						.withAttribute(StringAttribute.of("name", newName))
						.build()), crs);
					VectorFileWriter.builder()
						.setPath(bp)
						.setLayerName("reach2d")
						.build().write(fs);

					// disconnect the elements upstream of the first reach
					List<BasinElement> upstream = new ArrayList<>();
					// Upstream elements are gathered first and disconnected in a second loop, then
					// reconnected to the renamed reach once the other names have been handed back.
					for (Link link : firstSelected.getInflowLinks()) {
						upstream.add(link.getUpstream().asElement());
					}
					for (BasinElement element : upstream) {
						element.removeDownstream((DivertTarget) firstSelected);
					}

					manager.renameElement(lastSelected, newName);

					List<String> mergedNames = new ArrayList<>();
					// Only the single junction directly below each earlier reach is merged, unlike
					// the subbasin branch, which follows whole chains of junctions.
					for (int i = 0; i < numSelected - 1; i++) {
						BasinElement element = selected.get(i);
						mergedNames.add(element.getName());
						BasinElement ds = element.getDownstream();
						if (ds.getCategory().equals(ElementType.JUNCTION)) {
							mergedNames.add(ds.getName());
						}
					}
					manager.setElementNames(mergedNames);

					// reconnect the upstream elements to the new reach
					BasinElement newReach = manager.getElement(newName);
					for (BasinElement element : upstream) {
						element.setDownstream(newReach, false);
					}

					BasinElement reach = manager.getElement(newName);
					reach.setGeometry(union);
					String path = manager.getFiles().getFlowAccumulationPath();
					// Endpoints come from the joined line and the flow accumulation raster: the
					// start sets the from-position and the end the canvas position.
					ReachEndpoints endpoints = new ReachEndpoints(union, path);
					Coordinate start = endpoints.getStartPoint();
					Coordinate end = endpoints.getEndPoint();
					reach.getLocation().setCanvasPosition(end.getX(), end.getY());
					reach.getLocation().setFromCanvasPosition(start.getX(), start.getY());
				}
			} finally {
				manager.getElementRegistry().flush();
				manager.getElementRegistry().endBatch();
				manager.endUpdate();
				manager.getNodeSource().close();
				basin.release();

				// Queued on the event thread because it touches Swing components, so it runs after
				// create has returned.
				SwingUtilities.invokeLater(() -> {
					Hms.hmsFrame().getMapPanel().setActiveTool(new MapInteractionTool());
					Hms.hmsFrame().refresh();
				});
			}
		} catch (Throwable th) {
			ErrorProcessor.notifyError(th);
			return -1;
		}

		return 0;
	}

	@Override
	public Object call() throws Exception {
		return create();
	}
}
