/*
 * Base class for the parameter-file loaders. It opens files, keeps the parsed lines in the lines
 * list and marks each line done once a step has consumed it. A subclass fills lines, calls
 * applyHeader for the shared header keys, handles its own keys, and can then call warnUnprocessed
 * to report every line still not done. Each pass over the list overwrites currentLine, so it only
 * points at the line of the pass in progress.
 */
package hms.util;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.ModelBase;
import hms.model.ModelElement;
import hms.model.basin.BasinModel;
import hms.model.met.MeteorologicModel;
import hms.model.project.TimingControl;
import hms.model.text.HmsTextFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileLoader {
  /**
   * Counts the unconsumed lines reported by warnUnprocessed; it is not reset here.
   */
  protected int warningCount = 0;
  /**
   * Shared with subclasses, which fill it and read it; index 0 is taken to be the file's key line.
   */
  protected List<ParameterLine> lines = new ArrayList<>(25);
  protected ParameterLine currentLine;

  protected BufferedReader openReader(String name) {
    // Open the file
    File file = new File(name);
    // A file that cannot be read is reported with a message id chosen by the loader's subclass,
    // 12051 when none matches, and null is returned.
    if (!file.canRead()) {
      int msgId = 12051; // default
      if (this instanceof BasinModelReader) {
        msgId = 11050;
      } else if (this instanceof MetModelFileReader) {
        msgId = 12150;
      }
      ErrorProcessor.notifyError(msgId, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return null;
    }
    // A file that cannot be written to is refused the same way; here ControlFileLoader has its own
    // id, 12100.
    if (!file.canWrite()) {
      int msgId = 12051; // default
      if (this instanceof BasinModelReader) {
        msgId = 11050;
      } else if (this instanceof MetModelFileReader) {
        msgId = 12150;
      } else if (this instanceof ControlFileLoader) {
        msgId = 12100;
      }
      ErrorProcessor.notifyError(msgId, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return null;
    }

    BufferedReader reader = null;
    try {
      // An IOException is only printed, so null is returned and callers must check for it.
      reader = HmsTextFiles.openReader(name);
    } catch (IOException ie) {
      System.out.println("Cannot open parameter file: " + name);
      System.out.println(ie.getMessage());
      ie.printStackTrace();
    }
    return reader;
  }


  protected void applyHeader(ModelBase model) {
    // Last-modified date and time can sit on separate lines, so they are gathered here and parsed
    // once after the loop.
    DateFields fields = DateFields.create();

    for (final ParameterLine pl : lines) {
      currentLine = pl;


      if (currentLine.done) {
        continue;
      }

      // Lines with no key, as ParameterLine.parse makes for comment or colon-less lines, are
      // consumed here so they are never reported.
      if (currentLine.key == null || currentLine.key.length() < 1) {
        currentLine.done = true;
        continue;
      }

      if (currentLine.key.compareToIgnoreCase("description") == 0) {
        // A header key with an empty value is not marked done, so warnUnprocessed still reports
        // it.
        if (currentLine.value != null && currentLine.value.length() > 0) {
          model.setDescription(currentLine.value);
          currentLine.done = true;
        }
      } else if (currentLine.key.compareToIgnoreCase("lastmodifieddate") == 0) {
        if (currentLine.value != null && currentLine.value.length() > 0) {
          // Only the date is recorded here; the model is set after the loop, from both parts.
          fields.setDate(currentLine.value);
          currentLine.done = true;
        }
      } else if (currentLine.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
        if (currentLine.value != null && currentLine.value.length() > 0) {
          fields.setTime(currentLine.value);
          currentLine.done = true;
        }
      } else if (currentLine.key.compareToIgnoreCase("version") == 0) {
        if (currentLine.value != null && currentLine.value.length() > 0) {
          model.setSavedModelVersion(currentLine.value);
          currentLine.done = true;
        }
      } else if (currentLine.key.equalsIgnoreCase("filepathseparator")) {
        if (currentLine.value != null && currentLine.value.length() > 0) {
          model.setSavedFilepathSeparator(currentLine.value);
          currentLine.done = true;
        }
      } else if (currentLine.key.compareToIgnoreCase("defaultdssfilename") == 0) {
        if (currentLine.value != null && currentLine.value.length() > 0) {
          model.setDefaultDssFileName(currentLine.value);
          currentLine.done = true;
        }
      } else if (currentLine.key.compareToIgnoreCase("unitsystem") == 0) {
        if (currentLine.value != null && currentLine.value.length() > 0) {
          model.setUnitSystem(currentLine.value);
          currentLine.done = true;
        }
      } else if (currentLine.key.compareToIgnoreCase("end") == 0) {
        currentLine.done = true;
      }
    }

    // Only when a date or time part was read does the model receive a last-modified value, parsed
    // from the combined date string.
    if (fields.isSet()) {
      model.loadModelModified(DateTimes.parseZonedDateTime(fields.getDateString()));
    }
  }

  protected void applyLines(ModelElement element) {
    element.applyProperties(lines);
  }

  protected void warnUnprocessed(ModelBase model) {
    int N = lines.size();

    // Each line left with done false produces one warning 12050.
    for (int i = 0; i < N; ++i) {
      currentLine = lines.get(i);
      if (currentLine.done) {
        continue;
      }
      String filetype;
      Object[] okeys = new Object[4];

      // A model of none of these three types is reported with a null file type.
      if (model instanceof BasinModel) {
        filetype = Messages.get("Loader_Basin");
      } else if (model instanceof MeteorologicModel) {
        filetype = Messages.get("Loader_Met");
      } else if (model instanceof TimingControl) {
        filetype = Messages.get("Loader_Control");
      } else {
        filetype = null;
      }

      okeys[0] = filetype;
      okeys[1] = model.name();
      // For example, with a first line Control: Run 1 and a stray line foo: 3, the message
      // arguments are the file type, the model name, "Control: Run 1" and "foo: 3".
      final ParameterLine keys = lines.get(0);
      okeys[2] = keys.key + ": " + keys.value;
      okeys[3] = currentLine.key + ": " + currentLine.value;

      ErrorProcessor.notifyError(12050,
              okeys,
              ErrorLevel.WARNING,
              ErrorDestination.DISPLAYLIST);
      ++warningCount;
    }
  }

  /**
   * Closes the file; a failure to close is only printed, as the load's result stands.
   *
   * @param reader the opened file, or null when none was opened
   * @param file the name of the file, for the printed failure
   */
  protected void closeReader(BufferedReader reader, String file) {
    if (reader == null) {
      return;
    }
    try {
      reader.close();
    } catch (IOException e) {
      System.out.println("File IO Exception: " + file);
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Marks every line consumed so that a later warnUnprocessed reports nothing.
   */
  protected void markAllProcessed() {
    int N = lines.size();
    for (final ParameterLine pl : lines) {
      currentLine = pl;

      currentLine.done = true;
    }
  }
}
