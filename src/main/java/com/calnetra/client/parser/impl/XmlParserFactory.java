/*
 * Wraps one XmlPullParserFactory and hands out new pull parsers and serializers from it. The
 * shared instance is created on the first getInstance call. Checked factory errors are rethrown as
 * RuntimeExceptions wrapping the original.
 */
package com.calnetra.client.parser.impl;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Creates XML pull parsers and serializers from a shared factory.
 */
public class XmlParserFactory {

    private static XmlParserFactory instance;

    private XmlPullParserFactory factory;

    private XmlParserFactory() {
        this.factory = createFactory();
    }

    /**
     * Returns the lazily created shared instance.
     */
    public static XmlParserFactory getInstance() {
        if (instance == null) {
            instance = new XmlParserFactory();
        }
        return instance;
    }

    private XmlPullParserFactory createFactory() {
        try {
            // Wrapping the checked exception lets the private constructor, and thus getInstance,
            // declare no throws clause.
            return XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException cantBeCaught) {
            throw new RuntimeException(cantBeCaught);
        }
    }

    /**
     * Each call returns a fresh parser from the shared factory, so callers do not share parser
     * state.
     */
    public XmlPullParser newParser() {
        try {
            return this.factory.newPullParser();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

    public XmlSerializer newSerializer() {
        try {
            return this.factory.newSerializer();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

}
