/*
 * Runs real sh, sleep and true processes to check the output reader threads, the completion thread
 * and the timeout thread, so it needs these POSIX commands on the path. The threads report through
 * ISSYCommonsSLF4JLogCallback. The Log stub gathers those messages so the tests can assert exactly
 * what was logged and at which level.
 */
package com.prironix.commons.sys.utils.externalProcess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import com.prironix.commons.sys.utils.logging.ISSYCommonsSLF4JLogCallback;
import com.prironix.commons.sys.utils.logging.SSYCommonsLogCallbackSLF4JImpl;

class ExternalProcessTest {

	/** Records what the threads log. */
	static final class Log implements ISSYCommonsSLF4JLogCallback {
		/**
		 * Synchronized because the reader threads may add lines at the same time.
		 */
		final List<String> lines = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void trace(String m) {
			lines.add("trace " + m);
		}

		@Override
		public void debug(String m) {
			lines.add("debug " + m);
		}

		@Override
		public void info(String m) {
			lines.add("info " + m);
		}

		@Override
		public void warn(String m) {
			lines.add("warn " + m);
		}

		@Override
		public void error(String m) {
			lines.add("error " + m);
		}

		@Override
		public void error(String m, Exception e) {
			lines.add("error " + m);
		}
	}

	@Test
	void readsTheOutputOfARealProcess() throws Exception {
		// A double blank and a tab produce no empty tokens.
		List<String> command = ProcessBuilderCommandTokenizer.createProcessBuilderStringList("sh  -c\t'printf");
		assertEquals(List.of("sh", "-c", "'printf"), command, "whitespace only, quotes are not special");

		// stdout gets two text lines, an empty line, a whitespace-only line and a JDK_JAVA_OPTIONS
		// notice; stderr gets two lines.
		Process process = new ProcessBuilder("sh", "-c",
				"printf 'one\\n\\n   \\ntwo\\nNOTE: Picked up JDK_JAVA_OPTIONS: -x\\n'; printf 'err1\\nerr2\\n' >&2").start();
		Log log = new Log();
		// Both readers take the same process. The plain reader drops blank lines and line breaks,
		// while the LinebreakKeeping one keeps each line and its break.
		OutputHandlerThread out = new OutputHandlerThread(process, false, log);
		LinebreakKeepingOutputHandlerThread err = new LinebreakKeepingOutputHandlerThread(process, true, log);
		AtomicInteger exit = new AtomicInteger(-1);
		// handleCompleted runs once the process has ended, because exitValue would throw on a live
		// process; here it stores the exit code.
		AbstractAsyncExternalProcessResultHandlingThread done = new AbstractAsyncExternalProcessResultHandlingThread(process) {
			@Override
			public void handleCompleted(Process p) {
				exit.set(p.exitValue());
			}
		};
		// All three threads start before any join, so both pipes are drained while the process
		// runs and it cannot block on a full one.
		out.start();
		err.start();
		done.start();
		out.join(10_000);
		err.join(10_000);
		done.join(10_000);
		assertEquals("onetwo", out.getContent().toString(), "blank lines dropped, lines joined");
		assertEquals("err1\nerr2\n", err.getContent().toString());
		// The JDK notice is left out of the content and logged at debug level instead.
		assertEquals(List.of("debug NOTE: Picked up JDK_JAVA_OPTIONS: -x"), log.lines);
		assertEquals(0, exit.get());
	}

	@Test
	void aProcessPastItsTimeoutIsKilled() throws Exception {
		Process process = new ProcessBuilder("sleep", "30").start();
		Log log = new Log();
		AtomicInteger destroyed = new AtomicInteger();
		// With a 300 ms limit the 30-second sleep is killed. The override counts calls, and the
		// check allows more than one.
		ExternalProcessTimeoutThread timeout = new ExternalProcessTimeoutThread(process, 300, "sleep 30", "test", log) {
			@Override
			public void handleProcessDestroyed() {
				destroyed.incrementAndGet();
			}
		};
		long start = System.currentTimeMillis();
		timeout.start();
		timeout.join(10_000);
		assertFalse(process.isAlive());
		// Finishing within five seconds shows the kill came near the limit and not when the sleep
		// ended.
		assertTrue(System.currentTimeMillis() - start < 5_000);
		assertTrue(destroyed.get() >= 1);
		// The first log line is a warning with the process id and the command, prefixed by the
		// name passed as the fourth argument.
		assertTrue(log.lines.get(0).startsWith("warn test : About to kill Process (Process-ID: \"" + process.pid() + ", Called command: \"sleep 30\""), log.lines.get(0));

		Process quick = new ProcessBuilder("true").start();
		// A process that ends before its limit needs no kill, and a null command and log are
		// accepted here.
		ExternalProcessTimeoutThread notNeeded = new ExternalProcessTimeoutThread(quick, 5_000, null, "quick", null);
		notNeeded.start();
		notNeeded.join(10_000);
		assertEquals(0, quick.exitValue());
		// Calls the SLF4J adapter once; the test only checks that no exception is thrown.
		new SSYCommonsLogCallbackSLF4JImpl(LoggerFactory.getLogger(getClass())).info("logged through SLF4J");
	}
}
