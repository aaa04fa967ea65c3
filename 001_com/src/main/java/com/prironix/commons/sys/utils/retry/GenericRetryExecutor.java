package com.prironix.commons.sys.utils.retry;

import java.security.SecureRandom;
import java.util.Objects;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executor for actions with retries and retry waits
 *
 */
public class GenericRetryExecutor
	{
	/** Logger of this class */
	private static final Logger LOGGER = LoggerFactory.getLogger(GenericRetryExecutor.class);

	//
	//
	//
	@FunctionalInterface
	public static interface IRepeatable<T>
		{
		/**
		 * In this method, the actual action has to be executed. If the action is not successful, it should either
		 * return a value equal to the provided 'retryValue' or throw an exception.
		 * 
		 * @return The result of the execution
		 * @throws Exception In Case of problems while executing the command
		 */
		T execute() throws Exception;

		}

	//
	// PRIVATE SECTION
	//
	private final GenericRetryConfiguration m_configuration;
	/**
	 * One generator per executor, reused for every jitter value.
	 */
	private final SecureRandom m_random;

	/**
	 * Constructor of the retry executor
	 * 
	 * @param configuration Configuration of the retries
	 */
	public GenericRetryExecutor(final GenericRetryConfiguration configuration)
		{
		m_configuration = configuration;
		m_random = new SecureRandom();
		}

	/**
	 * Executes the given execute and retries if an exception occurs.
	 * 
	 * @param <T> The result, that the action provides
	 * @param repeatable The action to execute.
	 * @return The result of the action.
	 * @throws GenericRetryException In case all retries failed to execute the action, a {@link GenericRetryException}
	 *             is thrown.
	 * @throws InterruptedException if the executing thread was interrupted.
	 */
	public <T> T execute(final IRepeatable<T> repeatable) throws GenericRetryException, InterruptedException
		{
		return executeCore(repeatable, true, null);
		}

	/**
	 * Executes the action and retries the execution if the result of the execute is equal to the 'retryValue' parameter
	 * 
	 * @param <T> The result, that the action provides
	 * @param repeatable The action to execute.
	 * @param retryValue The response value for indicating that the execution has to be retried. If this parameter is
	 *        <code>null</code> and the execution returns <code>null</code> then a retry is triggered
	 * @return The result of the last execution
	 * @throws GenericRetryException In case all retries failed to execute the action, a {@link GenericRetryException}
	 *             is thrown.
	 * @throws InterruptedException if the executing thread was interrupted.
	 */
	public <T> T executeWithRetryValue(final IRepeatable<T> repeatable, final T retryValue) throws GenericRetryException, InterruptedException
		{
		return executeCore(repeatable, true, (result) -> {
			// Identity is checked first so that null equals null and the same object triggers a
			// retry without calling equals.
			if (retryValue == result)
				{
				return Boolean.TRUE;
				}
			else if (retryValue == null)
				{
				return Boolean.FALSE;
				}

			return retryValue.equals(result);
		});
		}

	/**
	 * Executes the action and retries the execution if the result of the execution produces a positive result in the
	 * evauation of the execute condition
	 * 
	 * @param <T> The result, that the action provides
	 * @param repeatable The action to execute.
	 * @param retryCondition This predicate is used to check, if the outcome of the execution of the action triggers a
	 *        retry of the execution.
	 * @return The result of the last execution
	 * @throws GenericRetryException In case all retries failed to execute the action, a {@link GenericRetryException}
	 *             is thrown.
	 * @throws InterruptedException if the executing thread was interrupted.
	 */
	public <T> T executeWithConditionalRetry(final IRepeatable<T> repeatable, final Function<T, Boolean> retryCondition)
			throws GenericRetryException, InterruptedException
		{
		Objects.requireNonNull(retryCondition, "Argument \"retryCondition\" must not be -null-");

		// Exceptions are not retried here; only the condition on the result decides.
		return executeCore(repeatable, false, retryCondition);
		}

	/**
	 * Executes the action and retries the execution if the result of the execution produces a positive result in the
	 * evauation of the execute condition
	 * 
	 * @param <T> The result, that the action provides
	 * @param repeatable The action to execute.
	 * @param bRetryOnException indicator, whether to retry on any exception or not
	 * @param retryCondition This predicate is used to check, if the outcome of the execution of the action triggers a
	 *        retry of the execution.
	 * @return The result of the last execution
	 * @throws GenericRetryException In case all retries failed to execute the action, a {@link GenericRetryException}
	 *             is thrown.
	 * @throws InterruptedException if the executing thread was interrupted.
	 */
	private <T> T executeCore(final IRepeatable<T> repeatable, final boolean bRetryOnException, final Function<T, Boolean> retryCondition)
			throws GenericRetryException, InterruptedException
		{
		final int iMaxAttempts = m_configuration.getMaxAttempts();
		int iCounter = 1;

		while (true)
			{
			try
				{
				final T result = repeatable.execute();
				// A condition returning null counts as no retry and the result is returned.
				if ((retryCondition == null) || !(Boolean.TRUE.equals(retryCondition.apply(result))))
					{
					return result;
					}

				// we must repeat the execution of the command, since the retry condition requests another attempt
				LOGGER.atTrace().log("Execution returned retry value (attempt: {})", iCounter);
				if (iCounter >= iMaxAttempts)
					{
					LOGGER.atDebug().log("Every attempt to execute the action successfully failed");
					// When attempts run out on a retry value, the last result is returned rather
					// than an exception thrown.
					return result;
					}
				}
			catch (InterruptedException interruptedException)
				{
				// Interruption is never retried, even when retries on exception are enabled.
				LOGGER.atTrace().setCause(interruptedException).log("Interrupted while executing");
				throw interruptedException;
				}
			catch (Exception exception)
				{
				// execution failed by some other reason
				LOGGER.atTrace().setCause(exception).log("Execution failed (attempt: {})", iCounter);
				if (!bRetryOnException || (iCounter >= iMaxAttempts))
					{
					// we were the last attempt to retry the execution, so rethrow the last exception
					LOGGER.atDebug().log("Every attempt to execute the action successfully failed");
					// Only the last exception is kept as the cause; earlier failures are only
					// logged.
					throw new GenericRetryException("An exception also occurred during the last execution of the action", exception);
					}
				}

			// before we are going to retry the execution, we're waiting for a certain time
			long lWaitTimeInMilliseconds = getWaitTime(iCounter);
			// The logged seconds are truncated, so waits below one second show as 0.
			LOGGER.atTrace().log("Waiting for execution retry (attempt: {}, waitTime: {}s)", iCounter, lWaitTimeInMilliseconds / 1000L);
			waitMilliseconds(lWaitTimeInMilliseconds);
			// The counter increases only after the wait, so the first wait uses attempt 1.
			++iCounter;
			LOGGER.atDebug().log("Repeating execution (attempt: {})", iCounter);
			}

		}

	/**
	 * Calculates a period of time to wait before the execution is retried. This period depends on the number of the
	 * current attempt.
	 * 
	 * @param iAttempt Number of the current attempt for execution
	 * @return A time to wait for the next execution in milliseconds
	 */
	private long getWaitTime(final int iAttempt)
		{
		final int iJitterPercent = m_configuration.getJitterPercent();
		// jitter factor in percent; exactly 100 when no jitter is configured
		final int iRandomJitter = (iJitterPercent == 0) ? 100 : m_random.nextInt(100 - iJitterPercent, 100 + iJitterPercent);
		// Static times base to the attempt, in seconds, times the jitter percent, times 10 to
		// reach milliseconds, e.g. 5.0 times 2 to the 1 times 100 times 10 = 10000 ms.
		return Math.round(m_configuration.getStatic() * Math.pow(m_configuration.getBase(), iAttempt) * iRandomJitter * 10);
		}

	/**
	 * Causes the current thread to sleep for the given milliseconds
	 * 
	 * @param lWaitTimeInMilliseconds The thread's sleeping time in milliseconds
	 * @throws InterruptedException if the waiting thread has been interrupted.
	 */
	private void waitMilliseconds(final long lWaitTimeInMilliseconds) throws InterruptedException
		{
		try
			{
			Thread.sleep(lWaitTimeInMilliseconds);
			}
		catch (InterruptedException interruptedException)
			{
			LOGGER.atTrace().setCause(interruptedException).log("Interrupted while sleeping");
			throw interruptedException;
			}
		}

	/**
	 * Exception indicating, that every attempt to retry achieving the success of the retry action failed.<br/>
	 * In most cases, this exception wraps the latest real occurrence of an exception in the process of retrying the
	 * command.
	 * 
	 *
	 */
	public static final class GenericRetryException extends Exception
		{
		private static final long serialVersionUID = -662168448299724047L;

		/**
		 * Constructs an exception indicating that an execution failed despite several retries. In most cases, this
		 * exception is used as a wrapper of the last execution attempt's exception.
		 * 
		 * @param strMessage The title if this exception, as a localized message
		 * @param cause The actual exception occurred during the last attempt to execute
		 */
		public GenericRetryException(final String strMessage, final Throwable cause)
			{
			super(strMessage, cause);
			}
		}
	}
