package com.prironix.commons.ui.images;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.SWT;

/**
 * The small triangular arrow that separates the elements of a breadcrumb, pointing right (left to
 * right) or left. Its colour is a blend of the list foreground and background of the display, so
 * it stays visible in high-contrast themes. The caller disposes the image it creates.
 */
public class AccessibleArrowImage extends CompositeImageDescriptor {

	private static final int ARROW_HEIGHT = 8;
	private static final int ARROW_WIDTH = 4;
	private static final int SIZE = 10;

	private final boolean m_bLTR;
	private final RGB m_ArrowColor;

	public AccessibleArrowImage(Composite parent, boolean bLTR) {
		m_bLTR = bLTR;
		Color foreground = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		Color background = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		m_ArrowColor = blend(foreground.getRGB(), background.getRGB());
	}

	private static RGB blend(RGB first, RGB second) {
		// Each channel is the integer mean of the two colours, truncated: black (0,0,0) and white
		// (255,255,255) give (127,127,127).
		return new RGB((first.red + second.red) / 2, (first.green + second.green) / 2, (first.blue + second.blue) / 2);
	}

	@Override
	protected void drawCompositeImage(int iWidth, int iHeight) {
		// one transparent-backed image with the arrow's pixels set column by column
		ImageData data = new ImageData(SIZE, SIZE, 1, new PaletteData(new RGB[] { new RGB(0, 0, 0), m_ArrowColor }));
		// Palette index 0 is transparent, so only pixels set to index 1 show, in the blended arrow
		// colour.
		data.transparentPixel = 0;
		// Centres the 4 by 8 arrow in the 10 by 10 square: iLeft = (10 - 4) / 2 = 3, iTop = (10 -
		// 8) / 2 = 1.
		int iLeft = (SIZE - ARROW_WIDTH) / 2;
		int iTop = (SIZE - ARROW_HEIGHT) / 2;
		for (int iColumn = 0; iColumn < ARROW_WIDTH; iColumn++) {
			// Left to right puts the tallest column at x = 3 and the tip at x = 6; otherwise the
			// columns are mirrored.
			int x = m_bLTR ? iLeft + iColumn : iLeft + ARROW_WIDTH - 1 - iColumn;
			// Each column loses one pixel at the top and one at the bottom: column 0 fills rows 1
			// to 8, column 3 only rows 4 and 5.
			for (int y = iTop + iColumn; y < iTop + ARROW_HEIGHT - iColumn; y++) {
				data.setPixel(x, y, 1);
			}
		}
		drawImage(createCachedImageDataProvider(ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null)), 0, 0);
	}

	@Override
	protected Point getSize() {
		return new Point(SIZE, SIZE);
	}
}
