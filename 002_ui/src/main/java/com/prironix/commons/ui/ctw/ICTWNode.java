package com.prironix.commons.ui.ctw;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Node type that can be shown in a composite tree viewer.
 * A node usually corresponds to an object of your domain model. It can have 
 * a single parent node, an arbitrary number of children nodes, and different 
 * columns - each of which contain data from the model object. The parent-
 * child relationships in the tree do not have to corress to the structure 
 * of the domain model.<br>
 * <br>
 * You have to implement this interface in your model's elements to make the 
 * data accessable for the composite tree viewer.<br>
 * Especially at the first and second level of your model it is recommended 
 * to implement a node interface that listens to the underlying data? see 
 * {@link com.prironix.commons.sys.sc.ISCObserver}. This ensures to 
 * get notified if the data of a certificate or card changes, e.g. when a 
 * certificate is imported or removed. In addition, the respective parent 
 * objects can then also be notified using a more generic interface.<br>
 * <br>
 * Example with SecureClient Classic:<br>
 * <br>
 * <code>
 * public class MyNodeLevel1 implements ISCCardObserver
 * {
 *    private ISCCard m_Card;
 *    
 *    public MyNodeLevel1(ISCCard card)
 *    {
 *       m_Card = card;
 *       m_Card.getSCardContainerList().attachObserver(this);
 *    }
 *    
 *    public void parentsChanged()
 *    { ... }
 *    
 *    ...
 * }</code>
 */
public interface ICTWNode
{

   /**
    * Value of the column specified by the given column identifier.
    * 
    * @return the value to display, or <code>null</code> if nothing is to 
    *         be displayed
    */
   String getStringValue(String viewerColumnIdentifier);

   /**
    * Image at the column specified by the given column identifier.
    * 
    * @return the image (if the column supports images), 
    *         or <code>null</code> if none
    */
   Image getImage(String viewerColumnIdentifier);

   /**
    * Tooltip text of the column specified by the given column identifier.
    * 
    * @return the tooltip text, or <code>null</code> if no tooltip should be
    *         shown.
    */
   String getTooltip(String viewerColumnIdentifier);

   /**
    * Determines the parent of this node.
    * The <code>null</code> return value is only valid for root elements of
    * the model.<p>
    * Must not depend on the existence of children.
    * 
    * @return the parent element; or <code>null</code> if this element does not
    *         have a parent (which means it's the top-most element and displayed
    *         as the root of the composite tree)
    */
   ICTWNode getParent();

   /**
    * Determines all children of this node.
    * 
    * @return an empty list if no children are found; otherwise the list of 
    *         children, which must not contain <code>null</code>
    */
   List<? extends ICTWNode> getChildren();

   /**
    * Determines whether this element matches the given filter definition, and 
    * thus should be visible.
    * This is supposed to be true for elements that satisfy the filter 
    * definition and for those that have at least one subnode that satisfies 
    * the filter definition (because it has to be shown in order to display 
    * that subnode).<br>
    * <br>
    * Filtering does not apply to the root elements of the model which are 
    * specified at construction time of a {@link CTWViewer}; this method is 
    * not called for them.
    * 
    * @return <code>true</code> if this element matches the given filter 
    *         definition, i.e. it should be visible; <code>false</code> if this
    *         element does not satisfy the filter definition, i.e. it must 
    *         not be displayed
    */
   boolean matchesFilterDefinition(ICTWFilterDefinition filterDefinition);
}
