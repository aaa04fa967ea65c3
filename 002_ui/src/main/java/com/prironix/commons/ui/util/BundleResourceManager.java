package com.prironix.commons.ui.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.DeviceResourceDescriptor;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse bietet Zugriff auf die Ressourcen eines OSGI-Bundles. Das Bundle wird beim Konstruieren des
 * Objektes angegeben.
 * <p>
 */
public class BundleResourceManager
{
	/**
	 * Icons wider or taller than 16 px are scaled down to 16x16 by getSystemIconForFile; smaller
	 * ones are kept at their own size.
	 */
	private static final int DEFAULT_WIDTH = 16;

	private static final int DEFAULT_HEIGHT = 16;

	/**
	 * Der interne Ressourcenmanager der JFace-Strukturen verwaltet.
	 */
	private LocalResourceManager m_LclRsrcManager = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * Dieses Feld h&auml;lt das OSGI-Bundle fest, dessen Ressourcen geladen werden sollen.
	 */
	private final Bundle m_Bundle;

	/**
	 * Cache of system file icons keyed by the extension string as passed, so "xls" and "XLS" are
	 * two entries. The images belong to m_LclRsrcManager and become invalid after dispose(), while
	 * the map still holds them.
	 */
	private final Map<String, Image> m_systemFileIcons;

	/**
	 * Erzeugt eine neue Instanz dieser Klasse zum Verwalten von Bundleressourcen. Es m&uuml;ssen die
	 * Bundle-ID &uuml;bergeben werden: die entsprechenden Ressourcen werden im Nachgang &uuml;ber das
	 * &uuml;bergebene Bundle bezogen.
	 * 
	 * @param strBundleId Eine Zeichenkette zum Identifizieren des Bundles, dessen Ressourcen geladen werden
	 *            sollen.
	 */
	public BundleResourceManager(String strBundleId)
	{
		// The bundle is looked up once. If no bundle has this id it is null, and every method that
		// resolves a path through m_Bundle then fails.
		m_Bundle = Platform.getBundle(strBundleId);
		m_systemFileIcons = new HashMap<String, Image>();
	}

	/**
	 * Liefert eine Instanz der Farbe der SWT - System Klasse welche durch die Integer Konstante
	 * &uuml;bergeben wird.
	 * 
	 * @param iSystemColorID Eine Ganzzahl welche eine SWT-Konstante zum Beziehen einer Systemfarbe
	 *            repr&auml;sentiert, z.B. {@link SWT#COLOR_RED}.
	 * @return Liefert die SWT Color Instanz. <b>Achtung</b>: Die Farbe wird nicht explizit gemanaged und ist
	 *         nicht zu {@code dispose} geeignet.
	 */
	public Color getColor(int iSystemColorID)
	{
		// Display.getCurrent() is null off the UI thread, so this method must be called on the SWT
		// UI thread.
		Display display = Display.getCurrent();
		return display.getSystemColor(iSystemColorID);
	}

	/**
	 * Liefert eine Instanz der Farbe welche durch die RGB integer Werte initialisiert wird.
	 * 
	 * @param iRed Ein Wert der den Rotwert der Farbe beinhaltet.
	 * @param iGreen Ein Wert welcher den Gr&uuml;nwert beinhaltet
	 * @param iBlue Ein Wert der den Blauwert der Farbe beinhaltet.
	 * @return Liefert ein Color-Objekt welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Color getColor(int iRed, int iGreen, int iBlue)
	{
		return getColor(new RGB(iRed, iGreen, iBlue));
	}

	/**
	 * Liefert eine Instanz der Farbe welche durch das Objekt {@link RGB} &uuml;bergeben wird.
	 * 
	 * @param rgb Ein RGB Wert-Objekt welches dazu genutzt wird, um eine Farbe zu erzeugen.
	 * @return Liefert ein Color-Objekt welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Color getColor(RGB rgb)
	{
		// The color is reference-counted by the local manager and freed in dispose(); callers must
		// not dispose it themselves.
		return m_LclRsrcManager.createColor(rgb);
	}

	/**
	 * Liefert ein Image-Objekt das auf der Basis eines im Pfad angegebenen Bildes dieses Bundles geladen
	 * wird.
	 * 
	 * @param strImgPath Der Pfad des Bildes innerhalb des Bundles.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getBundleImage(String strImgPath)
	{
		ImageDescriptor imgDesc = getImageDescriptor(strImgPath);
		// Repeated calls with an equal descriptor get the same managed Image, so the result is
		// shared and must not be disposed by the caller.
		return m_LclRsrcManager.create(imgDesc);
	}

	/**
	 * Liefert ein Image Objekt das auf Basis einer URL geladen wird. Wird ein bereits geladenes Bild
	 * angefordert so liefert der Ressourcenmanager dieser Instanz diese Instanz zur&uuml;ck. Es wird daher
	 * auch nicht mehr to-disposed auf dieser Ressource.
	 * 
	 * @param url Eine URL auf das zu ladende Bild.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getImage(URL url)
	{
		return m_LclRsrcManager.create(ImageDescriptor.createFromURL(url));
	}

	/**
	 * Liefert ein neues Image Objekt auf Grundlage der &uuml;bergebenen Bilddaten, welches vom
	 * Ressourcenmanager verwaltet wird.
	 * 
	 * @param strImageKey Der Schl&uuml;ssel, &uuml;ber den die &uuml;bergebenen Bilddaten eindeutig
	 *            identifiziert werden k&ouml;nnen.
	 * @param data Ein Byte-Array mit den Daten des Image-Objektes - ein byte[], wie es z.b. durch eine
	 *            {@link ByteArrayOutputStream}-Instanz geliefert wird.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getImage(String strImageKey, byte[] data)
	{
		// The manager matches descriptors by key only, so a second call with the same key but
		// different bytes returns the image built from the first bytes.
		return m_LclRsrcManager.create(new ComparableDataImageDescriptor(strImageKey, data));
	}

	/**
	 * Liefert ein Image-Objekt auf Basis der &uuml;bergebenen ImageData. Das Bild wird vom Ressourcenmanager
	 * verwaltet.
	 * 
	 * @param imgData Die Bilddaten des zu erzeugenden Image Objektes.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getImage(ImageData imgData)
	{
		// The image is built only from the data given for zoom 100; see InternalImageDataProvider.
		return m_LclRsrcManager.create(ImageDescriptor.createFromImageDataProvider(new InternalImageDataProvider(imgData)));
	}

	/**
	 * Liefert ein Image-Objekt das auf der Basis eines &uuml;bergebenen Descriptors vom Ressourcenmanager
	 * erzeugt wird.
	 * 
	 * @param imageDescriptor Der Descriptor des zu erzeugenden Bildes.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getImage(DeviceResourceDescriptor<Image> imageDescriptor)
	{
		return m_LclRsrcManager.create(imageDescriptor);
	}

	/**
	 * Decoriert das angegebene {@code baseImage Objekt} mit dem Bild, welches &uuml;ber den angegebenen Pfad
	 * geladen wird. Die Decoration wird dabei in der rechten unteren Ecke gerendert.
	 * 
	 * @param baseImg Das zu decorierende Image Objekt.
	 * @param strDecoratorPath Der Pfad zu einem Bild, welches genutzt wird um das Bild {@code baseImage} zu
	 *            decorieren. Die Gr&ouml;&szlig;e des angegebenen Bildes wird nicht skaliert.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getDecoratedImg(Image baseImg, String strDecoratorPath)
	{
		// A path that does not exist in the bundle gives a null URL, and the image is then drawn
		// with no overlay.
		URL decoratorURL = m_Bundle.getResource(strDecoratorPath);
		return m_LclRsrcManager.create(new DecoratableImageDescriptor(baseImg, null, null, null, decoratorURL));
	}

	/**
	 * Decoriert das angegebene {@code baseImage Objekt} mit dem Bild, welches &uuml;ber den angegebenen Pfad
	 * geladen wird. Die Decoration wird dabei an der angegebenen Position gerendert.
	 * 
	 * @param baseImg Das zu decorierende Image Objekt.
	 * @param strDecoratorPath Der Pfad zu einem Bild, welches genutzt wird um das Bild {@code baseImage} zu
	 *            decorieren. Die Gr&ouml;&szlig;e des angegebenen Bildes wird <c>nicht</c> skaliert.
	 * @param iPlacement Die Position des Dekorators: {@link IDecoration#TOP_LEFT},
	 *            {@link IDecoration#TOP_RIGHT}, {@link IDecoration#BOTTOM_LEFT} oder
	 *            {@link IDecoration#BOTTOM_RIGHT}. <b>Achtung</b>: Sollte kein unterst&uuml;tzter
	 *            {@code Placement} als {@code iPlacement Argument} &uuml;bergeben werden so wird
	 *            {@link IDecoration#BOTTOM_RIGHT} als default angenommen.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getDecoratedImg(Image baseImg, String strDecoratorPath, int iPlacement)
	{
		URL decoratorURL = m_Bundle.getResource(strDecoratorPath);
		Image decoratedImg;

		// Every value other than the four corner constants falls through to the bottom-right
		// branch.
		switch(iPlacement)
		{
			case IDecoration.TOP_LEFT:
				decoratedImg = m_LclRsrcManager.create(new DecoratableImageDescriptor(baseImg, decoratorURL, null, null, null));
				break;
			case IDecoration.TOP_RIGHT:
				decoratedImg = m_LclRsrcManager.create(new DecoratableImageDescriptor(baseImg, null, decoratorURL, null, null));
				break;
			case IDecoration.BOTTOM_LEFT:
				decoratedImg = m_LclRsrcManager.create(new DecoratableImageDescriptor(baseImg, null, null, decoratorURL, null));
				break;
			case IDecoration.BOTTOM_RIGHT:
				decoratedImg = m_LclRsrcManager.create(new DecoratableImageDescriptor(baseImg, null, null, null, decoratorURL));
				break;
			default:
				decoratedImg = m_LclRsrcManager.create(new DecoratableImageDescriptor(baseImg, null, null, null, decoratorURL));
				break;
		}

		return decoratedImg;
	}

	/**
	 * Decoriert das angegebene {@code baseImage Objekt} mit den Bildern, welche &uuml;ber die angegebenen
	 * URLs geladen werden.
	 * 
	 * @param baseImg Das zu decorierende Image Objekt.
	 * @param topLeftDecoratorURL Die URL zu einem Bild, welches oben links genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @param topRightDecoratorURL Die URL zu einem Bild, welches oben rechts genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @param bottomLeftDecoratorURL Die URL zu einem Bild, welches unten links genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @param bottomRightDecoratorURL Die URL zu einem Bild, welches unten rechts genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getDecoratedImg(Image baseImg, URL topLeftDecoratorURL, URL topRightDecoratorURL, URL bottomLeftDecoratorURL, URL bottomRightDecoratorURL)
	{
		return m_LclRsrcManager.create(new DecoratableImageDescriptor(baseImg, topLeftDecoratorURL, topRightDecoratorURL, bottomLeftDecoratorURL, bottomRightDecoratorURL));
	}

	/**
	 * Decoriert das angegebene {@code baseImage Objekt} mit den Bildern, welche &uuml;ber die angegebenen
	 * Pfade geladen werden.
	 * 
	 * @param baseImg Das zu decorierende Image Objekt.
	 * @param strTopLeftPath Der Pfad zu einem Bild, welches oben links genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @param strTopRightPath Der Pfad zu einem Bild, welches oben rechts genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @param strBottomLeftPath Der Pfad zu einem Bild, welches unten links genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @param strBottomRightPath Der Pfad zu einem Bild, welches unten rechts genutzt wird um das Bild
	 *            {@code baseImage} zu decorieren.
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getDecoratedImg(Image baseImg, String strTopLeftPath, String strTopRightPath, String strBottomLeftPath, String strBottomRightPath)
	{
		// Null paths stay null URLs and leave their corner empty; a path not found in the bundle
		// has the same effect.
		URL topLeftURL = null;
		if(strTopLeftPath != null)
		{
			topLeftURL = m_Bundle.getResource(strTopLeftPath);
		}

		URL topRightURL = null;
		if(strTopRightPath != null)
		{
			topRightURL = m_Bundle.getResource(strTopRightPath);
		}

		URL bottomLeftURL = null;
		if(strBottomLeftPath != null)
		{
			bottomLeftURL = m_Bundle.getResource(strBottomLeftPath);
		}

		URL bottomRightURL = null;
		if(strBottomRightPath != null)
		{
			bottomRightURL = m_Bundle.getResource(strBottomRightPath);
		}

		return getDecoratedImg(baseImg, topLeftURL, topRightURL, bottomLeftURL, bottomRightURL);
	}

	/**
	 * Liefert das &uuml;bergebene Image-Objekt skaliert auf target width und target height. Das
	 * Seitenverh&auml;ltnis bleibt erhalten; die restliche Fl&auml;che wird transparent aufgef&uuml;llt.
	 * 
	 * @param image Das zu skalierende Image-Objekt.
	 * @param iWidth Die Ganzzahl welche die gew&uuml;nschte Breite darstellt.
	 * @param iHeight Die Ganzzahl welche die gew&uuml;nschte H&ouml;he darstellt.
	 * @return Liefert das &uuml;bergebene Image-Objekt skaliert auf target width und target height.
	 */
	public Image getScaledImage(Image image, int iWidth, int iHeight)
	{
		// If the size already matches, the original image is returned unchanged and no new
		// resource is created.
		Image img = image;

		ImageData imgData = img.getImageData();

		// Skalierung wird nur vorgenommen, wenn Ausgangsbild nicht schon die richtige Größe besitzt
		if(iWidth == imgData.width && iHeight == imgData.height)
		{
			// do nothing
		}
		else
		{
			double dImageWidth = imgData.width;
			double dImageHeight = imgData.height;
			// Each factor is the target size divided by the source size. The smaller factor wins
			// so the whole image fits. Example: 32x16 into 16x16 gives factors 0.5 and 1.0, so the
			// new size is 16x8.
			double dWidthScaleFactor = ((double)iWidth) / dImageWidth;
			double dHeightScaleFactor = ((double)iHeight) / dImageHeight;

			int iNewHeight;
			int iNewWidth;

			if(dHeightScaleFactor < dWidthScaleFactor)
			{
				iNewHeight = iHeight;
				iNewWidth = (int)Math.floor(dImageWidth * dHeightScaleFactor);
			}
			else
			{
				iNewHeight = (int)Math.floor(dImageHeight * dWidthScaleFactor);
				iNewWidth = iWidth;
			}

			// Math.max(1, ...) keeps a very thin source from being scaled to zero pixels, which
			// scaledTo cannot produce.
			Image imgScaled = m_LclRsrcManager.create(ImageDescriptor.createFromImageDataProvider(new InternalImageDataProvider(imgData.scaledTo(Math.max(1, iNewWidth), Math.max(1, iNewHeight)))));

			/*
			 * Hat das skalierte Bild nicht genau die Zielgröße, wird es zentriert auf eine Fläche der
			 * Zielgröße gemalt.
			 */
			if(imgScaled.getImageData().width == iWidth && imgScaled.getImageData().height == iHeight)
			{
				img = imgScaled;
			}
			else
			{
				// Offsets center the scaled image: for 16x8 in a 16x16 area the image is drawn at
				// x 0, y 4. Like the other results, this image is managed and freed by dispose().
				img = getSquaredAvatar(imgScaled, iWidth, iHeight, (iWidth - iNewWidth) / 2, (iHeight - iNewHeight) / 2);
			}

		}

		return img;
	}

	/**
	 * Liefert ein Image Objekt auf Basis des Bildes, welches &uuml;ber die angegebene URL geladen wird,
	 * skaliert auf target width und target height.
	 * 
	 * @param url Eine URL auf das Bild.
	 * @param iWidth Eine Ganzzahl, die die gew&uuml;nschte Breite repräsentiert.
	 * @param iHeight Eine Ganzzahl, die die gew&uuml;nschte H&ouml;he repr&auml;sentiert.
	 * @return Liefert das geladene Image-Objekt skaliert auf target width und target height.
	 */
	public Image getScaledImage(URL url, int iWidth, int iHeight)
	{
		Image img = getImage(url);
		return getScaledImage(img, iWidth, iHeight);
	}

	/**
	 * Draws img onto a new canvas of the target size and returns a new Image of the manager,
	 * which dispose() frees.
	 */
	private Image getSquaredAvatar(Image img, int iWidth, int iHeight, int iXoffset, int iYoffset)
	{
		Display display = Display.getDefault();
		Image imgCanvas = new Image(display, iWidth, iHeight);
		GC gc = new GC(imgCanvas);

		/* wir malen zuerst einen hintergrund in der größe des canvas */
		gc.fillRectangle(0, 0, iWidth, iHeight);

		/* nun malen wir das bild genau nach xoffset und yoffset */
		gc.drawImage(img, iXoffset, iYoffset);

		gc.dispose();

		// Only the bottom-right pixel is sampled to pick the transparent color. This works only
		// while that corner is background, which the centering above keeps whenever the scaled
		// image is smaller than the target in either direction.
		ImageData canvasData = imgCanvas.getImageData();

		/* Transparenz übernehmen, wir ermitteln zunächst,welche farbe der Hintergrundfüllfarbe entspricht */
		int iTransparentPixel = canvasData.getPixel(iWidth - 1, iHeight - 1);
		/* nun das bild transparent machen */
		canvasData.transparentPixel = iTransparentPixel;
		Image retImg = m_LclRsrcManager.create(ImageDescriptor.createFromImageDataProvider(new InternalImageDataProvider(canvasData)));
		// The temporary canvas is freed at once; only retImg survives.
		imgCanvas.dispose();
		return retImg;
	}

	/**
	 * Liefert einen Stellvertreter für ein Image-Objekt: anstelle das Bild nicht laden zu k&ouml;nnen wird
	 * dieser Stellvertreter zur&uuml;ckgegeben.
	 * 
	 * @return Liefert ein Image-Objekt, welches das Create-Ergebnis des internen Ressourcenmanagers dieser
	 *         Instanz enth&auml;lt.
	 */
	public Image getMissingImage()
	{
		return m_LclRsrcManager.create(ImageDescriptor.getMissingImageDescriptor());
	}

	/**
	 * Liefert einen ImageDescriptor auf das im Pfad angegebene Bild das sich in diesem Bundle befiindet.
	 * 
	 * @param strImgPath Der Pfad des Bildes innerhalb des Bundles.
	 * @return Liefert ein ImageDescriptor Objekt auf das angegebene Bild.
	 */
	public ImageDescriptor getImageDescriptor(String strImgPath)
	{
		URL imgURL = m_Bundle.getResource(strImgPath);
		return ImageDescriptor.createFromURL(imgURL);
	}

	/**
	 * Dispose alle Ressourcen des Ressourcen Managers dieses BundleResourceManager Objektes.
	 */
	public void dispose()
	{
		// Safe to call more than once. After it runs, every get/create method throws, because the
		// manager field is null.
		if(m_LclRsrcManager != null)
		{
			m_LclRsrcManager.dispose();
			m_LclRsrcManager = null;
		}
	}

	/**
	 * Liefert das Icon das der Betriebssystem einem Dateityp zuweist. Hierbei wird ersichtlich, ob die Datei
	 * &uuml;berhaupt verarbeitet werden kann und wird das Icon geliefert das das OS der Datei zuordnet.
	 * 
	 * @param strFileExtension Ein String der die OS zugewiesene Dateiendung besitzt, z.b. <b>xls:</b> welches
	 *            von MS Excel geladen und verarbeitet wird.
	 * @return Liefert das Image objekt, welches das Bs der Datenendung zuweist. {@code null} wenn das Icon
	 *         nicht ermittelt werden konnte.
	 */
	public Image getSystemIconForFile(String strFileExtension)
	{
		// Only found icons are cached. A null result is not stored, so it is looked up again on
		// every call.
		if(m_systemFileIcons.containsKey(strFileExtension))
		{
			return m_systemFileIcons.get(strFileExtension);
		}

		ImageData imageData = this.getImageData(strFileExtension);
		if(imageData == null)
		{
			return null;
		}

		Image img;
		// Icons that already fit within 16x16 keep their size; larger ones are forced to exactly
		// 16x16, which may change their aspect ratio.
		if(imageData.width <= DEFAULT_WIDTH && imageData.height <= DEFAULT_HEIGHT)
		{
			img = m_LclRsrcManager.create(ImageDescriptor.createFromImageDataProvider(new InternalImageDataProvider(imageData)));
		}
		else
		{
			img = m_LclRsrcManager.create(ImageDescriptor.createFromImageDataProvider(new InternalImageDataProvider(imageData.scaledTo(DEFAULT_WIDTH, DEFAULT_HEIGHT))));
		}
		m_systemFileIcons.put(strFileExtension, img);
		return img;
	}

	/**
	 * Liefert das Icon das der Betriebssystem einem Dateityp zuweist. Hierbei wird ersichtlich, ob die Datei
	 * &uuml;berhaupt verarbeitet werden kann und wird das Icon geliefert das das OS der Datei zuordnet.
	 * 
	 * @param strFileExtension Ein String der die OS zugewiesene Dateiendung besitzt, z.b. <b>xls:</b> welches
	 *            von MS Excel geladen und verarbeitet wird.
	 * @return Liefert das Image objekt, welches das Bs der Datenendung zuweist. {@code null} wenn das Icon
	 *         nicht ermittelt werden konnte.
	 */
	public Image getSystemIconForFileWithMaxiumSize(String strFileExtension, int iWidth, int iHeight)
	{
		// Unlike getSystemIconForFile, this variant does not cache, and each call creates a new
		// managed image.
		ImageData imageData = this.getImageData(strFileExtension);
		if(imageData == null)
		{
			return null;
		}
		Image img;
		if(imageData.width <= iWidth && imageData.height <= iHeight)
		{
			img = m_LclRsrcManager.create(ImageDescriptor.createFromImageDataProvider(new InternalImageDataProvider(imageData)));
		}
		else
		{
			img = m_LclRsrcManager.create(ImageDescriptor.createFromImageDataProvider(new InternalImageDataProvider(imageData.scaledTo(iWidth, iHeight))));
		}
		return img;
	}

	private ImageData getImageData(String strFileExtension)
	{
		// Program.findProgram returns null when the OS has no program for the extension.
		Program program = Program.findProgram(strFileExtension);
		if(program == null)
		{
			return null;
		}
		return program.getImageData();
	}

	/**
	 * Erzeugt einen neuen Font. Wenn fontName {@code null} ist, wird der systemdefault verwendet; wenn die
	 * Höhe <=0 ist, wird die systemdefaulthöhe verwendet.
	 * 
	 * @param strFontName der Fontname oder {@code null}, heißts der systemdefaultfont.
	 * @param iStyle der Style (oder 0 für default)
	 * @param iFontHeight die Fonthöhe
	 * @return den generierten Font.
	 */
	public Font createFont(String strFontName, int iStyle, int iFontHeight)
	{
		FontData newFontData;
		// The current display's system font gives the defaults, so this also needs the UI thread.
		// Only the first FontData entry is used.
		FontData[] fd = Display.getCurrent().getSystemFont().getFontData();
		newFontData = new FontData();
		if(strFontName == null)
			newFontData.setName(fd[0].getName());
		else newFontData.setName(strFontName);
		// SWT.NORMAL is 0, so passing 0 takes the system font style rather than forcing plain
		// text.
		if(iStyle == SWT.NORMAL)
			newFontData.setStyle(fd[0].getStyle());
		else newFontData.setStyle(iStyle);
		if(iFontHeight <= 0)
			newFontData.setHeight(fd[0].getHeight());
		else newFontData.setHeight(iFontHeight);

		return m_LclRsrcManager.create(FontDescriptor.createFrom(newFontData));
	}

	/**
	 * erzeugt einen neuen Font. Diese Methode erlaubt die Übersteuerung des Fontstyles. Der Fontname und die
	 * Fonthöhe kommen dabei vom Systemdefault.
	 * 
	 * @param iStyle der Style (oder SWT.NORMAL für default)
	 * @return den generierten Font.
	 */
	public Font createFont(int iStyle)
	{
		return createFont(null, iStyle, -1);
	}

	/**
	 * erzeugt einen neuen Font. Diese Methode erlaubt die Übersteuerung des Fontstyles und der Fonthöhe. Der
	 * Fontname kommt vom Systemdefault.
	 * 
	 * @param iStyle der Style (oder SWT.NORMAL für default)
	 * @param iFontHeight die Fonthöhe
	 * @return den generierten Font.
	 */
	public Font createFont(int iStyle, int iFontHeight)
	{
		return createFont(null, iStyle, iFontHeight);
	}

	/**
	 * Diese Klasse liefert das ImageData zu einem hinterliegenden byte-Array. Verglichen wird dabei nur
	 * &uuml;ber den Schl&uuml;ssel.
	 */
	private static class ComparableDataImageDescriptor extends ImageDescriptor
	{
		private final String m_strKey;

		private final byte[] m_Data;

		/**
		 * Nimmt {@link ByteArrayOutputStream#toByteArray()}Daten entgegen. Die Daten werden dabei kopiert.
		 * 
		 * @param strKey Der Schl&uuml;ssel, der die Bilddaten eindeutig identifiziert.
		 * @param data {@link ByteArrayOutputStream} oder
		 * @see ByteArrayInputStream oder
		 * @see ImageIO#createImageInputStream(Object) (als byte-Array).
		 */
		public ComparableDataImageDescriptor(String strKey, byte[] data)
		{
			m_strKey = strKey;

			if(data != null)
			{
				// The bytes are copied, so later changes to the caller's array do not affect the
				// image. Equality still ignores the data.
				m_Data = data.clone();
			}
			else
			{
				m_Data = null;
			}
		}

		@Override
		public ImageData getImageData()
		{
			ImageData imgData = null;
			try
			{
				// A null m_Data makes ByteArrayInputStream throw NullPointerException, which this
				// catch does not handle.
				ByteArrayInputStream bis = new ByteArrayInputStream(m_Data);
				imgData = new ImageData(bis);
				bis.close();
			}
			catch(IOException e)
			{
				LoggerFactory.getLogger(BundleResourceManager.class).error("Cannot close input stream while loading an image.", e);
			}
			return imgData;
		}

		/**
		 * Liefert den HashCode des Objektes.
		 * 
		 * @return Liefert den HashCode der Instanz.
		 */
		@Override
		public int hashCode()
		{
			// The key must not be null, or hashCode and equals throw NullPointerException.
			return m_strKey.hashCode();
		}

		/**
		 * Liefert zur&uuml;ck, ob das Objekt mit der vorhandenen Instanz &uuml;bereinstimmt.
		 * 
		 * @param o Das zu vergleichende Objekt.
		 * @return Liefert {@code true}, wenn das Objekt mit der Instanz &uuml;bereinstimmt, anderenfalls
		 *         {@code false}.
		 */
		@Override
		public boolean equals(Object o)
		{
			if(o instanceof ComparableDataImageDescriptor)
			{
				return m_strKey.equals(((ComparableDataImageDescriptor)o).m_strKey);
			}
			return false;
		}

	}

	private static class DecoratableImageDescriptor extends ImageDescriptor
	{
		private final Image m_BaseImg;

		private final List<URL> m_DecoratorURLs;

		/**
		 * Erzeugt eine neue Instanz dieser Klasse und nimmt das Image Objekt entgegen das zum Rendern der URLs
		 * genutzt wird.
		 * 
		 * @param baseImg Das zu decorierende Image Objekt.
		 * @param topLeftDecoratorURL Die URL zu einem Bild, welches oben links genutzt wird um das Bild
		 *            {@code baseImage} zu decorieren.
		 * @param topRightDecoratorURL Die URL zu einem Bild, welches oben rechts genutzt wird um das Bild
		 *            {@code baseImage} zu decorieren.
		 * @param bottomLeftDecoratorURL Die URL zu einem Bild, welches unten links genutzt wird um das Bild
		 *            {@code baseImage} zu decorieren.
		 * @param bottomRightDecoratorURL Die URL zu einem Bild, welches unten rechts genutzt wird um das
		 *            Bild {@code baseImage} zu decorieren.
		 */
		public DecoratableImageDescriptor(Image baseImg, URL topLeftDecoratorURL, URL topRightDecoratorURL, URL bottomLeftDecoratorURL, URL bottomRightDecoratorURL)
		{
			super();
			m_BaseImg = baseImg;

			// The list order matches the constructor arguments: top left, top right, bottom left,
			// bottom right. getImageData reads back by these indices.
			m_DecoratorURLs = new ArrayList<URL>();
			m_DecoratorURLs.add(topLeftDecoratorURL);
			m_DecoratorURLs.add(topRightDecoratorURL);
			m_DecoratorURLs.add(bottomLeftDecoratorURL);
			m_DecoratorURLs.add(bottomRightDecoratorURL);
		}

		@Override
		public ImageData getImageData()
		{
			ImageDescriptor topLeft = this.getImgDesc(m_DecoratorURLs.get(0));
			ImageDescriptor topRight = this.getImgDesc(m_DecoratorURLs.get(1));
			ImageDescriptor bottomLeft = this.getImgDesc(m_DecoratorURLs.get(2));
			ImageDescriptor bottomRight = this.getImgDesc(m_DecoratorURLs.get(3));

			// Size 5 matches the array DecorationOverlayIcon expects, indexed by the IDecoration
			// position constants; the slot not set here stays null.
			ImageDescriptor[] descs = new ImageDescriptor[5];
			descs[IDecoration.TOP_LEFT] = topLeft;
			descs[IDecoration.TOP_RIGHT] = topRight;
			descs[IDecoration.BOTTOM_LEFT] = bottomLeft;
			descs[IDecoration.BOTTOM_RIGHT] = bottomRight;

			DecorationOverlayIcon icon = new DecorationOverlayIcon(m_BaseImg, descs);
			Image img = icon.createImage();

			ImageData imgData = img.getImageData();
			// Only the pixel data is kept; the temporary composed image is freed immediately.
			img.dispose();

			return imgData;
		}

		private ImageDescriptor getImgDesc(URL url)
		{
			if(url == null)
			{
				return null;
			}

			return ImageDescriptor.createFromURL(url);
		}

		/**
		 * Liefert den HashCode des Objektes.
		 * 
		 * @return Liefert den HashCode der Instanz.
		 */
		@Override
		public int hashCode()
		{
			// The hash combines the base image identity and all four URLs, so the same overlays on
			// another base image give a separate resource.
			int iHashCode = m_BaseImg.hashCode();
			iHashCode = iHashCode * 31 + m_DecoratorURLs.hashCode();
			return iHashCode;
		}

		/**
		 * Liefert zur&uuml;ck, ob das Objekt mit der vorhandenen Instanz &uuml;bereinstimmt.
		 * 
		 * @param o Das zu vergleichende Objekt.
		 * @return Liefert {@code true}, wenn das Objekt mit der Instanz &uuml;bereinstimmt, anderenfalls
		 *         {@code false}.
		 */
		@Override
		public boolean equals(Object o)
		{
			if(o instanceof DecoratableImageDescriptor other)
			{
				// Equal when the base image and all four URLs are, so two different descriptors
				// whose hashes merely collide keep images of their own.
				if(m_BaseImg.equals(other.m_BaseImg) && m_DecoratorURLs.equals(other.m_DecoratorURLs))
				{
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Ein {@link ImageDataProvider}, der die &uuml;bergebenen Bilddaten nur f&uuml;r den Zoom 100 liefert,
	 * f&uuml;r alle anderen Zoomstufen {@code null}.
	 */
	private static class InternalImageDataProvider implements ImageDataProvider
	{

		/**
		 * Das interne ImageData Objekt, welche dieses Objekt innerhalb dieser Klasse beinhaltet.
		 */
		private final ImageData m_ImageData;

		/**
		 * Erzeugt eine neue Instanz dieser Klasse und nimmt das interne ImageData Objekt dieser Instanz.
		 * 
		 * @param imageData Das interne ImageData Objekt.
		 */
		public InternalImageDataProvider(ImageData imageData)
		{
			super();

			m_ImageData = imageData;
		}

		@Override
		public ImageData getImageData(int iZoom)
		{
			// For any zoom other than 100 this returns null, and SWT then derives the other zoom
			// levels from the 100 data.
			if(iZoom == 100)
			{
				return m_ImageData;
			}
			return null;
		}
	}
}
