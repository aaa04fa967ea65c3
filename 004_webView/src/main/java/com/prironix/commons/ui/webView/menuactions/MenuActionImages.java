package com.prironix.commons.ui.webView.menuactions;

import com.prironix.commons.sys.utils.osgi.OSGIResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javafx.scene.image.Image;

/**
 * Loads the icons of the menu actions from the bundle.
 */
final class MenuActionImages {

	private MenuActionImages() {
	}

	/**
	 * The stream is closed once the image has read it.
	 */
	static Image load(String strPath, Class<?> clazz) {
		// An IOException from opening or closing the stream is rethrown unchecked, so load needs
		// no throws clause.
		try (InputStream is = OSGIResourceLoader.getResourceAsStream(strPath, clazz)) {
			return new Image(is);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
