/*
 * Produces MD5 digests as 32-character lowercase hex strings. md5 hashes a single string, while
 * both checksum overloads join the map's entries as key=value with no separators, append the token
 * and hash the result. With a TreeMap the entries come in ascending key order; with a HashMap they
 * come in that map's iteration order.
 */
package fi.iki.z7.tiira;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class TiiraChecksumCalculator {

    public static String md5(String s) {
    	MessageDigest digest;
        try {
            // Create MD5 Hash
            digest = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }
        digest.reset();
        try {
			// md5 encodes the text as ISO-8859-1, one byte per character, while checksum uses the
			// platform default charset, so the two can give different bytes for non-ASCII input.
			digest.update(s.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        byte[] md5sum = digest.digest();
        // Signum 1 makes the digest read as non-negative. toString(16) drops leading zeros: a
        // digest starting with byte 0x0a yields 31 characters, which is why the loop pads it.
        BigInteger bigInt = new BigInteger(1,md5sum);
        String hash = bigInt.toString(16);
        // Now we need to zero pad it if you actually want the full 32 chars.
        while(hash.length() < 32 ){
          hash = "0"+hash;
        }
        Log.v("TiiraChecksumCalculator", "MD5 from: "+s);
        Log.v("TiiraChecksumCalculator", "MD5: "+hash);
		return hash;
    }
	
	public static String checksum(String token, HashMap<String, String> hash_map) {
		MessageDigest md = null;
		String plainText = "";
		
		Iterator<String> keys_iterator = hash_map.keySet().iterator();
		Iterator<String> values_iterator = hash_map.values().iterator();

		// keySet and values of the same unchanged map iterate in matching order, so each key is
		// joined to its own value.
		while (keys_iterator.hasNext()) {
			plainText = plainText
					+ keys_iterator.next() + "="
					+ values_iterator.next()
					;
		}
		
		Log.v("TiiraChecksumCalculator", "Arguments: " + plainText);

		plainText = plainText + token;

		try {
			md = MessageDigest.getInstance("MD5");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// reset digest
		md.reset();

		md.update(plainText.getBytes());
		byte[] md5sum = md.digest();

		BigInteger bigInt = new BigInteger(1, md5sum);
		String output = bigInt.toString(16);
		
		// Fill to 32 chars
		output = String.format("%32s", output).replace(' ', '0');
		
		Log.v("TiiraChecksumCalculator", "Checksum: " + output);
		
		return output;
	}

	public static String checksum(String token,
			TreeMap<String, String> hash_map) {

		MessageDigest md = null;
		String plainText = "";

		
		Iterator<String> keys_iterator = hash_map.keySet().iterator();
		Iterator<String> values_iterator = hash_map.values().iterator();

		// For example, {b=2, a=1} with token T is sorted by the TreeMap, so the hashed text is
		// a=1b=2T.
		while (keys_iterator.hasNext()) {
			plainText = plainText
					+ keys_iterator.next() + "="
					+ values_iterator.next()
					;
		}

		Log.v("TiiraChecksumCalculator", "Arguments: " + plainText);

		plainText = plainText + token;

		try {
			md = MessageDigest.getInstance("MD5");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// reset digest
		md.reset();

		md.update(plainText.getBytes());
		byte[] md5sum = md.digest();

		BigInteger bigInt = new BigInteger(1, md5sum);
		String output = bigInt.toString(16);
		
		// Fill to 32 chars
		output = String.format("%32s", output).replace(' ', '0');

		Log.v("TiiraChecksumCalculator", "Checksum: " + output);
		
		return output;
	}
}
