/*
 * Empty marker interface implemented by ActivityBuilder.
 */
package app.intent;

public interface Startable {
}
