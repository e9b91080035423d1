/*
 * Models a property read from a receiver object, with its getter exposed as a one-argument
 * callable function.
 */
package app.reflect;

import functions.OneArgFunction;

public interface MemberProperty extends Property, OneArgFunction {

    public interface PropertyGetter extends KotlinFunction, OneArgFunction {
    }

    PropertyGetter getGetter();

    Object get(Object obj);
}
