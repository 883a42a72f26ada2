package gov.priretec.vdatum.referencing;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * A datum: the reference that relates a coordinate system to the earth, described by its name, aliases, anchor point,
 * realization epoch, domain of validity and scope.
 */

public interface Datum extends Serializable {

	/**
	 * Property keys, one for each attribute below. As interface fields they are implicitly public,
	 * static and final.
	 */
	static final String NAME_KEY = "name";
	static final String ALIAS_KEY = "alias";
	static final String ANCHOR_POINT_KEY = "anchorPoint";
	static final String REALIZATION_EPOCH_KEY = "realizationEpoch";
	static final String DOMAIN_OF_VALIDITY_KEY = "domainOfValidity";
	static final String SCOPE_KEY = "scope";

	/**
	 * Returns the datum name.
	 * 
	 * @return the name of this datum.
	 */
	public String getName();

	/**
	 * Returns the datum aliases(s).
	 * 
	 * @return the aliases (often abbreviations) or identifiers of this datum.
	 */
	public Collection<String> getAlias();

	/**
	 * Returns the description of anchor point.
	 * 
	 * @return description of the anchor point.
	 */
	public String getAnchorPoint();

	/**
	 * Returns the date when measurement or redefinition was made.
	 * 
	 * @return information concerning the date and time of the realization of the datum or its redefinition 
	 */
	public Date getRealizationEpoch();

	/**
	 * Returns description of the domain of validity.
	 * 
	 * @return description of the domain in which the datum is valid.
	 */
	public String getDomainOfValidity();

	/**
	 * Returns the <var>scope</var> of this datum.
	 * 
	 * @return the scope of this datum.
	 */
	public String getScope();
	
}
