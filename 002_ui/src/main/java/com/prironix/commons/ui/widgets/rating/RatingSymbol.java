/*
 * Draws one clickable rating symbol as an image label and links it into a doubly linked row with
 * its neighbours, so a row such as five stars is built by passing each new symbol the one created
 * before it. Clicks, hover entry and hover exit start at one symbol and recurse along the links,
 * filling or clearing every symbol toward the start of the row, or toward its end when reverse
 * look is set. The committed selection lives in each symbol's flag, while hovering only swaps
 * images, and every click is reported to the selection handler.
 */
package com.prironix.commons.ui.widgets.rating;

import com.prironix.commons.ui.util.BundleResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/*
 * This class represents one star of a Rating. 
 */
public class RatingSymbol {
   
   private final BundleResourceManager m_BndlRsrcMngr = new BundleResourceManager("com.prironix.commons.ui");
   
   private final Composite m_cmpParent;
   
   /**
    * Neighbour toward the start of the row, fixed at construction; the constructor also points
    * that neighbour's next link at this symbol.
    */
   private final RatingSymbol m_rsPrevious;
   
   /**
    * Set only when the following symbol is constructed, so the last symbol of a row keeps null
    * here.
    */
   private RatingSymbol m_rsNext;
   
   private Label m_lblRatingStar;
   
   /**
    * True only after a click fills this symbol; hover previews change the image but not this flag,
    * which is how exit() knows which images to restore.
    */
   private boolean m_bIsSelected;
   
   private Image m_SelectedImage;
   
   private Image m_DisabledImage;
   
   private final Cursor m_CursorClickable;
   
   /**
    * When true, filling runs toward the next symbol instead of the previous one, so the row fills
    * from the other end.
    */
   private boolean m_bReverseLook;
   
   private IRatingSymbolSelectedHandler m_RatingStarSelectionHandler;
   
   private final RatingMouseTrackListener m_RatingMouseTrackListener;
   
   private final RatingMouseListener m_RatingMouseListener;
   
   public RatingSymbol(Composite cmpParent, int iRatingMode) {
      this(cmpParent, null, iRatingMode);
   }
   
   public RatingSymbol(Composite cmpParent, RatingSymbol previousRatingStar, int iRatingMode) {
      m_cmpParent = cmpParent;
      m_rsPrevious = previousRatingStar;
      if (m_rsPrevious != null) {
         m_rsPrevious.setNextRatingStar(this);
      }
      m_bIsSelected = false;
      
      m_CursorClickable = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
      if (iRatingMode == Rating.RATING_GOOD_SMILEY) {
         m_DisabledImage = m_BndlRsrcMngr.getBundleImage("icons/rating_good_smiley_d.png");
      } else if (iRatingMode == Rating.RATING_BAD_SMILEY) {
         m_DisabledImage = m_BndlRsrcMngr.getBundleImage("icons/rating_bad_smiley_d.png");
      } else {
         m_DisabledImage = m_BndlRsrcMngr.getBundleImage("icons/rating_disabled.png");
      }
      // Only the good, bad, favourite and smiley modes get a selected image; any other mode leaves it null, so
      // selecting or hovering such a symbol shows no image.
      if (iRatingMode == Rating.RATING_GOOD) {
         m_SelectedImage = m_BndlRsrcMngr.getBundleImage("icons/rating_good.png");
      } else if (iRatingMode == Rating.RATING_BAD) {
         m_SelectedImage = m_BndlRsrcMngr.getBundleImage("icons/rating_bad.png");
      } else if (iRatingMode == Rating.RATING_FAVOURITE) {
         m_SelectedImage = m_BndlRsrcMngr.getBundleImage("icons/rating_favourite.png");
      } else if (iRatingMode == Rating.RATING_GOOD_SMILEY) {
         m_SelectedImage = m_BndlRsrcMngr.getBundleImage("icons/rating_good_smiley_e.png");
      } else if (iRatingMode == Rating.RATING_BAD_SMILEY) {
         m_SelectedImage = m_BndlRsrcMngr.getBundleImage("icons/rating_bad_smiley_e.png");
      }
      m_RatingMouseTrackListener = new RatingMouseTrackListener();
      m_RatingMouseListener = new RatingMouseListener();
      
      // Runs last because the label setup uses the disabled image and both listeners assigned
      // above.
      createRatingStar();
   }

   private void createRatingStar() {
      m_lblRatingStar = new Label(m_cmpParent, SWT.NONE);
      m_lblRatingStar.setImage(m_DisabledImage);
      // Display.getCurrent() returns null off the UI thread, so symbols must be created on that
      // thread.
      m_lblRatingStar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
      initListener();
   }
   
   private void initListener() {
      m_lblRatingStar.addMouseTrackListener(m_RatingMouseTrackListener);
      m_lblRatingStar.addMouseListener(m_RatingMouseListener);
   }
   
   /**
    * Marks this symbol and, recursively, every symbol toward the start (toward the end in reverse
    * look) and shows the selected image on each; in a row of five, selecting the third leaves
    * symbols 1 to 3 filled.
    */
   public void selected() {
      m_bIsSelected = true;
      if (m_bReverseLook) {
         if (m_rsNext != null) {
            m_rsNext.selected();
         }  
      } else {
         if (m_rsPrevious != null) {
            m_rsPrevious.selected();
         }
      }
      m_lblRatingStar.setImage(m_SelectedImage);
   }
   
   /**
    * Clears this symbol and every symbol after it, whatever the reverse look setting.
    */
   public void resetNextRatingStar() {
      m_bIsSelected = false;
      if (m_rsNext != null) {
         m_rsNext.resetNextRatingStar();
      }
      m_lblRatingStar.setImage(m_DisabledImage);
   }
   
   /**
    * Clears this symbol and every symbol before it, whatever the reverse look setting.
    */
   public void resetPreviousRatingStar() {
      m_bIsSelected = false;
      if (m_rsPrevious != null) {
         m_rsPrevious.resetPreviousRatingStar();
      }
      m_lblRatingStar.setImage(m_DisabledImage);
   }
   
   /**
    * Both walks start here, so the whole row ends cleared whichever symbol this is.
    */
   public void reset() {
      resetPreviousRatingStar();
      resetNextRatingStar();
   }
   
   /**
    * Hover preview: lights this symbol and all symbols toward the start (or end in reverse look)
    * without setting their selected flags.
    */
   public void enter() {
      if (m_bReverseLook) {
         if (m_rsNext != null) {
            m_rsNext.enter();
         }
      } else {
         if (m_rsPrevious != null) {
            m_rsPrevious.enter();
         }
      }
      m_lblRatingStar.setImage(m_SelectedImage);
   }
   
   /**
    * Walks the same direction as enter() but restores the disabled image only on symbols without a
    * committed selection, so leaving an unfilled symbol keeps earlier clicked symbols filled.
    */
   public void exit() {
      if (m_bReverseLook) {
         if (m_rsNext != null) {
            m_rsNext.exit();
         }
      } else {
         if (m_rsPrevious != null) {
            m_rsPrevious.exit();
         }
      }
      if (!m_bIsSelected) {
         m_lblRatingStar.setImage(m_DisabledImage);
      }
   }
   
   public void setNextRatingStar(RatingSymbol nextRatingStar) {
      m_rsNext = nextRatingStar;
   }
   
   public void setReverseLook(boolean bReverseLook) {
      m_bReverseLook = bReverseLook;
   }
   
   public void setRatingStarSelectedHandler(IRatingSymbolSelectedHandler handler) {
      m_RatingStarSelectionHandler = handler;
   }
   
   public boolean isSelected() {
      return m_bIsSelected;
   }
   
   /**
    * Disposes this symbol's resource manager and its hand cursor.
    */
   public void dispose() {
      m_BndlRsrcMngr.dispose();
      m_CursorClickable.dispose();
   }
   
   /**
    * The listeners that the constructor attached are removed first, so true attaches them once.
    */
   public void setEditable(boolean bEditable) {
      if (bEditable) {
         m_lblRatingStar.removeMouseTrackListener(m_RatingMouseTrackListener);
         m_lblRatingStar.removeMouseListener(m_RatingMouseListener);
         m_lblRatingStar.addMouseTrackListener(m_RatingMouseTrackListener);
         m_lblRatingStar.addMouseListener(m_RatingMouseListener);
      } else {
         m_lblRatingStar.removeMouseTrackListener(m_RatingMouseTrackListener);
         m_lblRatingStar.removeMouseListener(m_RatingMouseListener);
      }
   }
   
   /**
    * Reports this symbol to the handler after every click, whether the click filled or cleared the
    * row.
    */
   private void statusChanged() {
      m_RatingStarSelectionHandler.ratingStarSelected(this);
   }
   
   private class RatingMouseListener extends MouseAdapter {

      @Override
      public void mouseUp(MouseEvent e) {
         if (m_bReverseLook) {
            if (m_bIsSelected &&
                ((m_rsPrevious == null) || !m_rsPrevious.isSelected())) {
               reset();
            } else {
               resetPreviousRatingStar();
               selected();
            }
         } else {
            if (m_bIsSelected &&
                ((m_rsNext == null) || !m_rsNext.isSelected())) {
               reset();
            } else {
               resetNextRatingStar();
               selected();
            }
         }
         statusChanged();
      }
   }
   
   private class RatingMouseTrackListener extends MouseTrackAdapter {

      @Override
      public void mouseExit(MouseEvent e) {
         // A filled symbol already shows the selected image, so hovering it changes only the
         // cursor.
         if (!m_bIsSelected) {
            exit();
         }
         m_lblRatingStar.setCursor(null);
      }

      @Override
      public void mouseEnter(MouseEvent e) {
         if (!m_bIsSelected) {
            enter();
         }
         m_lblRatingStar.setCursor(m_CursorClickable);
      }
   }

}
