/*
 * JNA binding to the Windows shell32 library exposing SHGetFolderPath, which writes the folder for
 * a CSIDL constant into a caller-supplied char buffer. INSTANCE loads the library when the
 * interface is first initialized, using JNA's default Win32 options.
 */
package com.prironix.commons.sys.utils.filesystem;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.W32APIOptions;

public interface Shell32 extends Library {

	/**
	 * Suggested length of the pszPath buffer, so that a full path fits.
	 */
	public static final int MAX_PATH = 260;
	public static final int CSIDL_APPDATA = 0x001A;        // %USERPROFILE%\Application Data (roaming)
	public static final int CSIDL_APPDATA_LOCAL = 0x001C;  // %USERPROFILE%\Local Settings\Application Data (local)
	public static final int CSIDL_APPDATA_COMMON = 0x0023; // All Users\Application Data
	public static final int SHGFP_TYPE_CURRENT = 0;

	/**
	 * SHGetFolderPath returns an HRESULT, and this value (0) signals success.
	 */
	public static int S_OK = 0;
	
	public int SHGetFolderPath(WinDef.HWND hwndOwner, int nFolder, WinNT.HANDLE hToken, int dwFlags, char[] pszPath);
    
	public Shell32 INSTANCE = Native.loadLibrary("shell32", Shell32.class, W32APIOptions.DEFAULT_OPTIONS);
}
