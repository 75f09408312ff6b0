/*
 * Tracks the largest valid value seen since the last reset and, once per day, writes it into the
 * owner's daily maximum series and then starts over.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.StringUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

class DailyAccumulator
{
  private final ShortwaveRadiationBase owner;
  private int validCount;
  private double maxValue;

  DailyAccumulator(ShortwaveRadiationBase owner)
  {
    this.owner = owner;
    reset();
  }

  private void reset()
  {
    validCount = 0;
    // Starts far below expected values, so that a first valid value above it replaces it through
    // Math.max.
    maxValue = -1.0E+010D;
  }

  private void accumulate(double value) {
    if (StringUtil.isValid(value)) {
      validCount += 1;
      maxValue = Math.max(value, maxValue);
    }
  }

  private void storeDailyValue(LocalDate date) {
    if (validCount > 0)
      owner.getDailyMaxSeries().setDailyValue(date, maxValue);
    else {
      // With no valid value for the day, stores the value the code treats as missing and posts
      // warning 25202 with the parent's name and the formatted date.
      owner.getDailyMaxSeries().setDailyValue(date, -3.4028234663852886E+38D);
      Object[] arg = { owner.getParent().getName(), date.format(DateTimeFormatter.ofPattern("ddLLLyyyy")) };

      owner.postMessage(25202, arg, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    reset();
  }
}
