package com.prironix.commons.ui.webView;

/**
 * Exposed to page scripts as window.editorSupport by DocumentDashboardViewer.
 */
public interface IEditorSupport {

	/** Triggers open the given resource in a new editor or otherwise displays it in a new view.
	 *  @param filePath The filepath of the document that should be opened. */
	public void openInNewEditor(String filePath);

	/**
	 * Page scripting calls this method to know if the last editor is currently dirty.
	 *
	 * @return true if the editor is dirty otherwise false
	 */
	public boolean isDirty();
}
