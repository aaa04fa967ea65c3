/*
 * Parses, inspects, cleans and serializes XML with JAXP, StAX, DOM Load-and-Save and Woodstox. The
 * byte-array and resettable-stream parseXML variants share one fallback: when the normal parse
 * fails, the bytes are parsed again by parseUnsafeXML11, which overwrites the declared minor
 * version and then marks the resulting Document as 1.0 again. serializeXML offers a matching
 * recovery on output, optionally stripping characters outside the XML 1.0 range from the tree in
 * place and serializing once more. Every DOM parse here obtains its builder from
 * getDocumentBuilder, which turns off external entity resolution, and the default
 * CustomErrorHandler lets only fatal errors abort a parse.
 */
package com.prironix.commons.sys.utils.xml;

import com.ctc.wstx.stax.WstxOutputFactory;
import com.prironix.commons.sys.utils.IResettableInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML utility class.
 */
public class XMLUtil {

    /**
     * Matches any character other than an ASCII letter or digit, so simpleEscapeLocalname also
     * deletes underscores, hyphens, dots and non-ASCII letters.
     */
    public static final String PATTERN_INVALIDXMLLOCALNAME = "[^A-Za-z0-9]";

    /**
     * Matches one character outside tab, CR, LF, U+0020 to U+D7FF and U+E000 to U+FFFD, and
     * outside the supplementary code points U+10000 to U+10FFFF that the surrogate-pair range
     * denotes in Java regex; removeInvalidXML10Characters deletes every match.
     */
    public static final Pattern PATTERN_INVALIDXML10CHARACTERS = Pattern.compile("[^\t\r\n -\uD7FF\uE000-\uFFFD\uD800\uDC00-\uDBFF\uDFFF]");
    private static final Pattern PATTERN_STARTSWITHALPHABETICALCHAR = Pattern.compile("[A-Za-z].*");

    /**
     * Index of the minor-version digit when the bytes begin with <?xml version="1.0": indexes 0 to
     * 16 hold <?xml version="1. so index 17 holds the 0.
     */
    private static final int XMLMINORVERSIONPOSITION = 17;
    /**
     * Kept as an int but narrowed to a byte when unsafeSetXML11Header writes it into the array.
     */
    private static final int ASCII_ONE = '1';

    private static final Logger LOGGER = LoggerFactory.getLogger(XMLUtil.class);

    /**
     * Removes the invalid characters and prefixes "a" if the name does not start with a letter.
     *
     * @param strRaw raw local name string
     * @return escaped local name string
     */
    public static String simpleEscapeLocalname(String strRaw) {
        String strRes = strRaw;

        // The letter check runs before stripping, so "1st-name" becomes "a1st-name" and then
        // "a1stname", "_id" becomes "aid", and an empty string becomes "a".
        if (!PATTERN_STARTSWITHALPHABETICALCHAR.matcher(strRes).matches()) {
            strRes = "a" + strRes;
        }

        return strRes.replaceAll(PATTERN_INVALIDXMLLOCALNAME, "");
    }

    /**
     * Steps through StAX events until the first processing instruction whose target and data both
     * equal the arguments exactly, and returns false once the document ends without one. A null
     * strTarget or strData never matches, because equals(null) is false. On malformed input the
     * reader is closed before the XMLStreamException is rethrown.
     */
    public static boolean hasProcessingInstruction(String strTarget, String strData, byte[] xmlContent) throws XMLStreamException {
        ByteArrayInputStream bis = new ByteArrayInputStream(xmlContent);
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Do not resolve external entities
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader reader = null;
        try {
            reader = factory.createXMLStreamReader(bis);
            while (reader.hasNext()) {
                reader.next();
                if (reader.getEventType() == XMLStreamConstants.PROCESSING_INSTRUCTION
                        && reader.getPITarget() != null && reader.getPIData() != null
                        && reader.getPITarget().equals(strTarget) && reader.getPIData().equals(strData)) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
            return false;
        } catch (XMLStreamException e) {
            if (reader != null) {
                reader.close();
            }
            throw e;
        }
    }

    /**
     * Non-validating, with CustomErrorHandler, so warnings and recoverable errors are only logged
     * and only a fatal error fails the first parse and leads to the 1.1 retry.
     */
    public static Document parseXML(final byte[] xmlBytes) throws SAXException {
        return parseXML(xmlBytes, false, new CustomErrorHandler());
    }

    /**
     * Returns null for null input. An IOException from the first parse is wrapped as
     * RuntimeException; any other failure, including a SAXException raised by a fatal error, gets
     * exactly one retry, and a SAXException from that retry reaches the caller.
     */
    public static Document parseXML(final byte[] xmlBytes, boolean bIsValidating, ErrorHandler errorHandler) throws SAXException {
        Document xmlDocument = null;
        if (xmlBytes != null) {
            try (ByteArrayInputStream xmlInStream = new ByteArrayInputStream(xmlBytes)) {
                DocumentBuilder builder = getDocumentBuilder(bIsValidating, errorHandler);
                xmlDocument = builder.parse(xmlInStream);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            } catch (Exception ex) {
                LOGGER.warn("Unable to parse XML. Possibly not valid.");
                try {
                    // The retry patches a copy, so the caller's xmlBytes stay as they were.
                    xmlDocument = parseUnsafeXML11(xmlBytes.clone(), bIsValidating, errorHandler);
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
                LOGGER.warn("Invalid XML 1.0 characters found. Parsing as 1.1 succeeded.");
            }
        }

        return xmlDocument;
    }

    public static Document parseXML(InputStream isDoc) throws SAXException {
        return parseXML(isDoc, false, new CustomErrorHandler());
    }

    /**
     * Same fallback as the byte-array variant, but a stream can be read only once, so the retry
     * happens only when the stream implements IResettableInputStream; otherwise the first
     * exception is rethrown.
     */
    public static Document parseXML(InputStream isDoc, boolean bIsValidating, ErrorHandler errorHandler) throws SAXException {
        Document xmlDocument = null;

        if (isDoc != null) {
            try {
                DocumentBuilder builder = getDocumentBuilder(bIsValidating, errorHandler);
                xmlDocument = builder.parse(isDoc);
            } catch (Exception e) {
                try {
                    if (isDoc instanceof IResettableInputStream) {
                        LOGGER.warn("Unable to parse XML. Possibly not valid.");
                        // The fresh stream is read fully into a new array that only this call
                        // holds, so parseUnsafeXML11 may patch it in place without a copy.
                        InputStream resettedIs = ((IResettableInputStream) isDoc).resetInputStream();
                        byte[] xmlBytes = IOUtils.toByteArray(resettedIs);
                        xmlDocument = parseUnsafeXML11(xmlBytes, bIsValidating, errorHandler);
                        LOGGER.warn("Invalid XML 1.0 characters found. Parsing as 1.1 succeeded.");
                    } else {
                        // A rethrown SAXException or unchecked exception leaves the method
                        // unchanged, while a rethrown IOException is caught just below and wrapped
                        // as RuntimeException.
                        throw e;
                    }
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
            }
        }

        return xmlDocument;
    }

    /**
     * Patches xmlBytes in place, so callers must pass an array they own, as both parseXML
     * fallbacks do.
     */
    private static Document parseUnsafeXML11(final byte[] xmlBytes, boolean bIsValidating, ErrorHandler errorHandler) throws SAXException, IOException {
        Document xmlDocument = null;

        if (xmlBytes != null) {

            // When the bytes begin with <?xml version="1.0", the parse below reads them as version
            // 1.1; with any other layout a different byte at index 17 is replaced.
            unsafeSetXML11Header(xmlBytes);

            try (ByteArrayInputStream xmlInStream = new ByteArrayInputStream(xmlBytes)) {
                DocumentBuilder builder = getDocumentBuilder(bIsValidating, errorHandler);
                xmlDocument = builder.parse(xmlInStream);
            }
            // Sets the Document's version property back to 1.0, so it does not report the 1.1
            // written into the header. If the parse throws, this is skipped and the array stays
            // patched.
            xmlDocument.setXmlVersion("1.0");
        }

        return xmlDocument;
    }

    @Deprecated
    public static Document parseXML(StringBuilder sb) throws SAXException, IOException {
        return parseXML(sb, false, new CustomErrorHandler());
    }

    @Deprecated
    public static Document parseXML(StringBuilder sb, boolean bIsValidating, ErrorHandler errorHandler) throws SAXException, IOException {
        Document xmlDocument = null;
        StringReader sr = null;

        if (sb != null) {
            try {
                DocumentBuilder builder = getDocumentBuilder(bIsValidating, errorHandler);
                sr = new StringReader(sb.toString());
                xmlDocument = builder.parse(new InputSource(sr));
            } finally {
                if (sr != null) {
                    sr.close();
                }
            }
        }

        return xmlDocument;
    }

    /**
     * Writes the node as UTF-8 into a byte array through DOM Load-and-Save. When an LSException
     * occurs and bAutocorrectInvalidCharacters is true, the tree is stripped of invalid XML 1.0
     * characters and serialized again. If that also fails, the failure is logged and the original
     * LSException is rethrown, with the tree left in its stripped state. Registry lookup failures
     * are wrapped as RuntimeException.
     */
    public static byte[] serializeXML(Node node, boolean bAutocorrectInvalidCharacters) throws LSException {
        try {
            DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
            // The "LS" feature asks the registry for an implementation supporting Load-and-Save,
            // which the cast to DOMImplementationLS relies on.
            DOMImplementationLS impl = (DOMImplementationLS) registry.getDOMImplementation("LS");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            LSOutput op = impl.createLSOutput();
            op.setEncoding("UTF-8");
            op.setByteStream(bos);
            LSSerializer writer = createLSSerializer(impl);
            writer.write(node, op);
            return bos.toByteArray();
        } catch (LSException e) {
            try {
                if (bAutocorrectInvalidCharacters) {
                    return removeInvalidXML10CharsAndSerialize(node);
                }
            } catch (Exception removalException) {
                LOGGER.error("Failed to remove invalid XML 1.0 characters", removalException);
            }
            LOGGER.error(e.getMessage(), e);
            throw e;
        } catch (IllegalAccessException | ClassNotFoundException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passing false caps recovery at one pass: a tree that still fails after stripping throws
     * instead of recursing again.
     */
    private static byte[] removeInvalidXML10CharsAndSerialize(Node node) throws LSException {
        removeInvalidXML10Characters(node);
        byte[] xmlBytes = serializeXML(node, false);
        LOGGER.warn("Invalid XML 1.0 characters found. Serializing succeded after removal.");
        return xmlBytes;
    }

    private static LSSerializer createLSSerializer(DOMImplementationLS domImpl) {
        LSSerializer writer = domImpl.createLSSerializer();
        DOMConfiguration cfg = writer.getDomConfig();
        // Keeps attributes whose values equal their declared defaults in the output instead of
        // dropping them.
        cfg.setParameter("discard-default-content", false);
        // Turns off the serializer's namespace processing, so it adds and fixes up no namespace
        // declarations.
        cfg.setParameter("namespaces", false);

        return writer;
    }

    public static void removeInvalidXML10Characters(Node node) {
        if (node == null) {
            return;
        }
        if (node instanceof Text) {
            String strTextContent = node.getTextContent();
            if (strTextContent != null) {
                String strValidText = PATTERN_INVALIDXML10CHARACTERS.matcher(strTextContent).replaceAll("");
                node.setTextContent(strValidText);
            }
        } else {
            NamedNodeMap attribs = node.getAttributes();
            if (attribs != null) {
                for (int i = 0; i < attribs.getLength(); i++) {
                    removeInvalidXML10Characters(attribs.item(i));
                }
            }

            NodeList childElems = node.getChildNodes();
            if (childElems != null) {
                // setTextContent on a Text node changes only its data, so the child count read on
                // each pass stays stable while the loop runs.
                for (int i = 0; i < childElems.getLength(); i++) {
                    removeInvalidXML10Characters(childElems.item(i));
                }
            }
        }
    }

    public static DocumentBuilder getDocumentBuilder() {
        return getDocumentBuilder(false, null);
    }

    /**
     * Creates a new factory and builder on every call, so callers never share a builder instance.
     * Deferred node expansion is off, so the whole tree is built during parse.
     */
    public static DocumentBuilder getDocumentBuilder(boolean bValidating, ErrorHandler eh) {
        DocumentBuilder docBuilder = null;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setNamespaceAware(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(false); //default
            // A factory that does not recognize this attribute throws IllegalArgumentException,
            // which is not caught here.
            docBuilderFactory.setAttribute("http://apache.org/xml/features/dom/defer-node-expansion", Boolean.FALSE);
            // Do not resolve external entities, nor load an external DTD unless validating
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilderFactory.setValidating(bValidating);

            docBuilder = docBuilderFactory.newDocumentBuilder();
            // A null handler leaves the builder's own default error handling in place.
            if (eh != null) {
                docBuilder.setErrorHandler(eh);
            }
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }

        return docBuilder;
    }

    public static DocumentBuilder getDocumentBuilder(boolean bValidating) {
        return getDocumentBuilder(bValidating, null);
    }

    /**
     * Arrays of 17 bytes or fewer are left unchanged; otherwise index 17 becomes '1' whatever it
     * held before.
     */
    public static void unsafeSetXML11Header(byte[] xmlBytes) {
        if (xmlBytes.length > XMLMINORVERSIONPOSITION) {
            xmlBytes[XMLMINORVERSIONPOSITION] = ASCII_ONE;
        }
    }

    /**
     * Creates the Woodstox factory directly instead of through the JAXP lookup, and sets it to
     * check the written output for XML conformance as strictly as it can.
     */
    public static XMLStreamWriter getXMLStreamWriter(OutputStream out, String strEncoding) throws XMLStreamException {
        WstxOutputFactory xmlWriterFactory = new WstxOutputFactory();
        xmlWriterFactory.configureForXmlConformance();
        return xmlWriterFactory.createXMLStreamWriter(out, strEncoding);
    }

    /**
     * Warnings and recoverable errors, including validity errors when validating, are only logged,
     * so parsing continues. Fatal errors are logged and rethrown, which ends builder.parse with a
     * SAXException that the byte-array and stream parseXML variants answer with the 1.1 retry.
     */
    private static class CustomErrorHandler implements ErrorHandler {

        @Override
        public void warning(SAXParseException e) throws SAXException {
            LOGGER.warn("[warning] " + e.getMessage());
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            LOGGER.error("[error] " + e.getMessage(), e);
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            LOGGER.error("[fatal] " + e.getMessage(), e);
            throw e;
        }
    }

}
