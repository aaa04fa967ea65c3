package com.prironix.commons.sys.utils.xml.saxhelper;

import com.prironix.commons.sys.common.interfaces.IThrowingRunnable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

/**
 * Extension of a SAX-Handler to relieve the caller from managing an element-path itself.<br>
 * The QNamePathXmlHandler could be created once and passed to multiple parser implementations. The handler could be used to process multiple documents in a row (consecutively).<br>
 * The QNamePathXmlHandler keeps track of the current element-path (relative and last-only element QName) and the encountered text-blocks per element. It will pass the current Path and the list of text-blocks to the overridable callback methods.
 */
public class QNamePathXmlHandler {

	/**
	 * Checked exception which could be thrown by the callback methods to cancel document processing
	 */
	public static class XmlParseException extends Exception {
		private static final long serialVersionUID = 1345902600136837031L;

		/**
		 * Create an XmlParseException with a custom message
		 * 
		 * @param strMessage
		 *            Custom message
		 */
		public XmlParseException(String strMessage) {
			super(strMessage);
		}

		/**
		 * Create an XmlParseException with a custom message and cause
		 * 
		 * @param strMessage
		 *            Custom message
		 * @param cause
		 *            Cause exception
		 */
		public XmlParseException(String strMessage, Throwable cause) {
			super(strMessage, cause);
		}

	}

	/**
	 * List of text characters of one element block
	 */
	public static class Characters implements Iterable<String> {

		private final List<String> m_elementCharacters;

		/**
		 * Create a new Characters instance with the passed list
		 * 
		 * @param elementCharacters
		 *            list of text blocks
		 */
		public Characters(List<String> elementCharacters) {
			m_elementCharacters = Collections.unmodifiableList(elementCharacters);
		}

		/**
		 * Checks if this instance contains any text block
		 * 
		 * @return true if this instance does not contain any text block
		 */
		public boolean isEmpty() {
			return m_elementCharacters.isEmpty();
		}

		/**
		 * Returns the list of characters as a single String with each element concatenated and separated by new-line characters.<br>
		 * If the number of elements equals 1 it will be returned.<br>
		 * If the number of text-blocks equals 0 an empty String is returned.
		 * 
		 * @return One-string containing all text blocks separated by new-line characters
		 */
		public String asText() {
			var iSize = m_elementCharacters.size();
			switch (iSize) {
			case 0:
				return "";
			case 1:
				return m_elementCharacters.get(0);
			default:
				return String.join(System.lineSeparator(), m_elementCharacters);
			}
		}

		/**
		 * Returns the list of characters as an unmodifiable string list.
		 * 
		 * @return List of text-blocks as unmodifiable string list
		 */
		public List<String> asList() {
			return m_elementCharacters;
		}

		@Override
		public Iterator<String> iterator() {
			return m_elementCharacters.iterator();
		}

		@Override
		public String toString() {
			return String.format("[blocks: %d] %s", m_elementCharacters.size(), asText());
		}

	}

	private final class InternalQNamePathXmlHandler extends DefaultHandler {

		/**
		 * When true, each text block is stripped before it is stored, and a block that is empty
		 * after stripping is dropped.
		 */
		private final boolean m_bIgnoreBlankTextBlocks;
		private ModifiableQNamePath m_currentElementPath;
		private StringBuilder m_currentElementTextBuffer;
		/**
		 * Stack with one text-block list per open element; the top belongs to the innermost
		 * element. Its depth equals the length of m_currentElementPath.
		 */
		private Deque<List<String>> m_charactersCache;
		private Locator m_currentLocator;

		/**
		 * 
		 * @param bIgnoreBlankTextBlocks
		 *            true to ignore all empty text-blocks; a empty text block containing a circumflex (^) is not ignored!
		 * 
		 *            <table>
		 *            <caption></caption>
		 *            <tr>
		 *            <th><xmp>&lt;element&gt;text&lt;/element&gt;</xmp></th>
		 *            <td>Found text block</td>
		 *            </tr>
		 *            <tr>
		 *            <th><xmp>&lt;element&gt; &lt;/element&gt;</xmp></th>
		 *            <td>Detected as empty</td>
		 *            </tr>
		 *            <tr>
		 *            <th><xmp>&lt;element&gt; ^ &lt;/element&gt;</xmp></th>
		 *            <td>Found text block</td>
		 *            </tr>
		 *            <tr>
		 *            <th><xmp>&lt;element&gt;&lt;/element&gt;</xmp></th>
		 *            <td>Detected as empty</td>
		 *            </tr>
		 *            </table>
		 */
		private InternalQNamePathXmlHandler(boolean bIgnoreBlankTextBlocks) {
			m_bIgnoreBlankTextBlocks = bIgnoreBlankTextBlocks;
			init();
		}

		@Override
		public void startDocument() throws SAXException {
			// A cancelled parse never reaches endDocument, so the state is reset here too; SAX has
			// already set this document's locator.
			var locator = m_currentLocator;
			init();
			m_currentLocator = locator;
			// Callbacks run through notify so an XmlParseException from user code reaches the
			// parser as a SAXParseException carrying the position.
			notify(() -> QNamePathXmlHandler.this.startDocument());
		}

		@Override
		public void endDocument() throws SAXException {
			notify(() -> QNamePathXmlHandler.this.endDocument());
			// Resets the state after each document so the same handler can process several
			// documents in a row.
			init();
		}

		@Override
		public void startElement(String strUri, String strLocalName, String strQName, Attributes attributes) throws SAXException {
			// Text seen before a child's start tag is closed off as its own block of the parent.
			// Mixed content therefore becomes several blocks, for example "a<b/>c" gives the
			// parent the blocks [a, c].
			if (!m_charactersCache.isEmpty()) {
				// Finish characters of parent element
				endCurrentTextBlock(m_charactersCache.peek());
			}

			// Prepare character cache for the new element
			m_charactersCache.push(new ArrayList<>());

			// The path is extended before the callback, so startElement sees the new element as
			// its leaf.
			m_currentElementPath.resolveChild(strQName);

			notify(() -> QNamePathXmlHandler.this.startElement(m_currentElementPath.unmodifiable(), attributes));
		}

		@Override
		public void endElement(String strUri, String strLocalName, String strQName) throws SAXException {
			// Finish characters of current element
			var currentElementCharactersCache = m_charactersCache.pop();
			// Closes text since the last tag, which is the element's trailing text or its whole
			// text if it has no children.
			endCurrentTextBlock(currentElementCharactersCache);

			// Callback to handler
			notify(() -> QNamePathXmlHandler.this.endElement(m_currentElementPath.unmodifiable(), new Characters(currentElementCharactersCache)));

			// Popped only after the callback, so endElement still sees the element as the leaf of
			// the path.
			m_currentElementPath.resolveParent();
		}

		@Override
		public void characters(char[] characters, int iStart, int iLength) throws SAXException {
			// SAX may split one text run over several calls, so chunks are buffered until the next
			// tag closes the block.
			m_currentElementTextBuffer.append(characters, iStart, iLength);
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			m_currentLocator = locator;
		}

		private void init() {
			m_currentElementPath = new ModifiableQNamePath();
			m_currentElementTextBuffer = new StringBuilder();
			m_charactersCache = new ArrayDeque<>();
			m_currentLocator = null;
		}

		/**
		 * Finishes the current text block. The text block will not added if it's only whitespaces and the ignore flag is set.
		 */
		private void endCurrentTextBlock(List<String> currentElementCharactersCache) {
			var strCurrentTextBlock = m_currentElementTextBuffer.toString();
			m_currentElementTextBuffer.setLength(0);

			if (m_bIgnoreBlankTextBlocks) {
				// strip removes Unicode whitespace, so a block of only spaces or newlines is
				// ignored, while any other character keeps the stripped block.
				strCurrentTextBlock = strCurrentTextBlock.strip();
				if (strCurrentTextBlock.isEmpty())
					return;
			}

			currentElementCharactersCache.add(strCurrentTextBlock);
		}

		private void notify(IThrowingRunnable<XmlParseException> runnable) throws SAXException {
			try {
				runnable.run();
			} catch (XmlParseException e) {
				// LocatorImpl copies the line and column at the time of the error, since the live
				// locator moves on. A null locator, meaning none was set, gives a LocatorImpl with
				// no position.
				throw new SAXParseException(e.getMessage(), m_currentLocator == null ? new LocatorImpl() : new LocatorImpl(m_currentLocator), e);
			}
		}
	}

	private final InternalQNamePathXmlHandler m_internalHandler;

	/**
	 * Create a new QNamePathXmlHandler which does not ignore blank text blocks
	 */
	public QNamePathXmlHandler() {
		this(false);
	}

	/**
	 * Create a new QNamePathXmlHandler
	 * 
	 * @param bIgnoreBlankTextBlocks
	 *            true to ignore text blocks containing only whitespaces
	 */
	public QNamePathXmlHandler(boolean bIgnoreBlankTextBlocks) {
		m_internalHandler = new InternalQNamePathXmlHandler(bIgnoreBlankTextBlocks);
	}

	/**
	 * The default-implementation of this method does nothing.<br>
	 * Override this method to start processing a new document.
	 * 
	 * @throws XmlParseException
	 *             if document processing is to be cancelled
	 * @see DefaultHandler#startDocument()
	 */
	public void startDocument() throws XmlParseException {
	};

	/**
	 * The default-implementation of this method does nothing.<br>
	 * Override this method to finish processing this document.
	 * 
	 * @throws XmlParseException
	 *             if document processing is to be cancelled
	 * @see DefaultHandler#endDocument()
	 */
	public void endDocument() throws XmlParseException {
	};

	/**
	 * The default-implementation of this method does nothing.<br>
	 * Override this method to process the start of an element.
	 * 
	 * @param elementPath
	 *            relative element path (leaf is this element) and current element name
	 * @param attributes
	 *            attributes of the current element
	 * @throws XmlParseException
	 *             if document processing is to be cancelled
	 * @see DefaultHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement(QNamePath elementPath, Attributes attributes) throws XmlParseException {
	};

	/**
	 * The default-implementation of this method does nothing.<br>
	 * Override this method to process the end of an element.
	 * 
	 * @param elementPath
	 *            relative element path (leaf is this element) and current element name
	 * @param textBlocks
	 *            a list of blocks of this element, empty list if an empty element has been detected
	 * @throws XmlParseException
	 *             if document processing is to be cancelled
	 * @see #startElement(QNamePath, Attributes)
	 * @see DefaultHandler#endElement(String, String, String)
	 */
	public void endElement(QNamePath elementPath, Characters textBlocks) throws XmlParseException {
	};

	/**
	 * Gets the SAX-Handler to use with a SAX-Parser
	 * 
	 * @return SAX-Handler
	 */
	public DefaultHandler getSaxHandler() {
		// The same DefaultHandler instance is returned each time; it keeps per-document state, so
		// two documents must not be parsed with it at the same time.
		return m_internalHandler;
	}

}
