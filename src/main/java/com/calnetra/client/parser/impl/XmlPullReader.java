package com.calnetra.client.parser.impl;

import com.calnetra.client.exception.XmlException;
import com.calnetra.client.parser.PullReader;
import com.a.xpath.step.XPathStep;
import com.a.xpath.step.impl.AttributeStep;
import com.a.xpath.step.impl.ChildStep;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wrapper for a {@link XmlPullParser} that keeps track of the XPath step of the current element or attribute.
 * Attributes are reported as separate events.
 */
public class XmlPullReader implements PullReader {
    private XmlPullParser parser;

    /**
     * Innermost step of a parent-linked path; null until the first start tag.
     */
    private XPathStep current;

    /**
     * Index of the next attribute of the current start tag to report; reset to 0 on each start
     * tag.
     */
    private int attributeIndex;

    /**
     * Event returned by next; every attribute event reports the same fixed value, not a parser
     * event type.
     */
    private int eventType;

    // Set after an end tag; the current step is popped on the following advance.
    private boolean endPending;

    /**
     *
     */
    public XmlPullReader() {
        this.parser = XmlParserFactory.getInstance().newParser();
        this.attributeIndex = 0;
        try {
            // Needed so names are local names and isNil can look attributes up by namespace URI.
            this.parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        } catch (XmlPullParserException canHappen) {
            throw new RuntimeException(canHappen);
        }
    }

    private String attributeValue() {
        // pushAttribute increments the index after pushing, so the reported attribute sits one
        // behind: after the first attribute, the index is 1 and the value is read from 0.
        if (this.parser.getAttributeCount() - 1 >= this.attributeIndex - 1) {
            return this.parser.getAttributeValue((this.attributeIndex - 1));
        }
        return null;
    }

    /**
     * Pushes the next attribute onto the XPath "stack" that this class maintains. When popped the path
     * will be an attribute vs. element.
     */
    private int pushAttribute() {

        // The attribute step wraps a child step named after the attribute, whose parent is the
        // element.
        this.current = new AttributeStep(new ChildStep(this.parser.getAttributeName(this.attributeIndex), this.current));

        // The next call will use the next attribute.
        this.attributeIndex++;

        // Event type is attribute.
        return 5;
    }

    /**
     * Update the current XPath element based on the parser's event type, so that {@link #getElement()} returns the
     * element of the last event.
     */
    private void advance() {
        // The closed element is popped only now, so getElement still returns it right after its
        // end tag.
        popPending();

        switch (getEventType()) {
            case XmlPullParser.START_TAG:
                pushStartElement();
                break;

            case XmlPullParser.END_TAG:

                markEnd();

                break;
        }
    }

    private void markEnd() {
        this.endPending = true;
    }

    /**
     * Creates a new step for the current XPath with the current element.
     */
    private void pushStartElement() {
        this.attributeIndex = 0;
        this.current = new ChildStep(this.parser.getName(), this.current);

        copyAttributes();
    }

    /**
     * Iterate attributes and set on the new path element.
     */
    private void copyAttributes() {
        int attributeCount = this.parser.getAttributeCount();
        if (attributeCount > 0) {
            for (int attrIndex = 0; attrIndex < attributeCount; attrIndex++) {
                // Stored on the element step so they stay readable after the attribute events move
                // past them.
                this.current.setAttribute(this.parser.getAttributeName(attrIndex), this.parser.getAttributeValue(attrIndex));
            }
        }
    }

    /**
     * Pops the current step if it is an attribute.
     */
    private void popIfDone() {
        // Only attribute steps are popped here; elements are popped through popPending.
        if (this.current != null && this.current.isAttribute()) {
            this.current = this.current.getParent();
        }
    }

    private void popPending() {
        if (this.endPending) {
            this.current = this.current.getParent();
            this.endPending = false;
        }
    }

    private boolean isAttributeNext() throws XmlPullParserException {
        // Attributes are reported only while the parser still sits on their start tag.
        return this.parser.getEventType() == XmlPullParser.START_TAG && this.attributeIndex <= this.parser.getAttributeCount() - 1;
    }

    // ------------------------------------------------------------------------
    // PullReader interface
    // ------------------------------------------------------------------------

    @Override
    public int getEventType() {
        return this.eventType;
    }

    @Override
    public String getText() {

        // An attribute step returns the attribute's value.
        if (this.current.isAttribute()) {
            return attributeValue();
        }

        return this.parser.getText();
    }

    /**
     * A null encoding lets the parser detect it from the input.
     */
    public void setInput(InputStream in, String inputEnc) throws XmlPullParserException {
        this.parser.setInput(in, inputEnc);
    }

    /**
     * Reports the remaining attributes of the current start tag one by one before moving the parser to the next node.
     */
    @Override
    public int next() throws XmlException {
        // For <a x="1" y="2">, the events are the start tag, then x, then y, then the parser's
        // next node.
        try {

            // Leave an attribute step once it has been reported.
            popIfDone();

            if (isAttributeNext()) {
                this.eventType = pushAttribute();
            } else {
                // Parse next node then advance the state.
                this.eventType = this.parser.next();

                // Now it's up to us to maintain the state of the elements so that
                // getText will behave correctly.
                advance();
            }

            return this.eventType;
        } catch (XmlPullParserException e) {
            // Parse and read failures both surface as XmlException with the original cause.
            throw new XmlException(e);
        } catch (IOException e) {
            throw new XmlException(e);
        }
    }

    @Override
    public boolean isNil() {
        // Reads the parser's current start tag, which attribute events do not move; only the exact
        // text "true" counts.
        return "true".equals(this.parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil"));
    }

    @Override
    public XPathStep getElement() {
        return this.current;
    }

}
