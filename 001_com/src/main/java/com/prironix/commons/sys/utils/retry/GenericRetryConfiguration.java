package com.prironix.commons.sys.utils.retry;

/**
 * Configuration of retries of executing actions
 *
 */
public class GenericRetryConfiguration
	{
	private final int m_iMaxAttempts;
	private final double m_dStatic;
	private final double m_dBase;
	private final int m_iJitterPercent;

	/**
	 * Constructor of the configuration
	 * 
	 * @param iMaxAttempts The total number of attempts to execute the action or 1 for no retries
	 * @param dStatic This factor is multiplied to the base ^ number of failures
	 * @param dBase This factor is used exponentially, to calculate the amount of wait time in seconds
	 * @param iJitterPercent A random jitter (plus/minus a given percent) is added to the wait time; 0 for no jitter
	 */
	public GenericRetryConfiguration(final int iMaxAttempts, final double dStatic, final double dBase, final int iJitterPercent)
		{
		// Max attempts and jitter may equal the minimum; static and base factors must be strictly
		// positive.
		checkArgumentMinimum(1, iMaxAttempts, "iMaxAttempts", true);
		checkArgumentMinimum(0, dStatic, "dStatic", false);
		checkArgumentMinimum(0, dBase, "dBase", false);
		checkArgumentMinimum(0, iJitterPercent, "iJitterPercent", true);
		m_iMaxAttempts = iMaxAttempts;
		m_dStatic = dStatic;
		m_dBase = dBase;
		m_iJitterPercent = iJitterPercent;
		}

	public int getMaxAttempts()
		{
		return m_iMaxAttempts;
		}

	public double getStatic()
		{
		return m_dStatic;
		}

	public double getBase()
		{
		return m_dBase;
		}

	public int getJitterPercent()
		{
		return m_iJitterPercent;
		}

	/**
	 * Integers are widened to double so one check serves all four arguments.
	 */
	private static void checkArgumentMinimum(final int iMinValue, final double dActualValue, final String strArgumentName, final boolean bIncludeMinValue)
			throws IllegalArgumentException
		{
		if (bIncludeMinValue)
			{
			if (dActualValue < iMinValue)
				{
				throw new IllegalArgumentException(
						String.format("Value for \"%s\" must be greater than or equal to %d (actualValue: %.2f)", strArgumentName, iMinValue, dActualValue));
				}
			}
		else
			{
			if (dActualValue <= iMinValue)
				{
				throw new IllegalArgumentException(
						String.format("Value for \"%s\" must be greater than %d (actualValue: %.2f)", strArgumentName, iMinValue, dActualValue));
				}
			}
		}

	//
	// Static SECTION for Factory Methods
	//

	/**
	 * Factory Method to create a Retry Configuration for "do not retry"
	 */
	public static GenericRetryConfiguration createNoRetry()
		{
		// One attempt only, so the wait time of 1 second is never used.
		return createConstant(1, 1);
		}

	/**
	 * Factory Method to create a Retry Configuration for "Constant time between number of attempts"
	 * 
	 * @param iMaxAttempts The total number of attempts to execute the action or 1 for no retries
	 * @param iWaitTimeInSeconds Value of the constant time between retries in seconds
	 */
	public static GenericRetryConfiguration createConstant(final int iMaxAttempts, final int iWaitTimeInSeconds)
		{
		// Base 1 makes the wait constant: static times 1 to any power is the static value.
		return new GenericRetryConfiguration(iMaxAttempts, iWaitTimeInSeconds, 1, 0);
		}

	/**
	 * Factory Method to create a Retry Configuration for "Double of the retry time after a failed action"
	 * 
	 * @param iMaxAttempts The total number of attempts to execute the action or 1 for no retries
	 * @param iStartWaitTimeInSeconds Value of the first time between retries in seconds
	 */
	public static GenericRetryConfiguration createDoubling(final int iMaxAttempts, final int iStartWaitTimeInSeconds)
		{
		// The start value is halved because the first wait uses base to the power 1, e.g. 10
		// seconds gives 5.0 times 2 = 10, then 20, then 40, each within plus or minus 20 percent.
		return new GenericRetryConfiguration(iMaxAttempts, iStartWaitTimeInSeconds / 2.0, 2, 20);
		}

	/**
	 * Factory Method to create a Retry Configuration for "steep growing retry time after a failed action"
	 * 
	 * @param iMaxAttempts The total number of attempts to execute the action or 1 for no retries
	 */
	public static GenericRetryConfiguration createSteepGrowing(final int iMaxAttempts)
		{
		// Waits grow ninefold: 0.25 times 9 gives 2.25 seconds, then about 20 and 182 seconds,
		// each within plus or minus 5 percent.
		return new GenericRetryConfiguration(iMaxAttempts, 0.25, 9, 5);
		}
	}
