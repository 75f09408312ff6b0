package hms.model.basin.erosion;

import java.time.LocalDate;

public class BurnDateListener extends ErosionParameterListener {
  
  /**
   * Does nothing by default. Subclasses override onBurnDate, whose date is null when cleared.
   */
  public BurnDateListener(UsgsLongTermDebrisFlow owner) {
    super(owner);
  }

  public void onBurnDate(LocalDate burnDate) {
  }
}
