/*
 * Callback interface with one method that receives an enabled flag.
 */
package gr.dormetix.csse.ai.myplannerapp;

public interface InterruptibleEnabledListener {
	public void eventEnabled(boolean enabled);
}
