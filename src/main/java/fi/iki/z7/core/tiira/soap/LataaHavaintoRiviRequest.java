package fi.iki.z7.core.tiira.soap;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import fi.iki.z7.tiira.ServerAddress;

public class LataaHavaintoRiviRequest extends com.a.a.b.a.a {

	/**
	 * Same layout as LataaHavaintoRequest under lataaHavaintoRivi: parameters in sorted key order,
	 * then app key, user name and checksum.
	 */
	public LataaHavaintoRiviRequest(TreeMap<String, String> params, String username, String checksum, String avain) {
		b("v2", ServerAddress.NAMESPACE.getValue());
		com.a.a.h.d lataaHavainto = b().a(ServerAddress.NAMESPACE.getValue(), "lataaHavaintoRivi");

		String key;
		String value;
		// Each key becomes an element name. The map must be the one the checksum was computed
		// over.
		Iterator it = params.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			key = (String) entry.getKey();
			value = (String) entry.getValue();
			lataaHavainto.a(ServerAddress.NAMESPACE.getValue(), key, value);
		}

		lataaHavainto.a(ServerAddress.NAMESPACE.getValue(), ServerAddress.SOVELLUSAVAIN.getValue(), avain);
		lataaHavainto.a(ServerAddress.NAMESPACE.getValue(), ServerAddress.TUNNUS.getValue(), username);
		lataaHavainto.a(ServerAddress.NAMESPACE.getValue(), ServerAddress.VARMENNE.getValue(), checksum);
	}
}
