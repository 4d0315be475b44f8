/*
 * Builds the SOAP 1.1 envelope for the kukaOlen call, whose body carries the app key, user name
 * and checksum as namespaced leaf elements.
 */
package fi.iki.z7.core.tiira.soap;

import com.a.xml.XmlParentElement;
import com.calnetra.client.envelope.impl.Soap11Envelope;

import fi.iki.z7.tiira.ServerAddress;

public class KukaOlenRequest extends Soap11Envelope {

	public KukaOlenRequest(String username, String checksum, String avain) {
		addNamespace("v2", ServerAddress.NAMESPACE.getValue());
		// Elements are written in call order, so the app key comes first and the checksum last.
		XmlParentElement kukaOlen = getBody().addElement(ServerAddress.NAMESPACE.getValue(), "kukaOlen");
		kukaOlen.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.SOVELLUSAVAIN.getValue(), avain);
		kukaOlen.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.TUNNUS.getValue(), username);

		kukaOlen.addLeafElement(ServerAddress.NAMESPACE.getValue(), ServerAddress.VARMENNE.getValue(), checksum);
	}
}
