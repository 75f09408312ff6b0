package hms.model.met.radiation.longwave;

import hms.model.met.MetGroupMember;

/**
 * Group member bound to a LongwaveRadiationController.
 */
public class LongwaveRadiationWrapper
 extends MetGroupMember {
 /**
  * The controller goes to MetGroupMember unchanged; nothing else is added.
  */
 public LongwaveRadiationWrapper(LongwaveRadiationController controller) {
  super(controller);
 }
}
