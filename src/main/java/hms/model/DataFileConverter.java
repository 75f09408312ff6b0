package hms.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import hms.model.text.HmsTextFiles;

/**
 * Rewrites a card-format input file, splitting free-format parameters into fixed-width fields.
 */
class DataFileConverter {

    /**
     * Flag stating whether last encountered list format is fixed (else it's free).
     */
    private boolean fixedFormat;


    /**
     * Creates a converter owned by the given parser.
     */
    DataFileConverter(InputFileParser parent) {
    }


    /**
     * Converts the input file and writes the result to the output file.
     *
     * @param inputFile The input file.
     * @param outputFile The output file.
     * @return 0 on success, -1 on an I/O error
     */
    int convert(String inputFile, String outputFile) {
      // Status is -1 after any I/O failure. Lines already written stay in the output file, and
      // both streams are closed either way.
      int status = 0;
      boolean finished = false;
      int stringCount = 0;

      // Fixed format is the default until a *FREE record appears. The setting then persists across
      // records until the next *FIX or *FREE.
      fixedFormat = true;

      List<String> parameters = new ArrayList<>();
      List<String> strings = new ArrayList<>();

      BufferedReader inStream = null;
      BufferedWriter outStream = null;

      try {
        inStream = HmsTextFiles.openReader(inputFile);
        outStream = HmsTextFiles.openWriter(new File(outputFile));

        // Read first "real line".
        String currentLine = readRecord(inStream);

        // Process until there are no more "real lines".
        while (!finished) {
          /**
           * currentLine is the first non-special line. Find out what record type we're dealing with.
           */
          String type = currentLine.substring(0, 2).toUpperCase();
          String params = currentLine.substring(2);

          /**
           * In fixed format, and for ID, KM, KF, ZR and ZW records, the line is kept as is; otherwise the parameters are split into
           * fields.
           */
          if (fixedFormat || type.equals("ID") || type.equals("KM") || type.equals("KF") || type.equals("ZR") || type.equals("ZW")) {
            // Preserve the line.
            StringBuilder buffer = new StringBuilder();
            buffer.append("  ");
            buffer.append(params);
            strings.add(buffer.toString());
          } else {
            // Parse and preserve parameters.
            List<String> localList = splitFields(params);
            parameters.addAll(localList);
          }

          // Read in next "real record".
          String nextType = null;
          // ZZ ends the run. Its next type is two blanks, so the final group is always flushed.
          if (type.equals("ZZ")) {
            finished = true;
            nextType = "  ";
          } else {
            currentLine = readRecord(inStream);
            nextType = currentLine.substring(0, 2).toUpperCase();
          }

          /**
           * Write out the current card if the next card is of a different type, or if the current card is one that is always written
           * on its own.
           */
          if (!type.equals(nextType) || type.equals("PG") || type.equals("JD") || type.equals("UK") || type.equals("MA")
              || type.equals("WP") || type.equals("KP") || type.equals("RD")) {

            /**
             * Lay out the parsed parameters in 8-character fields, ten per line; a KK card keeps the rest of its line after the first
             * field.
             */
            if (parameters.size() > 0) {
              StringBuilder buffer = new StringBuilder();
              int count = 0;
              for (int index = 0; index < parameters.size(); ++index) {
                // A KK card keeps only its first field as a parsed value. The text of the current
                // record after that field and one separator character is copied verbatim.
                if ((index > 0) && type.equals("KK")) {
                  String tempString = parameters.get(0);
                  String restOfLine = params.substring(params.indexOf(tempString) + tempString.length() + 1);
                  buffer.append(restOfLine);
                  break;
                }
                String value = parameters.get(index);
                // Each value is right-aligned in an 8-character column; "12" becomes six spaces
                // then "12". A value longer than 8 gets no padding, though splitFields never
                // produces one.
                int spaceCount = 8 - value.length();
                for (int i = 0; i < spaceCount; ++i) {
                  buffer.append(" ");
                }
                buffer.append(value);
                // Ten fields fill one 80-character line. A partial last line is flushed after the
                // loop.
                if ((++count % 10) == 0) {
                  strings.add(buffer.toString());
                  buffer = new StringBuilder();
                }
              }
              if ((count % 10) != 0) {
                strings.add(buffer.toString());
              }
              parameters.clear();
            }

            // Write out the stored lines and clean up.
            for (int stringIndex = 0; stringIndex < strings.size(); ++stringIndex) {
              String text = strings.get(stringIndex);
              ++stringCount;
              String stringCountText = Integer.toString(stringCount);

              // Write the line.
              StringBuilder lineBuffer = new StringBuilder(90);
              // The running line number is right-aligned in five columns, so 42 becomes "   42".
              // Numbers above 99999 get no padding.
              int spaceCount = 5 - stringCountText.length();
              for (int i = 0; i < spaceCount; ++i) {
                lineBuffer.append(' ');
              }
              lineBuffer.append(stringCountText);
              // Every stored line is written with its number and then the current type twice. The
              // last line instead carries the next card's type in the first type slot. For
              // example, the last line of a KK group followed by BA starts "   12BAKK".
              if (stringIndex < (strings.size() - 1)) {
                lineBuffer.append(type);
              } else {
                lineBuffer.append(nextType);
              }
              lineBuffer.append(type);
              lineBuffer.append(text);
              outStream.write(lineBuffer.toString());
              outStream.newLine();
            }
            strings.clear();
            parameters.clear();
          }
        }
      } catch (FileNotFoundException ex1) {
        InputFileParser.logger.log(Level.WARNING, ex1, ex1::getMessage);
        status = -1;
      } catch (IOException ex2) {
        InputFileParser.logger.log(Level.WARNING, ex2, ex2::getMessage);
        status = -1;
      } finally {
        // Close the I/O streams.
        if (inStream != null) {
          try {
            inStream.close();
          } catch (IOException ex3) {
            InputFileParser.logger.log(Level.WARNING, ex3, ex3::getMessage);
          }
        }
        if (outStream != null) {
          try {
            outStream.close();
          } catch (IOException ex3) {
            InputFileParser.logger.log(Level.WARNING, ex3, ex3::getMessage);
          }
        }
      }

      return status;
    }


    /**
     * Reads the next data record, processing any special records encountered on the way.
     *
     * @param input the input stream
     * @return the string
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private String readRecord(BufferedReader input) throws IOException {
      boolean validRecord = false;
      while (!validRecord) {
        String record = input.readLine();
        if (record == null) {
          // End of input is turned into a ZZ record, so the caller's loop always terminates.
          record = "ZZ";
        }
        // Short records are blank-padded to the two-column type field.
        while (record.length() < 2) {
          record = record + " ";
        }

        // Records starting with '*' only switch the format and are never returned to the caller.
        if (record.charAt(0) == '*') {
          // This is a special record; process it.
          String recordClean = record.trim().toUpperCase();
          if (recordClean.equals("*FIX")) {
            fixedFormat = true;
          } else if (recordClean.equals("*FREE")) {
            fixedFormat = false;
          }
        } else {
          // This is a normal data record; return it.
          return record;
        }
      }

      return null;
    }


    /**
     * Break <code>record</code> into fields and return them as substrings of <code>record</code>. Fields are separated by spaces or
     * commas (or both) and no field can be longer than 8 characters. If <code>record</code> is empty, return a single empty string.
     * Fields skipped by consecutive commas are represented by empty substrings when a later field follows them.
     *
     * @param record the string to be broken up
     * @return the list of fields
     */
    private List<String> splitFields(String record) {
      /**
       * List to hold individual fields encountered.
       */
      List<String> returnVector = new ArrayList<>();

      /**
       * Number of fields counted so far, including skipped ones.
       */
      int fieldStarts = 0;

      /**
       * The current character.
       */
      int currentCharacter = 0;

      /**
       * ASCII equivalent to the space character.
       */
      int ascii_space = 32;

      /**
       * ASCII equivalent to the comma character.
       */
      int ascii_comma = 44;

      /**
       * String index where the current field starts.
       */
      int nextFieldStart = 0;

      /**
       * Length of each field encountered, no more than 8 characters.
       */
      int fieldLength = 0;


      // Verify that the record contains at least 1 character.
      if (record.length() > 0) {
        // Record has at least one character, process the String.
        for (int i = 0; i < record.length(); i++) {
          currentCharacter = record.charAt(i);
          if (currentCharacter == ascii_space) {
            // A space ends the current field.
            if (fieldLength > 0) {
              // Save the field.
              returnVector.add(record.substring(nextFieldStart, nextFieldStart + fieldLength));
              fieldStarts = returnVector.size();
              fieldLength = 0;
            } else {
              // No pending field; pad with empty fields for any skipped by commas.
              while ((fieldStarts - 1) > returnVector.size()) {
                returnVector.add("");
              }
            }
            nextFieldStart = i + 1;
          } else if (currentCharacter == ascii_comma) {
            // A comma ends the current field.
            if (fieldLength > 0) {
              // Save the field.
              returnVector.add(record.substring(nextFieldStart, nextFieldStart + fieldLength));
              fieldStarts = returnVector.size();
              fieldLength = 0;
            }
            // A comma in the first position does not count a field, so a leading comma creates no
            // empty field.
            if (i > 0) {
              // A comma after the first character counts a field, which may be empty.
              ++fieldStarts;
            }
            // Reset the fieldStart counter.
            nextFieldStart = i + 1;
          } else {
            // A new field first pads with empty fields for any skipped by commas.
            if (fieldLength == 0) {
              while ((fieldStarts - 1) > returnVector.size()) {
                returnVector.add("");
              }
            }
            // We've encountered a generic character; see if we're done with the field yet.
            ++fieldLength;
            // A field also ends at eight characters or at the end of the record. "ABCDEFGHIJ"
            // splits into "ABCDEFGH" and "IJ". A field that runs to the end of the record is saved
            // here, because no separator follows it.
            if ((fieldLength == 8) || (i == (record.length() - 1))) {
              // Save the field.
              returnVector.add(record.substring(nextFieldStart, nextFieldStart + fieldLength));
              fieldStarts = returnVector.size();
              fieldLength = 0;
              nextFieldStart = i + 1;
            }
          }
        }
      } else {
        // An empty record still yields one empty field, so the caller always gets at least one
        // entry.
        returnVector.add("");
      }

      return returnVector;
    }
}
