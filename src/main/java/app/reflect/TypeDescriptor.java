/*
 * Empty interface; implementing it obliges a class to provide no methods.
 */
package app.reflect;

public interface TypeDescriptor {
}
