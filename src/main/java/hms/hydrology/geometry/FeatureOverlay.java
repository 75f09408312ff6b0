/*
 * Overlays groups of polygon features so that each output piece is covered by one feature from
 * every group and carries all of their merged attributes. Features are grouped by their key set,
 * and the groups are ordered largest first. intersectAll starts from the cleaned first group. For
 * each following group, it intersects the running result with that group through an STRtree
 * envelope index.
 */
package hms.hydrology.geometry;

import hms.fileio.AttributeKey;
import hms.fileio.FeatureAttribute;
import hms.fileio.DoubleAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.IntAttribute;
import hms.fileio.LongAttribute;
import hms.fileio.StringAttribute;
import hms.geo.buffer.PolygonCleaner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.index.strtree.STRtree;

public class FeatureOverlay {

  private static final Logger LOGGER = Logger.getLogger(FeatureOverlay.class.getName());

  private final Map<Set<AttributeKey>, List<SpatialFeature>> groups;

  private FeatureOverlay(List<SpatialFeature> features) {
    Map<Set<AttributeKey>, List<SpatialFeature>> grouped = new HashMap<>();
    features.forEach(feature -> grouped.computeIfAbsent(feature.getKeys(), k -> new ArrayList<>()).add(feature));
    // Sorting by size, descending, makes the largest group the seed; ties keep HashMap iteration
    // order, which is unspecified.
    groups = grouped.entrySet().stream()
            .sorted((a, b) -> b.getValue().size() - a.getValue().size())
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
  }

  @SafeVarargs
  public static FeatureOverlay create(List<SpatialFeature>... lists) {
    List<SpatialFeature> all = Stream.of(lists).flatMap(List::stream).toList();
    return new FeatureOverlay(all);
  }

  public List<SpatialFeature> intersectAll() {
    List<Map.Entry<Set<AttributeKey>, List<SpatialFeature>>> entries = new ArrayList<>(groups.entrySet());

    // With no features at all there is no first group, and get(0) throws
    // IndexOutOfBoundsException.
    List<SpatialFeature> current = Collections.synchronizedList(new ArrayList<>(cleanFeatures(entries.get(0).getValue())));

    for (int i = 1; i < entries.size(); i++) {
      List<SpatialFeature> clean = cleanFeatures(entries.get(i).getValue());
      STRtree index = new STRtree();
      for (SpatialFeature feature : clean) {
        // Features are indexed by bounding envelope, so queries return envelope overlaps only and
        // the exact intersection below filters them.
        index.insert(feature.getGeometry().getEnvelopeInternal(), feature);
      }
      index.build();

      // A concurrent set is needed because the parallel stream adds to it from several threads.
      Set<SpatialFeature> next = Collections.newSetFromMap(new ConcurrentHashMap<>());

      current.parallelStream().forEach(candidate -> {
        Geometry cg = candidate.getGeometry();
        for (Object o : index.query(cg.getEnvelopeInternal())) {
          SpatialFeature indexed = (SpatialFeature) o;
          Geometry ig = indexed.getGeometry();
          Geometry intersection;

          try {
            intersection = cg.intersection(ig);
          } catch (Exception e) {
            // A pair whose intersection throws is logged and skipped, so one bad geometry does not
            // stop the overlay.
            LOGGER.log(Level.WARNING, "Intersection failed", e);
            continue;
          }

          if (intersection.isEmpty()) continue;

          // Point or line contact between neighbours is discarded; only area survives.
          Geometry geometry = polygonPart(intersection);
          if (geometry == null || geometry.isEmpty()) continue;

          List<FeatureAttribute> attributes = mergeAttributes(candidate.getAttributes(), indexed.getAttributes());
          next.add(SpatialFeature.builder().setGeometry(geometry).setAttributes(attributes).build());
        }
      });

      // Runs after the parallel stream has finished. If a group overlaps nothing, current becomes
      // empty and stays empty for every later group.
      current.clear();
      current.addAll(next);

    }

    return current;

  }

  private static List<SpatialFeature> cleanFeatures(List<SpatialFeature> features) {
    if (features.isEmpty()) return Collections.emptyList();
    return features.stream()
            .map(FeatureOverlay::cleanFeature)
            .filter(Objects::nonNull)
            .toList();
  }

  /**
   * Drops empty geometries and passes valid polygonal ones through untouched. Anything else goes
   * through PolygonCleaner. The original feature is kept if the cleaner returns the same instance;
   * otherwise its attributes are copied onto the cleaned geometry.
   */
  private static SpatialFeature cleanFeature(SpatialFeature feature) {
    Geometry geometry = feature.getGeometry();
    if (geometry.isEmpty()) return null;
    if ((geometry instanceof Polygon || geometry instanceof MultiPolygon) && geometry.isValid()) {
      return feature;
    }

    Geometry cleaned = PolygonCleaner.clean(geometry);
    if (cleaned.isEmpty()) return null;
    if (cleaned == geometry) return feature;

    return SpatialFeature.builder().setGeometry(cleaned).setAttributes(feature.getAttributes()).build();
  }

  /**
   * Polygon and MultiPolygon come back as they are. From a collection, only its direct Polygon
   * members are kept: one yields a Polygon, several yield a MultiPolygon. Anything else, such as a
   * line, gives null.
   */
  private static Geometry polygonPart(Geometry geometry) {
    if (geometry instanceof Polygon || geometry instanceof MultiPolygon) {
      return geometry;
    }

    if (geometry instanceof GeometryCollection) {
      List<Polygon> polygons = new ArrayList<>();
      for (int i = 0; i < geometry.getNumGeometries(); i++) {
        Geometry part = geometry.getGeometryN(i);
        if (part instanceof Polygon p) {
          polygons.add(p);
        }
      }

      if (polygons.size() == 1) return polygons.get(0);
      if (!polygons.isEmpty()) {
        return geometry.getFactory().createMultiPolygon(polygons.toArray(new Polygon[0]));
      }
    }

    return null;
  }

  /**
   * The first feature's attributes keep their names, and the second's are renamed on a clash. With
   * 'area' and 'area_2' already taken, the second 'area' becomes 'area_3'. 'fid', in any case, is
   * dropped from both.
   */
  private static List<FeatureAttribute> mergeAttributes(List<FeatureAttribute> a, List<FeatureAttribute> b) {
    Map<String, FeatureAttribute> attributes = new LinkedHashMap<>();
    putAttributes(attributes, a, false);
    putAttributes(attributes, b, true);
    return new ArrayList<>(attributes.values());
  }

  private static void putAttributes(Map<String, FeatureAttribute> intoAttributes, List<FeatureAttribute> fromAttributes, boolean rename) {
    for (FeatureAttribute attribute : fromAttributes) {
      String name = attribute.getName();
      if ("fid".equalsIgnoreCase(name)) continue;

      while (rename && intoAttributes.containsKey(name)) {
        name = nextAttributeName(name);
      }
      intoAttributes.put(name, renameAttribute(attribute, name));
    }
  }

  /**
   * 'x_09' gives 'x_10' and 'x' gives 'x_2'; a suffix too large for int makes parseInt throw.
   */
  private static String nextAttributeName(String name) {
    Matcher matcher = Pattern.compile("(.*?)(_)(\\d+)$").matcher(name);
    if (matcher.matches()) {
      return matcher.group(1) + matcher.group(2) + (Integer.parseInt(matcher.group(3)) + 1);
    }
    return name + "_2";
  }

  /**
   * Casts the raw value to one of the four handled declared types; any other type returns the
   * attribute unchanged.
   */
  private static FeatureAttribute renameAttribute(FeatureAttribute attribute, String newName) {
    Object value = attribute.getRawValue();
    if (attribute.getFieldDescriptor().getType().equals(String.class)) {
      return StringAttribute.of(newName, (String) value);
    } else if (attribute.getFieldDescriptor().getType().equals(Double.class)) {
      return DoubleAttribute.of(newName, (double) value);
    } else if (attribute.getFieldDescriptor().getType().equals(Integer.class)) {
      return IntAttribute.of(newName, (int) value);
    } else if (attribute.getFieldDescriptor().getType().equals(Long.class)) {
      return LongAttribute.of(newName, (long) value);
    } else return attribute;
  }

}
