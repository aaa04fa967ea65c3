/*
 * Reads a small schema with XmlSchemaCollection. It checks that XmlSchemaSimpleTypeUnion is loaded
 * from the com.prironix.commons.sys bundle, then exercises the union's member-type array handling
 * and the attribute-group reference accessors. The second test checks how an XMLSchema11Element
 * builds its wire name before and after its own target namespace is set.
 */
package org.apache.ws.commons.schema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

/** The project's patched xmlschema-core classes win over the embedded jar's inside the sys bundle. */
class XmlSchemaPatchesBundleTest {

	@Test
	void patchedClassesServeASchemaReadWithXmlSchemaCore() {
		String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t' xmlns:t='urn:t'>"
				+ "<xs:attributeGroup name='g'><xs:attribute name='a' type='xs:string'/></xs:attributeGroup>"
				+ "<xs:simpleType name='u'><xs:union memberTypes='xs:int xs:date'/></xs:simpleType>"
				+ "<xs:complexType name='c'><xs:attributeGroup ref='t:g'/></xs:complexType></xs:schema>";
		// The union and the attribute-group reference below come from this parsed schema, not from
		// objects built by hand.
		XmlSchema schema = new XmlSchemaCollection().read(new StringReader(xsd));
		// Confirms which bundle served the union class; the schema read above must already have
		// loaded it.
		assertEquals("com.prironix.commons.sys", FrameworkUtil.getBundle(XmlSchemaSimpleTypeUnion.class).getSymbolicName());

		XmlSchemaSimpleTypeUnion union = (XmlSchemaSimpleTypeUnion) ((XmlSchemaSimpleType) schema.getTypeByName(new QName("urn:t", "u"))).getContent();
		QName[] members = union.getMemberTypesQNames();
		assertEquals(2, members.length);
		QName[] mine = { new QName("urn:x", "a") };
		// Changing the caller's array after the set must not reach the union, so the union keeps
		// its own copy. Setting null is allowed and reads back as null.
		union.setMemberTypesQNames(mine);
		mine[0] = new QName("urn:x", "changed");
		assertArrayEquals(new QName[] { new QName("urn:x", "a") }, union.getMemberTypesQNames(), "the union keeps its own copy");
		union.setMemberTypesQNames(null);
		assertNull(union.getMemberTypesQNames());

		XmlSchemaComplexType complex = (XmlSchemaComplexType) schema.getTypeByName(new QName("urn:t", "c"));
		// The attribute group used in type c comes back as the first entry of its attribute list.
		XmlSchemaAttributeGroupRef ref = (XmlSchemaAttributeGroupRef) complex.getAttributes().get(0);
		assertTrue(ref.isRef());
		assertEquals(new QName("urn:t", "g"), ref.getTargetQName());
		// getRefBase returns the same reference object that getRef does.
		assertSame(ref.getRef(), ref.getRefBase());
		// A reference built without a target reports isRef false.
		assertFalse(new XmlSchemaAttributeGroupRef(schema).isRef());
	}

	@Test
	void schema11ElementTakesItsOwnTargetNamespace() {
		XmlSchema schema = new XmlSchema("urn:t", new XmlSchemaCollection());
		XMLSchema11Element element = new XMLSchema11Element(schema, true);
		element.setName("e");
		// Even though the schema's target namespace is urn:t, the element has no namespace in its
		// wire name until it is given its own.
		assertEquals(new QName("e"), element.getWireName());
		element.setTargetNamespace("urn:other");
		assertEquals(new QName("urn:other", "e"), element.getWireName());
	}
}
