/*
 * Checks the SOAP client against fixed XML: a request serialises to a namespaced envelope with
 * escaped, alphabetically ordered children; responses and faults fill objects through their
 * annotations, or give null without a type element; relative field paths resolve under the type
 * element; parsed path steps keep child axes; and a built post declares the request's own
 * encoding.
 */
package com.calnetra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnetra.client.annotation.FieldFormat;
import com.calnetra.client.annotation.TypeName;
import com.calnetra.client.parse.xml.XmlParser;
import com.calnetra.transport.http.ApacheHttpTransport;
import com.a.xpath.XPathParser;
import com.a.xpath.step.XPathStep;
import com.a.xpath.step.impl.ChildStep;

import fi.iki.z7.core.tiira.soap.KukaOlenRequest;
import fi.iki.z7.core.tiira.soap.KukaOlenResponse;
import fi.iki.z7.core.tiira.soap.LataaHavaintoRequest;
import fi.iki.z7.core.tiira.soap.LataaHavaintoResponse;
import fi.iki.z7.core.tiira.soap.SoapFault;

import java.io.ByteArrayInputStream;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class SoapXmlTest {

	/**
	 * ENV and END wrap a body fragment in a SOAP envelope, so each parse test writes only the body
	 * content.
	 */
	private static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>";
	private static final String END = "</soapenv:Body></soapenv:Envelope>";

	private static <T> T parse(Class<T> type, String xml) throws Exception {
		// The text reaches a fresh parser for the given type as UTF-8 bytes.
		return new XmlParser<T>(type).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void requestSerializesToEnvelope() {
		// The expected body lists laji before paikka and every other child alphabetically; the
		// case-insensitive map gives the parameters that order.
		TreeMap<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		// The ampersand and angle brackets must come out as &amp;, &lt; and &gt;.
		params.put("paikka", "Ranta & <niemi>");
		params.put("laji", "Parus major");
		// 0a1b and KEY reappear as varmenne and sovellusavain, and the null as the empty tunnus
		// element.
		String xml = new LataaHavaintoRequest(params, null, "0a1b", "KEY").toString();

		assertTrue(xml, xml.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><soapenv:Envelope "));
		for (String ns : new String[] { "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"",
				"xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"",
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"",
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"", "xmlns:v2=\"http://tiira.fi/ws/v2\"" }) {
			// Each declaration is searched for anywhere, so attribute order on the envelope does
			// not matter.
			assertTrue(ns, xml.contains(ns));
		}
		// A null leaf content writes an empty element
		assertTrue(xml, xml.endsWith("><soapenv:Header /><soapenv:Body><v2:lataaHavainto>"
				+ "<v2:laji>Parus major</v2:laji><v2:paikka>Ranta &amp; &lt;niemi&gt;</v2:paikka>"
				+ "<v2:sovellusavain>KEY</v2:sovellusavain><v2:tunnus /><v2:varmenne>0a1b</v2:varmenne>"
				+ "</v2:lataaHavainto></soapenv:Body></soapenv:Envelope>"));
	}

	@Test
	public void responseParsesThroughAnnotations() throws Exception {
		KukaOlenResponse login = parse(KukaOlenResponse.class, ENV
				+ "<ns1:kukaOlenResponse xmlns:ns1=\"http://tiira.fi/ws/v2\"><etunimi>Etu</etunimi><sukunimi>Suku</sukunimi>"
				+ "</ns1:kukaOlenResponse>" + END);
		// etunimi and sukunimi join with one space.
		assertEquals("Etu Suku", login.getFullName());

		LataaHavaintoResponse upload = parse(LataaHavaintoResponse.class,
				ENV + "<ns1:lataaHavaintoResponse xmlns:ns1=\"http://tiira.fi/ws/v2\">12345</ns1:lataaHavaintoResponse>" + END);
		assertEquals("12345", upload.getResult());

		// No type element: no object
		assertNull(parse(KukaOlenResponse.class, ENV + "<other/>" + END));
	}

	@Test
	public void faultParsesWithSuperclassTypePath() throws Exception {
		// faultcode and faultstring are direct children of Fault, the reason sits three levels
		// down under detail, and the absent faultactor reads as null.
		SoapFault fault = parse(SoapFault.class, ENV + "<soapenv:Fault><faultcode>soapenv:Server</faultcode>"
				+ "<faultstring>Autentikointivirhe</faultstring><detail><error><reason>tunnus on virheellinen</reason>"
				+ "</error></detail></soapenv:Fault>" + END);
		assertEquals("soapenv:Server", fault.getFaultCode());
		assertEquals("Autentikointivirhe", fault.getFaultString());
		assertNull(fault.getFaultActor());
		assertEquals("tunnus on virheellinen", fault.getReason());
	}

	/**
	 * The type path sits on the superclass only, so the test below passes only if the parser finds
	 * it there for Item.
	 */
	@TypeName(value = "//item")
	public static class Base {
	}

	public static class Item extends Base {
		/**
		 * Relative, so it matches the direct child: "own" wins over the nested "deep" and over the
		 * "outside" name after item.
		 */
		@FieldFormat(value = "name")
		private String name;
		/**
		 * Starting with //, this finds note at any depth under item.
		 */
		@FieldFormat(value = "//note")
		private String note;
		/**
		 * An empty element gives null, not an empty string.
		 */
		@FieldFormat(value = "empty")
		private String empty;
		/**
		 * Starts as "set" so the test can see xsi:nil overwrite it with null.
		 */
		@FieldFormat(value = "nil")
		private String nil = "set";
	}

	@Test
	public void relativePathsResolveUnderTypeElement() throws Exception {
		Item item = parse(Item.class, "<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><item>"
				+ "<x><name>deep</name></x><name>own</name><empty/><x><note>any depth</note></x><nil xsi:nil=\"true\"/>"
				+ "</item><name>outside</name></root>");
		assertEquals("own", item.name);
		assertEquals("any depth", item.note);
		assertNull(item.empty);
		assertNull(item.nil);
	}

	private static XPathStep step(String path) throws Exception {
		// Returns the first step node of the parsed path.
		return XPathParser.getInstance().parse(path).nodes().iterator().next();
	}

	@Test
	public void pathStepsKeepTheirAxes() throws Exception {
		// Neither a predicate's path nor a self step makes the next step other than a child step
		for (String path : new String[] { "/a[b='x']/c", "/a/./c", "/a[./b='x']/c" }) {
			assertEquals(path, ChildStep.class, step(path).getClass());
		}
		// The self step is dropped, so the path prints as /a/c.
		assertEquals("/a/c", step("/a/./c").toString());
		assertEquals("//@id", step("//@id").toString());
	}

	@Test
	public void postDeclaresTheEnvelopesOwnEncoding() throws Exception {
		// Overriding only getEncoding lets the test see that both the header and the prolog follow
		// the request's own encoding.
		final KukaOlenRequest request = new KukaOlenRequest("lintu", "0a1b", "KEY") {
			@Override
			public String getEncoding() {
				return "ISO-8859-1";
			}
		};
		// The anonymous subclass exists to reach createPost, and post() only builds the HttpPost;
		// nothing here executes it.
		HttpPost post = new ApacheHttpTransport() {
			HttpPost post() throws Exception {
				return createPost("http://127.0.0.1/", request, "kukaOlen");
			}
		}.post();
		assertEquals("text/xml; charset=ISO-8859-1", post.getFirstHeader("Content-type").getValue());
		String body = EntityUtils.toString(post.getEntity(), "ISO-8859-1");
		assertTrue(body, body.startsWith("<?xml version='1.0' encoding='ISO-8859-1'"));
	}
}
