/*
 * Keeps a SpillwayGatePanel in step with its spillway: on each gate change it refreshes the
 * panel's method text, rebuilds its gate editor, then lays out the new component list.
 */
package hms.gui.spillway;

import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.MultiLink;
import hms.model.basin.hydraulics.MultiLinkModel;

class SpillwayGateListener extends MultiLinkModel {

  final SpillwayGatePanel owner;

  SpillwayGateListener(SpillwayGatePanel owner, MultiLink spillway) {
    super(spillway);
    this.owner = owner;
  }

  @Override
  public void onSpillwayGateChanged(Gate gate) {
    // 1. 闸门方式编辑框
    owner.refreshGateMethodText();
    // 2. 详细编辑框
    owner.refreshGateEditor();

    // 监听上面两项变化，更新显示
    owner.layoutComponents(owner.getComponents());
  }
}
