package com.prironix.commons.sys.utils.caching;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to cache values on demand.
 * 
 * @param <K> Type of the keys in the cache map
 * @param <V> Type of the values in the cache map
 */
public abstract class AbstractLazyFilledCache<K, V>
{
	/** Mutex for synchronization. */
	private final Object MUTEX = new Object();

	/** Cache map. */
	private final Map<K, V> m_Cache = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * Instantiates a new abstract lazy filled cache.
	 */
	public AbstractLazyFilledCache()
	{
		super();
		// init runs inside the constructor, before subclass fields are initialised, so overrides
		// cannot rely on their own fields.
		synchronized (MUTEX)
		{
			init(m_Cache);
		}
	}
	
	/**
	 * Gets the value for a key.<br>
	 * In case no value is cached for the requested key, a new value is
	 * created by calling the overridden {@link #createValueForKey(Object)} method.
	 *
	 * @param key the key
	 * @return the value
	 */
	protected V getCacheValue(final K key)
	{
		V value = null;
		// Fast path without the mutex; the map guards its own reads and writes. A miss is checked
		// again under the mutex, so only one thread creates the value for a key.
		value = m_Cache.get(key);
		if (value == null)
		{
			synchronized (MUTEX)
			{
				value = m_Cache.get(key);
				if (value == null)
				{
					value = createValueForKey(key);
					// Null results are not cached, so createValueForKey is called again on the
					// next request for that key.
					if (value != null)
					{
						m_Cache.put(key, value);
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * Initializes the cache with default values.
	 *
	 * @param cache cache map which may be initialized
	 */
	protected void init(final Map<K, V> cache)
	{
		// default implementation is empty.
	}
	
	/**
	 * Clear the cache.
	 */
	protected void clear()
	{
		synchronized (MUTEX)
		{
			m_Cache.clear();
		}
	}

	/**
	 * Creates a value which needs to be cached for the requested key.
	 *
	 * @param key which needs to be resolved
	 * @return value to be cached
	 */
	protected abstract V createValueForKey(final K key);
}
