package com.prironix.commons.ui.ctw;

/**
 * Listens to changes in the value, structure or properties of model elements.
 */
public interface ICTWListener
{
   /**
    * May have changed properties or value of this element, but not the 
    * structure.
    */
   void propertyChange(ICTWNode changedElement);

   /**
    * May have changed value and/or properties of this element and below, but 
    * not the structure.
    */
   void valueChange(ICTWNode changedElement);

   /**
    * Notifies that below the changed element's sub structure has changed.
    */
   void structuralChange(ICTWNode changedElement);
}
