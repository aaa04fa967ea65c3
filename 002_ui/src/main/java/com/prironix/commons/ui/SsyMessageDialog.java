package com.prironix.commons.ui;

import com.prironix.commons.ui.jubula.IJubulaKeys;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Eigene Klassen auf Basis von Org.Eclipse.Jface.Dialogs.MessageDialog,
 * wegen automatisierter Testbarkeit (Setzen von Komponentennamen)
 *
 */

public class SsyMessageDialog extends MessageDialog {

   public SsyMessageDialog( Shell parentShell, String strDialogTitle,
                            Image dialogTitleImage,
                            String strDialogMessage, int iDialogImageType,
                            String[] dialogButtonLabels,
                            int iDefaultIndex )
   {
      super( parentShell, strDialogTitle, dialogTitleImage, strDialogMessage,
             iDialogImageType, dialogButtonLabels, iDefaultIndex );
   }

   public SsyMessageDialog( Shell parentShell,
                            String strDialogTitle,
                            Image dialogTitleImage,
                            String strDialogMessage,
                            int iDialogImageType,
                            int iDefaultIndex,
                            String... dialogButtonLabels )
   {
      super(parentShell, strDialogTitle, dialogTitleImage,
            strDialogMessage, iDialogImageType, iDefaultIndex, dialogButtonLabels);
   }

   /**
    * Convenience method to open a simple dialog as specified by <code>kind</code> which
    * is one of the kind constants defined in <code>MessageDialog</code>.
    *
    * @param kind
    *            the kind of dialog to open
    * @param parent
    *            the parent shell of the dialog
    * @param title
    *            the dialog's title
    * @param message
    *            the message
    * @param iStyle
    *            Dialog Zusatz-Style (nur das Bit SWT.SHEET wird übernommen)
    * @return 	<code>true</code> if the user presses the OK or Yes button, 	      <code>false</code> otherwise
    */
   public static boolean open(int kind, Shell parent, String title,
         String message, int iStyle )
   {
      // getButtonLabels throws IllegalArgumentException for an unknown kind before any dialog is
      // created. Index 0 makes the first button the default.
      SsyMessageDialog dialog =
         new SsyMessageDialog( parent, title, null, // accept the default window icon
               message, kind, 0, getButtonLabels(kind) );

      // Only the SWT.SHEET bit of iStyle is ORed into the default shell style; every other bit is
      // dropped, so callers cannot remove or replace the styles the base dialog sets.
      dialog.setShellStyle( dialog.getShellStyle()  |
            ( iStyle & SWT.SHEET ) );

      // Index 0 is the first button, which is OK or Yes for every kind that getButtonLabels
      // supports. Closing the window any other way also returns false.
      if ( dialog.open() == 0) { return true; }
      return false;
   }


   public static int open (
             final int kind,
             final Shell parent,
             final String strTitle,
             final String strMessage,
             final int iStyle,
             final String ... dialogButtonLabels  )
   {
      // The kind is not checked against the labels here, so any label list can be shown with any
      // dialog image.
      SsyMessageDialog dialog =
         new SsyMessageDialog( parent, strTitle,
               null, strMessage, kind, 0,
               dialogButtonLabels );

      // Same style rule as the boolean variant: only the SWT.SHEET bit of iStyle is kept.
      dialog.setShellStyle( dialog.getShellStyle()  |
                            ( iStyle & SWT.SHEET ) );


      // Returns the index of the pressed button within dialogButtonLabels, so callers must map it
      // back to their own label order.
      return dialog.open();
   }


   /**
    * Convenience method to open a standard confirm (OK/Cancel) dialog.
    *
    * @param parent
    *            the parent shell of the dialog
    * @param title
    *            the dialog's title
    * @param message
    *            the message
    * @return <code>true</code> if the user presses the OK button,
    *         <code>false</code> otherwise
    */
   public static boolean openConfirm(Shell parent, String title, String message)
   {
      return open( CONFIRM, parent, title, message, 0);
   }

   /**
    * Convenience method to open a standard 'Error' dialog.
    *
    * @param parent
    *            the parent shell of the dialog
    * @param title
    *            the dialog's title, or <code>null</code> if none
    * @param message
    *            the message
    */
   public static void openError(Shell parent, String title, String message)
   {
      open( ERROR, parent, title, message, 0 );
   }

   /**
    * Convenience method to open a standard 'information' dialog.
    *
    * @param parent
    *            the parent shell of the dialog
    * @param title
    *            the dialog's title, or <code>null</code> if none
    * @param message
    *            the message
    */
   public static void openInformation(Shell parent, String title, String message)
   {
      open( INFORMATION, parent, title, message, 0 );
   }

   /**
    * Convenience method to open a simple Yes/No question dialog.
    *
    * @param parent
    *            the parent shell of the dialog
    * @param title
    *            the dialog's title, or <code>null</code> if none
    * @param message
    *            the message
    * @return <code>true</code> if the user presses the Yes button,
    *         <code>false</code> otherwise
    */
   public static boolean openQuestion(Shell parent, String title, String message)
   {
      return open( QUESTION, parent, title, message, 0 );
   }

   /**
    * Convenience method to open a standard 'warning' dialog.
    *
    * @param parent
    *            the parent shell of the dialog
    * @param title
    *            the dialog's title, or <code>null</code> if none
    * @param message
    *            the message
    */
   public static void openWarning(Shell parent, String title, String message)
   {
      open( WARNING, parent, title, message, 0 );
   }

   /**
    * Convenience method to open a Yes/No/Cancel question dialog.
    *
    * @param parent
    *            the parent shell of the dialog
    * @param title
    *            the dialog's title, or <code>null</code> if none
    * @param message
    *            the message
    * @param bButtonCancelDefault
    *            <code>true</code>: Default = Button Cancel
    *            <code>false</code>: Default = Button Yes (Normal Default Button)
    *
    * @return <code>true</code> if the user presses the Yes button,
    *         <code>false</code> otherwise
    */
   public static boolean openQuestionWithCancel(
         Shell parent,
         String title,
         String message,
         boolean bButtonCancelDefault )
   {
      SsyMessageDialog dialog =
         new SsyMessageDialog( parent, title, null, // accept the default window icon
               message, QUESTION_WITH_CANCEL, (bButtonCancelDefault ? 2 : 0),
                 getButtonLabels(QUESTION_WITH_CANCEL) );

      // Only Yes yields true. No and Cancel both yield false, so callers cannot tell them apart
      // through this method.
      if ( dialog.open() == 0) { return true; }
      return false;
   }

   /**
    * Returns the button labels to use for the given dialog kind.
    *
    * @param kind
    *            The dialog kind to get the labels for; one of the kind
    *            constants defined in <code>MessageDialog</code>.
    * @return the label list to use for the given kind (element type: <code>String</code>);
    */
   private static String[] getButtonLabels(int kind)
   {
      String[] dialogButtonLabels;
      // The label order fixes the meaning of the returned index. The affirmative button must stay
      // first because the open methods test for index 0.
      switch (kind)
      {
         case ERROR:
         case INFORMATION:
         case WARNING:
            dialogButtonLabels = new String[] { IDialogConstants.OK_LABEL };
            break;
         case CONFIRM:
            dialogButtonLabels =
                  new String[] { IDialogConstants.OK_LABEL,
                                 IDialogConstants.CANCEL_LABEL };
            break;
         case QUESTION:
            dialogButtonLabels =
                  new String[] { IDialogConstants.YES_LABEL,
                        IDialogConstants.NO_LABEL };
            break;
         case QUESTION_WITH_CANCEL:
            dialogButtonLabels = new String[] { IDialogConstants.YES_LABEL,
                        IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
            break;
         default:
            throw new IllegalArgumentException(
                  "Illegal value for kind in MessageDialog.open()");
      }
      return dialogButtonLabels;
   }

   @Override
   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      // The fixed name lets automated UI tests locate this shell. It must be set after
      // super.configureShell so it is applied to the configured shell.
      newShell.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYMESSAGEDIALOG_SHELL);
   }

   @Override
   protected Control createMessageArea(Composite composite)
   {
      Control cntrlMessageArea = super.createMessageArea(composite);
      // The base class can leave messageLabel null, for example when there is no message to show,
      // so the name is set only when the label exists.
      if (messageLabel != null)
      {
         messageLabel.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYMESSAGEDIALOG_LABEL_MESSAGE);
      }
      return cntrlMessageArea;
   }

   /**
    * Create a button for this dialog.
    *
    * Internal method, do not call this method from client code.
    *
    * @param parent
    *            the parent composite
    * @param id
    *            the id of the button (see <code>IDialogConstants.*_ID</code>
    *            constants for standard dialog button ids)
    * @param label
    *            the label from the button
    * @param defaultButton
    *            <code>true</code> if the button is to be the default button,
    *            and <code>false</code> otherwise
    */
   @Override
   protected Button createButton(Composite parent, int id, String label,
         boolean defaultButton)
   {
      Button button = super.createButton(parent, id, label, defaultButton);
      // Test names are matched by label text, not by id, so a custom label equal to a standard
      // label gets the standard name. Any other label falls back to a name built from the id, e.g.
      // "SsyMessageDialog_Button_Id3".
      if (label.equals(IDialogConstants.OK_LABEL))
         button.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYMESSAGEDIALOG_BUTTON_OK);
      else if (label.equals(IDialogConstants.CANCEL_LABEL))
         button.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYMESSAGEDIALOG_BUTTON_CANCEL);
      else if (label.equals(IDialogConstants.YES_LABEL))
         button.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYMESSAGEDIALOG_BUTTON_YES);
      else if (label.equals(IDialogConstants.NO_LABEL))
         button.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYMESSAGEDIALOG_BUTTON_NO);
      else
         button.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY,
               String.format(IJubulaKeys.SSYMESSAGEDIALOG_BUTTON_ID_FORMAT, String.valueOf(id)));

      return button;
   }



}
