package hms.model.basin;

import app.model.basin.loss.LossMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Selects basin elements by type, and lists the methods that subbasins and reaches use.
 */
public final class BasinFilter {

    private BasinFilter() {
    }

    /**
     * @return the elements of the type, in their order
     */
    @SuppressWarnings("unchecked")
    public static <T extends BasinElement> List<T> filterByType(List<? extends BasinElement> elements, ElementType type) {
        List<T> list = new ArrayList<>();
        for (BasinElement element : elements) {
            if (type.equals(element.getElementType())) {
                list.add((T) element);
            }
        }
        return list;
    }

    /**
     * @return the elements of the type, in their order
     */
    public static <T extends BasinElement> List<T> filter(List<? extends BasinElement> elements, ElementType type) {
        return filterByType(elements, type);
    }

    /**
     * @return the elements upstream of an element, the element itself left out
     */
    public static List<BasinElement> getUpstreamElements(BasinElement element) {
        Set<BasinElement> set = new LinkedHashSet<>();
        element.collectDescendants(set, true, false);
        return new ArrayList<>(set);
    }

    /**
     * The distinct values a function gives for the subbasins of a list, in the order met.
     */
    private static <T> List<T> subbasinValues(List<? extends BasinElement> elements, Function<Subbasin, T> value) {
        Set<T> set = new LinkedHashSet<>();
        for (BasinElement element : elements) {
            if (element instanceof Subbasin subbasin) {
                set.add(value.apply(subbasin));
            }
        }
        return new ArrayList<>(set);
    }

    /** @return the loss methods the subbasins use */
    public static List<LossMethod> lossMethods(List<? extends BasinElement> elements) {
        return subbasinValues(elements, Subbasin::getLossMethod);
    }

    /** @return the transform methods the subbasins use */
    public static List<TransformMethod> transformMethods(List<? extends BasinElement> elements) {
        return subbasinValues(elements, Subbasin::getTransformMethod);
    }

    /** @return the baseflow methods the subbasins use */
    public static List<BaseflowMethod> baseflowMethods(List<? extends BasinElement> elements) {
        return subbasinValues(elements, Subbasin::getBaseflowMethod);
    }

    /** @return the snow methods the subbasins use */
    public static List<SnowMethod> snowMethods(List<? extends BasinElement> elements) {
        return subbasinValues(elements, Subbasin::getSnowMethod);
    }

    /**
     * @return the routing methods the reaches use
     */
    public static List<RouteMethod> routeMethods(List<? extends BasinElement> elements) {
        Set<RouteMethod> set = new LinkedHashSet<>();
        for (BasinElement element : elements) {
            if (element instanceof ReachElement reach) {
                set.add(reach.getRouteMethod());
            }
        }
        return new ArrayList<>(set);
    }

    /**
     * @return true when a subbasin computes snow
     */
    public static boolean usesSnow(List<? extends BasinElement> elements) {
        return snowMethods(elements).stream().anyMatch(m -> !SnowMethod.NONE.equals(m));
    }

    /**
     * @return true when a subbasin turns precipitation into runoff, so the meteorology must give
     *     precipitation
     */
    public static boolean usesPrecipitation(List<? extends BasinElement> elements) {
        return transformMethods(elements).stream().anyMatch(m -> !TransformMethod.TRANSFORM_NONE.equals(m));
    }

    /**
     * @return true when a subbasin needs precipitation
     */
    public static boolean requiresPrecip(List<? extends BasinElement> elements) {
        return usesPrecipitation(elements);
    }

    /**
     * @return true when an element's results are stale, so it must be computed
     */
    public static boolean hasAnySet(List<? extends BasinElement> elements) {
        return elements.stream().anyMatch(e -> e.getComputeStatus() != ComputeStatus.COMPUTED_NO_CHANGE);
    }

    /**
     * @return true when no element's results are stale
     */
    public static boolean hasNoneSet(List<? extends BasinElement> elements) {
        return !hasAnySet(elements);
    }
}
