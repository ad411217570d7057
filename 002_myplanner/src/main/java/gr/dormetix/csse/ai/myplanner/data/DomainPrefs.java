package gr.dormetix.csse.ai.myplanner.data;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * How a task's utility varies over its domain. The utilities default to 0 and the step point to
 * null; the server reads a maxUtility of 0 as 1.
 */
public class DomainPrefs implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Pref {
		NO_PREF,
		LINEAR_ASC,
		LINEAR_DESC,
		STEP_ASC,
		STEP_DESC
	}

	private Pref pref;
	private double minUtility;
	private double maxUtility;
	private Date stepPoint;

	public DomainPrefs(DomainPrefs.Pref pref) {
		this.pref = pref;
	}

	public DomainPrefs(DomainPrefs.Pref pref, double minUtility, double maxUtility) {
		this(pref);
		this.minUtility = minUtility;
		this.maxUtility = maxUtility;
	}

	public DomainPrefs(DomainPrefs.Pref pref, double minUtility, double maxUtility, Date stepPoint) {
		this(pref, minUtility, maxUtility);
		this.stepPoint = stepPoint;
	}

	public DomainPrefs.Pref pref() {
		return pref;
	}

	public double minUtility() {
		return minUtility;
	}

	public double maxUtility() {
		return maxUtility;
	}

	/**
	 * The time point of STEP_ASC and STEP_DESC; null for the others.
	 */
	public Date stepPoint() {
		return stepPoint;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null || o.getClass() != getClass())
			return false;
		DomainPrefs p = (DomainPrefs)o;
		return pref == p.pref && Double.compare(minUtility, p.minUtility) == 0
				&& Double.compare(maxUtility, p.maxUtility) == 0 && Objects.equals(stepPoint, p.stepPoint);
	}

	@Override
	public int hashCode() {
		return Objects.hash(pref, minUtility, maxUtility, stepPoint);
	}
}
