/*
 * Builds the SOAP 1.1 envelope for a lataaHavainto upload from a map of observation fields plus
 * the credential elements.
 */
package fi.iki.z7.core.tiira.soap;

import com.a.xml.XmlParentElement;
import com.calnetra.client.envelope.impl.Soap11Envelope;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import fi.iki.z7.tiira.ServerAddress;

public class LataaHavaintoRequest extends Soap11Envelope {

	public LataaHavaintoRequest(TreeMap<String, String> params, String username, String checksum, String avain) {
		addNamespace("v2", ServerAddress.NAMESPACE.getValue());
		XmlParentElement lataaHavainto = getBody().addElement(ServerAddress.NAMESPACE.getValue(), "lataaHavainto");

		String key;
		String value;
		// TreeMap iteration is in ascending key order, so keys "b" and "a" produce a then b, and
		// an empty map adds no fields.
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			key = entry.getKey();
			value = entry.getValue();
			lataaHavainto.addLeafElement(ServerAddress.NAMESPACE.getValue(), key, value);
		}

		// Credentials follow every field: app key, user name, then checksum.
		lataaHavainto.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.SOVELLUSAVAIN.getValue(), avain);
		lataaHavainto.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.TUNNUS.getValue(), username);
		lataaHavainto.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.VARMENNE.getValue(), checksum);
	}
}
