package com.prironix.commons.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract superclass of <code>TitleAreaDialog</code>s, that keep cascading if too much<br>
 * overlapping with their parent
 */
public abstract class SsyStackingTitleAreaDialog extends SsyTitleAreaDialog
{

      /**
       * Shift in pixels applied to both x and y when a dialog would fully cover its parent.
       */
      private static final int STACKING_OFFSET = 100;

      /**
       * Creates a new {@link SsyStackingTitleAreaDialog}
       *
       * @param parentShell Parent shell
       */
      protected SsyStackingTitleAreaDialog(final Shell parentShell)
      {
         super(parentShell);
      }

      @Override
      protected Point getInitialLocation(final Point initialSize)
      {
         final Point defaultLocation = super.getInitialLocation(initialSize);
         Shell shell = getShell();
         Rectangle parentBounds = null;
         // Without a parent shell the display bounds are used, so the dialog is shifted only when
         // it would cover the whole display. Display.getCurrent() is null off the UI thread.
         if (shell != null && shell.getParent() != null)
            parentBounds = shell.getParent().getBounds();
         else
            parentBounds = Display.getCurrent().getBounds();
         return getCorrectedPosition(parentBounds, defaultLocation);
      }

      /**
       * Modify shell position in order to not have too much overlapping
       *
       * @param parentBounds Bounds of parent
       * @param defaultLocation Default location for shell
       * @return The new location
       */
      protected Point getCorrectedPosition(final Rectangle parentBounds, final Point defaultLocation)
      {
         final Rectangle defaultRectangle =
            new Rectangle(defaultLocation.x, defaultLocation.y, getInitialSize().x, getInitialSize().y);
         // Both the top-left and bottom-right pixels of the parent must lie inside the dialog. For
         // example, a dialog at (0,0) sized 500x400 over a parent at (10,10) sized 300x200 moves
         // to (100,100). Partial overlap leaves the location unchanged, and the shift is applied
         // only once.
         if (defaultRectangle.contains(parentBounds.x, parentBounds.y) &&
            defaultRectangle.contains(parentBounds.x + parentBounds.width - 1, parentBounds.y + parentBounds.height - 1))
            return new Point(defaultLocation.x + STACKING_OFFSET, defaultLocation.y + STACKING_OFFSET);
         else
            return defaultLocation;
      }
   }
