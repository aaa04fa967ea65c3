/*
 * Wraps one licensed Saxon Processor and hands out XML tools built on its shared Configuration:
 * transformer factories, XPath objects, a SAX parser factory, document trees and serializers, plus
 * helpers that read and write attributes on Saxon nodes. Extension functions registered here go
 * into that shared Configuration, which every factory and XPath object created here is built on.
 * The TransformerFactory, XPathFactory and SAXParserFactory are created lazily under
 * LAZY_TOOLS_MUTEX and then reused. Setting a new default URI resolver drops the cached
 * transformer factory, so the next request rebuilds it with that resolver. The instance is also
 * the error listener of the cached transformer factory and only logs what it receives.
 */
package com.prironix.commons.sys.xml;

import com.saxonica.config.ProfessionalConfiguration;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.Configuration;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.om.TreeModel;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.xpath.XPathFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a utility class which is based on Saxon.
 */
public class SaxonUtilsImpl implements ISaxonUtils, ErrorListener
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SaxonUtilsImpl.class);

	/**
	 * Guards lazy creation of the shared factories, the extension list and the resolver. It is the
	 * class object, so all instances share it, as does any other code that synchronizes on
	 * SaxonUtilsImpl.class.
	 */
	private final static Object LAZY_TOOLS_MUTEX = SaxonUtilsImpl.class;
	/**
	 * Guards only the newXPath calls on the shared XPathFactory. It is kept apart from
	 * LAZY_TOOLS_MUTEX so that creating an XPath does not wait on factory setup or on extension
	 * registration.
	 */
	private final static Object XPATH_FACTORY_MUTEX = new Object();

	/**
	 * Created once in the constructor; its Configuration is the base of every factory, document
	 * builder and serializer made here.
	 */
	private final Processor m_Processor;

	/**
	 * Extensions accepted so far, read and written only while LAZY_TOOLS_MUTEX is held, and used
	 * to refuse a second registration of the same function name.
	 */
	private final List<ExtensionFunctionDefinition> m_RegisteredExtensions = new ArrayList<>();
	/**
	 * While this is null, transformer factories keep Saxon's own resolver.
	 */
	private URIResolver m_DefaultURIResolver = null;
	/**
	 * The same instance is set on every XPath object returned by getXPathGenerator.
	 */
	protected final ExtendableNamespaceContext m_ExtendableNamespaceContext = new ExtendableNamespaceContext();

	/**
	 * Volatile so that the unlocked null check in getTF sees a fully built factory;
	 * setDefaultURIResolver sets it back to null to force a rebuild.
	 */
	private volatile TransformerFactory m_CachedTransformerFactory = null;
	private volatile XPathFactory m_XPathFactory = null;
	private volatile SAXParserFactory m_SAXParserFactory = null;

	/**
	 * Creates the utilities with a licensed Saxon processor.
	 */
	public SaxonUtilsImpl()
	{
		m_Processor = createSaxonProcessor();
	}

	private Processor createSaxonProcessor()
	{
		// true requests the licensed feature set. The cast below throws ClassCastException if the
		// underlying Configuration is not a ProfessionalConfiguration.
		Processor processor = new Processor(true);
		final ProfessionalConfiguration saxonConfiguration = (ProfessionalConfiguration) processor
		        .getUnderlyingConfiguration();
		// The license is installed before the processor is stored and used.
		SSYSaxonLicenseProvider.initLicense(saxonConfiguration);
		return processor;
	}

	/**
	 * Register a new Saxon extension to the Saxon configuration.
	 *
	 * @param extensionDef
	 *            extension
	 * @return <code>true</code> if the extension was registered, <code>false</code> if it was already registered.
	 */
	public boolean registerSaxonExtension(final ExtensionFunctionDefinition extensionDef)
	{
		boolean bRes = false;
		// The duplicate check and the add run under one lock, so two threads registering the same
		// name cannot both succeed.
		synchronized (LAZY_TOOLS_MUTEX)
		{
			// Example: once a function named {urn:x}now is registered, a different definition
			// object with that same URI and local name returns false, and the first one stays in
			// effect.
			if (isExtensionAlreadyRegistered(extensionDef))
			{
				return false;
			}
			m_RegisteredExtensions.add(extensionDef);
			// The function goes into the shared Configuration that every transformer and XPath
			// object here is built from.
			getSaxonConfiguration().registerExtensionFunction(extensionDef);
			LOGGER.debug("SaxonExtension [" + extensionDef.getFunctionQName() + "] successfully registered.");
			bRes = true;
		}
		return bRes;
	}

	/**
	 * Check if the specified extension is already registered or not.
	 *
	 * @param extensionDef
	 *            the extension which may be not already registered.
	 * @return <code>true</code> if the extension is already registered.
	 */
	private boolean isExtensionAlreadyRegistered(final ExtensionFunctionDefinition extensionDef)
	{
		// An extension is identified only by namespace URI and local part; the prefix and the
		// definition object itself play no part. The caller must hold LAZY_TOOLS_MUTEX, because
		// the list is not otherwise protected.
		final StructuredQName newDefQName = extensionDef.getFunctionQName();
		final String strNewDefLocalName = newDefQName.getLocalPart();
		final String strNewDefURI = newDefQName.getURI();
		// iterate over all currently registered Saxon extensions
		for (final ExtensionFunctionDefinition curDef : m_RegisteredExtensions)
		{
			final StructuredQName curDefQName = curDef.getFunctionQName();
			final String strCurDefLocalName = curDefQName.getLocalPart();
			final String strCurDefURI = curDefQName.getURI();
			if (strNewDefLocalName.equals(strCurDefLocalName) && strNewDefURI.equals(strCurDefURI))
			{
				// extension already registered
				return true;
			}
		}
		return false;
	}

	/**
	 * Add an additional namespace context used for XPath expressions.
	 *
	 * @param addCtx
	 *            context
	 */
	public void registerAdditionalNamespaceContextForXPathes(final NameSpaceCtx addCtx)
	{
		// The context is added to the instance that every XPath from getXPathGenerator uses.
		m_ExtendableNamespaceContext.addAdditionalContext(addCtx);
	}

	/**
	 * Remove an additional namespace context used for XPath expressions.
	 *
	 * @param addCtx
	 *            context
	 */
	public void deregisterAdditionalNamespaceContextForXPathes(final NameSpaceCtx addCtx)
	{
		m_ExtendableNamespaceContext.removeAdditionalContext(addCtx);
	}

	/**
	 * Set the default URI resolver for all transformations.
	 *
	 * @param uriResolver
	 *            URI resolver
	 */
	public void setDefaultURIResolver(final URIResolver uriResolver)
	{
		// Both fields change under the same lock that getTF uses to build the factory. Because of
		// this, a factory built after the reset always reads the new resolver.
		synchronized (LAZY_TOOLS_MUTEX)
		{
			// Reset current transformer factory
			m_CachedTransformerFactory = null;
			// Set new URI resolver
			m_DefaultURIResolver = uriResolver;
		}
	}

	/**
	 * Get the underlying {@link Configuration} instance.
	 *
	 * @return {@link Configuration}
	 */
	private Configuration getSaxonConfiguration()
	{
		return (m_Processor.getUnderlyingConfiguration());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Processor getProcessor()
	{
		return m_Processor;
	}

	/**
	 * Returns the lazily created, cached TransformerFactory.
	 */
	private TransformerFactory getTF()
	{
		// Double check of volatile ?!?
		TransformerFactory tf = m_CachedTransformerFactory;
		// The unlocked read is the fast path. Inside the lock the field is checked again, because
		// another thread may have built the factory while this one waited.
		if (tf == null)
		{
			synchronized (LAZY_TOOLS_MUTEX)
			{
				if (m_CachedTransformerFactory == null)
				{
					m_CachedTransformerFactory = createTransformerFactory();
				}
				// Read inside the lock so the method returns the factory it has just seen, even if
				// a later reset sets the field to null again.
				tf = m_CachedTransformerFactory;
			}
		}
		return (tf);
	}

	/**
	 * Prepared method to modify the creation of the TransformerFactory.
	 */
	private TransformerFactory createTransformerFactory()
	{
		final TransformerFactoryImpl tf = new TransformerFactoryImpl(getSaxonConfiguration());
		// Errors reported through the cached factory and its transformers go to the logging
		// methods at the end of this class.
		tf.setErrorListener(this);
		if (m_DefaultURIResolver != null)
		{
			tf.setURIResolver(m_DefaultURIResolver);
		}
		return (tf);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransformerFactory getTF(final ErrorListener errorListener)
	{
		// This factory is not cached; each call builds a new one for the caller's listener.
		// Because it uses the shared Configuration, registered extensions apply here too, and the
		// cached factory is not touched.
		final TransformerFactoryImpl tf = new TransformerFactoryImpl(getSaxonConfiguration());
		tf.setErrorListener(errorListener);
		if (m_DefaultURIResolver != null)
		{
			tf.setURIResolver(m_DefaultURIResolver);
		}
		return tf;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Transformer getNewIdentityTransformer() throws TransformerConfigurationException
	{
		// A transformer created without a stylesheet copies its source to its result unchanged.
		return (getTF().newTransformer());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Transformer getNewTransformer(final Source xslSource) throws TransformerConfigurationException
	{
		return (getTF().newTransformer(xslSource));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XPath getXPathGenerator()
	{
		final XPath xp;
		// Double check of volatile ?!?
		if (m_XPathFactory == null)
		{
			synchronized (LAZY_TOOLS_MUTEX)
			{
				if (m_XPathFactory == null)
				{
					// Built over the shared Configuration, so registered extension functions are
					// visible to the XPath objects it creates.
					m_XPathFactory = new XPathFactoryImpl(getSaxonConfiguration());
				}
			}
		}
		// XPathFactory is not guaranteed to be thread safe
		synchronized (XPATH_FACTORY_MUTEX)
		{
			// Each call gets a fresh XPath object. Only the factory is shared.
			xp = m_XPathFactory.newXPath();
			xp.setNamespaceContext(m_ExtendableNamespaceContext);
		}
		return xp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SAXParserFactory getSPF()
	{
		// the factory is created once and shared
		if (m_SAXParserFactory == null)
		{
			// Double check of volatile ?!?
			synchronized (LAZY_TOOLS_MUTEX)
			{
				if (m_SAXParserFactory == null)
				{
					// Uses the standard JAXP lookup rather than the Saxon configuration. It is
					// created once and returned to every caller.
					m_SAXParserFactory = SAXParserFactory.newInstance();
				}
			}
		}
		return m_SAXParserFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XPathExpression compileXPathExpression(final String strXPath) throws XPathExpressionException
	{
		final XPath xpathGen = getXPathGenerator();
		return (xpathGen.compile(strXPath));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XPathExpression compileXPathExpression(final String strXPath, final NamespaceContext nameSpaceContext)
			throws XPathExpressionException
	{
		final XPath xpathGen = getXPathGenerator();
		// The given context replaces the extendable one on this fresh XPath only. Prefixes from
		// the registered contexts are unavailable to this expression unless nameSpaceContext
		// declares them itself.
		xpathGen.setNamespaceContext(nameSpaceContext);
		return (xpathGen.compile(strXPath));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Templates getTemplate(final Source xslSource) throws TransformerConfigurationException
	{
		// The compiled Templates can create many transformers without parsing the stylesheet
		// again.
		return (getTF().newTemplates(xslSource));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XdmNode buildDoc(final InputStream inputStream, final boolean bModifiable) throws SaxonApiException
	{
		// define resulting node
		XdmNode node = null;
		final Source s = new StreamSource(inputStream);
		final DocumentBuilder db = m_Processor.newDocumentBuilder();
		// A LINKED_TREE yields nodes that can be changed in place, as the attribute setters below
		// need. A TINY_TREE is compact but read-only.
		if (bModifiable)
		{
			db.setTreeModel(TreeModel.LINKED_TREE);
		}
		else
		{
			db.setTreeModel(TreeModel.TINY_TREE);
		}
		node = db.build(s);
		return node;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XdmNode buildDoc(final CharSequence docContents, final boolean bModifiable) throws SaxonApiException
	{
		// define resulting node
		XdmNode node = null;
		// The whole character sequence is copied into a String before parsing.
		final Source s = new StreamSource(new StringReader(docContents.toString()));
		final DocumentBuilder db = m_Processor.newDocumentBuilder();
		if (bModifiable)
		{
			db.setTreeModel(TreeModel.LINKED_TREE);
		}
		else
		{
			db.setTreeModel(TreeModel.TINY_TREE);
		}
		node = db.build(s);
		return node;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XdmNode buildDoc(final Reader reader, final boolean bModifiable) throws SaxonApiException
	{
		// define resulting node
		XdmNode node = null;
		final Source s = new StreamSource(reader);
		final DocumentBuilder db = m_Processor.newDocumentBuilder();
		if (bModifiable)
		{
			db.setTreeModel(TreeModel.LINKED_TREE);
		}
		else
		{
			db.setTreeModel(TreeModel.TINY_TREE);
		}
		node = db.build(s);
		return node;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serializeEDPDoc(final XdmNode node, final OutputStream os, final String strEncoding,
	        final boolean bIndent, final boolean bIncludeXmlDeclaration) throws SaxonApiException
	{
		final Serializer serializer = m_Processor.newSerializer(os);
		serializer.setOutputProperty(Serializer.Property.METHOD, "xml");
		serializer.setOutputProperty(Serializer.Property.ENCODING, strEncoding);
		if (bIndent)
		{
			serializer.setOutputProperty(Serializer.Property.INDENT, "yes");
		}
		else
		{
			serializer.setOutputProperty(Serializer.Property.INDENT, "no");
		}
		// The flag is inverted for the serializer property. For example, bIncludeXmlDeclaration =
		// true sets OMIT_XML_DECLARATION to "no".
		if (bIncludeXmlDeclaration)
		{
			serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "no");
		}
		else
		{
			serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
		}
		// serialize node
		getProcessor().writeXdmValue(node, serializer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasAttribute(final MutableNodeInfo mn, final String strURI, final String strLocalName,
	        final String strValue)
	{
		boolean bExists = false;
		// Matching uses only URI and local name; the value argument plays no part.
		final String value = mn.getAttributeValue(strURI, strLocalName);
		// Only null means the attribute is absent. An attribute whose value is "" counts as
		// present.
		if (value != null)
		{
			bExists = true;
		}
		return (bExists);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAttributeValue(final NodeInfo node, final String strLocalName)
	{
		// The empty URI selects attributes in no namespace.
		return getAttributeValue(node, "", strLocalName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAttributeValue(final NodeInfo node, final String strUri, final String strLocalName)
	{
		return (node.getAttributeValue(strUri, strLocalName));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeInfo getAttribute(final MutableNodeInfo mn, final String strURI, final String strLocalName,
	        final String strValue)
	{
		// The attribute node with this URI and local name; null when there is none.
		final NameTest test = new NameTest(Type.ATTRIBUTE, strURI, strLocalName, mn.getConfiguration().getNamePool());
		// Only the first match is taken. next() yields null when no attribute has this URI and
		// local name; strValue does not take part in the match.
		return mn.iterateAxis(Axis.ATTRIBUTE.getAxisNumber(), test).next();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttribute(final MutableNodeInfo mn, final String strLocalName, final String strValue)
	{
		final NamePool np = mn.getConfiguration().getNamePool();
		// An empty URI matches only attributes in no namespace. An existing attribute with this
		// local name in some namespace is not found, so a second attribute is added beside it.
		final NameTest test = new NameTest(Type.ATTRIBUTE, "", strLocalName, np);
		final AxisIterator it = mn.iterateAxis(Axis.ATTRIBUTE.getAxisNumber(), test);
		Item item = it.next();
		// Does the attribute already exist?
		if (item == null)
		{
			// No --> Create a new attribute.
			NodeName nodeName = new FingerprintedQName("", "", strLocalName);
			// The new attribute is untyped, with no special properties (0).
			mn.addAttribute(nodeName, BuiltInAtomicType.UNTYPED_ATOMIC, strValue, 0);
		}
		else
		{
			// Yes --> Overwrite existing value.
			MutableNodeInfo attr = (MutableNodeInfo) item;
			// The value is replaced in place, so the attribute keeps its name and prefix.
			attr.replaceStringValue(strValue);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttribute(final MutableNodeInfo mn, final String strUri, final String strLocalName,
	        final String strValue, final String strPrefix)
	{
		final NamePool np = mn.getConfiguration().getNamePool();
		final NameTest test = new NameTest(Type.ATTRIBUTE, strUri, strLocalName, np);
		final AxisIterator it = mn.iterateAxis(Axis.ATTRIBUTE.getAxisNumber(), test);
		Item item = it.next();
		// Does the attribute already exist?
		if (item == null)
		{
			// No --> Create a new attribute.
			NodeName nodeName = new FingerprintedQName(strPrefix, strUri, strLocalName);
			// strPrefix is used only when the attribute is created. An existing attribute keeps
			// its own prefix.
			mn.addAttribute(nodeName, BuiltInAtomicType.UNTYPED_ATOMIC, strValue, 0);
		}
		else
		{
			// Yes --> Overwrite existing value.
			MutableNodeInfo attr = (MutableNodeInfo) item;
			attr.replaceStringValue(strValue);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MutableNodeInfo getRootNode(final NodeInfo node)
	{
		// This returns the first node on the descendant axis in document order, which is the first
		// child of node. For a document whose first child is the root element, that element is
		// returned.
		final AxisIterator it = node.iterateAxis(Axis.DESCENDANT.getAxisNumber());
		return (MutableNodeInfo) it.next();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getNodeText(final NodeInfo node)
	{
		String strRes = null;
		// Only the first text child is read. For <a>x<b/>y</a> the result is "x", and for an
		// element with no text child it is null.
		final AxisIterator it = node.iterateAxis(Axis.CHILD.getAxisNumber(), NodeKindTest.TEXT);
		final Item n = it.next();
		if (n != null)
		{
			strRes = n.getStringValue();
		}
		return (strRes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getSaxonStringValue(final String strValue)
	{
		// Wraps the Java string as a Saxon xs:string value.
		return new StringValue(strValue);
	}

	//
	// ErrorListener Implementation ------------------------------------------------------------------------------------
	//

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void error(final TransformerException te) throws TransformerException
	{
		// The exception is logged and the method returns without throwing it.
		LOGGER.error("Error in transformation.", te);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fatalError(final TransformerException te) throws TransformerException
	{
		// Logged the same way as error; the method does not throw.
		LOGGER.error("Fatal error in transformation.", te);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void warning(final TransformerException te) throws TransformerException
	{
		// Only the message is logged, without a stack trace.
		LOGGER.warn(te.getMessage());
	}
}
