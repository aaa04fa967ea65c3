/*
 * Exposes the plugin preference store from Activator as a single lazily created instance, with
 * boolean getters and setters for two window settings. Both settings default to true, set when the
 * instance is built. resetPreferences works on the whole instance-scope preference tree rather
 * than on this store. It clears every node there and logs a failure instead of throwing it.
 */
package com.prironix.commons.ui.preferences;

import com.prironix.commons.ui.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonsPreferenceStore {
    private final Logger m_logger = LoggerFactory.getLogger(CommonsPreferenceStore.class);

    /**
     * Built by the first getInstance call and reused afterwards.
     */
    private static CommonsPreferenceStore s_Instance = null;
    private final IPreferenceStore m_Store;

    private CommonsPreferenceStore() {
        m_Store = Activator.getDefault().getPreferenceStore();

        initialize();
    }

    /**
     * These are defaults, not stored values: each getter returns true until a setter has stored a
     * value for its key.
     */
    private void initialize() {
        m_Store.setDefault(IPreferenceKeys.WINDOW_MAXIMIZED_STATUS, true);
        m_Store.setDefault(IPreferenceKeys.WINDOW_PROPORTIONAL_SIZE, true);

    }

    public void setSaveMaximizedStatus(final boolean bSaveMax) {
        m_Store.setValue(IPreferenceKeys.WINDOW_MAXIMIZED_STATUS, bSaveMax);
    }

    public boolean getSaveMaximizedStatus() {
        return m_Store.getBoolean(IPreferenceKeys.WINDOW_MAXIMIZED_STATUS);
    }

    public void setSaveProportionalSize(final boolean bSavePropSize) {
        m_Store.setValue(IPreferenceKeys.WINDOW_PROPORTIONAL_SIZE, bSavePropSize);
    }

    public boolean getSaveProportionalSize() {
        return m_Store.getBoolean(IPreferenceKeys.WINDOW_PROPORTIONAL_SIZE);
    }

    /**
     * The first call reads Activator.getDefault(), so the activator must already exist by then.
     */
    public static CommonsPreferenceStore getInstance() {
        if (s_Instance == null) {
            s_Instance = new CommonsPreferenceStore();
        }

        return s_Instance;
    }

    public IPreferenceStore getUnderlyingPreferenceStore() {
        return m_Store;
    }

    @Deprecated
    public void resetPreferences() {
        try {
            // Starts from the instance-scope root, so it clears the nodes of every plugin and not
            // only the two keys of this class.
            final IEclipsePreferences node = (IEclipsePreferences) Platform.getPreferencesService().getRootNode()
                    .node(InstanceScope.SCOPE);
            clearRecursive(node);
        } catch (final Exception e) {
            // Any exception ends the walk at that point, so nodes not yet visited keep their
            // values.
            this.m_logger.error("Failed to reset preferences", e);
        }
    }

    /**
     * Depth first: each node's own keys are cleared before its children are visited. The child
     * nodes themselves stay in the tree, emptied of their keys.
     */
    private void clearRecursive(final Preferences pref) throws BackingStoreException {
        pref.clear();
        for (final String strChildPrefName : pref.childrenNames()) {
            clearRecursive(pref.node(strChildPrefName));
        }
    }

}
