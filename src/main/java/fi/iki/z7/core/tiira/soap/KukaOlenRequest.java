package fi.iki.z7.core.tiira.soap;

import fi.iki.z7.tiira.ServerAddress;

public class KukaOlenRequest extends com.a.a.b.a.a {

	/**
	 * The body holds app key, user name, then checksum, the same trailing order the upload
	 * requests use.
	 */
	public KukaOlenRequest(String username, String checksum, String avain) {
		b("v2", ServerAddress.NAMESPACE.getValue());
		com.a.a.h.d kukaOlen = b().a(ServerAddress.NAMESPACE.getValue(), "kukaOlen");
		kukaOlen.a(ServerAddress.NAMESPACE.getValue(), ServerAddress.SOVELLUSAVAIN.getValue(), avain);
		kukaOlen.a(ServerAddress.NAMESPACE.getValue(), ServerAddress.TUNNUS.getValue(), username);

		kukaOlen.a(ServerAddress.NAMESPACE.getValue(), ServerAddress.VARMENNE.getValue(), checksum);
	}
}
