package com.prironix.commons.sys.utils;

import com.prironix.commons.sys.common.interfaces.IThrowingConsumer;
import com.prironix.commons.sys.common.interfaces.IThrowingFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Encapsulates a task that needs to be run across multiple threads
 * @param <I> the input type
 * @param <R> the result type
 */
public final class ConcurrentWorker<I, R> {

    private final Function<I, Callable<R>> m_toCallableFunction;
    private ExecutorService m_executorService;

    private ConcurrentWorker(final Function<I, Callable<R>> toCallableFunction) {
        m_toCallableFunction = toCallableFunction;
        m_executorService = null;
    }

    /**
     * Must be called before the first submit to take effect, because submit creates a cached pool
     * only when none is set yet. A pool set before is shut down once its tasks are done. Idle
     * threads end after a minute, as those of the cached pool do.
     */
    public ConcurrentWorker<I, R> fixedThreadCount(final int iThreadCount) {
        if (m_executorService != null) {
            m_executorService.shutdown();
        }
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(iThreadCount, iThreadCount, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        this.m_executorService = executor;
        return this;
    }

    /**
     * Each input entry becomes one task, submitted in list order. The futures keep that order, so
     * collectAll returns results aligned with the input.
     */
    public ConcurrentWorkContainer<R> submit(final List<I> input) {
        // Lazy startup: only spawn the cached pool when needed
        if (m_executorService == null) {
            m_executorService = Executors.newCachedThreadPool();
        }
        final List<Future<R>> futures = new ArrayList<>();
        for (final I inputEntry : input) {
            futures.add(m_executorService.submit(m_toCallableFunction.apply(inputEntry)));
        }
        return new ConcurrentWorkContainer<>(futures);
    }

    public static <I> ConcurrentWorker<I, Void> newForConsumer(final IThrowingConsumer<I,? extends Exception> calledConsumer) {
        Objects.requireNonNull(calledConsumer, "Argument \"calledConsumer\" must not be -null-");

        // The consumer is wrapped as a Callable returning null, which lets checked exceptions
        // surface through the future.
        return new ConcurrentWorker<>(input -> () -> {
            calledConsumer.accept(input);
            return null;
        });
    }

    public static <I, R> ConcurrentWorker<I, R> newForFunction(final IThrowingFunction<I,R,? extends Exception> calledFunction) {
        Objects.requireNonNull(calledFunction, "Argument \"calledFunction\" must not be -null-");

        return new ConcurrentWorker<>(input -> () -> calledFunction.apply(input));
    }

    // the collection is copied instead of just holding a reference to it
    public static <R> ConcurrentWorkContainer<R> createContainer(final Collection<Future<R>> concurrentWork) {
        return new ConcurrentWorkContainer<>(new ArrayList<>(concurrentWork));
    }

    public static final class ConcurrentWorkContainer<R> {
        private final List<Future<R>> m_concurrentWork;

        private ConcurrentWorkContainer(final List<Future<R>> concurrentWork) {
            m_concurrentWork = concurrentWork;
        }

        /**
         * Blocks until every task is done. The first failed task throws ExecutionException, and
         * results gathered before it are lost.
         */
        public List<R> collectAll() throws ExecutionException, InterruptedException {
            final List<R> results = new ArrayList<>();
            for(Future<R> future: m_concurrentWork) {
                results.add(future.get());
            }
            return results;
        }

        /**
         * Does not block on running tasks; get is called only on futures that already report done.
         */
        public List<R> collectFinished() throws ExecutionException, InterruptedException {
            final List<R> results = new ArrayList<>();
            for(Future<R> future: m_concurrentWork) {
                if (future.isDone()) {
                    results.add(future.get());
                }
            }
            return results;
        }

        public Stream<R> stream() {
            // Results are delivered in completion order, not input order. The spliterator copies
            // the list, so the container can be streamed more than once.
            return StreamSupport.stream(new CompletedWorkSpliterator<>(m_concurrentWork), true);
        }

        private static class CompletedWorkSpliterator<R> implements Spliterator<R> {
            private final List<Future<R>> m_pendingWork;

            public CompletedWorkSpliterator(final List<Future<R>> concurrentWork) {
                m_pendingWork = new ArrayList<>(concurrentWork);
            }

            @Override
            public boolean tryAdvance(final Consumer<? super R> action) {
                try {
                    if (m_pendingWork.isEmpty()) {
                        // no Work left that the Stream could still process
                        return false;
                    }

                    // Scans for any finished future. When none is done yet, it returns true
                    // without calling action, so the stream busy-polls until work completes.
                    final Future<R> nextResult = nextResult();
                    if (nextResult != null) {
                        action.accept(nextResult.get());
                    }
                    return true;
                } catch (final ExecutionException executionException) {
                    // Unwraps the task's own exception so callers see the real cause.
                    throw new ConcurrentWorkException("Could not advance due to an exception", executionException.getCause());
                } catch (final InterruptedException interruptedException) {
                    // this will not cancel the pending Work
                    throw new ConcurrentWorkException("Interrupted while advancing through the results", interruptedException);
                }
            }

            @Override
            public Spliterator<R> trySplit() {
                // Refuses to split, so the stream is processed sequentially even though it is
                // flagged as parallel.
                return null;
            }

            @Override
            public long estimateSize() {
                return m_pendingWork.size();
            }

            @Override
            public int characteristics() {
                // tryAdvance & nextResult check the pending Results on each call
                return IMMUTABLE;
            }

            // Returns the finished future rather than its result, so a null result is passed on too.
            private Future<R> nextResult() {
                for(final Iterator<Future<R>> pendingWorkIterator = m_pendingWork.iterator(); pendingWorkIterator.hasNext();) {
                    final Future<R> future = pendingWorkIterator.next();
                    if (future.isDone()) {
                        pendingWorkIterator.remove();
                        return future;
                    }
                }
                return null;
            }
        }
    }

    public static final class ConcurrentWorkException extends RuntimeException {
        private static final long serialVersionUID = 127760547180844205L;

        private ConcurrentWorkException(final String strMessage, final Throwable cause) {
            super(strMessage, cause);
        }
    }
}
