package com.prironix.commons.ui.widgets.inlinesuggest;

/**
 * Interface to handle/provide suggests supplementary to the given suggest-list,
 * holding all possible auto complete alternatives.
 */
public interface ISuggestHandler {
	/**
	 * This method is called for getting suggests for the InlineSuggest widget and will be called in a
	 * worker Thread - if the user inputs new text. If more suggests are available by this method
	 * and by the given list of suggests, then it is required that this suggest is the first one 
	 * in alphabetical order to get the suggested text in the InlineSuggest widget.
	 * The returned suggest must start with strUserInput (case-insensitive).
	 * 
	 * @param strUserInput
	 * @return Single suggest or an empty string, if there is no suggest.
	 */
	String getSuggest(String strUserInput);
	
	/**
	 * This method is called after the new suggested text was set to the InLineSuggest widget.
	 * @param strSuggest
	 */
	void handleSuggestChanged(String strSuggest);
}
