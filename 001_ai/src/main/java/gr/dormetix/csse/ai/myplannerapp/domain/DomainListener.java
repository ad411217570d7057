/*
 * Callback that DomainPanel fires after a release or deadline edit.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

public interface DomainListener {
	
	public void domainChanged();

}
