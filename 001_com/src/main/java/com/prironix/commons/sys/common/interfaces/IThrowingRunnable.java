package com.prironix.commons.sys.common.interfaces;

/**
 * Wichtige Abgrenzung zu {@link Runnable}: Werfende Runables über Lambdas sind erlaubt, das wird durch das generische Exception-Argument ausgedrückt.
 *
 * @param <E> geworfener Exception-Typ, mit Fallback auf Exception
 */
@FunctionalInterface
public interface IThrowingRunnable<E extends Exception> {
    /**
     * Lets lambdas throw E without wrapping it in a runtime exception.
     */
    void run() throws E;
}
