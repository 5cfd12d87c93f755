/*
 * Empty common supertype of the intent and fragment builders.
 */
package app.intent;

public abstract class BaseBuilder {}
