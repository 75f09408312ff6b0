package hms.model.met;

import java.util.Comparator;

/**
 * Gives the same order as MetFile.compareTo, ordering by the DataPaths name comparator, for use
 * where a Comparator is needed.
 */
public class MetFileComparator implements Comparator {
  /**
   * Compare two precipitation program files.
   *
   * @param file1  The first precipitation program file.
   * @param file2  The second precipitation program file.
   *
   * @return 0 if the objects are equal, < 0 if file1 is alphabetically less
   * than file2, and > 0 if file1 is alphabetically greater than file2
   */
	public int compareFiles(MetFile file1, MetFile file2) {
		// A null file1 throws NullPointerException.
		return file1.compareWith(file2);
		}
        
/**
 * Compares two MetFile objects.  An exception is thrown if either
 * object is not a MetFile.
 *
 * @param o1 the first MetFile.
 * @param o2 the second MetFile.
 * @return the value <code>0</code> if the files are equal; a value less
 * than 0 if o1 is less than o2; and a value greater than 0 if o1 is
 * greater than o2.
 * @exception ClassCastException if either object is not a MetFile.
 * @see ClassCastException
 */
	@Override
	public int compare(Object o1, Object o2) {
		return compareFiles((MetFile)o1, (MetFile)o2);
		}
	}
