/*
 * Reads a control file made of key: value lines into a TimingControl. The file is opened with the
 * inherited openReader and read into the shared lines list. The first key must be Control;
 * applyHeader then takes the common header keys, and the remaining lines are walked for timing
 * keys. Start and end date/time parts and the time zone are collected during the walk and applied
 * to the control only after it ends. The result is 0 on success, or -1 when the file cannot be
 * opened, is empty or lacks the Control key.
 */
package hms.util;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.project.TimingControl;

import java.io.BufferedReader;
import java.io.File;
import java.util.TimeZone;

public class ControlFileLoader extends FileLoader {
  public int loadControl(String fileName, TimingControl control) {
    // openReader has already reported the error when it returns null.
    BufferedReader reader = openReader(fileName);
    if (reader == null) {
      return -1;
    }

    //
    // Read into memory
    //
    int nrec = StringUtil.readLines(reader, lines, false, false);
    // An empty file is reported as error 12101 and the reader is closed before -1 is returned.
    if (nrec == 0) // ERROR
    {
      ErrorProcessor.notifyError(
              12101,
              new Object[]{fileName},
              ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
      closeReader(reader, fileName);
      return -1;
    }

    //
    // Get the model key (1st parameter line)
    //
    currentLine = lines.get(0);

    // The first line must carry the key Control, compared without regard to case; otherwise the
    // same 12101 error is reported.
    if (currentLine == null || currentLine.key.compareToIgnoreCase("Control") != 0) {
      ErrorProcessor.notifyError(
              12101,
              new Object[]{fileName},
              ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
      closeReader(reader, fileName);
      return -1;
    }
    // Marking the Control line done keeps applyHeader and the loop below from handling it again.
    currentLine.done = true;

    // Turned off for the whole load and turned back on both at the end and on the
    // NumberFormatException path. The early -1 returns above happen before this and leave it as it
    // was.
    control.setAcceptModelModified(false);
    applyHeader(control);


    // An empty id means no time zone line was found, and the control's time zone is then left
    // unchanged.
    String tzid = "";
    int temp;
    // A date and a time can arrive on separate lines in any order, so both parts are collected
    // first and the date-time is built after the loop.
    DateFields startDateFields = DateFields.create();
    DateFields endDateFields = DateFields.create();

    //
    // Step thru and process all lines
    //
    try {
    for (final ParameterLine pl : lines) {
      currentLine = pl;

      // Skips lines that are already consumed: the Control line and the header keys applyHeader
      // handled.
      if (currentLine.done) {
        continue;
      }

      if (currentLine.key.compareToIgnoreCase("startdate") == 0) {
        startDateFields.setDate(currentLine.value);
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("starttime") == 0) {
        startDateFields.setTime(currentLine.value);
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("enddate") == 0) {
        endDateFields.setDate(currentLine.value);
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("endtime") == 0) {
        endDateFields.setTime(currentLine.value);
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("timeinterval") == 0) {
        // A value that is not an integer throws NumberFormatException, which the catch below turns
        // into cleanup and a rethrow.
        temp = Integer.parseInt(currentLine.value);
        control.setTimeInterval(temp);
        currentLine.done = true;
      } else if (currentLine.key.equalsIgnoreCase("GridWriteInterval")
              || currentLine.key.equalsIgnoreCase("StateGridWriteInterval")) {
        // These keys are accepted and marked done without changing the control.
        currentLine.done = true;
      } else if (currentLine.key.equalsIgnoreCase("GridWriteTimeShift")) {
        currentLine.done = true;
      } else if (currentLine.key.equalsIgnoreCase("TimeZoneID")) {
        tzid = currentLine.value;
        currentLine.done = true;
      } else if (currentLine.key.equalsIgnoreCase("TimeZoneGMTOffset")) {
        // This value must also parse as an integer, or the load fails through the catch below.
        temp = Integer.parseInt(currentLine.value);
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("showintervalinhours") == 0) {
        // The showintervalinhours value is not used; the key is accepted so that
        // the line is not reported as unrecognized.

        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("usesnapshot") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("snapshotdate") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("snapshottime") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("snapshotrunid") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("savebasinstate") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("savestatedate") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("savestatetime") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("statedescription") == 0) {
        currentLine.done = true;
      } else if (currentLine.key.compareToIgnoreCase("end") == 0) {
        currentLine.done = true;
      }
    }
    } catch (NumberFormatException nfe) {
      // Closes the file and turns acceptModelModified back on before the exception goes to the
      // caller.
      closeReader(reader, fileName);
      control.setAcceptModelModified(true);
      throw nfe;
    }

    //
    // Now apply some items that had to be collected first.
    //
    if (startDateFields.isSet()) {
      control.setStartDateTime(startDateFields.toLocalDateTime());
    }
    if (endDateFields.isSet()) {
      control.setEndDateTime(endDateFields.toLocalDateTime());
    }
    if (tzid != null && tzid.length() > 0) {
      control.setTimeZone(TimeZone.getTimeZone(tzid));
    }


    //
    // Close file
    //
    closeReader(reader, fileName);

    //
    // Finished.  Setup control clean up.
    //
    if (!new File(fileName).canWrite()) {
      control.setSavePermitted(false);
    }

    control.setAcceptModelModified(true);
    return 0;
  }
}
