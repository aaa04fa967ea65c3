/*
 * Resolves macOS folder paths through reflection on com.apple.eio.FileManager, so the class
 * compiles and loads without that class being present. The Class object and one FileManager
 * instance are created lazily, cached, and shared by all callers under one lock. Each public
 * method follows the same path. It reads a domain constant from a FileManager field. It turns a
 * four-character type code into an int with OSTypeToInt. It then passes both to findFolder and
 * returns the resulting String. Every reflective failure is rethrown as a
 * SystemDirProviderException whose error code identifies both the method and the kind of failure.
 */
package com.prironix.commons.sys.utils.filesystem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *
 * A provider class for accessing system directories without using native methods in a Mac OSX environment.
 *
 */
public final class MacOSXSystemDirProvider {

	/**
	 * Single lock guarding lazy creation of both cached fields; getFileManagerInstance calls
	 * getFileManagerClass while already holding it, which works because Java monitors are
	 * reentrant.
	 */
	private static final Object MUTEX = new Object();

	/**
	 * Four-character type codes handed to FileManager.OSTypeToInt to obtain the int folder type
	 * that findFolder expects.
	 */
	private static final String FOLDER_USER_DOCUMENTS = "docs";
	private static final String FOLDER_APPLICATION_SUPPORT = "asup";
	/**
	 * Names of FileManager fields whose short values are read reflectively and passed as the
	 * domain argument of findFolder.
	 */
	private static final String DOMAIN_USER = "kUserDomain";
	private static final String DOMAIN_LOCAL = "kLocalDomain";

	/**
	 * Volatile so a value written inside the synchronized block is visible to threads that only
	 * perform the first, unsynchronized null check.
	 */
	private static volatile Class<?> fileManagerClass = null;
	private static volatile Object fileManagerInstance = null;

	private MacOSXSystemDirProvider() {}

	/**
	 * Loads the class once and caches it. A ClassNotFoundException becomes EC0006 without a cause,
	 * and because nothing is cached on failure, a later call tries the lookup again.
	 */
	private static Class<?> getFileManagerClass() throws SystemDirProviderException {

		if (fileManagerClass == null) {
			synchronized (MacOSXSystemDirProvider.MUTEX) {
				if (fileManagerClass == null) {
					try {
						fileManagerClass = Class.forName("com.apple.eio.FileManager");
					} catch (ClassNotFoundException e) {
						throw new SystemDirProviderException(SystemDirProviderException.EC0006, SystemDirProviderException.EC0006_MSG);
					}
				}
			}
		}
		return fileManagerClass;
	}

	/**
	 * Creates one FileManager through its public no-argument constructor and caches it.
	 * Instantiation and access failures map to EC0007 and EC0008, while a failure to load the
	 * class propagates from getFileManagerClass unchanged.
	 */
	private static Object getFileManagerInstance() throws SystemDirProviderException {
		if (fileManagerInstance == null) {
			synchronized (MacOSXSystemDirProvider.MUTEX) {
				if (fileManagerInstance == null) {
					try {
						fileManagerInstance = getFileManagerClass().newInstance();
					} catch (InstantiationException e) {
						throw new SystemDirProviderException(SystemDirProviderException.EC0007, SystemDirProviderException.EC0007_MSG, e);
					} catch (IllegalAccessException e) {
						throw new SystemDirProviderException(SystemDirProviderException.EC0008, SystemDirProviderException.EC0008_MSG, e);
					}
				}
			}
		}
		return fileManagerInstance;
	}

	/**
	 * Calls the method <code>
	 * String findFolder( short vRefNum, int fileFolderType )
	 * </code> on <code>com.apple.eio.FileManager</code><br>
	 * to find the user's document folder<br>
	 * returns the path of the documents
	 *
	 * @return user documents path
	 */
	public static String getUserDocumentsPath() throws SystemDirProviderException {
		String fRes = null;
		try {
			// getDeclaredField only finds fields declared directly by FileManager, not inherited
			// ones; the value is then read via the cached instance.
			Field fDomain = getFileManagerClass().getDeclaredField(MacOSXSystemDirProvider.DOMAIN_USER);
			short sDomain = fDomain.getShort(getFileManagerInstance());

			Method mOSTypeToInt = getFileManagerClass().getMethod("OSTypeToInt", String.class);
			Object oDocsFolder = mOSTypeToInt.invoke(getFileManagerInstance(), MacOSXSystemDirProvider.FOLDER_USER_DOCUMENTS);				
			// If OSTypeToInt returns anything other than an Integer, including null, -1 is passed
			// on to findFolder as the folder type.
			Integer iDocsFolder = -1;
			if (oDocsFolder instanceof Integer) {
				iDocsFolder = (Integer)oDocsFolder;
			}
			
			Method mFindFolder = getFileManagerClass().getMethod("findFolder", short.class, int.class);
			// sDomain and iDocsFolder are boxed for Method.invoke, which unboxes them to match the
			// findFolder(short, int) signature.
			Object oUserDocsPath = mFindFolder.invoke(getFileManagerInstance(), sDomain, iDocsFolder);
			// A null or non-String result leaves fRes null, so callers must be prepared to receive
			// null rather than an exception.
			if (oUserDocsPath instanceof String) {
				fRes = (String)oUserDocsPath;
			}
			return fRes;
		} catch (NoSuchFieldException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0009, SystemDirProviderException.EC0009_MSG, e);
		} catch (SecurityException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0010, SystemDirProviderException.EC0010_MSG, e);
		} catch (IllegalArgumentException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0011, SystemDirProviderException.EC0011_MSG, e);
		} catch (IllegalAccessException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0012, SystemDirProviderException.EC0012_MSG, e);
		} catch (NoSuchMethodException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0013, SystemDirProviderException.EC0013_MSG, e);
		} catch (InvocationTargetException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0014, SystemDirProviderException.EC0014_MSG, e);
		}
	}

	/**
	 * Calls the method <code>
	 * String findFolder( short vRefNum, int fileFolderType )
	 * </code> on <code>com.apple.eio.FileManager</code><br>
	 * to find the user's library application support folder<br>
	 * current user<br>
	 * returns the path of the folder
	 *
	 * @return user library application support path
	 */
	public static String getUserLibraryApplicationSupportPath() throws SystemDirProviderException {
		String fRes = null;
		try {
			// Same steps as getUserDocumentsPath with the user domain, but with the application
			// support type code; failures map to codes 15 to 20.
			Field fDomain = getFileManagerClass().getDeclaredField(MacOSXSystemDirProvider.DOMAIN_USER);
			short sDomain = fDomain.getShort(getFileManagerInstance());
			
			Method mOSTypeToInt = getFileManagerClass().getMethod("OSTypeToInt", String.class);
			Object oDocsFolder = mOSTypeToInt.invoke(getFileManagerInstance(), MacOSXSystemDirProvider.FOLDER_APPLICATION_SUPPORT);
			Integer iDocsFolder = -1;
			if (oDocsFolder instanceof Integer) {
				iDocsFolder = (Integer) oDocsFolder;
			}
			
			Method mFindFolder = getFileManagerClass().getMethod("findFolder", short.class, int.class);
			Object oUserDocsPath = mFindFolder.invoke(getFileManagerInstance(), sDomain, iDocsFolder);

			if (oUserDocsPath instanceof String) {
				fRes = (String)oUserDocsPath;
			}
			return fRes;
		} catch (NoSuchFieldException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0015, SystemDirProviderException.EC0015_MSG, e);
		} catch (SecurityException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0016, SystemDirProviderException.EC0016_MSG, e);
		} catch (IllegalArgumentException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0017, SystemDirProviderException.EC0017_MSG, e);
		} catch (IllegalAccessException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0018, SystemDirProviderException.EC0018_MSG, e);
		} catch (NoSuchMethodException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0019, SystemDirProviderException.EC0019_MSG, e);
		} catch (InvocationTargetException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0020, SystemDirProviderException.EC0020_MSG, e);
		}
	}

	/**
	 * Calls the method <code>
	 * String findFolder( short vRefNum, int fileFolderType )
	 * </code> on <code>com.apple.eio.FileManager</code><br>
	 * to find the library application support folder<br>
	 * local for computer<br>
	 * returns the path of the folder
	 *
	 * @return local library application support path
	 */
	public static String getLocalLibraryApplicationSupportPath() throws SystemDirProviderException {
		String fRes = null;
		try {
			// Differs from getUserLibraryApplicationSupportPath only by reading the local domain
			// field; failures map to codes 21 to 26.
			Field fDomain = getFileManagerClass().getDeclaredField(MacOSXSystemDirProvider.DOMAIN_LOCAL);
			short sDomain = fDomain.getShort(getFileManagerInstance());

			Method mOSTypeToInt = getFileManagerClass().getMethod("OSTypeToInt", String.class);
			Object oDocsFolder = mOSTypeToInt.invoke(getFileManagerInstance(), MacOSXSystemDirProvider.FOLDER_APPLICATION_SUPPORT);
			Integer iDocsFolder = -1;
			if (oDocsFolder instanceof Integer) {
				iDocsFolder = (Integer) oDocsFolder;
			}

			Method mFindFolder = getFileManagerClass().getMethod("findFolder", short.class, int.class);
			Object oUserDocsPath = mFindFolder.invoke(getFileManagerInstance(), sDomain, iDocsFolder);

			if (oUserDocsPath instanceof String) {
				fRes = (String)oUserDocsPath;
			}
			return fRes;
		} catch (NoSuchFieldException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0021, SystemDirProviderException.EC0021_MSG, e);
		} catch (SecurityException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0022, SystemDirProviderException.EC0022_MSG, e);
		} catch (IllegalArgumentException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0023, SystemDirProviderException.EC0023_MSG, e);
		} catch (IllegalAccessException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0024, SystemDirProviderException.EC0024_MSG, e);
		} catch (NoSuchMethodException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0025, SystemDirProviderException.EC0025_MSG, e);
		} catch (InvocationTargetException e) {
			throw new SystemDirProviderException(SystemDirProviderException.EC0026, SystemDirProviderException.EC0026_MSG, e);
		}
	}

}
