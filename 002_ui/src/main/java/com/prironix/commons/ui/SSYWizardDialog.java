/*
 * Wizard dialog that tags its shell and buttons with component names under a shared data key, and
 * remembers its size and maximized state between openings. create() restores the saved size,
 * location and maximized flag from settings named after the class. It then refreshes a map of
 * shell size relative to the monitor on every resize while not maximized. close() and
 * finishPressed() write that map and the maximized flag back through SsyDialogUtils, so both rely
 * on create() having filled the map first.
 */
package com.prironix.commons.ui;

import com.prironix.commons.ui.jubula.IJubulaKeys;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Default SSY wizard dialog implementation.
 *
 */
public class SSYWizardDialog extends WizardDialog {
    
    /**
     * Shell width and height as fractions of the monitor size, keyed by the SsyDialogUtils
     * proportion keys; an 800x600 shell on a 1600x1200 monitor gives 0.5 and 0.5.
     */
    private Map<String, Double> m_proportions;

    /**
     * Constructs a new WizardDialog displaying the given wizard.
     */
    public SSYWizardDialog( Shell parentShell, IWizard newWizard ) {
        super( parentShell, newWizard );
    }

    /** {@inheritDoc}
     * @see org.eclipse.jface.wizard.WizardDialog#configureShell(org.eclipse.swt.widgets.Shell) */
    @Override
    protected void configureShell( Shell newShell ) {
        super.configureShell( newShell );
        newShell.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYWIZARDDIALOG_SHELL);
    }

    /** {@inheritDoc}
     * @see org.eclipse.jface.wizard.WizardDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite) */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);

        IWizard wizard = getWizard();

        // Help, Back and Next are tagged only when the wizard reports that it needs them, while
        // Finish and Cancel are always tagged.
        if (wizard.isHelpAvailable()) {
            getButton(IDialogConstants.HELP_ID).setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYWIZARDDIALOG_BUTTON_HELP);
        }

        if (wizard.needsPreviousAndNextButtons()) {
            getButton(IDialogConstants.BACK_ID).setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYWIZARDDIALOG_BUTTON_BACK);
            getButton(IDialogConstants.NEXT_ID).setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYWIZARDDIALOG_BUTTON_NEXT);
        }

        getButton(IDialogConstants.FINISH_ID).setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYWIZARDDIALOG_BUTTON_FINISH);
        getButton(IDialogConstants.CANCEL_ID).setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, IJubulaKeys.SSYWIZARDDIALOG_BUTTON_CANCEL);
    }

    @Override
	public void create() {
		super.create();
		this.restoreWizardDialogState();

		this.getShell().addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) { /* Leave it blank */ }

			@Override
			public void controlResized(ControlEvent e) {
				// Resizes while maximized are skipped, so the stored proportions keep the last
				// normal size, which is restored alongside the saved maximized flag.
				if (!SSYWizardDialog.this.getShell().getMaximized())
					m_proportions = SsyDialogUtils.updateProportions(SSYWizardDialog.this.getShell());
			}
		});
	}

    @Override
	public boolean close() {
		this.persistWizardDialogState();
		return super.close();
	}

	@Override
	protected void finishPressed() {
		// Finish closes the dialog without calling close(), so the state is saved here too.
		this.persistWizardDialogState();
		super.finishPressed();
	}

	/**
	 * Settings are stored under the canonical class name, so each subclass keeps its own size
	 * unless it overrides this key.
	 */
	protected String getDialogSettingsKey() { return this.getClass().getCanonicalName(); }
	protected ISsyViewSettings getDialogSettings() {
		return new SsyViewSettings(this.getDialogSettingsKey(), Activator.getDefault());
	}

	protected void restoreWizardDialogState() {
		ISsyViewSettings dialogSettings = this.getDialogSettings();
		Shell shell = this.getShell();
		// The default initial size is used only when no proportions below 1.0 are stored; the
		// location is then computed from the restored size.
		Point diaSize = this.getInitialSize();

		diaSize = SsyDialogUtils.restoreSize(shell, dialogSettings, diaSize);
		shell.setLocation(this.getInitialLocation(diaSize));
		SsyDialogUtils.restoreMaxStatus(shell, dialogSettings);

		// Update proportions
		m_proportions = SsyDialogUtils.updateProportions(shell);
	}

	protected void persistWizardDialogState() {
		SsyDialogUtils.persistSsyDialogState(this.getDialogSettings(), m_proportions, this.getShell().getMaximized());
	}
}
