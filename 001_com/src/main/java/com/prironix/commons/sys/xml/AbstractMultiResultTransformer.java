package com.prironix.commons.sys.xml;

import com.saxonica.config.ProfessionalConfiguration;
import com.prironix.commons.sys.xml.functions.DateFormatter;
import com.prironix.commons.sys.xml.functions.DateTimeFormatter;
import com.prironix.commons.sys.xml.functions.FormatChecker;
import com.prironix.commons.sys.xml.functions.MessageFormatter;
import com.prironix.commons.sys.xml.functions.NumberFormatterPercentV2;
import com.prironix.commons.sys.xml.functions.NumberFormatterV2;
import com.prironix.commons.sys.xml.functions.NumberFormatterV3;
import com.prironix.commons.sys.xml.functions.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;

import net.sf.saxon.Configuration;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.event.CloseNotifier;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.jaxp.TransformerImpl;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.FeatureKeys;
import net.sf.saxon.lib.OutputURIResolver;
import net.sf.saxon.lib.ResultDocumentResolver;
import net.sf.saxon.lib.SerializerFactory;
import net.sf.saxon.s9api.Action;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XsltTransformer;
import net.sf.saxon.serialize.SerializationProperties;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

import org.slf4j.LoggerFactory;

/**
 * Runs an XSLT with one primary result and any number of xsl:result-document outputs. Subclasses
 * create the Result objects, and the handler is notified as each one starts and finishes.
 */
public abstract class AbstractMultiResultTransformer {
	protected interface IURIAwareResultImpl extends Result {

		String getBaseURI();
		String getHref();
	}

	protected final Processor m_Processor;
	protected final IMultiResultTransformerHandler m_multiResultTransformerHandler;
	protected final ErrorListener m_ErrorListener;

	private URIResolver m_resolver = null;
	private Map<String, Object> m_parameters = null;

	public AbstractMultiResultTransformer(IMultiResultTransformerHandler multiResultTransformerHandler) {
		this(multiResultTransformerHandler, null);
	}

	public AbstractMultiResultTransformer(IMultiResultTransformerHandler multiResultTransformerHandler, ErrorListener errorListener) {
		// true requests a licensed Saxon configuration; the cast below needs a
		// ProfessionalConfiguration and throws ClassCastException otherwise.
		m_Processor = new Processor(true);
        SSYSaxonLicenseProvider.initLicense((ProfessionalConfiguration) m_Processor.getUnderlyingConfiguration());
		m_multiResultTransformerHandler = multiResultTransformerHandler;
		m_ErrorListener = errorListener;
		initGeneralExtensionFunctions();
	}

	public Configuration getUnderlyingSaxonConfiguration() {
		return m_Processor.getUnderlyingConfiguration();
	}

	protected void initGeneralExtensionFunctions() {
		addTransformerExtension(new DateTimeFormatter());
		addTransformerExtension(new DateFormatter());
		addTransformerExtension(new TimeFormatter());
		addTransformerExtension(new NumberFormatterV2());
		addTransformerExtension(new NumberFormatterV3());
		addTransformerExtension(new NumberFormatterPercentV2());
		addTransformerExtension(new FormatChecker());
		addTransformerExtension(new MessageFormatter());
	}

	public void addTransformerExtension(ExtensionFunctionDefinition extensionDef) {
		// Registered on the shared configuration, so the function is available to every stylesheet
		// compiled with this instance afterwards.
		getUnderlyingSaxonConfiguration().registerExtensionFunction(extensionDef);
	}

	/**
	 * Uses xslSource to transform xmlSource.
	 * @param xslSource the source of the XSLT file
	 * @param xmlSource the XML source to be transformed
	 * @throws TransformerException
	 */
	public void transformDocument(Source xslSource, Source xmlSource) throws TransformerException {
		transformDocument(xslSource, xmlSource, null);
	}

	/**
	 * Uses xslSource to transform xmlSource. The param 'transformerParams' allows to change the value of global params that are used in the XSL File.
	 * @param xslSource the source of the XSLT file
	 * @param xmlSource the XML source to be transformed
	 * @param transformerParams new params for transformer that override/add new values
	 * @throws TransformerException
	 */
	public void transformDocument(Source xslSource, Source xmlSource, Map<String, Object> transformerParams) throws TransformerException {
		Configuration configuration = getUnderlyingSaxonConfiguration();
		// A new factory is made per call, so resolver, parameter and listener settings do not
		// carry over from earlier transforms.
		TransformerFactory transFac = new TransformerFactoryImpl(configuration);
		if (m_resolver != null) {
			transFac.setURIResolver(m_resolver);
		}
		transFac.setAttribute(FeatureKeys.OUTPUT_URI_RESOLVER, getOutputResolver());
		transFac.setAttribute(FeatureKeys.ALLOW_EXTERNAL_FUNCTIONS, true);
		Transformer transformer = transFac.newTransformer(xslSource);
		TransformerImpl transformerImpl = (TransformerImpl) transformer;
		XsltTransformer xsltTransformer = transformerImpl.getUnderlyingXsltTransformer();
		// Secondary documents go through CustomResultDocumentResolver, which adds the close
		// callback and a unique system id to each output.
		xsltTransformer.getUnderlyingController().setResultDocumentResolver(new CustomResultDocumentResolver());
		if (transformerParams != null) {
			for (Map.Entry<String, Object> entry : transformerParams.entrySet()) {
				if (entry.getValue()==null) {
					transformer.setParameter(entry.getKey(), ""); //Empty string avoids xslt error on missing parameter
				} else {
					transformer.setParameter(entry.getKey(), entry.getValue());
				}
			}
		}
		if (m_parameters != null) {
			// Applied after transformerParams, so on a duplicate key the value from
			// setTransformerParameters wins.
			for (Map.Entry<String, Object> entry : m_parameters.entrySet()) {
				if (entry.getValue()==null) {
					transformer.setParameter(entry.getKey(), ""); //Empty string avoids xslt error on missing parameter
				} else {
					transformer.setParameter(entry.getKey(), entry.getValue());
				}
			}
		}
		xsltTransformer.getUnderlyingController().setMessageEmitter(m_multiResultTransformerHandler.getMessageWarner());
		if (m_ErrorListener != null) {
			transformer.setErrorListener(m_ErrorListener);
		}
		Result result = createPrimaryResult();
		transformer.transform(xmlSource, result);
		m_multiResultTransformerHandler.handlePrimaryResult(result);
	}

	public void setTransformerParameters(Map<String, Object> parameters) {
		this.m_parameters = parameters;
	}

    public void setUriResolver(URIResolver resolver) {
        this.m_resolver = resolver;
    }

	public XdmNode buildDocument(Source source) throws SaxonApiException {
		return m_Processor.newDocumentBuilder().build(source);
	}

	protected abstract Result createSecondaryResult(String strHref, String strBaseURI);

	protected abstract Result createPrimaryResult();

	/**
	 * The OutputURIResolver has two methods: the resolve() method is called when the xsl:result-document instruction is evaluated; it is passed an href parameter representing the value of the href attribute appearing in the xsl:result-document instruction, and it is required to allocate a Result object which represents the destination for the output. The close() method is called when writing to this Result is complete.
	 * @return the resolver for the results of secondary resultsets e.g. of <xsl:result-document href='{$filename}'>
	 */
	protected OutputURIResolver getOutputResolver() {

		return new OutputURIResolver() {

			/** (non-Javadoc)
			 * @see net.sf.saxon.lib.OutputURIResolver#newInstance()
			 */
			@Override
			public OutputURIResolver newInstance() {
				// Returns the same instance because it is stateless beyond the enclosing
				// transformer's fields.
				return this;
			}

			// The resolve() method is called when the xsl:result-document instruction is evaluated
			@Override
			public Result resolve(String strHref, String strBaseURI) throws TransformerException {
				m_multiResultTransformerHandler.handleStartResult(strBaseURI, strHref);
				return createSecondaryResult(strHref, strBaseURI);
			}

			/**{@inheritDoc} */
			@Override
			public void close(Result res) throws TransformerException {
				// handleFinishResult is only reached for Result objects implementing
				// IURIAwareResultImpl; other types are only logged, and the handler is not told
				// that they finished.
				if (res instanceof IURIAwareResultImpl) {
					IURIAwareResultImpl typedRes = (IURIAwareResultImpl) res;
					m_multiResultTransformerHandler.handleFinishResult(typedRes, typedRes.getBaseURI(), typedRes.getHref());
				} else {
					LoggerFactory.getLogger(getClass()).error("Invalid result-type for MultiResultTransformer: " + res.getClass().getSimpleName());
				}
			}
		};
	}

	private class CustomResultDocumentResolver implements ResultDocumentResolver {
		/**{@inheritDoc} */
		@Override
		public Receiver resolve(XPathContext context, String href, String baseUri, SerializationProperties properties) throws XPathException {
			// A new resolver is created per result document; it is used only to call the subclass
			// factories and the handler callbacks.
			OutputURIResolver outputResolver = getOutputResolver();

			try {
				final Result result = outputResolver.resolve(href, baseUri);
				Action onClose = () -> {
					try {
						outputResolver.close(result);
					} catch (TransformerException te) {
						// The Action cannot throw checked exceptions, so the failure is carried
						// out as an unchecked XPath exception.
						throw new UncheckedXPathException(XPathException.makeXPathException(te));
					}
				};
				Receiver out;
				// A Result that is already a Receiver is used directly; any other kind is wrapped
				// by a serializer that uses the stylesheet's output properties.
				if (result instanceof Receiver) {
					out = (Receiver) result;
				} else {
					SerializerFactory factory = context.getConfiguration().getSerializerFactory();
					PipelineConfiguration pipe = context.getController().makePipelineConfiguration();
					pipe.setXPathContext(context);
					out = factory.getReceiver(result, properties, pipe);
				}
				List<Action> actions = new ArrayList<>();
				actions.add(onClose);
				CloseNotifier closeNotifier = new CloseNotifier(out, actions);
				// Two outputs with the same href still get different system ids.
				closeNotifier.setSystemId(getUniqueSystemID(href)); // unique system-id for each result document
				return closeNotifier;
			} catch (TransformerException e) {
				throw XPathException.makeXPathException(e);
			}
		}
	}

	/**
	 * Return a unique-system-id (SYSTEM_ID) needed to create source-uris for Saxon
	 * @param strHref
	 * @return a unique-system-id needed to create source-uris for Saxon
	 */
	public static String getUniqueSystemID(String strHref) {
		// For example "out.xml" becomes "out.xml&" followed by a random UUID. Because of the
		// suffix, the id cannot be used as the href itself.
		return strHref+"&"+UUID.randomUUID().toString();
	}

}
