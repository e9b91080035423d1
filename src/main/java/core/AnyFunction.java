/*
 * Common supertype that NoArgFunction and OneArgFunction extend; it declares no methods.
 */
package core;

public interface AnyFunction {
}
