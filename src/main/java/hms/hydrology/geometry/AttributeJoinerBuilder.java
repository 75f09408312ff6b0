/*
 * Collects the targets, the sources and their two join attribute names for AttributeJoiner, whose
 * constructor reads these package-private fields directly.
 */
package hms.hydrology.geometry;

import hms.fileio.Attributable;
import hms.fileio.AttributeRecord;

import java.util.List;

public class AttributeJoinerBuilder {

  List<? extends Attributable> targets;
  String joinAttribute;
  List<AttributeRecord> sources;
  String sourceJoinAttribute;

  public AttributeJoinerBuilder setTargets(List<? extends Attributable> targets) {
    this.targets = targets;
    return this;
  }

  public AttributeJoinerBuilder setJoinAttribute(String joinAttribute) {
    this.joinAttribute = joinAttribute;
    return this;
  }

  public AttributeJoinerBuilder setSources(List<AttributeRecord> sources) {
    this.sources = sources;
    return this;
  }

  public AttributeJoinerBuilder setSourceJoinAttribute(String sourceJoinAttribute) {
    this.sourceJoinAttribute = sourceJoinAttribute;
    return this;
  }

  /**
   * Both lists must be non-null and non-empty, and both names non-null, or
   * IllegalArgumentException is thrown. The lists are passed on by reference, so later changes to
   * them show up in join.
   */
  public AttributeJoiner build() {
    if (targets == null || targets.isEmpty() || sources == null || sources.isEmpty()) {
      throw new IllegalArgumentException("Two attributable lists must be provided");
    }

    if (joinAttribute == null || sourceJoinAttribute == null) {
      throw new IllegalArgumentException("Each attributable list must have a specified join attribute");
    }

    return new AttributeJoiner(this);
  }
}
