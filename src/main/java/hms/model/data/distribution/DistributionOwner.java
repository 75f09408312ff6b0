package hms.model.data.distribution;

import hms.model.Parameter;

/**
 * What a probability distribution belongs to: a named, sampled parameter.
 */
public interface DistributionOwner {

	/** @return the parameter the distribution samples */
	Parameter<?> getParameter();

	/** @return the owner's name, for messages */
	String getName();

	/** Marks the owner changed, as its distribution changed. */
	void markChanged();
}
