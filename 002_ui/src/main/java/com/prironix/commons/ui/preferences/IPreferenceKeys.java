/*
 * Holds the key strings under which CommonsPreferenceStore stores its two window flags.
 */
package com.prironix.commons.ui.preferences;

public interface IPreferenceKeys {

    static public final String WINDOW_MAXIMIZED_STATUS = "com.prironix.epd.window.maximizedstatus";

    static public final String WINDOW_PROPORTIONAL_SIZE = "com.prironix.edp.window.proportialsize";

}
