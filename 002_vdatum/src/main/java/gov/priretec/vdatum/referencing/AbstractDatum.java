package gov.priretec.vdatum.referencing;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A base class (implementation) for {@link Datum}.
 * 
 */
public class AbstractDatum implements Datum {
	private static final long serialVersionUID = -4767587195801998766L;
	private final String name;
	private final Collection<String> alias;
	private final String anchorPoint;
	/**
	 * Epoch kept as milliseconds; Long.MIN_VALUE marks "no epoch", so a Date at exactly that
	 * instant would read back as null.
	 */
	private final long realizationEpoch;
	private final String domainOfValidity;
	private final String scope;

	// ////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////
	/**
	 * Construct with the attributes of the given datum.
	 * 
	 */
	public AbstractDatum(Datum datum) {
		name = datum.getName();
		// The collection returned by the source datum is stored as returned, not copied here.
		alias = datum.getAlias();
		Date epoch = datum.getRealizationEpoch();
		// Only the millisecond value is kept, so later changes to the source Date do not reach
		// this datum.
		realizationEpoch = (epoch != null) ? epoch.getTime() : Long.MIN_VALUE;
		domainOfValidity = datum.getDomainOfValidity();
		scope = datum.getScope();
		anchorPoint = datum.getAnchorPoint();
	}

	/**
	 * @param props
	 *            The properties to be given to the datum. The values are read
	 *            from the keys {@code "name"} ({@link String}),
	 *            {@code "alias"} ({@link Collection}&lt;{@link String}&gt;),
	 *            {@code "anchorPoint"} ({@link String}),
	 *            {@code "realizationEpoch"} ({@link Date}),
	 *            {@code "domainOfValidity"} ({@link String}) and
	 *            {@code "scope"} ({@link String}), for example:
	 * 
	 *            <blockquote>
	 * 
	 *            <pre>
	 * Map&lt;String, Object&gt; map = new HashMap&lt;String, Object&gt;();
	 * map.put(&quot;name&quot;, &quot;My datum&quot;);
	 * datum = new AbstractDatum(map);
	 * </pre>
	 * 
	 *            </blockquote>
	 */
	public AbstractDatum(Map<String, ?> props) {
		// Missing keys leave the field null; a value of the wrong type throws ClassCastException
		// here, but alias element types are not checked.
		name = (String) props.get("name");
		alias = (Collection<String>) props.get("alias");
		anchorPoint = (String) props.get("anchorPoint");
		Date epoch = (Date) props.get("realizationEpoch");
		realizationEpoch = (epoch != null) ? epoch.getTime() : Long.MIN_VALUE;
		domainOfValidity = (String) props.get("domainOfValidity");
		scope = (String) props.get("scope");
	}

	/**
	 * The datum name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return the aliases for this datum. The alias collection may be empty, but
	 * not null.
	 */
	public Collection<String> getAlias() {
		// A null alias is reported as an immutable empty set, so callers never see null.
		if (alias == null)
			return Collections.emptySet();
		else
			return alias;
	}

	/**
	 * The anchor definition, or null if not available.
	 */
	public String getAnchorPoint() {
		return anchorPoint;
	}

	/**
	 * The date of realization of the datum.
	 */
	public Date getRealizationEpoch() {
		// A new Date is built on each call, so callers cannot change the stored epoch.
		return (realizationEpoch != Long.MIN_VALUE) ? new Date(
				realizationEpoch) : null;
	}

	/**
	 * Return the valid extent for this datum.
	 */
	public String getDomainOfValidity() {
		return domainOfValidity;
	}

	/**
	 * Return the scope for this datum.
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * Makes sure an argument is non-null.
	 * 
	 * @param name
	 *            Argument name.
	 * @param object
	 *            User argument.
	 * @throws IllegalArgumentException
	 *             if {@code object} is null.
	 */
	protected static void ensureNonNull(final String name, final Object object)
			throws IllegalArgumentException {
		if (object == null) {
			throw new IllegalArgumentException(
					"Argument should not be null");
		}
	}

	/**
	 * The only mutable field; neither constructor sets it, so it is null until setImageIcon.
	 */
	private ImageIcon imageIcon;

	public ImageIcon getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}

}
