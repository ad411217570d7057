/*
 * Declares one no-argument callback, eventNotify, run on implementers to signal an event.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

public interface Notifier {
  void eventNotify();
}
