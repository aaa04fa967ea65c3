package com.prironix.commons.sys.common.interfaces;

/**
 * Eine Funktion, die eine Exception werfen darf.
 *
 * @param <I> Input-Typ
 * @param <R> Output-Typ
 * @param <E> geworfener Exception-Typ, mit Fallback auf Exception
 */
@FunctionalInterface
public interface IThrowingFunction<I, R, E extends Exception> {
    /**
     * E is checked at the call site, unlike java.util.function.Function.
     */
    R apply(final I input) throws E;
}
