// A local replacement of the Tiira SOAP service for runs and tests on this machine (see the class comment).
package fi.iki.z7.tiira.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A local replacement of the Tiira SOAP service, for runs and tests on this machine only. It is
 * written from the requests the client builds and answers kukaOlen, lataaHavainto and
 * lataaHavaintoRivi (SOAP 1.1 over plain HTTP, on any path). Observations and rows live in memory.
 *
 * Alone: java stubs/server/fi/iki/z7/tiira/server/TiiraServer.java --port 8089 --user USER
 *   --password PW --first Etu --last Suku [--server-user U --server-password P] [--no-rights]
 * In tests: TiiraServer s = TiiraServer.start(0, ...); s.getPort(); s.getObservations(); s.stop();
 */
public class TiiraServer {

	public static final String CREDENTIALS_REASON = "Käyttäjätunnus on virheellinen";
	public static final String NO_RIGHTS_REASON = "Käyttäjällä ei ole oikeutta ladata havaintoja";
	public static final String DATA_REASON = "CSV-tiedoston rivin tallennus ei onnistunut";

	private static final Pattern DATE = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})");
	private static final String[] REQUIRED = { "laji", "pvm1", "kunta", "paikka", "havainnoijat", "maara" };

	private final String user, token, first, last, serverUser, serverPassword;
	private final boolean noRights;
	private final List<Map<String, String>> observations = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private HttpServer server;

	private TiiraServer(String user, String password, String first, String last, String serverUser,
			String serverPassword, boolean noRights) {
		this.user = user;
		this.token = md5(password.getBytes(StandardCharsets.ISO_8859_1));
		this.first = first;
		this.last = last;
		this.serverUser = serverUser;
		this.serverPassword = serverPassword;
		this.noRights = noRights;
	}

	/**
	 * Starts on the loopback address and the given port (0 picks a free one). A null serverUser
	 * turns HTTP auth off.
	 */
	public static TiiraServer start(int port, String user, String password, String first, String last,
			String serverUser, String serverPassword, boolean noRights) throws IOException {
		TiiraServer s = new TiiraServer(user, password, first, last, serverUser, serverPassword, noRights);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Stored observations in id order (id 1 first), each with its parameters in document order. */
	public synchronized List<Map<String, String>> getObservations() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(observations));
	}

	/** Stored extra rows in arrival order; each holds its havaintotunnus. */
	public synchronized List<Map<String, String>> getRows() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(rows));
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String op = ex.getRequestHeaders().getFirst("SOAPAction");
		int status;
		String body;
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
				body = "Method Not Allowed";
			} else if (serverUser != null && !(serverUser + ":" + serverPassword).equals(basicAuth(ex))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Tiira\"");
				status = 401;
				body = "Unauthorized";
			} else {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Element soapBody = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
						.getElementsByTagNameNS("*", "Body").item(0);
				Element call = firstElement(soapBody);
				if (op == null || op.replace("\"", "").isEmpty()) {
					op = call.getLocalName();
				}
				op = op.replace("\"", "");
				body = answer(op, call);
				status = body.contains("<SOAP-ENV:Fault>") ? 500 : 200;
			}
		} catch (Exception e) {
			body = fault("Server", e.toString(), e.toString());
			status = 500;
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + op + " -> " + status
				+ (status == 500 ? " " + body.replaceAll(".*<reason>(.*)</reason>.*", "$1") : ""));
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String answer(String op, Element call) throws Exception {
		// Parameters in document order; empty elements are kept as "" (the client writes a null
		// value as an empty element but checksums it as "null").
		Map<String, String> params = new LinkedHashMap<String, String>();
		List<String> keys = new ArrayList<String>(), values = new ArrayList<String>();
		String tunnus = null, varmenne = null;
		for (Element e = firstElement(call); e != null; e = nextElement(e)) {
			String name = e.getLocalName(), value = e.getTextContent();
			if (name.equals("tunnus")) {
				tunnus = value;
			} else if (name.equals("varmenne")) {
				varmenne = value;
			} else if (!name.equals("sovellusavain")) {
				keys.add(name);
				values.add(value);
				params.put(name, value);
			}
		}
		if (!user.equals(tunnus) || !checksumMatches(keys, values, varmenne)) {
			return fault("Client", CREDENTIALS_REASON, CREDENTIALS_REASON);
		}
		switch (op) {
			case "kukaOlen":
				return envelope("<ns1:kukaOlenResponse><etunimi>" + esc(first) + "</etunimi><sukunimi>"
						+ esc(last) + "</sukunimi></ns1:kukaOlenResponse>");
			case "lataaHavainto":
				if (noRights) {
					return fault("Client", NO_RIGHTS_REASON, NO_RIGHTS_REASON);
				}
				for (String r : REQUIRED) {
					if (params.get(r) == null || params.get(r).isEmpty()) {
						return fault("Client", DATA_REASON, DATA_REASON);
					}
				}
				Matcher m = DATE.matcher(params.get("pvm1"));
				if (!m.matches() || LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)),
						Integer.parseInt(m.group(1))).isAfter(LocalDate.now())) {
					return fault("Client", DATA_REASON, DATA_REASON);
				}
				observations.add(params);
				System.out.println("stored observation " + observations.size() + ": " + params);
				return envelope("<ns1:lataaHavaintoResponse>" + observations.size() + "</ns1:lataaHavaintoResponse>");
			case "lataaHavaintoRivi":
				String id = params.get("havaintotunnus");
				if (id == null || !id.matches("\\d{1,9}") || Integer.parseInt(id) < 1
						|| Integer.parseInt(id) > observations.size()) {
					return fault("Client", DATA_REASON, DATA_REASON);
				}
				rows.add(params);
				int count = 1;
				for (Map<String, String> r : rows) {
					count += id.equals(r.get("havaintotunnus")) ? 1 : 0;
				}
				System.out.println("stored row " + count + " of observation " + id + ": " + params);
				return envelope("<ns1:lataaHavaintoRiviResponse>" + count + "</ns1:lataaHavaintoRiviResponse>");
			default:
				return fault("Client", "Tuntematon operaatio " + op, "Tuntematon operaatio " + op);
		}
	}

	/**
	 * The client hashes "name=value" pairs in document order plus the token, with UTF-8 text and a
	 * null value as "null". A null and an empty value both arrive as an empty element, so each
	 * empty element is tried both ways.
	 */
	private boolean checksumMatches(List<String> keys, List<String> values, String varmenne) {
		List<Integer> empty = new ArrayList<Integer>();
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).isEmpty()) {
				empty.add(i);
			}
		}
		for (long mask = 0; mask < (1L << Math.min(empty.size(), 20)); mask++) {
			StringBuilder s = new StringBuilder();
			for (int i = 0, e = 0; i < keys.size(); i++) {
				boolean asNull = e < empty.size() && empty.get(e) == i && ((mask >> e++) & 1) == 1;
				s.append(keys.get(i)).append('=').append(asNull ? "null" : values.get(i));
			}
			if (md5(s.append(token).toString().getBytes(StandardCharsets.UTF_8)).equals(varmenne)) {
				return true;
			}
		}
		return false;
	}

	private static String basicAuth(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		return new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.ISO_8859_1);
	}

	private static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:ns1=\"http://tiira.fi/ws/v2\"><SOAP-ENV:Body>" + content
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String fault(String code, String faultString, String reason) {
		return envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>"
				+ esc(faultString) + "</faultstring><detail><error><reason>" + esc(reason)
				+ "</reason></error></detail></SOAP-ENV:Fault>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> o = new LinkedHashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			o.put(args[i], args[i].equals("--no-rights") ? "" : args[++i]);
		}
		TiiraServer s = start(Integer.parseInt(o.getOrDefault("--port", "8089")), o.get("--user"),
				o.get("--password"), o.get("--first"), o.get("--last"), o.get("--server-user"),
				o.getOrDefault("--server-password", ""), o.containsKey("--no-rights"));
		System.out.println("Tiira stand-in on http://127.0.0.1:" + s.getPort() + "/ws/ws/v2/soapserver.php user "
				+ o.get("--user") + (s.serverUser != null ? ", HTTP auth " + s.serverUser : "")
				+ (s.noRights ? ", no upload rights" : ""));
	}
}
