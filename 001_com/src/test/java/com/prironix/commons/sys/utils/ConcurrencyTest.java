/*
 * Covers the concurrency helpers. ConcurrentWorker runs a function or consumer over inputs on a
 * thread pool and returns a container of futures, GenericRetryExecutor repeats a call under a
 * GenericRetryConfiguration, DelayedEventController collapses a burst of events into one delayed
 * handler call, and AbstractLazyFilledCache creates values on first request. Several tests use
 * real sleeps and thread joins, with sleeps several times longer than the configured delays.
 */
package com.prironix.commons.sys.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.utils.ConcurrentWorker.ConcurrentWorkException;
import com.prironix.commons.sys.utils.caching.AbstractLazyFilledCache;
import com.prironix.commons.sys.utils.event.DelayedEventController;
import com.prironix.commons.sys.utils.retry.GenericRetryConfiguration;
import com.prironix.commons.sys.utils.retry.GenericRetryExecutor;
import com.prironix.commons.sys.utils.retry.GenericRetryExecutor.GenericRetryException;

class ConcurrencyTest {

	@Test
	void workerRunsEveryInputInParallelAndCollectsInOrder() throws Exception {
		Set<String> threads = ConcurrentHashMap.newKeySet();
		// Each call sleeps 50 ms so the four tasks overlap and run on more than one pool thread.
		List<Integer> squares = ConcurrentWorker.<Integer, Integer>newForFunction(i -> {
			threads.add(Thread.currentThread().getName());
			Thread.sleep(50);
			return i * i;
		}).fixedThreadCount(4).submit(List.of(1, 2, 3, 4)).collectAll();
		assertEquals(List.of(1, 4, 9, 16), squares);
		assertTrue(threads.size() > 1, threads.toString());

		Set<Integer> seen = ConcurrentHashMap.newKeySet();
		// With a consumer there is no result to keep; collectAll just waits until every input has
		// been handled.
		ConcurrentWorker.newForConsumer((Integer i) -> seen.add(i)).submit(List.of(5, 6)).collectAll();
		assertEquals(Set.of(5, 6), seen);

		List<Integer> streamed = ConcurrentWorker.<Integer, Integer>newForFunction(i -> i + 1).submit(List.of(1, 2, 3)).stream().collect(Collectors.toList());
		// Only the contents are compared, since the stream's order is not asserted.
		assertEquals(Set.of(2, 3, 4), Set.copyOf(streamed));
		// collectFinished takes only futures that are already complete, so the one never completed
		// is skipped without waiting.
		assertEquals(List.of(7), ConcurrentWorker.createContainer(List.of(CompletableFuture.completedFuture(7), new CompletableFuture<>())).collectFinished());
	}

	@Test
	void aReplacedPoolEndsItsThreads() throws Exception {
		Set<Thread> used = ConcurrentHashMap.newKeySet();
		ConcurrentWorker<Integer, Integer> worker = ConcurrentWorker.<Integer, Integer>newForFunction(i -> {
			used.add(Thread.currentThread());
			return i;
		}).fixedThreadCount(1);
		assertEquals(List.of(1), worker.submit(List.of(1)).collectAll());
		// Setting a new thread count replaces the pool; the thread that ran the first task is
		// expected to end within the five-second join.
		worker.fixedThreadCount(1);
		Thread former = used.iterator().next();
		former.join(5000);
		assertFalse(former.isAlive());
	}

	@Test
	void workerFailuresReachTheCaller() {
		var container = ConcurrentWorker.<Integer, Integer>newForFunction(i -> {
			throw new IOException("bad " + i);
		}).submit(List.of(1));
		// collectAll reports the task's exception as the cause of an ExecutionException; the
		// stream wraps it in the unchecked ConcurrentWorkException, since stream operations cannot
		// throw checked exceptions.
		ExecutionException e = assertThrows(ExecutionException.class, container::collectAll);
		assertEquals("bad 1", e.getCause().getMessage());
		ConcurrentWorkException streamed = assertThrows(ConcurrentWorkException.class, () -> container.stream().count());
		assertInstanceOf(IOException.class, streamed.getCause());
		// A null consumer is refused when the worker is created.
		assertThrows(NullPointerException.class, () -> ConcurrentWorker.newForConsumer(null));
	}

	@Test
	void retryRepeatsUntilSuccessOrGivesUp() throws Exception {
		// Three attempts are allowed, and each check below counts calls against that limit.
		GenericRetryExecutor executor = new GenericRetryExecutor(new GenericRetryConfiguration(3, 0.001, 2, 10));
		AtomicInteger calls = new AtomicInteger();
		// Fails twice and succeeds on the third and last allowed attempt.
		assertEquals("ok", executor.execute(() -> {
			if (calls.incrementAndGet() < 3) {
				throw new IOException("not yet");
			}
			return "ok";
		}));
		assertEquals(3, calls.get());

		calls.set(0);
		// When every attempt fails, the last exception becomes the cause, after exactly three
		// calls.
		GenericRetryException e = assertThrows(GenericRetryException.class, () -> executor.execute(() -> {
			calls.incrementAndGet();
			throw new IOException("never");
		}));
		assertEquals("never", e.getCause().getMessage());
		assertEquals(3, calls.get());

		calls.set(0);
		// Retries while the result equals 1: the first call returns 1, the second returns 2, which
		// is returned.
		assertEquals(2, executor.executeWithRetryValue(calls::incrementAndGet, 1));
		calls.set(0);
		// Retries while the result is below 5: results 1, 2 and 3 all qualify, the attempts run
		// out, and the last result, 3, is returned instead of an exception.
		assertEquals(3, executor.executeWithConditionalRetry(calls::incrementAndGet, v -> v < 5), "the last result after the last attempt");
		calls.set(0);
		// An exception ends the conditional retry after one call and is wrapped in
		// GenericRetryException.
		assertThrows(GenericRetryException.class, () -> executor.executeWithConditionalRetry(() -> {
			calls.incrementAndGet();
			throw new IOException("no retry on exceptions here");
		}, v -> false));
		assertEquals(1, calls.get());
	}

	@Test
	void retryConfigurationChecksItsArguments() {
		// The first three arguments must be positive and the fourth must not be negative.
		assertThrows(IllegalArgumentException.class, () -> new GenericRetryConfiguration(0, 1, 1, 0));
		assertThrows(IllegalArgumentException.class, () -> new GenericRetryConfiguration(1, 0, 1, 0));
		assertThrows(IllegalArgumentException.class, () -> new GenericRetryConfiguration(1, 1, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new GenericRetryConfiguration(1, 1, 1, -1));
		assertEquals(1, GenericRetryConfiguration.createNoRetry().getMaxAttempts());
		assertEquals(2.0, GenericRetryConfiguration.createDoubling(3, 4).getBase());
		assertEquals(9.0, GenericRetryConfiguration.createSteepGrowing(3).getBase());
	}

	@Test
	void delayedEventsAreDebounced() throws Exception {
		AtomicInteger handled = new AtomicInteger();
		DelayedEventController controller = new DelayedEventController(handled::incrementAndGet);
		try {
			// Events 20 ms apart fall within the 100 ms delay, so each one restarts the wait and
			// only one handling follows the burst.
			controller.setDelay(100);
			for (int i = 0; i < 5; i++) {
				controller.event();
				Thread.sleep(20);
			}
			Thread.sleep(500);
			assertEquals(1, handled.get(), "a burst of events is handled once");
			controller.event();
			// cancel drops the pending event before its delay runs out.
			controller.cancel();
			Thread.sleep(300);
			assertEquals(1, handled.get(), "a cancelled event is not handled");
		} finally {
			// dispose runs even if an assertion fails; the join afterwards waits up to two seconds
			// for the controller's thread to end.
			controller.dispose();
		}
		controller.join(2000);
		assertFalse(controller.isRunning());
	}

	@Test
	void lazyCacheCreatesEachValueOnce() {
		AtomicInteger created = new AtomicInteger();
		// A local subclass that exposes the protected getCacheValue and clear to the test.
		class Lengths extends AbstractLazyFilledCache<String, Integer> {
			@Override
			protected void init(Map<String, Integer> cache) {
				// Preloaded entries are served without calling createValueForKey.
				cache.put("preset", 99);
			}

			@Override
			protected Integer createValueForKey(String key) {
				created.incrementAndGet();
				// A null result is not stored, so every lookup of none creates again.
				return key.equals("none") ? null : key.length();
			}

			Integer get(String key) {
				return getCacheValue(key);
			}

			void reset() {
				clear();
			}
		}
		Lengths cache = new Lengths();
		assertEquals(99, cache.get("preset"));
		assertEquals(3, cache.get("abc"));
		assertEquals(3, cache.get("abc"));
		// Two reads of abc create once, and the preloaded entry never counts.
		assertEquals(1, created.get());
		cache.get("none");
		cache.get("none");
		assertEquals(3, created.get(), "null values are not cached");
		// After clear, abc is created again, the fourth creation.
		cache.reset();
		cache.get("abc");
		assertEquals(4, created.get());
	}
}
