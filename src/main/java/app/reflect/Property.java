/*
 * Adds no members to Callable, so a Property offers only what Callable declares.
 */
package app.reflect;

public interface Property extends Callable {
}
