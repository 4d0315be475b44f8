package com.calnetra.client.parser;

import com.calnetra.client.exception.XmlException;
import com.a.xpath.step.XPathStep;

/**
 * Abstraction of specific XML parsers (see the XmlPullReader for the current implementation).
 */
public interface PullReader {

    /**
     * @return the type of the current event
     */
    int getEventType();

    /**
     * Return the XPath step for the current node being parsed.
     */
    XPathStep getElement();

    /**
     * Advance to the next event.
     *
     * @return the type of the new event
     * @throws com.calnetra.client.exception.XmlException
     */
    int next() throws XmlException;

    /**
     * @return the text of the current node
     */
    String getText();

    /**
     * @return whether the current element is marked as nil
     */
    boolean isNil();

}
