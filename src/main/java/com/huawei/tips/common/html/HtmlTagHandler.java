/*
 * Takes over SAX events from the platform HTML parser so that custom tags can be styled. The first
 * time the parser reports an unknown tag with a reader, handleTag saves the parser's own content
 * handler as delegate and installs this object in its place. From then on, every SAX event is
 * forwarded to the delegate. Element starts and ends are also passed to HtmlParserHelper, which
 * adds spans to the shared Editable. flagStack holds one entry per open element, and each
 * endElement removes one.
 */
package com.huawei.tips.common.html;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import com.huawei.tips.base.util.TextUtils2;

import java.util.ArrayDeque;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Html tag handler
 */
public class HtmlTagHandler implements Html.TagHandler, ContentHandler {
    private Editable editable;
    private ContentHandler delegate;
    /**
     * One entry per open element. A false value means endElement still forwards to the delegate.
     */
    private ArrayDeque<Boolean> flagStack = new ArrayDeque<Boolean>();
    private HtmlParserHelper parserHelper;

    public HtmlTagHandler(Context context) {
        if (Objects.isNull(context)) {
            return;
        }
        parserHelper = new HtmlParserHelper(context);
    }


    /**
     * Matches on local name rather than qualified name. Returns the empty value when the attribute
     * is absent or either argument is null.
     */
    public static String getAttributeValue(Attributes attr, String name) {
        if (Objects.isNull(name) || Objects.isNull(attr)) {
            return TextUtils2.empty();
        }

        final int len = attr.getLength();
        for (int i = 0; i < len; i++) {
            if (name.equals(attr.getLocalName(i))) {
                return attr.getValue(i);
            }
        }
        return TextUtils2.empty();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        delegate.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        delegate.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // This pops the entry pushed by the matching startElement. For the tag that triggered the
        // swap, it pops the entry pushed in handleTag, because that tag's start already went to
        // the delegate.
        boolean skipDelegate = flagStack.removeLast();
        if (!skipDelegate) {
            delegate.endElement(uri, localName, qName);
        }

        // call custom handler's endTag
        parserHelper.handleEndTag(localName, editable);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        delegate.endPrefixMapping(prefix);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The swap happens only once per handler, because delegate is non-null afterwards. Later
        // unknown-tag callbacks from the delegate are then ignored here.
        if (Objects.isNull(delegate) && !Objects.isNull(xmlReader)) {
            this.editable = output;
            this.delegate = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
            flagStack.addLast(Boolean.FALSE);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        delegate.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        delegate.processingInstruction(target, data);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        delegate.setDocumentLocator(locator);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        delegate.skippedEntity(name);
    }

    @Override
    public void startDocument() throws SAXException {
        delegate.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // call custom handler's startTag
        parserHelper.handleStartTag(localName, editable, atts);
        flagStack.addLast(Boolean.FALSE);
        delegate.startElement(uri, localName, qName, atts);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        delegate.startPrefixMapping(prefix, uri);
    }
}
