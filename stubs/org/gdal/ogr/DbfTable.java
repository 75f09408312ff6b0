// Part of the stand-in for GDAL's vector library (package org.gdal.ogr): reads and writes the
// dBASE attribute tables (.dbf) of ESRI shapefiles.
package org.gdal.ogr;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A dBASE III table: fields of text ('C') or numbers ('N'), one row of values per record, and a
 * deleted flag per record. Numbers without decimals read as 32-bit integers up to 9 digits and as
 * 64-bit integers beyond; other field kinds read as text.
 */
final class DbfTable {

  private static final int HEADER_SIZE = 32;
  private static final int FIELD_SIZE = 32;
  private static final int NAME_SIZE = 11;
  private static final byte HEADER_END = 0x0D;
  private static final byte FILE_END = 0x1A;
  private static final byte DELETED = '*';

  /** Widest integer field that still reads as a 32-bit integer. */
  private static final int INTEGER_DIGITS = 9;

  /** Widest number field that still reads as a 64-bit integer. */
  private static final int INTEGER64_DIGITS = 18;

  /** The fields. */
  final List<FieldDefn> fields = new ArrayList<>();

  /** The values of each record, in field order; null for a deleted record. */
  final List<Object[]> rows = new ArrayList<>();

  /**
   * Reads a table.
   *
   * @param file the .dbf file
   * @param charset the encoding of its text
   * @return the table
   * @throws IOException when the file cannot be read
   */
  static DbfTable read(Path file, Charset charset) throws IOException {
    ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
    DbfTable table = new DbfTable();
    int count = in.getInt(4);
    int headerLength = Short.toUnsignedInt(in.getShort(8));
    int recordLength = Short.toUnsignedInt(in.getShort(10));
    List<Character> kinds = new ArrayList<>();
    List<Integer> widths = new ArrayList<>();
    for (int at = HEADER_SIZE; at + FIELD_SIZE <= headerLength && in.get(at) != HEADER_END;
        at += FIELD_SIZE) {
      byte[] nameBytes = new byte[NAME_SIZE];
      in.get(at, nameBytes);
      String name = new String(nameBytes, charset).replaceAll("\0.*", "").trim();
      char kind = (char) in.get(at + NAME_SIZE);
      int width = Byte.toUnsignedInt(in.get(at + 16));
      int decimals = Byte.toUnsignedInt(in.get(at + 17));
      kinds.add(kind);
      widths.add(width);
      table.fields.add(new FieldDefn(name, typeOf(kind, width, decimals), width, decimals));
    }
    for (int r = 0; r < count; r++) {
      int at = headerLength + r * recordLength;
      if (at + recordLength > in.limit()) {
        break;
      }
      if (in.get(at) == DELETED) {
        table.rows.add(null);
        continue;
      }
      Object[] row = new Object[table.fields.size()];
      int offset = at + 1;
      for (int f = 0; f < row.length; f++) {
        byte[] raw = new byte[widths.get(f)];
        in.get(offset, raw);
        offset += raw.length;
        row[f] = parse(new String(raw, charset), table.fields.get(f).GetFieldType());
      }
      table.rows.add(row);
    }
    return table;
  }

  /**
   * Writes the table, deleted records included and flagged.
   *
   * @param file the .dbf file
   * @param charset the encoding of its text
   * @throws IOException when the file cannot be written
   */
  void write(Path file, Charset charset) throws IOException {
    int headerLength = HEADER_SIZE + FIELD_SIZE * fields.size() + 1;
    int recordLength = 1;
    for (FieldDefn field : fields) {
      recordLength += field.width;
    }
    ByteBuffer out = ByteBuffer.allocate(headerLength + recordLength * rows.size() + 1)
        .order(ByteOrder.LITTLE_ENDIAN);
    LocalDate today = LocalDate.now();
    out.put((byte) 3).put((byte) (today.getYear() - 1900)).put((byte) today.getMonthValue())
        .put((byte) today.getDayOfMonth());
    out.putInt(rows.size()).putShort((short) headerLength).putShort((short) recordLength);
    out.position(HEADER_SIZE);
    for (FieldDefn field : fields) {
      byte[] name = Arrays.copyOf(field.GetName().getBytes(charset), NAME_SIZE);
      // The name is at most ten bytes, ended by a zero byte.
      name[NAME_SIZE - 1] = 0;
      out.put(name).put((byte) (field.GetFieldType() == ogr.OFTString ? 'C' : 'N'));
      out.putInt(0).put((byte) field.width).put((byte) field.precision).put(new byte[14]);
    }
    out.put(HEADER_END);
    for (Object[] row : rows) {
      out.put(row == null ? DELETED : (byte) ' ');
      for (int f = 0; f < fields.size(); f++) {
        Object value = row == null || f >= row.length ? null : row[f];
        out.put(format(value, fields.get(f), charset));
      }
    }
    out.put(FILE_END);
    Files.write(file, out.array());
  }

  /**
   * @param name a field name
   * @return the name cut to the ten characters a dBASE field name may have, made unique among the
   *     table's fields by a numbered ending
   */
  String fieldName(String name) {
    String base = name.length() > 10 ? name.substring(0, 10) : name;
    String candidate = base;
    for (int n = 1; contains(candidate); n++) {
      String suffix = "_" + n;
      candidate = base.substring(0, Math.min(base.length(), 10 - suffix.length())) + suffix;
    }
    return candidate;
  }

  /** Whether a field has the name, without regard to case. */
  private boolean contains(String name) {
    return fields.stream().anyMatch(field -> field.GetName().equalsIgnoreCase(name));
  }

  /** The field type of a dBASE field kind, width and decimals. */
  private static int typeOf(char kind, int width, int decimals) {
    if (kind != 'N' && kind != 'F') {
      return ogr.OFTString;
    }
    if (decimals > 0 || width > INTEGER64_DIGITS) {
      return ogr.OFTReal;
    }
    return width <= INTEGER_DIGITS ? ogr.OFTInteger : ogr.OFTInteger64;
  }

  /** The value of a cell's text in the field type; null for an empty number. */
  private static Object parse(String raw, int type) {
    String text = type == ogr.OFTString ? raw.stripTrailing() : raw.strip();
    if (type == ogr.OFTString) {
      return text;
    }
    if (text.isEmpty() || text.startsWith("*")) {
      return null;
    }
    try {
      return switch (type) {
        case ogr.OFTInteger -> (int) Double.parseDouble(text);
        case ogr.OFTInteger64 -> new BigDecimal(text).longValue();
        default -> Double.parseDouble(text);
      };
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** The value in the field's fixed width: text left-aligned, numbers right-aligned. */
  private static byte[] format(Object value, FieldDefn field, Charset charset) {
    byte[] cell = new byte[field.width];
    Arrays.fill(cell, (byte) ' ');
    if (value == null) {
      return cell;
    }
    if (field.GetFieldType() == ogr.OFTString) {
      String text = value.toString();
      byte[] bytes = text.getBytes(charset);
      // Characters are dropped from the end, so none is left half-written.
      while (bytes.length > cell.length) {
        text = text.substring(0, text.length() - 1);
        bytes = text.getBytes(charset);
      }
      System.arraycopy(bytes, 0, cell, 0, bytes.length);
      return cell;
    }
    String number = number((Number) value, field);
    byte[] digits = number.getBytes(charset);
    System.arraycopy(digits, 0, cell, cell.length - digits.length, digits.length);
    return cell;
  }

  /**
   * A number as text no wider than the field: integers whole, reals in their shortest exact form
   * when it fits, else with the field's decimals, else in exponent form.
   */
  private static String number(Number value, FieldDefn field) {
    if (!(value instanceof Double real)) {
      String text = value.toString();
      return text.length() <= field.width ? text : "*".repeat(field.width);
    }
    if (!Double.isFinite(real)) {
      return "";
    }
    String text = new BigDecimal(Double.toString(real)).toPlainString();
    if (text.length() > field.width) {
      text = String.format(Locale.ROOT, "%." + field.precision + "f", real);
    }
    if (text.length() > field.width) {
      text = String.format(Locale.ROOT, "%." + Math.max(0, field.width - 8) + "e", real);
    }
    return text;
  }
}
