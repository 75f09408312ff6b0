package hms.model.basin.erosion;

import java.time.LocalDate;

public class BurnDateListener extends ErosionParameterListener {
  
  /**
   * Hears a new burn date as burnDateChanged, whose date is null when cleared.
   */
  public BurnDateListener(UsgsLongTermDebrisFlow owner) {
    super(owner);
  }

  public void onBurnDate(LocalDate burnDate) {
    burnDateChanged(burnDate);
  }
}
