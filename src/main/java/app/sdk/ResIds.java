/*
 * Holds one public int constant, layoutId, for other code to read.
 */
package app.sdk;

public final class ResIds {
    public static final int layoutId = 2130903040;
}
