/*
 * Syncs model-backed wizard pages with their model: when the dialog leaves a page, that page
 * writes its view into the model, and when a page is shown, it refreshes its view from the model.
 */
package com.prironix.commons.ui.wizards;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public abstract class AbstractModelbasedWizard extends Wizard
												implements IPageChangingListener , IPageChangedListener
{

	@Override
	public void pageChanged(PageChangedEvent event)
	{
		Object targetPage = event.getSelectedPage();
		if (targetPage != null)
		{
			if (targetPage instanceof IModelbasedPage)
			{
				((IModelbasedPage)targetPage).updateViewFromModel();
			}
		}
	}

	@Override
	public void handlePageChanging(PageChangingEvent event)
	{
		// The page being left, so its input reaches the model before navigation.
		Object curPage = event.getCurrentPage();
		if (curPage != null)
		{
			if (curPage instanceof IModelbasedPage)
			{
				((IModelbasedPage)curPage).updateModelFromView();
			}
		}
	}

	@Override
	public void addPages()
	{
		customAddPages();
		IWizardContainer wizContainer = this.getContainer();
		// Sync only happens inside a WizardDialog; any other container gets no page listeners.
		if (wizContainer instanceof WizardDialog)
		{
			WizardDialog wd = (WizardDialog)wizContainer;
			wd.addPageChangingListener(this);
			wd.addPageChangedListener(this);
		}
		super.addPages();
	}

	abstract protected void customAddPages();
}
