/*
 * Two-way transfer between a wizard page's controls and its model.
 */
package com.prironix.commons.ui.wizards;

public interface IModelbasedPage
{
	void updateViewFromModel();
	void updateModelFromView();
}
