package com.prironix.commons.ui.widgets.rating;

/**
 * Should be implemented from parent.
 *
 */
public interface IRatingSymbolSelectedHandler {

    /**
     * Will be called if a stars was selected before.
     * 
     * @param rs which's {@link RatingSymbol} from which the
     * {@link IRatingSymbolSelectedHandler#ratingStarSelected(RatingSymbol)}
     * is called
     */
    public void ratingStarSelected(RatingSymbol rs);

}
