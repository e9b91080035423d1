/*
 * Abstract class with no members, so subclasses inherit only Object's methods.
 */
package app.util;

public abstract class FloatHashesBase {
}
