/*
 * Joins attribute lists like a table join. Each target is paired with the first source whose join
 * value matches its own, and their attributes are concatenated into a new feature or record. The
 * builder validates the four fields that the constructor copies. join reads each target's join
 * value and scans the sources in list order. Source attributes whose names clash with target names
 * are renamed before appending. Output follows target order, with at most one entry per target.
 */
package hms.hydrology.geometry;

import hms.fileio.FeatureAttribute;
import hms.fileio.Attributable;
import hms.fileio.AttributeRecord;
import hms.fileio.DoubleAttribute;
import hms.fileio.SpatialFeature;
import hms.fileio.IntAttribute;
import hms.fileio.LongAttribute;
import hms.fileio.StringAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

public class AttributeJoiner {

  private final List<? extends Attributable> targets;
  private final String joinAttribute;
  private final List<AttributeRecord> sources;
  private final String sourceJoinAttribute;

  AttributeJoiner(AttributeJoinerBuilder builder) {
    this.targets = builder.targets;
    this.joinAttribute = builder.joinAttribute;
    this.sources = builder.sources;
    this.sourceJoinAttribute = builder.sourceJoinAttribute;
  }

  public static AttributeJoinerBuilder builder() {
    return new AttributeJoinerBuilder();
  }

  public List<Attributable> join() {
    List<Attributable> attributables = new ArrayList<>();
    for (Attributable target : targets) {
      List<FeatureAttribute> targetAttributes = target.getAttributes();

      Object targetValue = null;
      for (FeatureAttribute a : targetAttributes) {
        // The target lookup ignores case, and the first attribute with a matching name wins.
        if (a.getName().equalsIgnoreCase(joinAttribute)) {
          targetValue = a.getRawValue();
          break;
        }
      }

      // A target without the join attribute matches no source and is left out.
      final Object joinValue = targetValue;
      for (Attributable source : sources) {
        FeatureAttribute sourceJoinAttribute = source.getAttribute(this.sourceJoinAttribute);
        if (sourceJoinAttribute != null && valuesMatch(joinValue, sourceJoinAttribute.getRawValue())) {
          List<FeatureAttribute> sourceAttributes = source.getAttributes();
          List<FeatureAttribute> sAttributes = new ArrayList<>(sourceAttributes);
          // Drops the source's own join column so the row does not carry the key twice;
          // remove(Object) removes the first equal element.
          sAttributes.remove(sourceJoinAttribute);

          List<FeatureAttribute> combined = new ArrayList<>(targetAttributes);
          List<String> targetNames = targetAttributes.stream().map(FeatureAttribute::getName).toList();
          List<String> sourceNames = sAttributes.stream().map(FeatureAttribute::getName).toList();


          // indices of source attributes whose names are already used by the target
          int[] dupes = IntStream.range(0, sourceNames.size())
                  .filter(i -> {
                    String name = sourceNames.get(i);
                    // This clash test is case-sensitive, unlike the target's join lookup.
                    return targetNames.contains(name);
                  })
                  .toArray();

          if (dupes.length > 0) {
            // Each clashing attribute gets a copy under the next name, so 'area' becomes 'area_2'.
            // Copies are appended past the end, so the indices in dupes still point at the
            // originals for the removal below.
            for (int i = 0; i < dupes.length; i++) {
              FeatureAttribute attr = sAttributes.get(dupes[i]);
              Object value = attr.getRawValue();
              String newName = nextAttributeName(attr.getName());

              // The raw value is cast to the declared field type; only String, Double, Integer and
              // Long get a renamed copy.
              if (attr.getFieldDescriptor().getType().equals(String.class)) {
                sAttributes.add(StringAttribute.of(newName, (String) value));
              } else if (attr.getFieldDescriptor().getType().equals(Double.class)) {
                sAttributes.add(DoubleAttribute.of(newName, (double) value));

              } else if (attr.getFieldDescriptor().getType().equals(Integer.class)) {
                sAttributes.add(IntAttribute.of(newName, (int) value));

              } else if (attr.getFieldDescriptor().getType().equals(Long.class)) {
                sAttributes.add(LongAttribute.of(newName, (long) value));
              }

            }

            // remove from the highest index down so earlier removals don't shift later ones
            for (int d = dupes.length - 1; d >= 0; d--) {
              sAttributes.remove(dupes[d]);
            }
          }

          combined.addAll(sAttributes);
          // Spatial targets keep their geometry; any other target yields a plain AttributeRecord.
          if (target instanceof SpatialFeature feature) {
            attributables.add(SpatialFeature.builder().setAttributes(combined).setGeometry(feature.getGeometry()).build());
          } else {
            attributables.add(AttributeRecord.builder().setAttributes(combined).build());
          }
          // Only the first matching source is joined, and later matches for this target are
          // ignored.
          break;
        }
      }
    }

    return attributables;
  }


  /**
   * Increments a trailing _digits suffix or appends _2. 'flow' gives 'flow_2', and 'a_b_9' gives
   * 'a_b_10' because the lazy first group must leave '_9' at the end. A suffix too large for int
   * makes parseInt throw.
   */
  private String nextAttributeName(String name) {
    Matcher matcher = Pattern.compile("(.*?)(_)(\\d+)$").matcher(name);
    if (matcher.matches()) {
      return matcher.group(1) + matcher.group(2) + (Integer.parseInt(matcher.group(3)) + 1);
    }
    return name + "_2";
  }

  /**
   * Nulls never match. Values of the same class use equals; otherwise their text forms are
   * compared. So Integer 5 and Long 5 match, while Integer 5 and Double 5.0 do not ('5' vs '5.0').
   */
  private static boolean valuesMatch(Object value, Object other) {
    if (value == null || other == null) {
      return false;
    }
    if (value.getClass().equals(other.getClass())) {
      return value.equals(other);
    } else {
      String valueString = value.toString();
      return valueString.equals(other.toString());
    }
  }

}
