package com.prironix.commons.ui.ctw;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * This is the factory class for the action defined in 
 * {@link com.prironix.commons.ui.ctw.actions.CTWAction}s. You have to
 * provide an implementation for this interface in order to work with the 
 * {@link CTWToolbar} and the {@link CTWContextMenuManager}. 
 */

public interface IToolActionManager
{

	/**
	 * Returns the ID of all implemented actions. It is recommended to use
	 * something like:<br>
	 * <br><code>
	 * public List getToolActionNames()
        {
           String[] actions = new String[] {ACTION1 , ACTION2 , ....};
           return Arrays.asList(actions);
        }</code>
	 */
	public List<String> getToolActionNames();

	/**
	 * Specifies the IAction style
	 * @param strActionName the ID of the specified action
	 * @return one of IAction.AS_PUSH_BUTTON, IAction.AS_CHECK_BOX,
     * IAction.AS_DROP_DOWN_MENU, IAction.AS_RADIO_BUTTON)
	 * 
	 */
	public int getStyle(String strActionName);

	/**
	 * Returns the label of the specified action
	 * @param strActionName the ID of the specified action
	 */
	public String getLabel(String strActionName);

	/**
	 * Returns the image for the specified action
	 * @param strActionName the ID of the specified action
	 */
	public Image getImage(String strActionName);

	/**
	 * Returns the tooltip text for the specified action
	 * @param strActionName the ID of the specified action
	 */
	public String getTooltip(String strActionName);

	/**
	 * Specifies whether the IAction should be checked or not
	 * @param strActionName the ID of the specified action
	 */
	public boolean isSelected(String strActionName, ICTWNode selectedNode);

	/**
	 * Specifies whether the IAction should enabled or not
	 * @param strActionName the ID of the specified action
	 */
	public boolean isEnabled(String strActionName, ICTWNode selectedNode);

	/**
	 * Performs the specified action. Do not implement complex tasks on the 
	 * CTW in here, but rather pass impementation to another class! For 
	 * example you could use a switch-case and then create a new instance of 
	 * a different complex action class for each case.
	 */
	public void run(String strActionName, ICTWNode selectedNode);

}
