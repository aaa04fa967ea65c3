package com.prironix.commons.ui;

import com.prironix.commons.ui.preferences.CommonsPreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * This class defines some key constants and methods which are involved
 * in resizing dialogs (maximization and so on).
 */
public final class SsyDialogUtils {
    /** The key used for storing the x dialog proportion (size in percent) as double. */
    public static final String DIALOGSETTINGS_KEY_DIALOGPROPORTIONX = "DialogProportionX"; //$NON-NLS-1$

    /** The key used for storing the y dialog proportion (size in percent) as double. */
    public static final String DIALOGSETTINGS_KEY_DIALOGPROPORTIONY = "DialogProportionY"; //$NON-NLS-1$

    /** The key used for storing the dialog maximized state as boolean. */
    public static final String DIALOGSETTINGS_KEY_DIALOGMAXIMIZED = "DialogMaximized"; //$NON-NLS-1$

	/**
	 * Cannot instantiate this class which just provides static utility methods
	 */
	private SsyDialogUtils() {}

	/**
	 * Calculates and creates a map containing new proportions regarding the associated {@code shell} parameter.
	 * @param shell the {@code shell} to be used
	 * @return new proportions
	 */
	public static Map<String, Double> updateProportions(Shell shell) {
		Point size = shell.getSize();
		Monitor monitor = shell.getMonitor();
		Rectangle monibounds = monitor.getBounds();
		Point monisize = new Point(monibounds.width, monibounds.height);
		// This gives the shell size as a fraction of its current monitor. For example, 800x600 on
		// a 1600x1200 monitor gives 0.5 and 0.5.
		double proportionX = (double) size.x/(double) monisize.x;
		double proportionY = (double) size.y/(double) monisize.y;
		Map<String, Double> newProportions = new HashMap<>();
		newProportions.put(DIALOGSETTINGS_KEY_DIALOGPROPORTIONX, proportionX);
		newProportions.put(DIALOGSETTINGS_KEY_DIALOGPROPORTIONY, proportionY);
		return newProportions;
	}

	/** This static method restores the size of a dialog, if possible, based on the given settings and
	 * according flags set by the client. It is assumed, that the size of the dialog has otherwise already been set.
	 * @param dialogSettings The {@link ISsyViewSettings} used as the storage for the size values.
	 * @param diaSize The {@link Point} representing the currently set dialog size,
	 *                which will be used, if no restored values are available.
	 * @return The new {@link Point} containing the restored dialog size values.
	 */
	public static Point restoreSize(Shell shell, ISsyViewSettings dialogSettings, Point diaSize) {
		// Stored proportions are used only for shells with SWT.RESIZE and when the preference
		// allows it. Otherwise the given size is applied unchanged.
		boolean isManuallyResizable = (shell.getStyle() & SWT.RESIZE) != 0;
		CommonsPreferenceStore commonsStore = CommonsPreferenceStore.getInstance();
		Point newSize = diaSize;
		// 1. Restore proportional size
		double proportionX = 1.0d;
		double proportionY = 1.0d;

		// Is the dialog manually resizable?
		if (isManuallyResizable && commonsStore.getSaveProportionalSize()) {
			proportionX = dialogSettings.getDouble(DIALOGSETTINGS_KEY_DIALOGPROPORTIONX, 1.0d);
			proportionY = dialogSettings.getDouble(DIALOGSETTINGS_KEY_DIALOGPROPORTIONY, 1.0d);
		}

		// Are there already proportions (1.0 denotes that none are stored)?
		if (proportionX < 1.0d && proportionY < 1.0d) {
			Rectangle moniBounds = shell.getMonitor().getBounds();
			Point moniSize = new Point(moniBounds.width, moniBounds.height);
			newSize = new Point((int) (moniSize.x * proportionX), (int) (moniSize.y * proportionY));
		}

		// The size is always applied, even when it is the unchanged diaSize.
		shell.setSize(newSize);
		return newSize;
	}

	/** This static method restores the max status of the given dialog, if possible, based on the given settings and
	 * according flags set by the client. It is assumed, that the maximized status has otherwise already been set.
	 * @param shell The {@link Shell} of the dialog whose maximization status is restored.
	 * @param dialogSettings The {@link ISsyViewSettings} used as the storage for the maximization status. */
	public static void restoreMaxStatus(Shell shell, ISsyViewSettings dialogSettings) {
		CommonsPreferenceStore commonsStore = CommonsPreferenceStore.getInstance();

		// Restore max status?
		boolean bMax = false;

		// When the preference is off, the shell is explicitly un-maximized rather than left as it
		// was.
		if (commonsStore.getSaveMaximizedStatus()) {
			bMax = dialogSettings.getBoolean(DIALOGSETTINGS_KEY_DIALOGMAXIMIZED, false);
		}

		shell.setMaximized(bMax);
	}

	/**
	 * Updates and persists new dialog state (consisting of proportions and maximum state).
	 * @param dialogSettings the current settings
	 * @param proportions new proportions to be used to proceed
	 * @param maximized updated maximum state
	 * @return current dialog settings
	 */
	public static ISsyViewSettings persistSsyDialogState(ISsyViewSettings dialogSettings, Map<String, Double> proportions, boolean maximized) {
		ISsyViewSettings newDialogSettings = dialogSettings;

		newDialogSettings.putBoolean(DIALOGSETTINGS_KEY_DIALOGMAXIMIZED, maximized);
		// Both proportion keys must be present. A missing entry makes the Double null, and
		// unboxing it throws a NullPointerException.
		newDialogSettings.putDouble(DIALOGSETTINGS_KEY_DIALOGPROPORTIONX, proportions.get(DIALOGSETTINGS_KEY_DIALOGPROPORTIONX));
		newDialogSettings.putDouble(DIALOGSETTINGS_KEY_DIALOGPROPORTIONY, proportions.get(DIALOGSETTINGS_KEY_DIALOGPROPORTIONY));

		return newDialogSettings;
	}
}
