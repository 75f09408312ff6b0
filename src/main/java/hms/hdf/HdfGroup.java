package hms.hdf;

import hdf.object.Dataset;
import hdf.object.Group;
import hdf.object.HObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of an {@link HdfFile}, known by its path. Like the file, it is used inside
 * {@link HdfFile#execute(java.util.concurrent.Callable)}.
 */
public class HdfGroup {

	private final HdfFile file;
	private final String path;

	/**
	 * @param file the file that holds the group
	 * @param path the absolute path of the group
	 */
	HdfGroup(HdfFile file, String path) {
		this.file = file;
		this.path = path;
	}

	/** @return the absolute path of the group */
	public String getPath() {
		return path;
	}

	/**
	 * @return the groups directly in this group, by name in name order
	 * @throws HdfException when the group cannot be read
	 */
	public Map<String, HdfGroup> getGroups() throws HdfException {
		Map<String, HdfGroup> groups = new LinkedHashMap<>();
		for (HObject member : members()) {
			if (member instanceof Group) {
				groups.put(member.getName(), new HdfGroup(file, member.getFullName()));
			}
		}
		return groups;
	}

	/**
	 * @return the datasets directly in this group, by name in name order
	 * @throws HdfException when the group cannot be read
	 */
	public Map<String, HdfDataset> getDatasets() throws HdfException {
		Map<String, HdfDataset> datasets = new LinkedHashMap<>();
		for (HObject member : members()) {
			if (member instanceof Dataset) {
				datasets.put(member.getName(), new HdfDataset(file, member.getFullName()));
			}
		}
		return datasets;
	}

	/** @return the groups and datasets directly in this group */
	private List<HObject> members() throws HdfException {
		try {
			return new Group(file.format(), path).getMemberList();
		} catch (RuntimeException e) {
			throw new HdfException("Unable to read group " + path, e);
		}
	}
}
