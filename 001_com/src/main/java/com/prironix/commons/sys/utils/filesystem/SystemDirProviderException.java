/*
 * Checked exception carrying a numeric error code beside the message, raised by the reflective
 * macOS folder lookups. Codes 6 to 8 cover loading and instantiating FileManager. The three path
 * methods each own a block of six codes in the same order: missing field, SecurityException,
 * IllegalArgumentException, IllegalAccessException, missing method, InvocationTargetException.
 * Messages repeat across blocks, so only getErrorCode tells which lookup failed.
 */
package com.prironix.commons.sys.utils.filesystem;

public class SystemDirProviderException extends Exception {

	private static final long serialVersionUID = 1098488298793599858L;
	
	/**
	 * Codes 6 and 7 are both thrown from getFileManagerInstance's and getFileManagerClass's lazy
	 * setup, 8 on an inaccessible constructor.
	 */
	public static final int EC0006 = 6;
	public static final String EC0006_MSG = "Class for name 'com.apple.eio.FileManager' not found.";
	public static final int EC0007 = 7;
	public static final String EC0007_MSG = "Create new instance for 'com.apple.eio.FileManager' failed.";
	public static final int EC0008 = 8;
	public static final String EC0008_MSG = "The class or the constructor of 'com.apple.eio.FileManager' is not accessible.";
	/**
	 * Codes 9 to 14 belong to getUserDocumentsPath.
	 */
	public static final int EC0009 = 9;
	public static final String EC0009_MSG = "No such a field in 'com.apple.eio.FileManager' available.";
	public static final int EC0010 = 10;
	public static final String EC0010_MSG = "Access denied to a field in 'com.apple.eio.FileManager'.";
	/**
	 * Despite the wording, 11 is used for an IllegalArgumentException and 12 for an
	 * IllegalAccessException, which the field read can also raise.
	 */
	public static final int EC0011 = 11;
	public static final String EC0011_MSG = "Failed to invoke a method in 'com.apple.eio.FileManager'.";
	public static final int EC0012 = 12;
	public static final String EC0012_MSG = "Failed to access a method in 'com.apple.eio.FileManager'.";
	public static final int EC0013 = 13;
	public static final String EC0013_MSG = "No such a method in 'com.apple.eio.FileManager' available.";
	public static final int EC0014 = 14;
	public static final String EC0014_MSG = "Exception for invoke a method in 'com.apple.eio.FileManager'.";
	/**
	 * Codes 15 to 20 belong to getUserLibraryApplicationSupportPath.
	 */
	public static final int EC0015 = 15;
	public static final String EC0015_MSG = "No such a field in 'com.apple.eio.FileManager' available.";
	public static final int EC0016 = 16;
	public static final String EC0016_MSG = "Access denied to a field in 'com.apple.eio.FileManager'.";
	public static final int EC0017 = 17;
	public static final String EC0017_MSG = "Failed to invoke a method in 'com.apple.eio.FileManager'.";
	public static final int EC0018 = 18;
	public static final String EC0018_MSG = "Failed to access a method in 'com.apple.eio.FileManager'.";
	public static final int EC0019 = 19;
	public static final String EC0019_MSG = "No such a method in 'com.apple.eio.FileManager' available.";
	public static final int EC0020 = 20;
	public static final String EC0020_MSG = "Exception for invoke a method in 'com.apple.eio.FileManager'.";
	/**
	 * Codes 21 to 26 belong to getLocalLibraryApplicationSupportPath.
	 */
	public static final int EC0021 = 21;
	public static final String EC0021_MSG = "No such a field in 'com.apple.eio.FileManager' available.";
	public static final int EC0022 = 22;
	public static final String EC0022_MSG = "Access denied to a field in 'com.apple.eio.FileManager'.";
	public static final int EC0023 = 23;
	public static final String EC0023_MSG = "Failed to invoke a method in 'com.apple.eio.FileManager'.";
	public static final int EC0024 = 24;
	public static final String EC0024_MSG = "Failed to access a method in 'com.apple.eio.FileManager'.";
	public static final int EC0025 = 25;
	public static final String EC0025_MSG = "No such a method in 'com.apple.eio.FileManager' available.";
	public static final int EC0026 = 26;
	public static final String EC0026_MSG = "Exception for invoke a method in 'com.apple.eio.FileManager'.";
	
	
	private final int m_iErrorCode;
	
	
	/**
	 * The cause may be null, which the two-argument constructor passes for failures that have no
	 * underlying exception.
	 */
	public SystemDirProviderException(int iErrorCode, String strErrorMessage, Exception cause) {
		super(strErrorMessage, cause);
		m_iErrorCode = iErrorCode;
	}
	
	public SystemDirProviderException(int iErrorCode, String strErrorMessage)
	{
		this(iErrorCode, strErrorMessage, null);
	}
	
	public int getErrorCode() {
		return m_iErrorCode;
	}
	
}
