package hms.model.data;

import java.util.List;

/**
 * A series cut into blocks of regular values, such as the storm events of a sediment compute.
 */
public class BlockSet {

	private final List<ValueBlock> blocks;

	/**
	 * @param blocks the blocks, in time order
	 */
	public BlockSet(List<ValueBlock> blocks) {
		this.blocks = List.copyOf(blocks);
	}

	/** @return the blocks, in time order */
	public List<ValueBlock> getBlocks() {
		return blocks;
	}
}
