/*
 * Models a property read without a receiver, as a no-argument function.
 */
package app.reflect;

import functions.NoArgFunction;

public interface ValueGetter extends Property, NoArgFunction {
    Object get();
}
