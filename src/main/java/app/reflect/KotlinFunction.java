/*
 * Adds function-specific modifier flags (external, infix, inline, operator, suspend) to the
 * callable contract, also typed as AnyFunction.
 */
package app.reflect;

import core.AnyFunction;

public interface KotlinFunction extends Callable, AnyFunction {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
