package com.prironix.commons.sys.common.interfaces;

/**
 * Wichtige Abgrenzung zu {@link java.util.function.Consumer}: Werfende Consumer über Lambdas sind erlaubt, das wird durch das generische Exception-Argument ausgedrückt.
 * Kann beispielsweise für {@link java.io.Writer} oder {@link java.io.Reader} genutzt werden.
 *
 * @param <I> Input-Typ
 * @param <E> geworfener Exception-Typ, mit Fallback auf Exception
 */
@FunctionalInterface
public interface IThrowingConsumer<I, E extends Exception> {
    /**
     * Callers must declare or handle E, which a plain Consumer cannot express.
     */
    void accept(final I value) throws E;
}
