/*
 * Delegates fragment content to a provider that is held only weakly, so the wrapper does not keep
 * it alive; once the provider has been collected, null is returned instead.
 */
package com.prironix.commons.ui.webView.internal;

import com.prironix.commons.ui.webView.IHTMLFragmentProvider;

import java.lang.ref.WeakReference;

public class WeakFragmentProviderWrapper implements IHTMLFragmentProvider {

	private final WeakReference<IHTMLFragmentProvider>	m_UnderlyingProvider;
	
	
	
	
	public WeakFragmentProviderWrapper(IHTMLFragmentProvider underlyingProv) {
		m_UnderlyingProvider = new WeakReference<IHTMLFragmentProvider>(underlyingProv);
	}

	
	@Override
	public String getFragmentContent() {
		// Reading the referent once into a local keeps it from being cleared between the check and
		// the call.
		IHTMLFragmentProvider prov = m_UnderlyingProvider.get();
		if (prov != null) {
			return prov.getFragmentContent();
		} else {
			return null;
		}
	}
	
}
