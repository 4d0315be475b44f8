/*
 * Builds the SOAP 1.1 envelope for a lataaHavaintoRivi call: each map entry becomes a namespaced
 * leaf element, followed by the credential elements.
 */
package fi.iki.z7.core.tiira.soap;

import com.a.xml.XmlParentElement;
import com.calnetra.client.envelope.impl.Soap11Envelope;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import fi.iki.z7.tiira.ServerAddress;

public class LataaHavaintoRiviRequest extends Soap11Envelope {

	public LataaHavaintoRiviRequest(TreeMap<String, String> params, String username, String checksum, String avain) {
		addNamespace("v2", ServerAddress.NAMESPACE.getValue());
		XmlParentElement lataaHavaintoRivi = getBody().addElement(ServerAddress.NAMESPACE.getValue(), "lataaHavaintoRivi");

		String key;
		String value;
		// Entries go out in the TreeMap's sorted key order, and this is the same map the checksum
		// is computed over; an empty map yields only the credentials.
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			key = entry.getKey();
			value = entry.getValue();
			lataaHavaintoRivi.addLeafElement(ServerAddress.NAMESPACE.getValue(), key, value);
		}

		// App key, user name and checksum always come after the data fields.
		lataaHavaintoRivi.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.SOVELLUSAVAIN.getValue(), avain);
		lataaHavaintoRivi.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.TUNNUS.getValue(), username);
		lataaHavaintoRivi.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.VARMENNE.getValue(), checksum);
	}
}
