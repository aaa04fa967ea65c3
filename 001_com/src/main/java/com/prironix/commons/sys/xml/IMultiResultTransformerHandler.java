package com.prironix.commons.sys.xml;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;

import net.sf.saxon.event.Receiver;

/**
 * Receives the lifecycle events of a multi-result XSLT run. Start and finish calls come in pairs
 * per secondary result, except that results not implementing the URI-aware result interface get no
 * finish call.
 */
public interface IMultiResultTransformerHandler {

	/**
	 * Gets called when an xsl:result-document instruction is started. (The resolve() method is called when the xsl:result-document instruction is evaluated)
	 * @param strBaseURI
	 * @param strHref
	 */
	void handleStartResult(String strBaseURI, String strHref) throws TransformerException;

	/**
	 * Gets called when an xsl:result-document instruction is finished and Result object is ready to use. (The close() method is called when writing to this Result is complete)
	 * @param res
	 */
	void handleFinishResult(Result res, String strBaseURI, String strHref) throws TransformerException;

	/**
	 * Gets called with the generated primary result-object.
	 * @param res
	 */
	void handlePrimaryResult(Result res);

	/**
	 * Called once per transform; the returned Receiver gets the stylesheet's xsl:message output.
	 */
	Receiver getMessageWarner();
}
