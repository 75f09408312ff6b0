package hms.model.data.grid2;

import hms.model.data.grid.GridDataSet;
import hms.model.data.window.Variant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;

/**
 * Where a data record is kept: how it is entered, the file that holds it and, for DSS files, its
 * pathname (for other formats, the variable name). Immutable, so it serves as a cache key.
 */
public final class RecordLocation {

	private final EntryType entryType;
	private final String fileName;
	private final String pathname;

	private RecordLocation(EntryType entryType, String fileName, String pathname) {
		this.entryType = entryType == null ? EntryType.UNSPECIFIED : entryType;
		this.fileName = fileName == null ? "" : fileName;
		this.pathname = pathname == null ? "" : pathname;
	}

	/**
	 * Returns a source of a given entry type.
	 *
	 * @param entryType how the record is entered
	 * @param fileName the file that holds the record
	 * @param pathname the pathname or variable of the record
	 * @return the source
	 */
	public static RecordLocation of(EntryType entryType, String fileName, String pathname) {
		return new RecordLocation(entryType, fileName, pathname);
	}

	/**
	 * Returns a source whose entry type follows from the file's extension.
	 *
	 * @param fileName the file that holds the record
	 * @param pathname the pathname or variable of the record
	 * @return the source
	 */
	public static RecordLocation of(String fileName, String pathname) {
		return new RecordLocation(EntryType.fromFileName(fileName), fileName, pathname);
	}

	/**
	 * Returns a source of a given entry type, as the grid editor enters it.
	 *
	 * @param entryType how the record is entered
	 * @param fileName the file that holds the record
	 * @param pathname the pathname or variable of the record
	 * @return the source
	 */
	public static RecordLocation create(EntryType entryType, String fileName, String pathname) {
		return of(entryType, fileName, pathname);
	}

	/**
	 * Returns a source whose entry type follows from the file's extension.
	 *
	 * @param fileName the file that holds the record
	 * @param pathname the pathname or variable of the record
	 * @return the source
	 */
	public static RecordLocation create(String fileName, String pathname) {
		return of(fileName, pathname);
	}

	/**
	 * Returns the source of a selected variant, or null when none is selected.
	 *
	 * @param selection the selected variant
	 * @return its source
	 */
	public static RecordLocation fromSelection(Variant selection) {
		return selection == null ? null : selection.getSource();
	}

	/**
	 * Returns the time the source's file was last changed, or {@link Instant#MIN} when it can't be
	 * read.
	 *
	 * @param source the source
	 * @return the last modified time
	 */
	public static Instant getLastModifiedTime(RecordLocation source) {
		try {
			return Files.getLastModifiedTime(Path.of(source.getFilePath())).toInstant();
		} catch (Exception e) {
			return Instant.MIN;
		}
	}

	/**
	 * Same as {@link #getLastModifiedTime(RecordLocation)}.
	 *
	 * @param source the source
	 * @return the last modified time
	 */
	public static Instant getLastModified(RecordLocation source) {
		return getLastModifiedTime(source);
	}

	/**
	 * A source is defined when it names a file and, where the format needs one, a pathname.
	 *
	 * @param source the source, may be null
	 * @return true when defined
	 */
	public static boolean isDefined(RecordLocation source) {
		return source != null && !source.fileName.isBlank()
				&& (!source.entryType.isDss() || !source.pathname.isBlank());
	}

	/**
	 * A source has a valid format when its file is of a kind its entry type reads.
	 *
	 * @param source the source
	 * @return true when the file's extension fits the entry type
	 */
	public static boolean hasValidFormat(RecordLocation source) {
		return source.entryType == EntryType.fromFileName(source.fileName)
				|| source.entryType.isDss() && EntryType.fromFileName(source.fileName).isDss();
	}

	/** @return how the record is entered */
	public EntryType getEntryType() {
		return entryType;
	}

	/** @return how the record is entered */
	public EntryType getType() {
		return entryType;
	}

	/** @return how the record is entered */
	public EntryType getSourceType() {
		return entryType;
	}

	/** @return the file that holds the record */
	public String getFileName() {
		return fileName;
	}

	/** @return the file that holds the record */
	public String getFilePath() {
		return fileName;
	}

	/** @return the DSS file that holds the record */
	public String getDssFileName() {
		return fileName;
	}

	/** @return the pathname or variable of the record */
	public String getPathname() {
		return pathname;
	}

	/**
	 * A source is valid when its file exists and, for DSS files, it names a pathname.
	 *
	 * @return true when the record can be looked for
	 */
	public boolean isValid() {
		return isDefined(this) && new File(fileName).isFile();
	}

	/**
	 * Whether the record's file can still be read, so that what was read from it can be read
	 * again.
	 *
	 * @return {@link GridDataSet.State#UP_TO_DATE} while the file is there, else
	 *         {@link GridDataSet.State#CHANGED}
	 */
	public GridDataSet.State getState() {
		return getLastModifiedTime(this).equals(Instant.MIN) ? GridDataSet.State.CHANGED : GridDataSet.State.UP_TO_DATE;
	}

	/** @return the options that govern reading this source */
	public Options getOptions() {
		return new Options(entryType == EntryType.EXTERNAL_DSS || entryType == EntryType.MODIFIABLE_DSS);
	}

	/**
	 * @param type the new entry type
	 * @return a copy with another entry type
	 */
	public RecordLocation withEntryType(EntryType type) {
		return new RecordLocation(type, fileName, pathname);
	}

	/**
	 * @param name the new file
	 * @return a copy with another file
	 */
	public RecordLocation withFileName(String name) {
		return new RecordLocation(entryType, name, pathname);
	}

	/**
	 * @param path the new pathname
	 * @return a copy with another pathname
	 */
	public RecordLocation withPathname(String path) {
		return new RecordLocation(entryType, fileName, path);
	}

	/** @return the file that holds the record, as {@link #getFileName()} */
	public String getFilename() {
		return fileName;
	}

	/** @return the file that holds the record, as {@link #getFileName()} */
	public String getPath() {
		return fileName;
	}

	/** @return the file that holds the record, as {@link #getFileName()} */
	public String getPartE() {
		return fileName;
	}

	/** @return the variable read in the file: the record's pathname */
	public String getVariable() {
		return pathname;
	}

	/**
	 * @param name another file
	 * @return this record in that file, as {@link #withFileName(String)}
	 */
	public RecordLocation withFilename(String name) {
		return withFileName(name);
	}

	/**
	 * @param name another .dss file
	 * @return this record in that file, as {@link #withFileName(String)}
	 */
	public RecordLocation withDssFileName(String name) {
		return withFileName(name);
	}

	/**
	 * @param name another file
	 * @return this record in that file, as {@link #withFileName(String)}
	 */
	public RecordLocation setPartE(String name) {
		return withFileName(name);
	}

	/**
	 * @param path another pathname
	 * @return this record under that pathname, as {@link #withPathname(String)}
	 */
	public RecordLocation setPathname(String path) {
		return withPathname(path);
	}

	/** @return how the record may be read, as {@link #getOptions()} */
	public Options getSettings() {
		return getOptions();
	}

	/** @return the kind of entry, which tells whether the record may be written */
	public EntryType getPolicy() {
		return entryType;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RecordLocation s && entryType == s.entryType && fileName.equals(s.fileName)
				&& pathname.equals(s.pathname);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entryType, fileName, pathname);
	}

	@Override
	public String toString() {
		return entryType + ": " + fileName + " " + pathname;
	}

	/**
	 * How a source is read.
	 */
	public static final class Options {

		private final boolean catalogSearch;

		private Options(boolean catalogSearch) {
			this.catalogSearch = catalogSearch;
		}

		/**
		 * Records kept in files the user manages may carry other date parts than the one named, so
		 * a missing record is looked for in the file's catalog.
		 *
		 * @return true when a missing record is looked for in the catalog
		 */
		public boolean isCatalogSearchEnabled() {
			return catalogSearch;
		}

		/**
		 * @return true when a data variant may point the record at an alternate one, as
		 *         {@link #isCatalogSearchEnabled()}
		 */
		public boolean isEnabled() {
			return catalogSearch;
		}
	}
}
