package hms.model.forecast;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.model.basin.blend.LinearTaperBlend;
import hms.model.basin.snow.SnowMethod;
import hms.model.CategoryType;
import hms.model.data.DataStore;
import hms.model.project.ProjectBase;
import java.text.Collator;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class ForecastAlternative extends ProjectBase implements Comparable {

	static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());

	private String name2;

	private final ReentrantLock stateLock = new ReentrantLock();

	private LocalDateTime forecastTime;

	private String description;

	private String computeName;

	final AlternativeProperties properties;

	private Map<CacheKey, ParameterAdjustment> parameterAdjustments;

	private final ReentrantLock lock2;

	private final ReentrantLock timeLock;

	private Map<String, RouteGroup> routeGroups;

	private Map<EntryKey, SoilMoistureAdjustment> lossStates;

	private Map<EntryKey, SoilMoistureAdjustment> storageStates;

	private boolean hasStates;

	private List<BasinElement> elements;

	@Deprecated
	private String legacyName;

	private String selectedName;

	private hms.model.basin.Basin2 basinCache;

	private BasinModel basinModel;

	private boolean changed;

	private BasinWatcher basinListeners;

	private ModelWatcher modelWatcher;

	final List<AlternativeListener> listeners;

	private hms.model.project.RunSettings runSettings;

	private HashMap<String, hms.catalog.CatalogEntry> catalogEntries;

	private boolean initialized;

	private hms.model.basin.Basin2 getBasin() {
		if (basinCache == null) {
			// Loaded lazily on first use. A null or empty basin name, or a name with no proxy,
			// leaves the cache null, so the next call tries again.
			basinCache = loadBasin(getBasinModelName());
		}
		return basinCache;
	}

	private hms.model.basin.Basin2 loadBasin(final String newBasinName) {
		// A name equal under the name collator keeps the current basin. Otherwise links, the basin
		// and its watcher are released before the new proxy is fetched, so no listener stays
		// attached to the old basin.
		if (basinCache != null) {
			if (hms.model.data.DataPaths.getNameCollator().equals(newBasinName, basinCache.readName())) {
				return basinCache;
			}
			if (basinModel != null) {
				releaseLinks();
				releaseBasin();
			}
			if (basinListeners != null) {
				basinListeners.dispose();
				basinListeners = null;
			}
			basinCache = null;
		}

		if (newBasinName != null && newBasinName.length() > 0) {
			basinCache = DataStore.getInstance().getBasinProxy(newBasinName);
			if (basinCache != null) {
				basinListeners = new BasinWatcher(basinCache, this);
				// Attach only when the basin is already in memory. The acquire is balanced by the
				// release right after.
				if (basinCache.isLoaded()) {
					attachBasinModel(basinCache.acquire());
					basinCache.release();
				}
			} else {
				final Object[] args = {newBasinName, getModelDirectory()};
				ErrorProcessor.notifyError(15008, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			}
		}
		return basinCache;
	}

	/** Get the index of the model basin. */
	public int getBasinIndex() {
		return getBasinCopy().getIndex();
	}

	public List<BasinElement> getElements() {
		// An empty list counts as not loaded, so every call retries until the basin model yields
		// elements. Without a basin model an empty Vector is returned and nothing is cached in
		// effect.
		if ((elements == null) || (elements.size() == 0)) {
			// (Re-)attempt to load elements when none are cached.
			BasinModel basinModel = getBasinCopy();
			if (basinModel != null) {
				elements = basinModel.getElementList();
			} else {
				elements = new Vector<>();
			}
		}
		return elements;
	}

	/**
	 * Empties the list in place so the next getElements call reloads it. Callers holding the old
	 * list see it empty.
	 */
	final void clearBasinCache() {
		if (elements != null) {
			elements.clear();
		}
	}

	public BasinElement findElement(final String elementName) {
		return findElementByName(elementName, getElements());
	}

	private BasinElement findElementByName(final String elementName, final List<BasinElement> elements) {
		for (BasinElement element : elements) {
			if (hms.model.data.DataPaths.getNameCollator().equals(elementName, element.getName())) {
				return element;
			}
		}
		return null;
	}

	public List<hms.model.UncertaintyParameter> collectParameters(final CategoryType categoryType) {
		final List<BasinElement> elements2 = getElements();
		final List<hms.model.UncertaintyParameter> parameters = new ArrayList<>();
		final HecDouble emptyValue = new HecDouble();
		for (final BasinElement element : elements2) {
			final List<hms.model.UncertaintyParameter> elementParameters = element.getParameters(categoryType);
			for (final hms.model.UncertaintyParameter elementParameter : elementParameters) {
				boolean added = false;
				for (final hms.model.UncertaintyParameter aParameter : parameters) {
					// Parameters are deduplicated by id across elements, so each parameter appears
					// once even if many elements share it.
					if (aParameter.getId() == elementParameter.getId()) {
						added = true;
						break;
					}
				}
				if (!added) {
					// Copies carry the parameter definition with an empty value, not the element's
					// current value.
					hms.model.UncertaintyParameter uncertainty =
					new hms.model.UncertaintyParameter(elementParameter);
					uncertainty.setValue(emptyValue);

					parameters.add(uncertainty);
				}
			}
		}
		return parameters;
	}

	public List<hms.model.UncertaintyParameter> collectParameters(final ZoneElement zone, final CategoryType categoryType) {
		List<String> elementNames = zone.getElementNames();
		List<hms.model.UncertaintyParameter> parameters = new ArrayList<>();
		final HecDouble emptyValue = new HecDouble();
		// Only component types listed in the switch yield parameters. Any other type leaves the
		// category null and the element is skipped. Loss, transform, baseflow and snow cast to
		// Subbasin and routing casts to ReachElement, so zone members must be of that kind.
		final hms.model.ComponentType elementType = categoryType.getComponentType();
		for (String elementName : elementNames) {
			BasinElement basinElement = findElement(elementName);
			CategoryType elementCategoryType = null;

			switch (elementType) {
				case LOSS_RATE: {
					elementCategoryType = ((Subbasin) basinElement).getLossMethod();
					break;
				}
				case TRANSFORM: {
					elementCategoryType = ((Subbasin) basinElement).getTransformMethod();
					break;
				}
				case BASEFLOW: {
					elementCategoryType = ((Subbasin) basinElement).getBaseflowMethod();
					break;
				}
				case CHANNEL_ROUTE: {
					elementCategoryType = ((ReachElement) basinElement).getRouteMethod();
					break;
				}
				case SNOW: {
					elementCategoryType = ((Subbasin) basinElement).getSnowMethod();
					break;
				}
			}

			if (elementCategoryType != null) {
				if (elementCategoryType.equals(categoryType)) {
					if (elementCategoryType != null) {
						final List<hms.model.UncertaintyParameter> elementParameters = basinElement.getParameters(elementCategoryType);
						for (final hms.model.UncertaintyParameter elementParameter : elementParameters) {
							boolean added = false;
							for (final hms.model.UncertaintyParameter aParameter : parameters) {
								if (aParameter.getId() == elementParameter.getId()) {
									added = true;
									break;
								}
							}
							if (!added) {
								hms.model.UncertaintyParameter uncertainty =
									new hms.model.UncertaintyParameter(elementParameter);
								uncertainty.setValue(emptyValue);

								parameters.add(uncertainty);
							}
						}
					}
				}
			}
		}
		return parameters;
	}

	/**
	 * Unlike the other overloads, parameters are not deduplicated here, since they come from one
	 * element.
	 */
	public List<hms.model.UncertaintyParameter> collectParameters(final BasinElement element, final hms.model.ComponentType elementType) {
		List<hms.model.UncertaintyParameter> parameters = new ArrayList<>();
		final HecDouble emptyValue = new HecDouble();
		CategoryType elementCategoryType = null;
		switch (elementType) {
			case LOSS_RATE: {
				elementCategoryType = ((Subbasin) element).getLossMethod();
				break;
			}
			case TRANSFORM: {
				elementCategoryType = ((Subbasin) element).getTransformMethod();
				break;
			}
			case BASEFLOW: {
				elementCategoryType = ((Subbasin) element).getBaseflowMethod();
				break;
			}
			case CHANNEL_ROUTE: {
				elementCategoryType = ((ReachElement) element).getRouteMethod();
				break;
			}
			case SNOW: {
				elementCategoryType = ((Subbasin) element).getSnowMethod();
				break;
			}
		}

		if (elementCategoryType != null) {
			final List<hms.model.UncertaintyParameter> elementParameters = element.getParameters(elementCategoryType);
			for (final hms.model.UncertaintyParameter elementParameter : elementParameters) {
				hms.model.UncertaintyParameter uncertainty =
					new hms.model.UncertaintyParameter(elementParameter);
				uncertainty.setValue(emptyValue);

				parameters.add(uncertainty);
			}
		}
		return parameters;
	}

	public hms.ParameterValue getBaseValue(final String computeRunName, final hms.model.UncertaintyParameter uncertainty) {
		hms.ParameterValue currentValue = new hms.ParameterValue(uncertainty.getUnits());
		String zoneName = "";
		switch (uncertainty.getMethod().getComponentType()) {
			case LOSS_RATE: {
				zoneName = getBasinLinkName();
				break;
			}
			case TRANSFORM: {
				zoneName = getMeteorologyLinkName();
				break;
			}
			case BASEFLOW: {
				zoneName = getBaseflowZone();
				break;
			}
			case CHANNEL_ROUTE: {
				zoneName = getGridLinkName();
				break;
			}
			case SNOW: {
				zoneName = getOutputLinkName();
				break;
			}
			default: {
				// Only the five component types above have a zone link. Any other type fails here.
				throw new UnsupportedOperationException("ForecastAlternative.getBaseValue() is not programmed for "
						+ uncertainty.getName(true));
			}
		}
		BasinModel basinModel = getBasinCopy();
		currentValue.setIndex(basinModel.getIndex());
		// Averages the child values of the element's zone. Subbasins are weighted by area and
		// other elements count 1 each. For example, subbasins of area 10 and 30 with values 0.2
		// and 0.6 give (2 + 18) / 40 = 0.5. Children without a value are skipped. If none has a
		// value, the result keeps no value. Precision is the largest among the children.
		if (zoneName.length() > 0) {
			ZoneElement zoneElement = findBasinModel(zoneName).getZone(computeRunName);
			double sumWeight = 0.0;
			double sumValue = 0.0;
			int precision = -1;
			for (String childName : zoneElement.getElementNames()) {
				BasinElement childElement = basinModel.getElement(childName);
				ParameterValue oldValue = childElement.getValue((hms.model.Parameter) uncertainty);

				if (oldValue.hasValue()) {
					precision = Math.max(precision, oldValue.getValue().precision());
					if (childElement.getElementType().equals(hms.model.project.ElementType.SUBBASIN)) {
						// area-weighted average for subbasins
						double area = childElement.getArea().doubleValue();
						sumWeight += area;
						sumValue += area * oldValue.doubleValue();
					} else {
						sumWeight += 1.0;
						sumValue += oldValue.doubleValue();
					}
				}
			}

			if (sumWeight > 0.0) {
				HecDouble value = new HecDouble();
				value.setPrecision(precision);
				value.set(sumValue / sumWeight);
				currentValue.setValue(value);
			}
		}
		return currentValue;
	}

	public Basin findBasinModel(final String modelName) {
		BasinModel basinModel = getBasinCopy();
		if (basinModel == null) {
			return null;
		}
		return basinModel.getBasin(modelName);
	}

	/**
	 * Subbasin components select subbasin basins, channel components select reach basins, and any
	 * unlisted type returns every basin. Without a basin model the list is empty.
	 */
	public List<Basin> getBasinsOfType(final hms.model.ComponentType elementType) {
		final List<Basin> basinList = new ArrayList<>();
		final BasinModel basinModel = getBasinCopy();
		if (basinModel == null) {
			return basinList;
		}

		final List<Basin> fullList = basinModel.getBasins();
		switch (elementType) {
			case LOSS_RATE:
			case TRANSFORM:
			case BASEFLOW:
			case SNOW:
			case CANOPY:
			case SURFACE: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.SUBBASIN)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			case CHANNEL_ROUTE:
			case CHANNEL_LOSS_GAIN: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.REACH)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			case DIVERSION: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.DIVERSION)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			case RESERVOIR: {
				for (final Basin overlay : fullList) {
					if (overlay.getElementType().equals(hms.model.project.ElementType.RESERVOIR)) {
						basinList.add(overlay);
					}
				}
				break;
			}
			default: {
				for (final Basin overlay : fullList) {
					basinList.add(overlay);
				}
			}
		}
		return basinList;
	}

	/**
	 * Null for component types without a zone link, or when the link name is empty.
	 */
	protected Basin getBasinForType(final hms.model.ComponentType elementType) {
		String currentZoneName = "";
		switch (elementType) {
			case LOSS_RATE: {
				currentZoneName = getBasinLinkName();
				break;
			}
			case TRANSFORM: {
				currentZoneName = getMeteorologyLinkName();
				break;
			}
			case BASEFLOW: {
				currentZoneName = getBaseflowZone();
				break;
			}
			case CHANNEL_ROUTE: {
				currentZoneName = getGridLinkName();
				break;
			}
			case SNOW: {
				currentZoneName = getOutputLinkName();
				break;
			}
		}
		if (currentZoneName.length() > 0) {
			return findBasinModel(currentZoneName);
		}
		return null;
	}

	private void applyBlend(List<BasinElement> elements) {
		// With auto routing, only elements named in an override are changed. Without it, every
		// blend is removed.
		if (isAutoRouting()) {
			for (final BlendOverride overrideValue : getOverrides()) {
				final BasinElement element =
				findElementByName(overrideValue.getElementName(), elements);
				if (element != null) {
					if (overrideValue.isBlendEnabled()) {
						hms.model.basin.blend.BlendMethod blendType = overrideValue.getBlendMethod();
						element.setBlendMethod(blendType);

						if (overrideValue.getBlendWeight().hasValue()) {
							HecDouble blendDouble = new HecDouble(overrideValue.getBlendWeight().getValue());
							element.getBlend().setWeight(blendDouble);
						}

						if (overrideValue.getBlendDuration().hasValue()) {
							HecDouble blendDouble = new HecDouble(overrideValue.getBlendDuration().getValue());
							// Override durations are scaled by 60 before storing, so 1.5 becomes
							// 90.
							blendDouble.multiply(60.0);
							element.getBlend().setDuration(blendDouble);
						}

						if (blendType.equals(hms.model.basin.blend.BlendMethod.LINEAR_TAPER_BLEND)) {
							HecDouble blendDouble = new HecDouble(overrideValue.getTaperDuration().getValue());
							blendDouble.multiply(60.0);
							((LinearTaperBlend) element.getBlend()).setTaperDuration(blendDouble);
						}
					} else {
						element.setBlendMethod(hms.model.basin.blend.BlendMethod.NO_BLEND);
					}
					// Also update anything that is carried
					// by the blend.
					element.setCarryover(overrideValue.getCarryover());
				}
			}
		} else {
			for (BasinElement element : elements) {
				if (element.hasBlend()) {
					element.setBlendMethod(hms.model.basin.blend.BlendMethod.NO_BLEND);
				}
			}
		}
	}

	protected void applyAdjustments(final LocalDateTime startDate, final List<BasinElement> elements) {
		// An empty element list or missing start date leaves every state untouched and hasStates
		// unchanged.
		if ((startDate == null) || elements.isEmpty()) {
			return;
		}

		if (!hasStates) {
			// avoid further processing
			return;
		}

		// Names of subbasins already set from a storage state. The loss-state pass below skips
		// them, so a storage state wins over a zone-wide loss state for the same subbasin.
		final List<String> don = new ArrayList<>();
		boolean foundAdjustments = false;

		// Check storage states first, and then loss states.
		Map<EntryKey, SoilMoistureAdjustment> table = getStorageStates();
		Set<EntryKey> values = table.keySet();

		for (BasinElement element : elements) {
			if (element instanceof Subbasin) {
				for (final EntryKey entry : values) {
					if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), entry.getName())) {
						final SoilMoistureAdjustment tuple = table.get(entry);
						if (tuple.getValues().size() > 0) { // If at least one value is set
							Subbasin subbasin = (Subbasin) element;
							tuple.apply(startDate, subbasin);
							don.add(subbasin.getName());
							foundAdjustments = true;
						}
					}
				}
			}
		}

		// Now check loss states
		table = getLossStates();
		values = table.keySet();
		Basin lossRateBasin = getBasinForType(hms.model.ComponentType.LOSS_RATE);
		boolean foundMoreAdjustments = false;
		for (EntryKey entry : values) {
			final SoilMoistureAdjustment tuple = table.get(entry);
			if (tuple.getValues().size() > 0) { // If at least one value is set
				ZoneElement zone = lossRateBasin.getZone(tuple.getZoneName());
				List<String> names = zone.getElementNames();
				for (String zoneName : names) {
					if (!don.contains(zoneName)) {
						for (BasinElement element : elements) {
							if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), zoneName)) {
								tuple.apply(startDate, (Subbasin) element);
							}
						}
					}
				}
				foundMoreAdjustments = true;
			}
		}

		// When no state had a value, hasStates is cleared and later calls return at the check
		// above without scanning the tables.
		if (!foundMoreAdjustments && !foundAdjustments) {
			hasStates = false;
		}
	}

	/**
	 * Parameter maps are applied before the model and group replacements. clearCache comes last so
	 * cached results reflect every adjustment.
	 */
	private void applyAll(final List<BasinElement> elements) {
		// for each parameter set, apply it
		// other than blend
		applyParameters(elements, lossRateElements(), lossRateParameters(), getBasinLinkName());
		applyParameters(elements, transformElements(), transformParameters(), getMeteorologyLinkName());
		applyParameters(elements, baseflowElements(), baseflowParameters(), getBaseflowZone());
		applyParameters(elements, routingElements(), channelRouteParameters(), getGridLinkName());
		applyParameters(elements, snowElements(), snowParameters(), getOutputLinkName());

		applyBaseflowModels(elements, getBaseflowModels());
		applyRouteGroups(elements, getRoutingModels());
		applyReservoirGroups(elements, getReservoirModels());

		// Clear cached results.
		clearCache();
	}

	public void applyBaseflowModels(final List<BasinElement> elements, final Map<String, BaseflowModel> models) {
		// All three group appliers share lock2, so their changes to elements never interleave.
		lock2.lock();
		try {
			for (BasinElement element : elements) {
				if (element instanceof Subbasin subbasin) {
					BaseflowModel model = models.get(subbasin.getName());
					if (model != null) {
						model.apply(subbasin);
						subbasin.setModifiedTime(model.getModifiedTime());
					}
				}
			}
		} finally {
			lock2.unlock();
		}
	}

	public void applyRouteGroups(final List<BasinElement> elements, final Map<String, RouteGroup> groups) {
		lock2.lock();
		try {
			for (BasinElement element : elements) {
				if (element instanceof ReachElement reach) {
					RouteGroup group = groups.get(reach.getName());
					if (group != null) {
						group.apply(reach);
						reach.setModifiedTime(group.getModifiedTime());
					}
				}
			}
		} finally {
			lock2.unlock();
		}
	}

	public void applyReservoirGroups(final List<BasinElement> elements, final Map<String, ReservoirGroup> groups) {
		lock2.lock();
		try {
			// Each group is applied to every element whose name matches its reservoir under the
			// name collator. The element is assumed to be a ReservoirElement.
			for (ReservoirGroup group : groups.values()) {
				final String reservoirName = group.getReservoirName();
				for (BasinElement element : elements) {
					if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), reservoirName)) {
						ReservoirElement reservoir = (ReservoirElement) element;
						group.apply(reservoir);
						reservoir.setModifiedTime(group.getModifiedTime());
					}
				}
			}
		} finally {
			lock2.unlock();
		}
	}

	/**
	 * Element-level entries are applied first and their names recorded, so a zone-level entry
	 * never overwrites an element that has its own adjustment. Old values come from the basin
	 * copy, not from the target list, so each adjustment starts from the base value instead of
	 * stacking on earlier runs.
	 */
	private void applyParameters(final List<BasinElement> elements, final Map<CacheKey, ParameterAdjustment> parameters, final Map<CacheKey, ParameterAdjustment> methods, final String zoneName) {
		final BasinModel basinModel = getBasinCopy();

		// Set up to keep track of all applied parameter names
		// so that we don't apply the same parameters multiple times
		List<String> appliedNames = new ArrayList<>();
		for (Map.Entry<CacheKey, ParameterAdjustment> entry : parameters.entrySet()) {
			String elementName = entry.getKey().getName();
			ParameterAdjustment oldParameter = entry.getValue();
			for (final BasinElement element : elements) {
				if (hms.model.data.DataPaths.getNameCollator().equals(elementName, element.getName())) {
					BasinElement oldElement = basinModel.getElement(elementName);
					applyParameter(oldParameter, oldElement, element);
					appliedNames.add(elementName);
				}
			}
		}

		Basin zoneBasin = basinModel.getBasin(zoneName);
		if (zoneBasin != null) {
			for (Map.Entry<CacheKey, ParameterAdjustment> entry : methods.entrySet()) {
				String zoneElementName = entry.getKey().getName();
				ParameterAdjustment oldParameter = entry.getValue();
				ZoneElement zoneElement = zoneBasin.getZone(zoneElementName);
				if (zoneElement == null) {
					continue;
				}
				for (String basinElementName : zoneElement.getElementNames()) {
					// If parameter has already been applied
					// move on to the next
					if (appliedNames.contains(basinElementName)) {
						continue;
					}
					BasinElement oldElement = basinModel.getElement(basinElementName);
					if (oldElement == null) {
						continue;
					}
					BasinElement element = findElementByName(basinElementName, elements);
					if (element == null) {
						continue;
					}
					applyParameter(oldParameter, oldElement, element);
				}
			}
		}
	}

	/**
	 * A parameter applies only when the target's current method for that component equals the
	 * parameter's method. Mixed methods within a zone therefore receive only matching parameters.
	 */
	private boolean appliesTo(final ParameterAdjustment adjustment, final BasinElement targetElement) {
		boolean applies = false;
		final hms.model.ComponentType elementType = adjustment.getParameter().getMethod().getComponentType();

		if (elementType.equals(hms.model.ComponentType.CANOPY)) {
			if (((Subbasin) targetElement).getCanopyMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(hms.model.ComponentType.SURFACE)) {
			if (((Subbasin) targetElement).getSurfaceMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(hms.model.ComponentType.LOSS_RATE)) {
			if (((Subbasin) targetElement).getLossMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(hms.model.ComponentType.TRANSFORM)) {
			if (((Subbasin) targetElement).getTransformMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(hms.model.ComponentType.BASEFLOW)) {
			if (((Subbasin) targetElement).getBaseflowMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(hms.model.ComponentType.CHANNEL_ROUTE)) {
			if (((ReachElement) targetElement).getRouteMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(hms.model.ComponentType.CHANNEL_LOSS_GAIN)) {
			if (((ReachElement) targetElement).getLossGainMethod().equals(
					adjustment.getParameter().getMethod())) {
				applies = true;
			}
		} else if (elementType.equals(hms.model.ComponentType.SNOW)) {
			Subbasin targetSubbasin = (Subbasin) targetElement;
			if (targetSubbasin.getSnowMethod().equals(adjustment.getParameter().getMethod())) {
				applies = true;
			} else {
				// special case for grid temperature index methods:
				// If the old TEMPERATURE_INDEX method is chosen, the parameters
				// from both methods are applied.
				if (adjustment.getParameter().getMethod().equals(SnowMethod.TEMPERATURE_INDEX)
						&& targetSubbasin.getSnowMethod().equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
					applies = true;
				}
			}
		}
		return applies;
	}

	private void applyParameter(final ParameterAdjustment adjustment, final BasinElement oldElement, final BasinElement targetElement) {
		// Some parameters apply to some methods and not to others.
		// Need to make sure we are applying to elements that match
		// the modeling method for this parameter.
		// It could be that different methods for the same element type
		// get mixed in the zone parameter options.
		if (!appliesTo(adjustment, targetElement)) {
			return; // don't apply this one
		}

		HecDouble newValue = adjustedValue(adjustment, oldElement);
		// An undefined result leaves the target's value and modified time unchanged.
		if (newValue.isDefined()) {
			targetElement.setValue(adjustment.getParameter(), newValue);
			targetElement.setModifiedTime(adjustment.getModifiedTime());
			// don't flag as recomputed as short term setting
			targetElement.setChanged(adjustment.getParameter(), false);
		}
	}

	/**
	 * Starts from the element's current value. VALUE replaces it, INCREMENT adds and FACTOR
	 * multiplies. For example, a base of 0.3 becomes 0.36 with FACTOR 1.2 and 0.35 with INCREMENT
	 * 0.05. An undefined base, or an adjustment with no value, returns the base as read. An
	 * unknown adjustment type throws.
	 */
	private HecDouble adjustedValue(final ParameterAdjustment adjustment, final BasinElement oldElement) {
		HecDouble newValue = oldElement.getValue((hms.model.Parameter) adjustment.getParameter()).getValue();

		if (newValue.isDefined() && adjustment.getAdjustmentValue().hasValue()) {
			switch (adjustment.getAdjustmentType()) {
				case NONE: {
					break;
				}
				case VALUE: {
					newValue.set(adjustment.getAdjustmentValue().getValue());
					break;
				}
				case INCREMENT: {
					newValue.add(adjustment.getAdjustmentValue().getValue());
					break;
				}
				case FACTOR: {
					newValue.multiply(adjustment.getAdjustmentValue().getValue());
					break;
				}
				default: {
					throw new IllegalArgumentException("adjustment type =  " + adjustment.getAdjustmentType());
				}
			}

		}
		return newValue;
	}

	/**
	 * Returns the latest modified time of any adjustment affecting the named element. A valid
	 * entry already in nameToDate is returned without rescanning. The scan stops at the first
	 * source later than cutoff, so the value stored in nameToDate is then only known to exceed
	 * cutoff, not to be the maximum. A null cutoff never stops early.
	 */
	public ZonedDateTime findLatestModifiedTime(ZonedDateTime cutoff, String name, Optional<Map<String, ZonedDateTime>> nameToDate) {
		timeLock.lock();
		try {
			ZonedDateTime maxModified = hms.util.DateTimes.minDateTime;

			if (nameToDate.isPresent()) {
				maxModified = nameToDate.get().getOrDefault(name, hms.util.DateTimes.minDateTime);
				if (hms.util.DateTimes.isValid(maxModified)) {
					return maxModified;
				}
			}

			for (ModifiedTimeSource source : getModifiedTimeSources(getBasinCopy().getElement(name), name)) {
				maxModified = source.latestModifiedTime(maxModified);
				// Callers only need to know that something changed after cutoff, so the remaining
				// sources are skipped.
				if (isLaterThan(maxModified, cutoff)) {
					break;
				}
			}

			if (nameToDate.isPresent()) {
				nameToDate.get().put(name, maxModified);
			}

			return maxModified;
		} finally {
			timeLock.unlock();
		}
	}

	private List<ModifiedTimeSource> getModifiedTimeSources(BasinElement element, final String name) {
		List<ModifiedTimeSource> sources;

		switch (element.getElementType()) {
			case SUBBASIN:
				sources = getSubbasinTimeSources(name);
				break;
			case REACH:
				sources = getReachTimeSources(name);
				break;
			case RESERVOIR:
				sources = List.of(maxModified -> latestModified(getReservoirModels().values(), name, maxModified));
				break;
			default:
				sources = List.of();
				break;
		}
		return sources;
	}

	private List<ModifiedTimeSource> getSubbasinTimeSources(final String name) {
		return List.of(
				maxModified -> latestModified(lossRateParameters().values(), getBasinLinkName(), name, maxModified),
				maxModified -> latestModified(lossRateElements().values(), name, maxModified),
				maxModified -> latestModified(transformParameters().values(), getMeteorologyLinkName(), name, maxModified),
				maxModified -> latestModified(transformElements().values(), name, maxModified),
				maxModified -> latestModified(baseflowParameters().values(), getBaseflowZone(), name, maxModified),
				maxModified -> latestModified(baseflowElements().values(), name, maxModified),
				maxModified -> latestModified(getBaseflowModels().values(), name, maxModified),

				maxModified -> latestModified(getLossStates().values(), getBasinLinkName(), name, maxModified),

				maxModified -> latestModified(getStorageStates().values(), name, maxModified)
		);
	}

	private List<ModifiedTimeSource> getReachTimeSources(final String name) {
		return List.of(
				maxModified -> latestModified(channelRouteParameters().values(), getGridLinkName(), name, maxModified),
				maxModified -> latestModified(routingElements().values(), name, maxModified),
				maxModified -> latestModified(getRoutingModels().values(), name, maxModified),

				maxModified -> latestModified(snowParameters().values(), getOutputLinkName(), name, maxModified),
				maxModified -> latestModified(snowElements().values(), name, maxModified)
		);
	}

	/**
	 * Finds the zone containing the element in the named basin and matches adjustments by that
	 * zone's name. With no basin or no zone, minModified is returned.
	 */
	private ZonedDateTime latestModified(final Collection<? extends Adjustment> adjustments, final String zoneName, final String elementName, final ZonedDateTime minModified) {
		Basin basin = findBasinModel(zoneName);
		if (basin == null) {
			return minModified;
		}
		return basin.findZone(elementName)
				.map(zone -> latestModified(adjustments, zone.getName(), minModified))
				.orElse(minModified);
	}

	/**
	 * Latest modified time among adjustments whose element name matches, never earlier than
	 * minModified.
	 */
	private ZonedDateTime latestModified(final Collection<? extends Adjustment> adjustments, final String name, final ZonedDateTime minModified) {
		Collator collator = hms.model.data.DataPaths.getCollator();
		return adjustments.stream()
				.filter(adjustment -> collator.equals(adjustment.getElementName(), name))
				.map(Adjustment::getModifiedTime)
				.reduce(minModified, (t1, t2) -> t2.isAfter(t1) ? t2 : t1);
	}

	private static boolean isLaterThan(final ZonedDateTime a, final ZonedDateTime b) {
		// A null bound is never exceeded.
		return b != null && a.isAfter(b);
	}

	protected void applyUpdates(final List<BasinElement> elements) {
		applyReservoirBlends(elements, getReservoirModels());
	}

	private void applyReservoirBlends(final List<BasinElement> elements, final Map<String, ReservoirGroup> groups) {
		// Reservoir blends use a time step built from the forecast date and time interval.
		final hms.model.TimeStep dates = hms.model.TimeStep.of(getForecastDate(), getTimeInterval());
		for (ReservoirGroup group : groups.values()) {
			final String reservoirName = group.getReservoirName();
			for (BasinElement element : elements) {
				if (hms.model.data.DataPaths.getNameCollator().equals(element.getName(), reservoirName)) {
					ReservoirElement reservoir = (ReservoirElement) element;
					group.apply(dates, reservoir);
				}
			}
		}
	}
	/**
	 * With an adjustment for this option, only the adjusted value is set on a fresh result.
	 * Otherwise the element's own value is returned.
	 */
	public ParameterValue computeElementValue(final String elementName, final String computeOption, final hms.model.UncertaintyParameter uncertainty) {
		ParameterValue result = new ParameterValue(uncertainty.getUnits());
		ParameterAdjustment adjustment = getAdjustment(computeOption, uncertainty);
		BasinElement element = getBasinCopy().getElement(elementName);

		if (adjustment != null) {
			HecDouble adjustedValue = adjustedValue(adjustment, element);
			result.setAdjustedValue(adjustedValue);
		} else {
			result = element.getValue((hms.model.Parameter) uncertainty);
		}

		return result;
	}

}
