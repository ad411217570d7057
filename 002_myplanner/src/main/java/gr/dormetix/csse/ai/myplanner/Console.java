/*
 * Text sink for messages; CryptoManager prints to System.out by default, and setConsole replaces
 * it.
 */
package gr.dormetix.csse.ai.myplanner;

public interface Console {
public void write(String s);
}
