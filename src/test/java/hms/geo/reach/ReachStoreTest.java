package hms.geo.reach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.geo.elevation.ElevationRecord;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import systems.uom.common.USCustomary;
import tech.units.indriya.AbstractUnit;

/**
 * The reach records that the routing wizards keep in a basin's geometry file.
 */
class ReachStoreTest {

  @TempDir
  Path dir;

  /**
   * A record with a drop is written and read back, and the reports read its length and slope
   * under the names they use.
   */
  @Test
  void recordsAreKeptAndReadAsLengthAndSlope() {
    String file = dir.resolve("Basin.sqlite").toString();
    ReachStore store = new ReachStore(file);
    store.add(List.of(ElevationRecord.builder().name("R1").id(1L)
        .length(ReachLength.of(5000, USCustomary.FOOT))
        .slope(ChannelSlope.of(0.002, AbstractUnit.ONE))
        .drop(ElevationDrop.of(10, USCustomary.FOOT)).build()));
    store.save();

    ElevationRecord record = new ReachStore(file).open().getRecords().get(0);

    assertEquals(5000, record.getMaxElevation().valueIn(USCustomary.FOOT), 1e-6);
    assertEquals(5000, record.getElevation().getValue(USCustomary.FOOT), 1e-6);
    assertEquals(0.002, record.getOpenArea().getValue(), 1e-9);
    assertEquals(10, record.get("drop").getValue(USCustomary.FOOT), 1e-6);
  }
}
