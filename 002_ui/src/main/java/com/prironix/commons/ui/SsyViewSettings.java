package com.prironix.commons.ui;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The Eclipse PDE provides a simple but powerful mechanism for plug-ins and complete
 * applications to persist arbitrary settings. In spite of being very helpful, the
 * usage of simple key-value pairs carries the risk of unwanted duplications.
 * <p>
 * For cases, where some kind of settings are used by one component only, this class
 * can help to use type-safe access to persistence.
 * <p>
 * Although you can internally use that e.g. for preference pages, we expect usage for
 * purposes such as:
 * <ul>
 * <li>persisting the recent choice of some technical field of a view, such as which
 * "sort order" is currently active, which "grouping" is currently used, which view
 * mode (e.g. tree- or table-based) is currently in use
 * <li>persisting, which business entity is currently selected for further processing
 * <li>storing other technical states, such as layouting properties (maybe even 
 * for several entites)
 * </ul>
 * Due to limitations by the (P)DE, it is strongly recommended to use simple types or
 * lists/arrays of them.
 * 
 */
public class SsyViewSettings implements ISsyViewSettings {
    /**
     * Every typed getter and putter reads and writes this one section; sections added through
     * addNewSection become its children.
     */
    private final IDialogSettings m_dialogSettings;

    /**
     * Creates an entity based on a dialog settings backend (most likely the dialog
     * settings of the plugin) and the unique Id of the corresponding view/dialog.
     * 
     * @param strViewOrDialogKey
     *            the unique Id representing the view or dialog for which the
     *            settings shall be stored and restored.
     * @param pluginActivator
     *            the AbstractUIPlugin class for which the dialog settings backend
     *            shall be used. The uniqueness of the passed key is only considered
     *            in the scope of this plugin.
     */
    public SsyViewSettings(final String strViewOrDialogKey, AbstractUIPlugin pluginActivator) {
        // Reuses an existing section for the key, so two instances built with the same key and
        // plugin share their values instead of creating a second section.
        final IDialogSettings allSettings = pluginActivator.getDialogSettings();
        IDialogSettings dialogSettings = allSettings.getSection(strViewOrDialogKey);
        if (dialogSettings == null) {
            dialogSettings = allSettings.addNewSection(strViewOrDialogKey);
        }
        m_dialogSettings = dialogSettings;
    }

    /**
     * Creates an entity based on a dialog settings section, that is connected to the
     * unique Id of the view/dialog.
     * 
     * @param dialogSettings
     *            The settings object backing the methods of this class.
     */
    public SsyViewSettings(final IDialogSettings dialogSettings) {
        m_dialogSettings = dialogSettings;
    }

    /**
     * Only a missing key yields the fallback; any stored text is returned as it is.
     */
    @Override
    public String getString(final String strKey, final String strFallbackValue) {
        final String strValue = m_dialogSettings.get(strKey);
        return (strValue != null) ? strValue : strFallbackValue;
    }

    /**
     * Matches "true" or "false" ignoring case, so "TRUE" gives true; a missing key or any other
     * text such as "yes" or "1" gives the fallback.
     */
    @Override
    public boolean getBoolean(final String strKey, final boolean bFallbackValue) {
        final String strValue = m_dialogSettings.get(strKey);
        if (Boolean.TRUE.toString().equalsIgnoreCase(strValue)) {
            return true;
        } else if (Boolean.FALSE.toString().equalsIgnoreCase(strValue)) {
            return false;
        }
        return bFallbackValue;
    }

    /**
     * A missing key or text that is not a decimal int yields the fallback, e.g. "12a" or
     * "3000000000", which exceeds the int range; no exception reaches the caller.
     */
    @Override
    public int getInt(final String strKey, final int iFallbackValue) {
        final String strValue = m_dialogSettings.get(strKey);
        if (strValue == null) {
            return iFallbackValue;
        }

        try {
            return Integer.parseInt(strValue);
        } catch (final NumberFormatException numberFormatException) {
            return iFallbackValue;
        }
    }

    /**
     * Same rules as getInt, but with the long range; e.g. "3000000000" parses here but falls back
     * in getInt.
     */
    @Override
    public long getLong(final String strKey, final long lFallbackValue) {
        final String strValue = m_dialogSettings.get(strKey);
        if (strValue == null) {
            return lFallbackValue;
        }

        try {
            return Long.parseLong(strValue);
        } catch (final NumberFormatException numberFormatException) {
            return lFallbackValue;
        }
    }

    /**
     * Missing or unparsable text yields the fallback; Double.parseDouble also accepts forms such
     * as "1e3" and "NaN".
     */
    @Override
    public double getDouble(final String strKey, final double dFallbackValue) {
        final String strValue = m_dialogSettings.get(strKey);
        if (strValue == null) {
            return dFallbackValue;
        }

        try {
            return Double.parseDouble(strValue);
        } catch (final NumberFormatException numberFormatException) {
            return dFallbackValue;
        }
    }

    /**
     * All or nothing: if any stored element is null or not an int, the whole fallback array is
     * returned, never a partial result. A stored empty array yields an empty array, not the
     * fallback.
     */
    @Override
    public int[] getIntArray(final String strKey, final int... fallbackValues) {
        final String[] stringValues = m_dialogSettings.getArray(strKey);
        if (stringValues != null) {
            try {
                final int[] intValues = new int[stringValues.length];
                for (int iCounter = 0; iCounter < stringValues.length; iCounter++) {
                    if (stringValues[iCounter] == null) {
                        return fallbackValues;
                    }
                    intValues[iCounter] = Integer.parseInt(stringValues[iCounter]);
                }
                return intValues;
            } catch (final NumberFormatException numberFormatException) {
                // we cannot do better than falling back to our default
            }
            return fallbackValues;
        }
        return fallbackValues;
    }

    /**
     * A missing key yields fallbackList; otherwise the result is an unmodifiable list, so callers
     * must copy it before changing it.
     */
    @Override
    public List<String> getStringList(final String strKey, final List<String> fallbackList) {
        final String[] stringValues = m_dialogSettings.getArray(strKey);
        if (stringValues == null) {
            return fallbackList;
        }
        // Unlike List.of, this keeps a null entry instead of throwing.
        return Collections.unmodifiableList(Arrays.asList(stringValues));
    }

    /**
     * fallbackValue must not be null, since its coordinates are read before anything is looked up.
     * Its x and y form the two-element fallback array, and a stored array of any other length,
     * e.g. three ints, also yields fallbackValue.
     */
    @Override
    public Point getPoint(final String strKey, final Point fallbackValue) {
        final int[] pointValues = getIntArray(strKey, fallbackValue.x, fallbackValue.y);
        if ((pointValues != null) && (pointValues.length == 2)) {
            return new Point(pointValues[0], pointValues[1]);
        }
        return fallbackValue;
    }

    @Override
    public void putString(final String strKey, final String strValue) {
        m_dialogSettings.put(strKey, strValue);
    }

    @Override
    public void putBoolean(final String strKey, final boolean bValue) {
        m_dialogSettings.put(strKey, bValue);
    }

    @Override
    public void putInt(final String strKey, final int iValue) {
        m_dialogSettings.put(strKey, iValue);
    }

    @Override
    public void putLong(final String strKey, final long lValue) {
        m_dialogSettings.put(strKey, lValue);
    }

    @Override
    public void putDouble(final String strKey, final double dValue) {
        m_dialogSettings.put(strKey, dValue);
    }

    /**
     * Each int is stored as its decimal text, the form getIntArray parses back. A null array is
     * passed on as a null String array rather than being turned into an empty one.
     */
    @Override
    public void putIntArray(final String strKey, final int[] values) {
        if (values != null) {
            final String[] stringValues = new String[values.length];
            for (int iCounter = 0; iCounter < values.length; iCounter++) {
                stringValues[iCounter] = String.valueOf(values[iCounter]);
            }
            m_dialogSettings.put(strKey, stringValues);
            return;
        }
        m_dialogSettings.put(strKey, (String[]) null);
    }

    /**
     * A null list is passed on as a null array rather than an empty one; otherwise the elements
     * are copied into a new array.
     */
    @Override
    public void putStringList(final String strKey, final List<String> values) {
        if (values != null) {
            m_dialogSettings.put(strKey, values.toArray(new String[values.size()]));
        } else {
            m_dialogSettings.put(strKey, (String[]) null);
        }
    }

    /**
     * Stored as the two-element array [x, y] that getPoint requires; e.g. (10, 20) becomes "10",
     * "20".
     */
    @Override
    public void putPoint(final String strKey, final Point value) {
        if (value != null) {
            putIntArray(strKey, new int[] { value.x, value.y });
        } else {
            putIntArray(strKey, null);
        }
    }

    @Override
    public IDialogSettings addNewSection(final String name) {
        return m_dialogSettings.addNewSection(name);
    }

    @Override
    public void addSection(final IDialogSettings section) {
        m_dialogSettings.addSection(section);
    }

    /**
     * The plain IDialogSettings accessors from here on delegate unchanged and apply no fallback.
     */
    @Override
    public String get(final String key) {
        return m_dialogSettings.get(key);
    }

    @Override
    public String[] getArray(final String key) {
        return m_dialogSettings.getArray(key);
    }

    @Override
    public boolean getBoolean(final String key) {
        return m_dialogSettings.getBoolean(key);
    }

    @Override
    public double getDouble(final String key) throws NumberFormatException {
        return m_dialogSettings.getDouble(key);
    }

    @Override
    public float getFloat(final String key) throws NumberFormatException {
        return m_dialogSettings.getFloat(key);
    }

    /**
     * Unlike getInt(key, fallback), a missing or unparsable value is not replaced here; whatever
     * the backend throws reaches the caller.
     */
    @Override
    public int getInt(final String key) throws NumberFormatException {
        return m_dialogSettings.getInt(key);
    }

    @Override
    public long getLong(final String key) throws NumberFormatException {
        return m_dialogSettings.getLong(key);
    }

    @Override
    public String getName() {
        return m_dialogSettings.getName();
    }

    @Override
    public IDialogSettings getSection(final String sectionName) {
        return m_dialogSettings.getSection(sectionName);
    }

    @Override
    public IDialogSettings[] getSections() {
        return m_dialogSettings.getSections();
    }

    @Override
    public void load(final Reader reader) throws IOException {
        m_dialogSettings.load(reader);
    }

    @Override
    public void load(final String fileName) throws IOException {
        m_dialogSettings.load(fileName);
    }

    @Override
    public void put(final String key, final String[] value) {
        m_dialogSettings.put(key, value);
    }

    @Override
    public void put(final String key, final double value) {
        m_dialogSettings.put(key, value);
    }

    @Override
    public void put(final String key, final float value) {
        m_dialogSettings.put(key, value);
    }

    @Override
    public void put(final String key, final int value) {
        m_dialogSettings.put(key, value);
    }

    @Override
    public void put(final String key, final long value) {
        m_dialogSettings.put(key, value);
    }

    @Override
    public void put(final String key, final String value) {
        m_dialogSettings.put(key, value);
    }

    @Override
    public void put(final String key, final boolean value) {
        m_dialogSettings.put(key, value);
    }

    @Override
    public void save(final Writer writer) throws IOException {
        m_dialogSettings.save(writer);
    }

    @Override
    public void save(final String fileName) throws IOException {
        m_dialogSettings.save(fileName);
    }
}
