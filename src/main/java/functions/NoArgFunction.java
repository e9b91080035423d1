/*
 * Marker subtype of AnyFunction that declares no method of its own.
 */
package functions;

import core.AnyFunction;

public interface NoArgFunction extends AnyFunction {
}
