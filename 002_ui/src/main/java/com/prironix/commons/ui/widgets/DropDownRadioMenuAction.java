/*
 * A drop-down toolbar action whose menu is the given MenuManager's menu. Running it finds the
 * first checked action item in the menu. It unchecks that item and checks the next action item,
 * wrapping to the start and passing over items that are not actions. It then copies that item's
 * text and image onto itself and runs it. If no item is checked, running does nothing, so one item
 * must be checked beforehand.
 */
package com.prironix.commons.ui.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Drop-down action that cycles the checked state through the actions of its menu when run.
 */
public class DropDownRadioMenuAction extends Action {

	private final MenuManager m_MenuManager;

	public DropDownRadioMenuAction(MenuManager menuManager) {
		m_MenuManager = menuManager;
	}

	@Override
	public void run() {
		final IContributionItem[] arrItems;
		IContributionItem curItem, nextItem;
		IAction curAction, nextAction;
		ActionContributionItem curActionItem, nextActionItem;

		arrItems = m_MenuManager.getItems();

		for (int i = 0; i < arrItems.length; i++) {
			curItem = arrItems[i];

			if (!(curItem instanceof ActionContributionItem)) {
				continue;
			}

			curActionItem = (ActionContributionItem) curItem;
			curAction = curActionItem.getAction();

			if (curAction.isChecked()) {
				// Items that are not actions, such as separators, are passed over; at the latest the
				// search comes back to this action.
				int iNext = i;
				do {
					// From the last index the search wraps to index 0; with three items, index 2
					// moves on to 0.
					if (iNext == arrItems.length - 1) {
						iNext = 0;
					} else {
						iNext++;
					}
					nextItem = arrItems[iNext];
				} while (!(nextItem instanceof ActionContributionItem));

				nextActionItem = (ActionContributionItem) nextItem;
				nextAction = nextActionItem.getAction();

				curAction.setChecked(false);

				nextAction.setChecked(true);
				setText(nextAction.getText());

				// If the next action has no image, the button keeps the image it already shows.
				if (nextAction.getImageDescriptor() != null) {
					setImageDescriptor(nextAction.getImageDescriptor());
				}

				// The next action runs only after the check marks and the label have been updated.
				nextAction.run();

				break;
			}
		}
	}

	@Override
	public int getStyle() {
		return AS_DROP_DOWN_MENU;
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return new IMenuCreator() {

			@Override
			public Menu getMenu(Control parent) {
				return m_MenuManager.getMenu();
			}

			@Override
			public Menu getMenu(Menu parent) {
				// Returning null means the action offers no cascading submenu when it is placed
				// inside another menu.
				return null;
			}

			@Override
			public void dispose() {
			}
		};
	}
}
