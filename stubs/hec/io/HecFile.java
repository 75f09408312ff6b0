/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the type of a file that the library can read and write.
 */
package hec.io;

/**
 * Marks a file the data library works with; the project's own file class supplies the
 * operations, and no caller goes through this type.
 */
public interface HecFile {
}
