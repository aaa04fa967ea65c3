/*
 * Checks that the ui bundle's resources resolve at run time: one icon is loaded through a
 * BundleResourceManager both as an image descriptor and as an image, and then one text is read
 * from each of two message catalogues, the second filled in with a count.
 */
package com.prironix.commons.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.prironix.commons.ui.ctw.CTWMessages;
import com.prironix.commons.ui.widgets.searching.Messages;

/** The ui bundle's own icons and message texts, loaded as the bundle runs in Equinox. */
class BundleResourcesTest {

	@Test
	void iconsAndTextsOfTheUiBundleLoad() {
		// Creates the default display if none exists yet, so that the manager has a device to
		// build its images on.
		Display.getDefault();
		BundleResourceManager resources = new BundleResourceManager("com.prironix.commons.ui");
		try {
			assertNotNull(resources.getImageDescriptor("icons/ctw/DialogSelectVisibleColumns_48.png"));
			Image image = resources.getBundleImage("icons/ctw/DialogSelectVisibleColumns_48.png");
			ImageData data = image.getImageData();
			assertEquals(48, data.width, "the bundle's icon, not the missing-image stand-in");
			// Pixel (0, 0) of the icon must have alpha 0.
			assertEquals(0, data.getAlpha(0, 0), "blank and transparent");
		} finally {
			// Disposing in the finally block frees the manager's images even when an assertion
			// above fails.
			resources.dispose();
		}
		assertEquals("Configure Columns", CTWMessages.getInstance().getStaticText("S_SelectVisibleCTWColumnsDialog_ShellTitle"));
		// The argument 3 is filled into the catalogue's pattern for the count.
		assertEquals("3 matches.", Messages.getInstance().getStaticText("FindReplaceDialog_info_resultcountmultiplematches", 3));
	}
}
