package com.prironix.commons.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * This interface is shared by TW-dialog implementation classes,
 * and it contains constants controlling their appearance.
 */
public interface IDlgAndWzrdConstants {

    //widget spacing
    public static final int SPACING_GROUP_VERTICAL = 6;
    /**
     * These spacing and margin values are in pixels. Many are zero, so that nested groups sit
     * flush against each other.
     */
    public static final int SPACING_GROUP_HORIZONTAL = 0;
    public static final int SPACING_TITLE_VERTICAL = 0;
    public static final int SPACING_TITLE_HORIZONTAL = 2;

    //Wizard message indent
    public static final int INDENT_MESSAGE_HORIZONTAL = 6;

    //vertical and horizontal margins of the Group (incl. Title)
    public static final int MARGIN_GROUP_BOTTOM = 0;
    public static final int MARGIN_GROUP_TOP = 0;
    public static final int MARGIN_GROUP_LEFT = 0;
    public static final int MARGIN_GROUP_RIGHT = 0;

    //vertical and horizontal margins of the Group-Title (incl. Title)
    public static final int MARGIN_TITLE_HEIGHT = 0;
    public static final int MARGIN_TITLE_WIDTH = 0;

    public static final int MARGIN_TITLE_BOTTOM = 0;
    public static final int MARGIN_TITLE_TOP = 0;

    public static final int MARGIN_TITLE_LEFT = 0;
    public static final int MARGIN_TITLE_RIGHT = 0;

    //vertical and horizontal margins of the Main-Group (without Title)
    public static final int MARGIN_MAIN_HEIGHT = 3;
    public static final int MARGIN_MAIN_WIDTH = 3;

    // vertical and horizontal margins for content
    public static final int INDENTED_CONTENT_NO_MARGINWIDTH = 0;
    public static final int INDENTED_CONTENT_NO_MARGINHEIGHT = 0;

    //Dialog sizes
    public static final int DIALOG_HORIZONTAL_SMALL = 300;
    /**
     * The dialog sizes are pixel hints for width (HORIZONTAL) or height (VERTICAL). They are not
     * enforced limits.
     */
    public static final int DIALOG_VERTICAL_SMALL = 225;
    public static final int DIALOG_VERTICAL_EXTRA_SMALL = 150;
    public static final int DIALOG_VERTICAL_XXS = 120;
    public static final int DIALOG_VERTICAL_XXXS = 60;
    public static final int DIALOG_HORIZONTAL_MIDDLE = 340;
    public static final int DIALOG_VERTICAL_MIDDLE = 320;
    public static final int DIALOG_HORIZONTAL_LARGE = 500;
    public static final int DIALOG_HORIZONTAL_XLARGE = 570;
    
	/**
	 * This is kept only so existing references still compile. New code should pick one of the
	 * other widths.
	 */
	@Deprecated
    public static final int DIALOG_HORIZONTAL_XL = 690;
    
    public static final int DIALOG_VERTICAL_LARGE = 350;

    //static variable for help area width
    public static final int HELP_AREA_WIDTH = 150;

    // **************************************************************************************************************
    //PPM parameters (TabFolders)
    public static final int TAB_FOLDER_STYLE = SWT.TOP | SWT.FLAT | SWT.BORDER;
    public static final boolean TAB_FOLDER_SIMPLE = true;

    /**
     * These colors are created on the default Display when this interface is first loaded. They
     * are shared by all users and never disposed here, so none of them may be disposed by a
     * caller.
     */
    public static final Color TAB_FOLDER_COLOR_SELECTED_TOP = new Color(Display.getDefault(), 242, 245, 249);
    public static final Color TAB_FOLDER_COLOR_SELECTED_BOTTOM = new Color(Display.getDefault(), 153, 180, 209);
    public static final Color TAB_FOLDER_COLORS_SELECTED_TAB[] = new Color[] { TAB_FOLDER_COLOR_SELECTED_TOP, TAB_FOLDER_COLOR_SELECTED_BOTTOM };
    /**
     * There is one percentage for a two-color gradient, so the gradient runs from top to bottom
     * over the full tab height.
     */
    public static final int TAB_FOLDER_PERCENTAGES_SELECTED_TAB[] = new int[] { 100 };

    public static final Color TAB_FOLDER_COLOR_UNSELECTED_TOP = new Color(Display.getDefault(), 240, 240, 240);
    /**
     * The top and bottom colors are equal, so unselected tabs show a flat fill even though they
     * use the gradient API.
     */
    public static final Color TAB_FOLDER_COLOR_UNSELECTED_BOTTOM = new Color(Display.getDefault(), 240, 240, 240);
    public static final Color TAB_FOLDER_COLORS_UNSELECTED_TAB[] = new Color[] { TAB_FOLDER_COLOR_UNSELECTED_TOP, TAB_FOLDER_COLOR_UNSELECTED_BOTTOM };
    public static final int TAB_FOLDER_PERCENTAGES_UNSELECTED_TAB[] = new int[] { 100 };
    // **************************************************************************************************************

    //Constants covering String-Attribute Text
    public static final int TEXT_STYLE_EDITABLE = SWT.BORDER | SWT.SINGLE;
    public static final int TEXT_STYLE_PASSWORD = TEXT_STYLE_EDITABLE | SWT.PASSWORD;
    public static final int TEXT_STYLE_READ_ONLY = SWT.READ_ONLY | SWT.SINGLE;
    /**
     * This has the same style as editable text. The disabled look comes from setEnabled(false),
     * not from a style bit.
     */
    public static final int TEXT_STYLE_DISABLED = TEXT_STYLE_EDITABLE;

    // info composite constants
    // The system colour is read on the UI thread, so the interface may first be loaded on any
    // thread. A class of its own, not a lambda of this interface, so the UI thread need not wait
    // for this initialisation to end.
    public static final Color INFO_COMPOSITE_BACKGROUND = Display.getDefault().syncCall(new SwtCallable<Color, RuntimeException>() {
        @Override
        public Color call() {
            return Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        }
    });
    /**
     * Zero means no extra style bits.
     */
    public static final int INFO_COMPOSITE_STYLE = 0;
}
