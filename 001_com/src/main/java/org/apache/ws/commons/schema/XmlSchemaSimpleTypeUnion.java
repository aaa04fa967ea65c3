/*
 * Holds the content of a simple type union: a synchronized list of inline base types, the raw
 * member-types text and its QNames, each stored and read on its own.
 */
package org.apache.ws.commons.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public class XmlSchemaSimpleTypeUnion extends XmlSchemaSimpleTypeContent {

    /**
     * Single calls on this list are locked, but callers that iterate must synchronize on the list
     * themselves.
     */
    private final List<XmlSchemaSimpleType> baseTypes = 
        Collections.synchronizedList(new ArrayList<XmlSchemaSimpleType>());
    private String memberTypesSource;
    private QName[] memberTypesQNames;

    public XmlSchemaSimpleTypeUnion() {
    }

    public List<XmlSchemaSimpleType> getBaseTypes() {
        return baseTypes;
    }

    public void setMemberTypesSource(String memberTypesSources) {
        this.memberTypesSource = memberTypesSources;
    }

    public String getMemberTypesSource() {
        return memberTypesSource;
    }

    public QName[] getMemberTypesQNames() {
        return memberTypesQNames;
    }

    public void setMemberTypesQNames(QName[] memberTypesQNames) {
        // The array is cloned so later changes to the caller's array do not alter this union,
        // though the getter returns the stored array itself.
        if (memberTypesQNames != null) {
        	this.memberTypesQNames = memberTypesQNames.clone();
        } else {
        	this.memberTypesQNames = null;
        }
    }

}
