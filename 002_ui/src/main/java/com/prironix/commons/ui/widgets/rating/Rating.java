package com.prironix.commons.ui.widgets.rating;

import com.prironix.commons.ui.widgets.SSYAbstractWidget;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class Rating extends SSYAbstractWidget implements IRatingSymbolSelectedHandler,
		ISelectionProvider {
	
	/** mode to get only the good rating **/
	public static final int RATING_GOOD = 1 << 0;
	
	/** mode to get only the bad rating **/
	public static final int RATING_BAD = 1 << 1;
	
	/** mode to get this widget to vote a mail for good and bad **/
	public static final int RATING_BOTH = 1 << 2;
	
	/** mode to get this widget as a reviewer **/
	public static final int RATING_FAVOURITE = 1 << 3;
	
	/** mode to get this widget to vote in a special mode **/
	public static final int RATING_BOTH_SINGLE_DIRECTION = 1 << 4;
	
	/** mode to get this widget to vote a mail for good and bad with smileys **/
	public static final int RATING_BOTH_SMILEY = 1 << 5;
	
	/** mode to get this widget to vote a mail for good with smileys **/
	public static final int RATING_GOOD_SMILEY = 1 << 6; 
	
	/** mode to get this widget to vote a mail for bad with smileys **/
	public static final int RATING_BAD_SMILEY = 1 << 7;	
	
	/** system color id used as background of the widget. **/
	private static final int BACKGROUND_COLOR = SWT.COLOR_LIST_BACKGROUND;
	
	/** the layout data for the root composite. */
	private Object m_LayoutData;	
		
	/** Listener for selection changes. */
	private final Vector<ISelectionChangedListener> m_SelectionListener;
	
	/** the style of this widget. **/
	private int m_iRatingMode;
	
	/** the first rating symbol **/
	private RatingSymbol m_rs1;
	
	/** the second rating symbol **/
	private RatingSymbol m_rs2;
	
	/** the third rating symbol **/
	private RatingSymbol m_rs3;
	
	/** the forth rating symbol **/
	private RatingSymbol m_rs4;
	
	/** the fifth rating symbol **/
	private RatingSymbol m_rs5;
	
	/** the sixth rating symbol **/
	private RatingSymbol m_rs6;
	
	/** the seventh rating symbol **/
	private RatingSymbol m_rs7;
	
	/** the eight rating symbol **/
	private RatingSymbol m_rs8;
	
	/** the nineth rating symbol **/
	private RatingSymbol m_rs9;
	
	/** the tenth rating symbol **/
	private RatingSymbol m_rs10;
	
	
	
	/**
	 * Constructor to create a new {@link Rating} widget.
	 *  
	 * @param cmpParent - {@link Composite} the {@link Composite} to be used as parent for this widgets.
	 */
	public Rating(Composite cmpParent) {
		this(cmpParent, SWT.NONE);
	}
	
	/**
	 * Constructor to create a new {@link Rating} widget.
	 *   
	 * @param cmpParent - {@link Composite} the {@link Composite} to be used as parent for this widgets.
	 * @param iStyle - int supported styles are:
	 * <ul>
	 * <li>RATING_GOOD - only good rating ["* * * * *"].</li>
	 * <li>RATING_BAD - only bad rating ["* * * * *"].</li>
	 * <li>RATING_BOTH - good and bad rating labeled with signs [ + +++ / --- -].</li>
	 * <li>RATING_FAVOURITE - simple rating ["* * * * *"].</li>
	 * <li>RATING_BOTH_SINGLE_DIRECTION - good and bad rating in one way ["* * * * * / * * * * *"]</li>
	 * <li>RATING_BOTH_SMILEY - good and bad rating labeled with smileys ["smiley / smiley"]</li>
	 * </ul>
	 */
	public Rating(Composite cmpParent, int iStyle) {
		super(cmpParent, iStyle);

		// The mode and all symbols are built here, inside the superclass constructor's wake but
		// before m_SelectionListener is assigned; nothing built here may notify listeners yet, or
		// the loop over a null list would fail.
		createPartControl(iStyle);

		// Holds the registered selection listeners.
		m_SelectionListener = new Vector<ISelectionChangedListener>();
	}
	
	/**
	 * Helper Method for creating all {@link Control}s in this view.
	 * 
	 * @param iStyle - {@link Integer}
	 */
	private void createPartControl(int iStyle) {

		// get the root composite
		Composite baseComposite = getRootComposite();
		baseComposite.setBackground(Display.getDefault().getSystemColor(
				BACKGROUND_COLOR));

		RowLayout layoutRoot = new RowLayout();
		layoutRoot.marginBottom = 0;
		layoutRoot.marginHeight = 0;
		layoutRoot.marginLeft = 0;
		layoutRoot.marginRight = 0;
		layoutRoot.marginTop = 0;
		layoutRoot.marginWidth = 0;
		layoutRoot.spacing = 0;
		layoutRoot.wrap = false;

		baseComposite.setLayout(layoutRoot);
		// m_LayoutData is always null at this point because the constructor runs before any
		// setLayoutData call; layout data applied later goes through setLayoutData instead.
		if (m_LayoutData != null) {
			baseComposite.setLayoutData(m_LayoutData);
		}
		
		// compute the style.
		if (RATING_GOOD == (iStyle & RATING_GOOD)) {
			m_iRatingMode = RATING_GOOD;
			// generate the stars.
			createRating();
		}
		
		if (RATING_BAD == (iStyle & RATING_BAD)) {
			m_iRatingMode = RATING_BAD;
			// generate the stars.
			createRating();
		}
		
		if (RATING_GOOD_SMILEY == (iStyle & RATING_GOOD_SMILEY)) {
			m_iRatingMode = RATING_GOOD_SMILEY;
			// generate the stars.
			createRating();
		}
		
		if (RATING_BAD_SMILEY == (iStyle & RATING_BAD_SMILEY)) {
			m_iRatingMode = RATING_BAD_SMILEY;
			// generate the stars.
			createRating();
		}
		
		
		// if this will be shown in a reviewer
		if (RATING_FAVOURITE == (iStyle & RATING_FAVOURITE)) {
			m_iRatingMode = RATING_FAVOURITE;
			// generate the stars.
			createRating();
		}
		
		// if this should vote as good and bad rating as once.
		if (RATING_BOTH == (iStyle & RATING_BOTH)) {
			m_iRatingMode = RATING_BOTH;
			// generate the stars.
			createRatingBoth();
		}
		
		// to use the RATING_BOTH with smileys.
		if (RATING_BOTH_SMILEY == (iStyle & RATING_BOTH_SMILEY)) {
			m_iRatingMode = RATING_BOTH_SMILEY;
			// generate the stars.
			createRatingBothSmiley();
		}
		
		// if this should vote as good and bad rating as once. (inversed)
		if (RATING_BOTH_SINGLE_DIRECTION == (iStyle & RATING_BOTH_SINGLE_DIRECTION)) {
			m_iRatingMode = RATING_BOTH_SINGLE_DIRECTION;
			// generate the stars.
			createRatingBothSingleDirection();
		}
		

		// With no recognised style bit, for example SWT.NONE from the one-argument constructor, no
		// symbols are created, m_iRatingMode stays 0, setInput only notifies listeners and
		// getRatingResult returns null.
		setupBehaviors(baseComposite);
	}
	
	/**
	 * Method to setup the behaviors of this widget.
	 * 
	 * @param baseComposite - {@link Composite}
	 */
	private void setupBehaviors(Composite baseComposite) {
		// Disposing the root composite also disposes this widget, so the symbols are released
		// together with their parent.
		baseComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				dispose();
			}
		});	
	}	
	

	/**
	 *  To generate the reverse rating bar.
	 */
	private void createRatingBothSingleDirection() {
		// The first five symbols are chained in creation order, each passing its predecessor, and
		// drawn reversed; m_rs1 is the leftmost symbol and maps to -1 in getRatingResult and
		// setInput.
		m_rs1 = new RatingSymbol(getRootComposite(), RATING_BAD);
		m_rs1.setReverseLook(true);
		m_rs1.setRatingStarSelectedHandler(this);

		m_rs2 = new RatingSymbol(getRootComposite(), m_rs1, RATING_BAD);
		m_rs2.setReverseLook(true);
		m_rs2.setRatingStarSelectedHandler(this);

		m_rs3 = new RatingSymbol(getRootComposite(), m_rs2, RATING_BAD);
		m_rs3.setReverseLook(true);
		m_rs3.setRatingStarSelectedHandler(this);

		m_rs4 = new RatingSymbol(getRootComposite(), m_rs3, RATING_BAD);
		m_rs4.setReverseLook(true);
		m_rs4.setRatingStarSelectedHandler(this);

		m_rs5 = new RatingSymbol(getRootComposite(), m_rs4, RATING_BAD);
		m_rs5.setReverseLook(true);
		m_rs5.setRatingStarSelectedHandler(this);

		Label lblRatingStarSeperator = new Label(getRootComposite(), SWT.NONE);
		lblRatingStarSeperator.setText(" / ");

		// m_rs6 starts a new chain without a predecessor, so the two halves stay independent;
		// ratingStarSelected resets one half when the other is clicked so only one sign holds.
		m_rs6 = new RatingSymbol(getRootComposite(), RATING_GOOD);
		m_rs6.setRatingStarSelectedHandler(this);

		m_rs7 = new RatingSymbol(getRootComposite(), m_rs6, RATING_GOOD);
		m_rs7.setRatingStarSelectedHandler(this);

		m_rs8 = new RatingSymbol(getRootComposite(), m_rs7, RATING_GOOD);
		m_rs8.setRatingStarSelectedHandler(this);

		m_rs9 = new RatingSymbol(getRootComposite(), m_rs8, RATING_GOOD);
		m_rs9.setRatingStarSelectedHandler(this);

		m_rs10 = new RatingSymbol(getRootComposite(), m_rs9, RATING_GOOD);
		m_rs10.setRatingStarSelectedHandler(this);
	}	
		

	/**
	 * To set the vote for this widget for good and bad votes.
	 */
	private void createRatingBoth() {
		m_rs1 = new RatingSymbol(getRootComposite(), RATING_BAD);
		m_rs1.setReverseLook(true);
		m_rs1.setRatingStarSelectedHandler(this);

		m_rs2 = new RatingSymbol(getRootComposite(), m_rs1, RATING_BAD);
		m_rs2.setReverseLook(true);
		m_rs2.setRatingStarSelectedHandler(this);

		m_rs3 = new RatingSymbol(getRootComposite(), m_rs2, RATING_BAD);
		m_rs3.setReverseLook(true);
		m_rs3.setRatingStarSelectedHandler(this);

		m_rs4 = new RatingSymbol(getRootComposite(), m_rs3, RATING_BAD);
		m_rs4.setReverseLook(true);
		m_rs4.setRatingStarSelectedHandler(this);

		m_rs5 = new RatingSymbol(getRootComposite(), m_rs4, RATING_BAD);
		m_rs5.setReverseLook(true);
		m_rs5.setRatingStarSelectedHandler(this);

		Label lblRatingStarSeperator = new Label(getRootComposite(), SWT.NONE);
		lblRatingStarSeperator.setText(" / ");
		lblRatingStarSeperator.setBackground(Display.getCurrent().getSystemColor(
				BACKGROUND_COLOR));

		m_rs6 = new RatingSymbol(getRootComposite(), RATING_GOOD);
		m_rs6.setRatingStarSelectedHandler(this);

		m_rs7 = new RatingSymbol(getRootComposite(), m_rs6, RATING_GOOD);
		m_rs7.setRatingStarSelectedHandler(this);

		m_rs8 = new RatingSymbol(getRootComposite(), m_rs7, RATING_GOOD);
		m_rs8.setRatingStarSelectedHandler(this);

		m_rs9 = new RatingSymbol(getRootComposite(), m_rs8, RATING_GOOD);
		m_rs9.setRatingStarSelectedHandler(this);

		m_rs10 = new RatingSymbol(getRootComposite(), m_rs9, RATING_GOOD);
		m_rs10.setRatingStarSelectedHandler(this);
	}
	
	
	/**
	 * To set the vote for this widget for good and bad votes with smileys.
	 */
	private void createRatingBothSmiley() {
		// Unlike RATING_BOTH, the reversed left half uses the good smiley and the right half the
		// bad smiley, yet getRatingResult reads both halves the same way as RATING_BOTH.
		m_rs1 = new RatingSymbol(getRootComposite(), RATING_GOOD_SMILEY);
		m_rs1.setReverseLook(true);
		m_rs1.setRatingStarSelectedHandler(this);

		m_rs2 = new RatingSymbol(getRootComposite(), m_rs1, RATING_GOOD_SMILEY);
		m_rs2.setReverseLook(true);
		m_rs2.setRatingStarSelectedHandler(this);

		m_rs3 = new RatingSymbol(getRootComposite(), m_rs2, RATING_GOOD_SMILEY);
		m_rs3.setReverseLook(true);
		m_rs3.setRatingStarSelectedHandler(this);

		m_rs4 = new RatingSymbol(getRootComposite(), m_rs3, RATING_GOOD_SMILEY);
		m_rs4.setReverseLook(true);
		m_rs4.setRatingStarSelectedHandler(this);

		m_rs5 = new RatingSymbol(getRootComposite(), m_rs4, RATING_GOOD_SMILEY);
		m_rs5.setReverseLook(true);
		m_rs5.setRatingStarSelectedHandler(this);

		Label lblRatingStarSeperator = new Label(getRootComposite(), SWT.NONE);
		lblRatingStarSeperator.setText(" / ");
		lblRatingStarSeperator.setBackground(Display.getCurrent().getSystemColor(
				BACKGROUND_COLOR));

		m_rs6 = new RatingSymbol(getRootComposite(), RATING_BAD_SMILEY);
		m_rs6.setRatingStarSelectedHandler(this);

		m_rs7 = new RatingSymbol(getRootComposite(), m_rs6, RATING_BAD_SMILEY);
		m_rs7.setRatingStarSelectedHandler(this);

		m_rs8 = new RatingSymbol(getRootComposite(), m_rs7, RATING_BAD_SMILEY);
		m_rs8.setRatingStarSelectedHandler(this);

		m_rs9 = new RatingSymbol(getRootComposite(), m_rs8, RATING_BAD_SMILEY);
		m_rs9.setRatingStarSelectedHandler(this);

		m_rs10 = new RatingSymbol(getRootComposite(), m_rs9, RATING_BAD_SMILEY);
		m_rs10.setRatingStarSelectedHandler(this);
	}

	/**
	 * Creates the single rating bar for the current rating mode.
	 */
	private void createRating() {
		m_rs1 = new RatingSymbol(getRootComposite(), m_iRatingMode);
		m_rs1.setRatingStarSelectedHandler(this);

		m_rs2 = new RatingSymbol(getRootComposite(), m_rs1, m_iRatingMode);
		m_rs2.setRatingStarSelectedHandler(this);

		m_rs3 = new RatingSymbol(getRootComposite(), m_rs2, m_iRatingMode);
		m_rs3.setRatingStarSelectedHandler(this);

		m_rs4 = new RatingSymbol(getRootComposite(), m_rs3, m_iRatingMode);
		m_rs4.setRatingStarSelectedHandler(this);

		m_rs5 = new RatingSymbol(getRootComposite(), m_rs4, m_iRatingMode);
		m_rs5.setRatingStarSelectedHandler(this);
	}


	/**
	 * Sets the layout data for this {@link Rating}.
	 * 
	 * @param objLayoutData {@link Object}
	 */
	public void setLayoutData(Object objLayoutData) {
		// The value is stored before the disposal check so it is kept even when the root composite
		// is gone or not yet usable.
		m_LayoutData = objLayoutData;
		
		if(!checkWidget())
			return;
		
		if(this.getRootComposite() != null)
			this.getRootComposite().setLayoutData(m_LayoutData);
	}
	
	/**
	 * Sets the mode to editable or not.
	 * 
	 * @param bEditable - {@link Boolean} true = is editable, false is not editable.
	 */
	public void setEditable(boolean bEditable) {

		if (m_rs1 != null)
			m_rs1.setEditable(bEditable);
		if (m_rs2 != null)
			m_rs2.setEditable(bEditable);
		if (m_rs3 != null)
			m_rs3.setEditable(bEditable);
		if (m_rs4 != null)
			m_rs4.setEditable(bEditable);
		if (m_rs5 != null)
			m_rs5.setEditable(bEditable);
		if (m_rs6 != null)
			m_rs6.setEditable(bEditable);
		if (m_rs7 != null)
			m_rs7.setEditable(bEditable);
		if (m_rs8 != null)
			m_rs8.setEditable(bEditable);
		if (m_rs9 != null)
			m_rs9.setEditable(bEditable);
		if (m_rs10 != null)
			m_rs10.setEditable(bEditable);
	}
	
	/**
	 * Sets the input values to vote.
	 * 
	 * @param ratingValues - the reviewed input, two elements when running for 'both' (RATING_BOTH and
	 * RATING_BOTH_SMILEY).
	 */
	public void setInput(int[] ratingValues) {

		// The array must hold at least one element in every mode with symbols, and two for
		// RATING_BOTH and RATING_BOTH_SMILEY; a shorter array throws
		// ArrayIndexOutOfBoundsException. A value inside the ranges below replaces the rating, as a
		// click does (clear, then select); values outside them select nothing and leave the
		// current state.
		if (!checkWidget())
			return;

		if (m_iRatingMode == RATING_GOOD || m_iRatingMode == RATING_BAD || m_iRatingMode == RATING_FAVOURITE) {
			int iRes = ratingValues[0];
			if (iRes >= 1 && iRes <= 5) {
				m_rs1.reset();
			}
			if (iRes == 1) {
				m_rs1.selected();
			} else if (iRes == 2) {
				m_rs2.selected();
			} else if (iRes == 3) {
				m_rs3.selected();
			} else if (iRes == 4) {
				m_rs4.selected();
			} else if (iRes == 5) {
				m_rs5.selected();
			}
		}
		
		if (m_iRatingMode == RATING_GOOD_SMILEY || m_iRatingMode == RATING_BAD_SMILEY) {
			int iRes = ratingValues[0];
			if (iRes >= 1 && iRes <= 5) {
				m_rs1.reset();
			}
			if (iRes == 1) {
				m_rs1.selected();
			} else if (iRes == 2) {
				m_rs2.selected();
			} else if (iRes == 3) {
				m_rs3.selected();
			} else if (iRes == 4) {
				m_rs4.selected();
			} else if (iRes == 5) {
				m_rs5.selected();
			}
		}

		if (m_iRatingMode == RATING_BOTH || m_iRatingMode == RATING_BOTH_SMILEY) {
			int iRes = ratingValues[0];
			// The left half is reversed, so the value counts from the separator outward: 1 selects
			// m_rs5 next to the separator and 5 selects m_rs1 at the far left.
			if (iRes >= 1 && iRes <= 5) {
				m_rs1.reset();
			}
			if (iRes == 5) {
				m_rs1.selected();
			} else if (iRes == 4) {
				m_rs2.selected();
			} else if (iRes == 3) {
				m_rs3.selected();
			} else if (iRes == 2) {
				m_rs4.selected();
			} else if (iRes == 1) {
				m_rs5.selected();
			}

			iRes = ratingValues[1];
			if (iRes >= 1 && iRes <= 5) {
				m_rs6.reset();
			}
			if (iRes == 1) {
				m_rs6.selected();
			} else if (iRes == 2) {
				m_rs7.selected();
			} else if (iRes == 3) {
				m_rs8.selected();
			} else if (iRes == 4) {
				m_rs9.selected();
			} else if (iRes == 5) {
				m_rs10.selected();
			}
		}

		if (m_iRatingMode == RATING_BOTH_SINGLE_DIRECTION) {
			// One signed value covers both halves: -1 to -5 select m_rs1 to m_rs5, 1 to 5 select
			// m_rs6 to m_rs10, and 0 selects nothing.
			int iRes = ratingValues[0];
			if (iRes != 0 && iRes >= -5 && iRes <= 5) {
				m_rs1.reset();
				m_rs6.reset();
			}
			if (iRes == -1) {
				m_rs1.selected();
			} else if (iRes == -2) {
				m_rs2.selected();
			} else if (iRes == -3) {
				m_rs3.selected();
			} else if (iRes == -4) {
				m_rs4.selected();
			} else if (iRes == -5) {
				m_rs5.selected();
			}			
			if (iRes == 1) {
				m_rs6.selected();
			} else if (iRes == 2) {
				m_rs7.selected();
			} else if (iRes == 3) {
				m_rs8.selected();
			} else if (iRes == 4) {
				m_rs9.selected();
			} else if (iRes == 5) {
				m_rs10.selected();
			}
		}	
		
		// Listeners are notified even when no symbol was selected, for example for an out-of-range
		// value.
		notifyAllSelectionChangedListener();
	}
	
	/**
	 * To get the points for the from user selected rates.
	 * 
	 * @return int[] can be one or two elements, when create 'both' ('both mode' and 'both smiley mode').
	 */
	public int[] getRatingResult() {

		// Returns null when the widget is disposed or when no mode bit was recognised, so callers
		// must check before indexing.
		if (!checkWidget())
			return null;

		int[] iRes = null;

		// for 'good' or 'bad' mode
		if (m_iRatingMode == RATING_GOOD
				|| m_iRatingMode == RATING_BAD 
				|| m_iRatingMode == RATING_FAVOURITE) {
			// Selecting a symbol also selects the ones before it, so the last selected symbol in
			// chain order is the rating; 0 means no symbol is selected.
			int iResult = 0;
			if (m_rs5.isSelected()) {
				iResult = 5;
			} else if (m_rs4.isSelected()) {
				iResult = 4;
			} else if (m_rs3.isSelected()) {
				iResult = 3;
			} else if (m_rs2.isSelected()) {
				iResult = 2;
			} else if (m_rs1.isSelected()) {
				iResult = 1;
			}
			iRes = new int[] { iResult };
		}
		
		// for 'good smiley' or 'bad smiley' mode
		if (m_iRatingMode == RATING_GOOD_SMILEY
				|| m_iRatingMode == RATING_BAD_SMILEY) {
			int iResult = 0;
			if (m_rs5.isSelected()) {
				iResult = 5;
			} else if (m_rs4.isSelected()) {
				iResult = 4;
			} else if (m_rs3.isSelected()) {
				iResult = 3;
			} else if (m_rs2.isSelected()) {
				iResult = 2;
			} else if (m_rs1.isSelected()) {
				iResult = 1;
			}
			iRes = new int[] { iResult };
		}

		// for 'both' mode
		if (m_iRatingMode == RATING_BOTH
				|| m_iRatingMode == RATING_BOTH_SMILEY) {
			int iFirstRes = 0;
			int iSecondRes = 0;

			// The left half is read from the far-left symbol inward and the right half from m_rs10
			// inward, each giving 1 to 5 or 0. For example a selected m_rs4 and m_rs8 give {2, 3}.
			if (m_rs1.isSelected()) {
				iFirstRes = 5;
			} else if (m_rs2.isSelected()) {
				iFirstRes = 4;
			} else if (m_rs3.isSelected()) {
				iFirstRes = 3;
			} else if (m_rs4.isSelected()) {
				iFirstRes = 2;
			} else if (m_rs5.isSelected()) {
				iFirstRes = 1;
			}

			if (m_rs10.isSelected()) {
				iSecondRes = 5;
			} else if (m_rs9.isSelected()) {
				iSecondRes = 4;
			} else if (m_rs8.isSelected()) {
				iSecondRes = 3;
			} else if (m_rs7.isSelected()) {
				iSecondRes = 2;
			} else if (m_rs6.isSelected()) {
				iSecondRes = 1;
			}

			iRes = new int[] { iFirstRes, iSecondRes };
		}
		
		if (m_iRatingMode == RATING_BOTH_SINGLE_DIRECTION) {
			int iResult = 0;
			if (m_rs1.isSelected()) {
				iResult = -1;
			} else if (m_rs2.isSelected()) {
				iResult = -2;
			} else if (m_rs3.isSelected()) {
				iResult = -3;
			} else if (m_rs4.isSelected()) {
				iResult = -4;
			} else if (m_rs5.isSelected()) {
				iResult = -5;
			}			
			// A selection in the right half overrides one in the left half, so a positive result
			// wins if both halves report a selection.
			if (m_rs10.isSelected()) {
				iResult = 5;
			} else if (m_rs9.isSelected()) {
				iResult = 4;
			} else if (m_rs8.isSelected()) {
				iResult = 3;
			} else if (m_rs7.isSelected()) {
				iResult = 2;
			} else if (m_rs6.isSelected()) {
				iResult = 1;
			}
			iRes = new int[] { iResult };
		}

		return iRes;
	}
	
	

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Null listeners are ignored; the same listener added twice is notified twice.
		if (listener != null) {
			m_SelectionListener.add(listener);
		}
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		if (listener != null) {
			m_SelectionListener.remove(listener);
		}
	}

	@Override
	public ISelection getSelection() {
		// No selection object is ever provided; listeners must call getRatingResult to read the
		// value.
		return null;
	}
	
	@Override
	public void setSelection(ISelection selection) {
	}	


	/**
	 * Returns whether the widget is still usable.
	 *
	 * @return true when the root composite exists and is not disposed, false otherwise
	 *
	 */
	protected final boolean checkWidget () {
		if ((getRootComposite () == null) || (getRootComposite ().isDisposed())) {
			return false;
		}
		return true;
	}	
	
	@Override
	public void ratingStarSelected(RatingSymbol source) {
		// In single-direction mode only one half may carry a selection: choosing in one half
		// resets the other half through its first symbol.
		if (m_iRatingMode == RATING_BOTH_SINGLE_DIRECTION) {
			if (source == m_rs1 || source == m_rs2 || source == m_rs3
					|| source == m_rs4 || source == m_rs5) {
				if (m_rs6 != null) {
					m_rs6.reset();
				}
			}
			
			if (source == m_rs6 || source == m_rs7 || source == m_rs8
					|| source == m_rs9 || source == m_rs10) {
				if (m_rs1 != null) {
					m_rs1.reset();
				}
			}
		}
		
		notifyAllSelectionChangedListener();
	}
	
	
	/**
	 * Notifies all registered {@link ISelectionChangedListener}s about a
	 * rating change.
	 */
	private void notifyAllSelectionChangedListener() {
		// The event carries an always-empty selection; it only signals that the rating changed.
		SelectionChangedEvent event = new SelectionChangedEvent(this, new ISelection() {
			@Override
			public boolean isEmpty() {
				return true;
			}
		});

		// Listeners are called on the calling thread in registration order; a copy is iterated, so
		// a callback may add or remove listeners.
		for (ISelectionChangedListener curListener : new ArrayList<>(m_SelectionListener)) {
			curListener.selectionChanged(event);
		}
	}

	@Override
	protected void disposeAdditionalResources() {
		// Each symbol is disposed separately and null checks cover modes that never created the
		// second half.
		if(m_rs1 != null)
			m_rs1.dispose();
		
		if(m_rs2 != null)
			m_rs2.dispose();
		
		if(m_rs3 != null)
			m_rs3.dispose();
		
		if(m_rs4 != null)
			m_rs4.dispose();
		
		if(m_rs5 != null)
			m_rs5.dispose();
		
		if(m_rs6 != null)
			m_rs6.dispose();
		
		if(m_rs7 != null)
			m_rs7.dispose();
		
		if(m_rs8 != null)
			m_rs8.dispose();
		
		if(m_rs9 != null)
			m_rs9.dispose();
		
		if(m_rs10 != null)
			m_rs10.dispose();		
	}
}
