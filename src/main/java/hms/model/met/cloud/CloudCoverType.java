package hms.model.met.cloud;

/**
 * The kinds of cloud cover a source can give: here, cover for each of three layers.
 */
public enum CloudCoverType
{
	/** the cover of the high, middle and low layers */
	LAYERED_CLOUD_COVER
}
