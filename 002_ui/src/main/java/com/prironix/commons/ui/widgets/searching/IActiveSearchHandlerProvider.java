package com.prironix.commons.ui.widgets.searching;

/**
 * An interface to get the active SearchDialog via a kind of data provider interface
 */
public interface IActiveSearchHandlerProvider {

   /**
    * Interface method to register a search dialog
    * @param searchDialog
    */
   void register(SearchDialog searchDialog);

   /**
    * Interface method to unregister a search dialog
    * @param searchDialog
    */
   void unregister(SearchDialog searchDialog);

   /**
    * class of a simple active data provider to engage with one SearchDialog that is either visible or not
    */
   class SingleDialogSearchHandlerProviderImpl implements IActiveSearchHandlerProvider {
      /**
       * Holds one dialog at most; registering a second dialog replaces the first.
       */
      protected SearchDialog m_MyDialog = null;

      public void register(SearchDialog searchDialog) {
         m_MyDialog = searchDialog;
      }

      /**
       * Clears the slot whatever dialog is passed, even one that was never registered.
       */
      public void unregister(SearchDialog searchDialog) {
         m_MyDialog = null;
      }

      protected void provideActiveSearchHandler(ISearchHandler searchHandler) {
         // Reads the field once into a local, so a concurrent unregister cannot null it between
         // the check and the call.
         SearchDialog dia = m_MyDialog;
         if (dia != null) {
            dia.setActiveSearchHandler(searchHandler);
         }
      }

      protected void closeDialog() {
         SearchDialog dia = m_MyDialog;
         if (dia != null) {
            dia.closeDialog();
         }
      }
   }

}
