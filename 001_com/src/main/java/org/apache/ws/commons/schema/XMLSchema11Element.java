/*
 * An XML Schema element whose wire name can be moved into a target namespace set by the caller,
 * keeping the inherited local part.
 */
package org.apache.ws.commons.schema;

import javax.xml.namespace.QName;

public class XMLSchema11Element extends XmlSchemaElement {

	private String m_strTargetNamespace = null;

	public XMLSchema11Element(XmlSchema parentSchema, boolean topLevel) {
		super(parentSchema, topLevel);
	}

	public void setTargetNamespace(String strTargetNamespace) {
		m_strTargetNamespace = strTargetNamespace;
	}

	/**
	 * Retrieve the wire name, using the target namespace if one was set
	 */
	@Override
	public QName getWireName() {
		// With no target namespace set, the inherited wire name is returned unchanged; otherwise a
		// local part "order" becomes {ns}order.
		if (m_strTargetNamespace != null) {
			QName oldRes = super.getWireName();
			return new QName(m_strTargetNamespace, oldRes.getLocalPart());
		} else
			return super.getWireName();
	}

}
