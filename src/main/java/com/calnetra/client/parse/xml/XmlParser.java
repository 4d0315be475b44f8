/*
 * Builds an object of one class from an XML response in two phases. First it walks the class and
 * its superclasses by reflection and maps each element path to the field it fills, placing
 * relative field paths under every type path. Then a single pull pass creates the object at the
 * first element matching a type path and stores the text of each mapped element that follows in
 * its field. The fields result and pending carry state between events.
 */
package com.calnetra.client.parse.xml;

import com.a.xpath.XPathMap;
import com.a.xpath.XPathParser;
import com.a.xpath.step.XPathStep;
import com.a.xpath.step.impl.RelativeStep;
import com.calnetra.client.annotation.FieldFormat;
import com.calnetra.client.annotation.TypeName;
import com.calnetra.client.exception.WrappedException;
import com.calnetra.client.exception.XmlException;
import com.calnetra.client.parser.ResponseParser;
import com.calnetra.client.parser.impl.XmlPullReader;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a response into a new object of the given class. The element of the object is found by
 * the {@link TypeName} path of the class or of a superclass, and each field annotated with
 * {@link FieldFormat} takes the text of the element its path names. Relative field paths are
 * taken under the type element.
 */
public class XmlParser<T> implements ResponseParser<T> {

    private Class<T> type;

    public XmlParser(Class<T> type) {
        this.type = type;
    }

    /**
     * @return the object, or null when the type element never appears
     */
    @Override
    public T parse(InputStream responseStream) throws XmlException {
        try {
            XPathMap<XPathStep> typePaths = new XPathMap<XPathStep>();
            // The nearest class with a TypeName wins because the loop breaks on the first one;
            // with none, the map stays empty.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                TypeName typeName = c.getAnnotation(TypeName.class);
                if (typeName != null) {
                    typePaths = XPathParser.getInstance().parse(typeName.value());
                    break;
                }
            }

            XPathMap<Field> fields = new XPathMap<Field>();
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    FieldFormat format = field.getAnnotation(FieldFormat.class);
                    if (format == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    for (XPathStep path : XPathParser.getInstance().parse(format.value()).nodes()) {
                        if (!(path.getRootStep() instanceof RelativeStep)) {
                            fields.put(path, field);
                            continue;
                        }
                        // One copy per type path, each copy's root getting its own parent, so the
                        // parsed path itself is never changed; two type paths give the field two
                        // entries.
                        for (XPathStep typePath : typePaths.nodes()) {
                            XPathStep underType = path.copy();
                            underType.getRootStep().setParent(typePath);
                            fields.put(underType, field);
                        }
                    }
                }
            }

            XmlPullReader reader = new XmlPullReader();
            reader.setInput(responseStream, null);
            T result = null;
            // The field waiting for its element's text; it is cleared on every start and end tag,
            // so text goes only to the element that directly holds it, before any child element.
            Field pending = null;
            int event;
            while ((event = reader.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    pending = null;
                    if (result == null) {
                        // Elements before the type element are only tested against the type path,
                        // so field elements there are skipped.
                        if (typePaths.get(reader.getElement()) != null) {
                            result = type.newInstance();
                        }
                    } else {
                        Field field = fields.get(reader.getElement());
                        // A nil element sets the field to null and leaves nothing pending.
                        if (field != null && reader.isNil()) {
                            field.set(result, null);
                        } else {
                            pending = field;
                        }
                    }
                } else if (event == XmlPullParser.TEXT && pending != null) {
                    pending.set(result, reader.getText());
                    pending = null;
                } else if (event == XmlPullParser.END_TAG) {
                    pending = null;
                }
            }
            // The pass runs to the end of the document, so later matching elements overwrite
            // earlier values.
            return result;
        } catch (WrappedException e) {
            throw new XmlException(e);
        } catch (XmlPullParserException e) {
            throw new XmlException(e);
        } catch (InstantiationException e) {
            throw new XmlException(e);
        } catch (IllegalAccessException e) {
            throw new XmlException(e);
        }
    }
}
