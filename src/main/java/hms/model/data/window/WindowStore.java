package hms.model.data.window;

import hec.heclib.dss.DSSPathname;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variants of one data record and which of them, if any, is read instead of the record.
 *
 * <p>A compute may also point the record at an alternate DSS file and pathname (parts E and F of
 * the store), with the C and D parts of the pathname replaced; once set, the alternate is read
 * until {@link #reload()} returns to the record itself.
 */
public final class WindowStore {

	/** Variants by name, in the order they were added. */
	private final Map<String, Variant> variants = new LinkedHashMap<>();

	/** The variant read instead of the record, or null. */
	private Variant selected;

	private String partC;
	private String partD;
	private String alternateFile;
	private String alternatePath;

	/**
	 * Returns what is read instead of the record: the selected variant, else the alternate file
	 * and pathname, else null.
	 *
	 * @return the selection, or null
	 */
	public Variant getSelected() {
		if (selected != null) {
			return selected;
		}
		if (alternateFile == null && alternatePath == null && partC == null && partD == null) {
			return null;
		}
		return Variant.of("", RecordLocation.of(EntryType.MODIFIABLE_DSS, alternateFile, alternatePathname()), null);
	}

	/** @return true when something is read instead of the record */
	public boolean hasSelection() {
		return getSelected() != null;
	}

	/** @return true when the store holds no variant and no alternate */
	public boolean isEmpty() {
		return variants.isEmpty() && !hasSelection();
	}

	/**
	 * Drops the variants and their selection, so that reads go to the alternate, if one is set.
	 */
	public void clear() {
		variants.clear();
		selected = null;
	}

	/**
	 * Drops the selection and the alternate, so that reads go to the record itself again.
	 */
	public void reload() {
		selected = null;
		partC = null;
		partD = null;
		alternateFile = null;
		alternatePath = null;
	}

	/** @param value the C part that the alternate pathname takes */
	public void setPartC(String value) {
		partC = value;
	}

	/** @param value the D part that the alternate pathname takes */
	public void setPartD(String value) {
		partD = value;
	}

	/** @param value the alternate DSS file */
	public void setPartE(String value) {
		alternateFile = value;
	}

	/** @param value the alternate pathname */
	public void setPartF(String value) {
		alternatePath = value;
	}

	/**
	 * Returns the variant of the given name, first adding it for the given file and pathname, and
	 * selects it.
	 *
	 * @param key the variant's name
	 * @param fileName the DSS file of its values
	 * @param pathname the pathname of its values
	 * @return the variant
	 */
	public Variant query(String key, String fileName, String pathname) {
		selected = variants.computeIfAbsent(key,
				k -> Variant.of(k, RecordLocation.of(EntryType.MODIFIABLE_DSS, fileName, pathname), DataLocationBuilder.create()));
		return selected;
	}

	/**
	 * @param key the variant's name
	 * @return the variant of that name, or null
	 */
	public Variant queryByKey(String key) {
		return variants.get(key);
	}

	/**
	 * Links the variant of the given name to a model location.
	 *
	 * @param key the variant's name
	 * @param location the model location
	 */
	public void put(String key, DataLocationBuilder location) {
		Variant variant = variants.get(key);
		if (variant != null) {
			Variant linked = variant.withLocation(location);
			variants.put(key, linked);
			if (selected == variant) {
				selected = linked;
			}
		}
	}

	/**
	 * Adds a variant, replacing one of the same name.
	 *
	 * @param variant the variant
	 */
	public void add(Variant variant) {
		variants.put(variant.getKey(), variant);
	}

	private String alternatePathname() {
		if (alternatePath == null || partC == null && partD == null) {
			return alternatePath;
		}
		DSSPathname pathname = new DSSPathname(alternatePath);
		if (partC != null) {
			pathname.setCPart(partC);
		}
		if (partD != null) {
			pathname.setDPart(partD);
		}
		return pathname.pathname();
	}
}
