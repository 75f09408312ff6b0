// Stand-in for the HDF5 object library's class hdf.object.h5.H5Datatype: a stored type of the
// replacement over hdf.hdf5lib.H5, with the moving of values between Java arrays and the file.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.hdf5lib.exceptions.HDF5Exception;
import hdf.object.Datatype;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An HDF5 integer, float or fixed-length string type. Integers and floats are stored in the
 * machine's own byte order; strings end with a zero byte.
 */
public class H5Datatype extends Datatype {

  /**
   * @param tclass one of the CLASS_ constants
   * @param tsize the size in bytes, or {@link #NATIVE} for 4-byte numbers
   * @param torder the byte order; values are always stored in the machine's own order
   * @param tsign the sign of integers; integers are always stored signed
   */
  public H5Datatype(int tclass, int tsize, int torder, int tsign) {
    super(tclass, tsize, torder, tsign);
  }

  /**
   * Creates the HDF5 type that this describes.
   *
   * @return the type's identifier, which the caller closes
   * @throws HDF5Exception when the library refuses the type
   */
  long createType() throws HDF5Exception {
    int size = datatypeSize == NATIVE ? 4 : datatypeSize;
    switch (datatypeClass) {
      case CLASS_INTEGER:
        return H5.H5Tcopy(integerType(size));
      case CLASS_FLOAT:
        return H5.H5Tcopy(size == 8 ? HDF5Constants.H5T_NATIVE_DOUBLE : HDF5Constants.H5T_NATIVE_FLOAT);
      case CLASS_STRING:
        long type = H5.H5Tcopy(HDF5Constants.H5T_C_S1);
        H5.H5Tset_size(type, size);
        H5.H5Tset_strpad(type, HDF5Constants.H5T_STR_NULLTERM);
        return type;
      default:
        throw new UnsupportedOperationException("Unsupported datatype class " + datatypeClass);
    }
  }

  /** The machine's signed integer type of the given size in bytes. */
  static long integerType(int size) {
    return switch (size) {
      case 1 -> HDF5Constants.H5T_NATIVE_INT8;
      case 2 -> HDF5Constants.H5T_NATIVE_INT16;
      case 8 -> HDF5Constants.H5T_NATIVE_INT64;
      default -> HDF5Constants.H5T_NATIVE_INT32;
    };
  }

  /**
   * The machine type that a Java array of numbers holds.
   *
   * @param values a byte[], short[], int[], long[], float[] or double[]
   * @return the type's identifier, which is not to be closed
   */
  static long memoryType(Object values) {
    Class<?> component = values.getClass().getComponentType();
    if (component == float.class) {
      return HDF5Constants.H5T_NATIVE_FLOAT;
    }
    if (component == double.class) {
      return HDF5Constants.H5T_NATIVE_DOUBLE;
    }
    if (component == byte.class) {
      return integerType(1);
    }
    if (component == short.class) {
      return integerType(2);
    }
    if (component == long.class) {
      return integerType(8);
    }
    if (component == int.class) {
      return integerType(4);
    }
    throw new IllegalArgumentException("Unsupported value array " + values.getClass().getName());
  }

  /**
   * An empty Java array for values of a stored number type: byte, short, int or long by the size
   * of an integer (one size up when it is unsigned, so no value overflows), float or double by the
   * size of a float.
   *
   * @param type the stored type
   * @param count the number of values
   * @return the array
   * @throws HDF5Exception when the type cannot be inspected
   */
  static Object allocate(long type, int count) throws HDF5Exception {
    int size = (int) H5.H5Tget_size(type);
    int typeClass = H5.H5Tget_class(type);
    if (typeClass == HDF5Constants.H5T_FLOAT) {
      return size == 8 ? new double[count] : new float[count];
    }
    if (typeClass != HDF5Constants.H5T_INTEGER) {
      throw new UnsupportedOperationException("Unsupported HDF5 class " + H5.H5Tget_class_name(typeClass));
    }
    if (H5.H5Tget_sign(type) == HDF5Constants.H5T_SGN_NONE && size < 8) {
      size *= 2;
    }
    return switch (size) {
      case 1 -> new byte[count];
      case 2 -> new short[count];
      case 8 -> new long[count];
      default -> new int[count];
    };
  }

  /**
   * Reads all values of a dataset or attribute.
   *
   * @param id the open dataset or attribute
   * @param attribute whether the id is an attribute
   * @param type its stored type
   * @param count the number of values
   * @return the values: String[] for strings, else as {@link #allocate(long, int)} gives
   * @throws HDF5Exception when the values cannot be read
   */
  static Object read(long id, boolean attribute, long type, int count) throws HDF5Exception {
    if (H5.H5Tget_class(type) != HDF5Constants.H5T_STRING) {
      Object values = allocate(type, count);
      long memory = memoryType(values);
      if (attribute) {
        H5.H5Aread(id, memory, values);
      } else {
        H5.H5Dread(id, memory, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
            HDF5Constants.H5P_DEFAULT, values);
      }
      return values;
    }
    String[] strings = new String[count];
    if (H5.H5Tis_variable_str(type)) {
      long memory = H5.H5Tcopy(HDF5Constants.H5T_C_S1);
      try {
        H5.H5Tset_size(memory, HDF5Constants.H5T_VARIABLE);
        if (attribute) {
          H5.H5Aread_VLStrings(id, memory, strings);
        } else {
          H5.H5Dread_VLStrings(id, memory, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
              HDF5Constants.H5P_DEFAULT, strings);
        }
      } finally {
        H5.H5Tclose(memory);
      }
      return strings;
    }
    int size = (int) H5.H5Tget_size(type);
    byte[] raw = new byte[size * count];
    long memory = H5.H5Tcopy(type);
    try {
      if (attribute) {
        H5.H5Aread(id, memory, raw);
      } else {
        H5.H5Dread(id, memory, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
            HDF5Constants.H5P_DEFAULT, raw);
      }
    } finally {
      H5.H5Tclose(memory);
    }
    boolean spacePadded = H5.H5Tget_strpad(type) == HDF5Constants.H5T_STR_SPACEPAD;
    for (int i = 0; i < count; i++) {
      strings[i] = decode(raw, i * size, size, spacePadded);
    }
    return strings;
  }

  /**
   * Writes all values of a dataset or attribute.
   *
   * @param id the open dataset or attribute
   * @param attribute whether the id is an attribute
   * @param type its stored type
   * @param values the values as a flat Java array: String[] for strings, else numbers
   * @throws HDF5Exception when the values cannot be written
   */
  static void write(long id, boolean attribute, long type, Object values) throws HDF5Exception {
    if (values instanceof String[] strings) {
      int size = (int) H5.H5Tget_size(type);
      byte[] raw = new byte[size * strings.length];
      for (int i = 0; i < strings.length; i++) {
        encode(strings[i], raw, i * size, size);
      }
      long memory = H5.H5Tcopy(type);
      try {
        transfer(id, attribute, memory, raw);
      } finally {
        H5.H5Tclose(memory);
      }
      return;
    }
    transfer(id, attribute, memoryType(values), values);
  }

  /** Writes a buffer of the memory type to a dataset or attribute. */
  private static void transfer(long id, boolean attribute, long memory, Object values)
      throws HDF5Exception {
    if (attribute) {
      H5.H5Awrite(id, memory, values);
    } else {
      H5.H5Dwrite(id, memory, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
          HDF5Constants.H5P_DEFAULT, values);
    }
  }

  /**
   * A string stored in a fixed-length slot: up to the first zero byte, without trailing spaces
   * when the type pads with spaces.
   */
  static String decode(byte[] raw, int offset, int size, boolean spacePadded) {
    int end = offset;
    while (end < offset + size && raw[end] != 0) {
      end++;
    }
    String text = new String(raw, offset, end - offset, StandardCharsets.UTF_8);
    return spacePadded ? text.stripTrailing() : text;
  }

  /** Puts a string in a fixed-length slot, cut to leave room for the ending zero byte. */
  static void encode(String text, byte[] raw, int offset, int size) {
    byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(bytes, 0, raw, offset, Math.min(bytes.length, size - 1));
  }

  /**
   * Turns caller data into a flat array of primitives or strings: two-dimensional arrays are
   * joined row after row, arrays of boxed numbers are unboxed and a lone string becomes an array.
   *
   * @param data the data
   * @return the flat array
   */
  static Object flatten(Object data) {
    if (data instanceof String text) {
      return new String[] {text};
    }
    Class<?> component = data.getClass().getComponentType();
    if (component == null) {
      throw new IllegalArgumentException("Not an array: " + data.getClass().getName());
    }
    int length = Array.getLength(data);
    if (component.isArray()) {
      Class<?> element = component.getComponentType();
      int total = 0;
      for (int i = 0; i < length; i++) {
        total += Array.getLength(Array.get(data, i));
      }
      Object flat = Array.newInstance(element, total);
      int at = 0;
      for (int i = 0; i < length; i++) {
        Object row = Array.get(data, i);
        int rowLength = Array.getLength(row);
        System.arraycopy(row, 0, flat, at, rowLength);
        at += rowLength;
      }
      return flatten(flat);
    }
    Class<?> primitive = switch (component.getSimpleName()) {
      case "Byte" -> byte.class;
      case "Short" -> short.class;
      case "Integer" -> int.class;
      case "Long" -> long.class;
      case "Float" -> float.class;
      case "Double" -> double.class;
      default -> null;
    };
    if (primitive == null) {
      return data;
    }
    Object unboxed = Array.newInstance(primitive, length);
    for (int i = 0; i < length; i++) {
      Array.set(unboxed, i, Array.get(data, i));
    }
    return unboxed;
  }

  /** @return a copy of the dims, each at least 1, as chunk sizes must be */
  static long[] atLeastOne(long[] dims) {
    long[] copy = Arrays.copyOf(dims, dims.length);
    for (int i = 0; i < copy.length; i++) {
      copy[i] = Math.max(1, copy[i]);
    }
    return copy;
  }
}
