/*
 * A callback reporting when periodic mode is switched on or off.
 */
package gr.dormetix.csse.ai.myplannerapp;

public interface PeriodicEnabledListener {
  public void eventEnabled(boolean state);
}
