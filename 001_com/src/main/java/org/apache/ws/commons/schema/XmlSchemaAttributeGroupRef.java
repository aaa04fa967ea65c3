package org.apache.ws.commons.schema;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.utils.XmlSchemaRef;
import org.apache.ws.commons.schema.utils.XmlSchemaRefBase;

/**
 * This class can be used to represent W3C XMLSchema attribute group Ref
 * elements in the schema.
 */
public class XmlSchemaAttributeGroupRef extends XmlSchemaAttributeOrGroupRef implements XmlSchemaAttributeGroupMember, XmlSchemaItemWithRef<XmlSchemaAttributeGroup> {
    private XmlSchemaRef<XmlSchemaAttributeGroup> ref;

    public XmlSchemaAttributeGroupRef(XmlSchema parent) {
        // The reference is bound to the parent schema and to the XmlSchemaAttributeGroup type.
        // This class never reassigns the field, so getRef never returns null.
        this.ref = new XmlSchemaRef<XmlSchemaAttributeGroup>(parent, XmlSchemaAttributeGroup.class);
    }

    @Override
    public XmlSchemaRef<XmlSchemaAttributeGroup> getRef() {        
        return this.ref;
    }
    
    @Override
    public boolean isRef(){
    	// This counts as a reference only once a target QName has been set on the ref.
    	if (this.ref.getTargetQName() != null){
    		return true;
    	}
    	return false; 
    }
    
    /**
     * Retrieve the target QName of this Ref
     */
    @Override
    public QName getTargetQName(){
    	return this.ref.getTargetQName();
    } 

    @Override
    public XmlSchemaRefBase getRefBase() {
        // Returns the same object as getRef(), typed as its base class.
        return this.ref;
    }
}
