/*
 * Converts flat arrays of coordinate pairs [a0, b0, a1, b1, ...] between Finnish map systems: GIS
 * units, KKJ zone planes and YKJ, KKJ and ETRS89 latitude/longitude, WGS84, and ETRS89 TM and GK
 * planes, chosen by small integer codes or EPSG codes. The public transform methods dispatch on
 * the source system to one *ToCoordSystem method per source. That method dispatches on the target
 * code and chains private single-step conversions, most of which pass through ETRS89
 * latitude/longitude, the TM35 (euref) plane or KKJ latitude/longitude. Nearly every step
 * overwrites the caller's array in place and returns it, so the input values do not survive a
 * call. Projection maths is done by GaussKrueger instances built per call from zone numbers, while
 * gdelt and gaussToGeodetic hold a separate series implementation used by kaistanro and the
 * self-test. Static debug flags, set through setDebug, make the steps print intermediate values.
 */
package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.Point2D;
import fi.belvotix.common.grt.projections.euref.Ykjetrs;

/**
 * All conversion methods are static; the only instance members are setDebug, tarkastusOma and four
 * small arrays, so an instance is needed only to reach those two methods.
 */
public class KKJMuunnos {

	/**
	 * GRS80 j&auml;rjestelm&auml;n maan p&auml;&auml;akselin pituus
	 */
	private final static double GRS80_a = 6378137.0;
	/**
	 * GRS80 j&auml;rjestelm&auml;n litistys
	 */
	private final static double GRS80_f = 0.003352810681182319;
	/**
	 * GIS-koordinaatiston x-siirto
	 */
	private static double baseCoordX = 3000000d;
	/**
	 * GIS-koordinaatiston y-siirto
	 */
	private static double baseCoordY = 6000000d;
	/**
	 * meridiaanikaaren s&auml;de
	 */
	private static double meridianRadius = 6367654.50006d;
	/**
	 * ensimm&auml;inen eksentrisyys
	 */
	private static double eccentricity = 0.08199188997902977d;
	/**
	 * Both flags are static, so setDebug called on any instance changes the printing of every
	 * conversion in the process; debugPrivate covers gdelt and gaussToGeodetic, and debugPublic
	 * covers the per-point loops.
	 */
	private static boolean debugPrivate = false;
	private static boolean debugPublic = false;
	/**
	 * Passed as the east_north argument of the output steps: true makes them store the projected
	 * point's Y in the first slot and X in the second; the EPSG cases pass north_east to get the
	 * opposite order.
	 */
	private final static boolean east_north = true;
	private final static boolean north_east = false;
	/**
	 * Used to turn radians into degrees in kaistanro, latlonKKJToProjZone and tarkastusOma.
	 */
	private final static double degreesPerRadian = 180.0d / Math.PI;
	/**
	 * y/p raja-arvo KKJ-&gt;WGS siirrossa
	 */
	private static int ypRaja = 7200000;
	/**
	 * taulukko EPSG-koodista kaistanumeroon
	 */
	private static int[] zone_nro = zonet();

	int[] intConv1 = new int[2];
	int[] intConv2 = new int[2];
	double[] doubleConv1 = new double[2];
	double[] doubleConv2 = new double[2];

	/**
	 * Builds the TM35 (euref) projection on GRS80 with scale 0.9996, false easting 500,000 and
	 * meridian 27°. The TM34 and TM36 builders below differ only in meridians of 21° and 33°.
	 */
	private static GaussKrueger GK_muunnos_etrs() {
		return (new GaussKrueger(GRS80_a, GRS80_f, 0.9996d, 500000d, Math.toRadians(27d)));
	}

	private static GaussKrueger GK_muunnos_etrs_tm34() {
		return (new GaussKrueger(GRS80_a, GRS80_f, 0.9996d, 500000d, Math.toRadians(21d)));
	}

	private static GaussKrueger GK_muunnos_etrs_tm36() {
		return (new GaussKrueger(GRS80_a, GRS80_f, 0.9996d, 500000d, Math.toRadians(33d)));
	}

	/**
	 * Builds a KKJ zone projection with scale 1 and its own ellipsoid constants. The meridian is
	 * 3·zone + 18 degrees and the false easting is zone·1,000,000 + 500,000, so zone 3 gives 27°
	 * and 3,500,000, and zone 1 gives 21° and 1,500,000. Zone −1 gives 15° and −500,000.
	 */
	private static GaussKrueger GK_muunnos_kkj(int kaistanro) {
		// kaistanumero to keskimeridiaani
		double lam0 = Math.toRadians(kaistanro * 3d + 18d);
		// kaistanumero to false easting
		double fe = kaistanro * 1000000d + 500000d;

		return (new GaussKrueger(6378388d, 0.003367003367003367, 1.0d, fe, lam0));
	}

	/**
	 * Yleinen muunnosmetodi
	 * 
	 * @param coord
	 *            Koordinaatit double [2] muodossa
	 * @param outSystem
	 *            tuloskoordinaatisto
	 * @param outZone
	 *            tuloskoordinaatiston kaistanumero koordinaatistolla 1
	 * @return tuloskoordinaatit
	 */
	public static double[] WgsToCoordSystem(double[] coord, int outSystem,
			int outZone) {

		// The input must be a WGS84 latitude/longitude pair. Every branch starts with
		// wgsToLatlonKKJ, which reads and corrects only the first pair. Case 2 is case 1 fixed to
		// zone 3, and any code not listed throws.
		switch (outSystem) {
		case 0:
			return wgsToGis(coord);
		case 1:
			return wgsToProjZone(coord, outZone, east_north);
		case 2:
			return wgsToProjZone(coord, 3, east_north);
		case 4:
			return wgsToLatlonKKJ(coord);
		case 11:
			return wgsToEtrsTM35FIN(coord);
		default:
			break;
		}

		throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + outSystem);
	}

	/**
	 * Vaihdetaan x,y paikat keskenään
	 * 
	 * @param coord
	 *            double[] muunnettavat koordinaatit
	 */
	private static double[] changeXY(double[] coord) {
		// Swaps the two values of each pair in place and returns the same array; an empty array
		// comes back unchanged, and an odd length throws ArrayIndexOutOfBoundsException on the
		// last element.
		double temp;
		for (int i = 0; i < coord.length; i += 2) {
			temp = coord[i + 1];
			coord[i + 1] = coord[i];
			coord[i] = temp;
		}

		return coord;
	}

	/**
	 * Ekj koordinaatiston muunnokset
	 * 
	 * @param coord
	 *            double []
	 * @param ekjSystem
	 *            tuloskoordinaatisto
	 * @param ekjZone
	 *            kaistanumero
	 * @return tuloskoordinaatit; tuntemattomalla koordinaatistolla parametri
	 *         sellaisenaan
	 */
	public static double[] ekjToCoordSystem(double[] coord, int ekjSystem,
			int ekjZone) {

		// The zone offsets apply only for a positive ekjZone: zone 3 gives fe = 3,000,000 and fn =
		// 6,000,000, while zone 0 or −1 leaves both at 0, so only the ×1000 or ÷1000 scaling is
		// applied.
		int fe = 0;
		int fn = 0;
		if (ekjZone > 0) {
			fe = ekjZone * 1000000;
			fn = 6000000;
		}

		switch (ekjSystem) {
		// Removes the offsets and scales up by 1000: with zone 3, an x of 3,400,000 becomes
		// (3,400,000 − 3,000,000) · 1000 = 400,000,000.
		case 0:
			for (int i = 0; i < coord.length; i += 2) {
				coord[i] = (coord[i] - fe) * 1000d;
				coord[i + 1] = (coord[i + 1] - fn) * 1000d;
			}
			break;

		// Reverses case 0, so 400,000,000 returns to 3,400,000 with zone 3. Cases 4 and 7 use the
		// same arithmetic, and any code not listed falls through the switch and returns coord
		// untouched.
		case 1:
			for (int i = 0; i < coord.length; i += 2) {
				coord[i] = (coord[i] / 1000d) + fe;
				coord[i + 1] = (coord[i + 1] / 1000d) + fn;
			}
			break;

		case 4:
			// Ekj metreinä/1000 + false easting/northing, sitten latlon KKJ
			for (int i = 0; i < coord.length; i += 2) {
				coord[i] = (coord[i] / 1000d) + fe;
				coord[i + 1] = (coord[i + 1] / 1000d) + fn;
			}
			// The rebuilt zone-plane values are inverse-projected with ekjZone as the source zone;
			// with −1 the zone is chosen per point from the coordinates inside
			// projZoneToLatlonKKJ.
			coord = projZoneToLatlonKKJ(coord, ekjZone);
			break;
		case 7:
			for (int i = 0; i < coord.length; i += 2) {
				coord[i] = (coord[i] / 1000d) + fe;
				coord[i + 1] = (coord[i + 1] / 1000d) + fn;
			}

			break;
		}

		return coord;
	}


	/**
	 * ETRS-GKn koordinaatiston muunnokset
	 * 
	 * @param coord
	 *            double [] metreinä
	 * @param etrsSystem
	 *            tuloskoordinaatisto
	 * @param etrsZone
	 *            kaistanumero
	 * @return tuloskoordinaatit
	 */
	public static double[] etrsGKnToCoordSystem(double[] coord, int etrsSystem,
			int etrsZone) {
		// The source is an ETRS-GK plane whose zone number is the meridian in whole degrees, with
		// false easting zone·1,000,000 + 500,000. Depending on the case, etrsZone is used as the
		// source zone (0, 4, 5, 6, 11) or as the target zone (1, 7, 13–15); the EPSG cases fix the
		// target themselves.
		int kaista = 0;

		switch (etrsSystem) {
		case 0: // GIS
			coord = etrsGKnToGis(coord, etrsZone);
			break;
		case 1: // ProjZone
			// Only zones 0–5 exist as KKJ zones in zone_nro, so a larger number is replaced by −1.
			// That −1 travels down to latlonKKJToProjZone, which then picks the KKJ zone per point
			// from the longitude.
			if (etrsZone > 5) { // ei KKJ-kaista
				etrsZone = -1;
			}
			coord = etrsGKnToProjZone(coord, etrsZone, east_north);
			break;
		case 2: // YKJ
			coord = etrsGKnToProjZone(coord, 3, east_north);
			break;
		case 4: // latlon KKJ
			coord = etrsGKnToLatlonKKJ(coord, etrsZone);
			break;
		case 5: // Latlon ETRS
			coord = etrsGKnToLatlonEtrs(coord, etrsZone);
			break;
		case 6: // Lonlat ETRS
			coord = etrsGKnToLonlatEtrs(coord, etrsZone);
			break;
		case 7: // ETRS oma GK
			coord = etrsGKnToEtrsGK(coord, etrsZone, east_north);
			break;
		case 11: // euref
			coord = etrsGKnToEuref(coord, etrsZone);
			break;
		case 12: // EKJ zone
			coord = projZoneToEkj(coord, etrsZone);
			break;
		case 13: // ETRS89 / TM34
			coord = etrsGKnToEtrsTM34(coord, etrsZone, east_north);
			break;
		case 14: // ETRS89 / TM36
			coord = etrsGKnToEtrsTM36(coord, etrsZone, east_north);
			break;
		case 15: // ETRS89 / ETRS-TMzn
			// latlonEtrsToTMzn repeats this mapping, but etrsGKnToEtrsTMzn tests for −1 before
			// calling it, so the mapping is needed here. Any other value is taken as a meridian in
			// degrees, and −1 means "choose from the longitude".
			switch (etrsZone) { // numero pitää viedä keskimeridiaaniksi
			case 34:
				etrsZone = 21;
				break;
			case 35:
				etrsZone = 27;
				break;
			case 36:
				etrsZone = 33;
				break;
			}
			coord = etrsGKnToEtrsTMzn(coord, etrsZone, east_north);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			// zone_nro turns the EPSG code into KKJ zone 0–5. north_east stores the results in the
			// order opposite to the numeric cases.
			coord = etrsGKnToProjZone(coord, zone_nro[etrsSystem], north_east);
			break;
		case 5048:
			coord = etrsGKnToEuref(coord, etrsZone);
			coord = changeXY(coord);
			break;
		case 3067: // ETRS89 / TM35FIN
			coord = etrsGKnToEuref(coord, etrsZone);
			break;
		case 3046: // ETRS89 / TM34
			coord = etrsGKnToEtrsTMzn(coord, 21, north_east);
			break;
		case 3047: // ETRS89 / TM35
			coord = etrsGKnToEtrsTMzn(coord, 27, north_east);
			break;
		case 3048: // ETRS89 / TM36
			coord = etrsGKnToEtrsTMzn(coord, 33, north_east);
			break;
		case 4258:
			coord = etrsGKnToLatlonEtrs(coord, etrsZone);
			break;
		case 3873:
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			// zone_nro turns the EPSG code into a GK meridian between 19 and 31. etrsGKnToEtrsGK
			// infers the source zone from the coordinates, so etrsZone plays no part in these
			// cases.
			kaista = zone_nro[etrsSystem];
			coord = etrsGKnToEtrsGK(coord, kaista, north_east);
			break;
		case 3126:
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			kaista = zone_nro[etrsSystem];
			coord = etrsGKnToEtrsGK(coord, kaista, north_east);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + etrsSystem);
		}
		return coord;
	}

	/**
	 * Muunnos GK-kaistalta toiselle GK-kaistalle ETRS89-latlonin kautta
	 * 
	 * @param in
	 * @param etrsZone
	 *            tuloskaista
	 * @return
	 */
	private static double[] etrsGKnToEtrsGK(double[] in, int etrsZone,
			boolean east_north) {

		// The source zone is always taken from the millions of the larger value of the first pair:
		// for (25,497,000, 6,700,000) that is floor(25.497) = 25. etrsZone is only the target
		// zone, and −1 lets latlonEtrsToGKn pick it from the longitude.
		double[] out = etrsGKnToLatlonEtrs(in,
				(int) Math.floor(in[0] > in[1] ? in[0] / 1000000d : in[1] / 1000000d));
		return latlonEtrsToGKn(out, etrsZone, east_north);

	}

	/**
	 * Muunnos GK->TM34
	 * 
	 * @param in
	 * @param etrsZone
	 * @return
	 */
	private static double[] etrsGKnToEtrsTM34(double[] in, int etrsZone,
			boolean east_north) {
		// With −1 the source zone is inferred from the millions of the larger value of the first
		// pair; any other etrsZone is used directly as the source zone.
		double[] out = etrsGKnToLatlonEtrs(
				in,
				etrsZone == -1 ? (int) Math
						.floor(in[0] > in[1] ? in[0] / 1000000d : in[1] / 1000000d)
						: etrsZone);
		return latlonEtrsToEtrsTM34(out, east_north);
	}

	/**
	 * Muunnos GK->TM36
	 * 
	 * @param in
	 * @param etrsZone
	 * @return
	 */
	private static double[] etrsGKnToEtrsTM36(double[] in, int etrsZone,
			boolean east_north) {
		double[] out = etrsGKnToLatlonEtrs(
				in,
				etrsZone == -1 ? (int) Math
						.floor(in[0] > in[1] ? in[0] / 1000000d : in[1] / 1000000d)
						: etrsZone);
		return latlonEtrsToEtrsTM36(out, east_north);
	}

	/**
	 * Muunnos GK->TMzn
	 * 
	 * @param in
	 * @param etrsZone
	 * @return
	 */
	private static double[] etrsGKnToEtrsTMzn(double[] in, int etrsZone,
			boolean east_north) {
		double[] out = etrsGKnToLatlonEtrs(in,
				(int) Math.floor(in[0] > in[1] ? in[0] / 1000000d : in[1] / 1000000d));
		// The source zone is always inferred, while −1 for the target asks tm_kaistanro for a
		// meridian from the longitude of the first converted point, for example 25.2° → 27.
		return latlonEtrsToTMzn(out, etrsZone == -1 ? tm_kaistanro(out[1]) : etrsZone, east_north);
	}

	/**
	 * Muunnos GK->Euref
	 * 
	 * @param in
	 * @param etrsZone
	 * @return
	 */
	private static double[] etrsGKnToEuref(double[] in, int etrsZone) {

		// When etrsZone is given, the floor of an int leaves it unchanged; only −1 triggers the
		// inference from the larger coordinate.
		double[] out = etrsGKnToLatlonEtrs(in,
				(int) Math.floor(etrsZone == -1 ? in[0] > in[1] ? in[0] / 1000000d : in[1] / 1000000d
						: etrsZone));
		return latlonEtrsToEuref(out, east_north);
	}

	private static double[] etrsGKnToGis(double[] in, int etrsZone) {
		return latlonEtrsToGis(etrsGKnToLatlonEtrs(in, etrsZone));
	}

	private static double[] etrsGKnToProjZone(double[] in, int etrsZone,
			boolean east_north) {
		// The source zone is forced to −1 (inferred), so etrsZone here is the target KKJ zone
		// only.
		return latlonEtrsToProjZone(etrsGKnToLatlonEtrs(in, -1),
				etrsZone, east_north);
	}

	/**
	 * One GaussKrueger instance is built from the zone of the first pair and used for all pairs,
	 * with scale 1. For example, easting 25,497,000 gives zone 25, meridian 25° and false easting
	 * 25,500,000. Points in other zones are therefore inverse-projected with the wrong meridian
	 * unless the caller groups them.
	 */
	private static double[] etrsGKnToLatlonEtrs(double[] in, int etrsZone) {
		double maxY = 0d;
		int offset = 500000;
		if (etrsZone == -1) {
			maxY = in[1] < in[0] ? in[0] / 1000000d : in[1] / 1000000d;
			etrsZone = (int) Math.floor(maxY);
		}
		double lam0 = Math.toRadians(etrsZone);
		int fe = etrsZone * 1000000 + offset;
		GaussKrueger instance = new GaussKrueger(GRS80_a, GRS80_f, 1.0d, fe, lam0);
		Point2D p = new Point2D.Double();
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" etrsGKnToLatlonEtrs");
				System.out.println(in[i + 1] + "," + in[i]);
			}
			// GK eastings carry the zone prefix and so exceed northings, for example 25,497,000 >
			// 6,700,000. The smaller value is therefore passed first as the northing, whichever
			// slot it came in.
			Point2D src = (in[i + 1] < in[i]) ? new Point2D.Double(in[i + 1], in[i])
					: new Point2D.Double(in[i], in[i + 1]);
			instance.inverseTransform(src, p);
			// The point's X goes to slot 0 and its Y to slot 1, in degrees; later steps such as
			// latlonEtrsToGKn read slot 0 as latitude and slot 1 as longitude.
			in[i] = Math.toDegrees(p.getX());
			in[i + 1] = Math.toDegrees(p.getY());
		}
		return in;
	}

	private static double[] etrsGKnToLatlonKKJ(double[] in, int etrsZone) {
		return latlonEtrsToLatlonKKJ(etrsGKnToLatlonEtrs(in, etrsZone));
	}

	private static double[] etrsGKnToLonlatEtrs(double[] in, int etrsZone) {
		return changeXY(etrsGKnToLatlonEtrs(in, etrsZone));
	}

	/**
	 * ETRS-TM34 koordinaatiston muunnokset
	 * 
	 * @param coord
	 * @param etrsSystem
	 * @param etrsZone
	 * @return
	 */
	public static double[] etrsTM34ToCoordSystem(double[] coord,
			int etrsSystem, int etrsZone) {

		// The source is a TM34 plane (meridian 21°) with the easting in slot 0. Where etrsZone is
		// used, it is the target zone or meridian.
		switch (etrsSystem) {
		case 0:
			coord = etrsTMznToGis(coord, 34);
			break;
		case 1: // Proj
			coord = etrsTMznToProjZone(coord, 34, etrsZone, east_north);
			break;
		case 2: // ykj
			coord = etrsTMznToProjZone(coord, 34, 3, east_north);
			break;
		case 4: // latlon KKJ
			coord = etrsTMznToLatlonKKJ(coord, 34);
			break;
		case 5: // etrs latlon ETRS
			coord = etrsTMznToLatlonETRS(coord, 34);
			break;
		case 6: // etrs lonlat ETRS
			coord = etrsTMznToLatlonETRS(coord, 34);
			changeXY(coord);
			break;
		case 7: // etrs oma GK
			coord = etrsTMznToEtrsGK(coord, 34, etrsZone, east_north);
			break;

		case 11: // sama kuin ETRS89 / TM35FIN
			coord = etrsTMznToEtrsTM35FIN(coord, 34, east_north);
			break;
		case 14: // etrs
			coord = etrsTMznToEtrsTM36(coord, 34, east_north);
			break;
		case 15: // etrs
			// −1 picks the target meridian from the longitude of the first point. 36 or 33 and 35
			// or 27 choose TM36 and TM35FIN. Any other value leaves coord as given, and the input
			// TM34 values are returned.
			if (etrsZone == -1) {
				double[] out = etrsTMznToLatlonETRS(coord, 34);
				coord = latlonEtrsToTMzn(out, tm_kaistanro(out[1]), east_north);
				break;
			} else if (etrsZone == 36 || etrsZone == 33) {
				coord = etrsTMznToEtrsTM36(coord, 34, east_north);
			} else if (etrsZone == 35 || etrsZone == 27) {
				coord = etrsTMznToEtrsTM35FIN(coord, 34, east_north);
			}

			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = etrsTMznToProjZone(coord, 34, zone_nro[etrsSystem],
					north_east);
			break;
		case 3067: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, 34, east_north);
			break;
		case 5048: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, 34, east_north);
			coord = changeXY(coord);
			break;
		// EPSG 3046 is TM34 with the northing first, so only the slot order changes; no projection
		// is done.
		case 3046: // etrs, vain akselien vaihto
			coord = changeXY(coord);
			break;
		case 3047: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, 34, north_east);
			break;
		case 3048: // etrs
			coord = etrsTMznToEtrsTM36(coord, 34, north_east);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = etrsTMznToEtrsGK(coord, 34, zone_nro[etrsSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = etrsTMznToEtrsGK(coord, 34, zone_nro[etrsSystem], north_east);
			break;
		case 4258:
			// Passing 21 instead of 34 has the same effect, since etrsTMznToLatlonETRS maps 34 to
			// meridian 21.
			coord = etrsTMznToLatlonETRS(coord, 21);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + etrsSystem);
		}
		return coord;
	}

	/**
	 * ETRS-TM36 koordinaatiston muunnokset
	 * 
	 * @param coord
	 * @param etrsSystem
	 * @param etrsZone
	 * @return
	 */
	public static double[] etrsTM36ToCoordSystem(double[] coord,
			int etrsSystem, int etrsZone) {

		// Mirrors etrsTM34ToCoordSystem with meridian 33°. Here EPSG 3048 needs only the axis
		// swap, and TM34 targets go through etrsTMznToEtrsTM34.
		switch (etrsSystem) {
		case 0:
			coord = etrsTMznToGis(coord, 36);
			break;
		case 1: // Proj
			coord = etrsTMznToProjZone(coord, 36, etrsZone, east_north);
			break;
		case 2: // ykj
			coord = etrsTMznToProjZone(coord, 36, 3, east_north);
			break;
		case 4: // latlon KKJ
			coord = etrsTMznToLatlonKKJ(coord, 36);
			break;
		case 5: // etrs latlon ETRS
			coord = etrsTMznToLatlonETRS(coord, 36);
			break;
		case 6: // etrs lonlat ETRS
			coord = etrsTMznToLatlonETRS(coord, 36);
			changeXY(coord);
			break;
		case 7: // etrs oma GK
			coord = etrsTMznToEtrsGK(coord, 36, etrsZone, east_north);
			break;
		case 11: // sama kuin ETRS89 / TM35FIN
			coord = etrsTMznToEtrsTM35FIN(coord, 36, east_north);
			break;
		case 13: // etrs
			coord = etrsTMznToEtrsTM34(coord, 36, east_north);
			break;
		case 15: // etrs
			if (etrsZone == -1) {
				double[] out = etrsTMznToLatlonETRS(coord, 36);
				coord = latlonEtrsToTMzn(out, tm_kaistanro(out[1]), east_north);
				break;
			} else if (etrsZone == 34 || etrsZone == 21) {
				coord = etrsTMznToEtrsTM34(coord, 36, east_north);
			} else if (etrsZone == 35 || etrsZone == 27) {
				coord = etrsTMznToEtrsTM35FIN(coord, 36, east_north);
			}

			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = etrsTMznToProjZone(coord, 36, zone_nro[etrsSystem],
					north_east);
			break;
		case 3067: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, 36, east_north);
			break;
		case 5048: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, 36, east_north);
			coord = changeXY(coord);
			break;
		case 3046: // etrs
			coord = etrsTMznToEtrsTM34(coord, 36, north_east);
			break;
		case 3047: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, 36, north_east);
			break;
		case 3048: // etrs, vain akselien vaihto
			coord = changeXY(coord);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = etrsTMznToEtrsGK(coord, 36, zone_nro[etrsSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = etrsTMznToEtrsGK(coord, 36, zone_nro[etrsSystem], north_east);
			break;
		case 4258: // etrs
			coord = etrsTMznToLatlonETRS(coord, 33);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + etrsSystem);
		}
		return coord;
	}

	public static double[] etrsTMznToCoordSystem(double[] coord,
			int etrsSystem, int etrsZone, int outZone) {
		// etrsZone is the source zone (34–36 or a meridian in degrees) and outZone is the target
		// zone for cases 1, 7 and 15; a source zone of −1 returns the input without any
		// conversion.
		if (etrsZone == -1) {
			return coord;
		}

		switch (etrsSystem) {
		case 0:
			coord = etrsTMznToGis(coord, etrsZone);
			break;
		case 1: // Proj
			coord = etrsTMznToProjZone(coord, etrsZone, outZone, east_north);
			break;
		case 2: // ykj
			coord = etrsTMznToProjZone(coord, etrsZone, 3, east_north);
			break;
		case 4: // latlon KKJ
			coord = etrsTMznToLatlonKKJ(coord, etrsZone);
			break;
		case 5: // etrs latlon ETRS
			coord = etrsTMznToLatlonETRS(coord, etrsZone);
			break;
		case 6: // etrs lonlat ETRS
			coord = etrsTMznToLatlonETRS(coord, etrsZone);
			coord = changeXY(coord);
			break;
		case 7: // etrs oma GK
			coord = etrsTMznToEtrsGK(coord, etrsZone, outZone, east_north);
			break;
		case 11: // sama kuin ETRS89 / TM35FIN
			coord = etrsTMznToEtrsTM35FIN(coord, etrsZone, east_north);
			break;
		case 13: // etrs
			coord = etrsTMznToEtrsTM34(coord, etrsZone, east_north);
			break;
		case 14: // etrs
			coord = etrsTMznToEtrsTM36(coord, etrsZone, east_north);
			break;
		case 15: // etrs
			// Both zone numbers and meridians are accepted for the target; any other outZone
			// leaves coord in its source TM values.
			switch (outZone) {
			case 34:
			case 21:
				coord = etrsTMznToEtrsTM34(coord, etrsZone, east_north);
				break;
			case 35:
			case 27:
				coord = etrsTMznToEtrsTM35FIN(coord, etrsZone, east_north);
				break;
			case 36:
			case 33:
				coord = etrsTMznToEtrsTM36(coord, etrsZone, east_north);
				break;
			default:
				break;
			}

			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = etrsTMznToProjZone(coord, etrsZone, zone_nro[etrsSystem],
					north_east);
			break;
		case 3067: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, etrsZone, east_north);
			break;
		case 5048: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, etrsZone, east_north);
			coord = changeXY(coord);
			break;
		case 3046: // etrs
			coord = etrsTMznToEtrsTM34(coord, etrsZone, north_east);
			break;
		case 3047: // etrs
			coord = etrsTMznToEtrsTM35FIN(coord, etrsZone, north_east);
			break;
		case 3048: // etrs
			coord = etrsTMznToEtrsTM36(coord, etrsZone, north_east);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = etrsTMznToEtrsGK(coord, etrsZone, zone_nro[etrsSystem],
					north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = etrsTMznToEtrsGK(coord, etrsZone, zone_nro[etrsSystem],
					north_east);
			break;
		case 4258: // etrs
			coord = etrsTMznToLatlonETRS(coord, etrsZone);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + etrsSystem);
		}
		return coord;
	}

	/**
	 * Muunnos TM->zone GK
	 * 
	 * @param in
	 * @param tmZone
	 *            lähtökaista; 0 tarkoittaa että lähtökaista on outZone ja
	 *            tuloskaista päätellään koordinaateista
	 * @param outZone
	 * @return gk
	 */
	private static double[] etrsTMznToEtrsGK(double[] in, int tmZone,
			int outZone, boolean east_north) {

		// A tmZone of 0 means the caller passed the source zone in outZone, as the five-argument
		// transform does. The target then becomes −1 and is picked by gk_kaistanro from the
		// longitude of the first converted point, for example 24.6° → 25.
		if (tmZone == 0) {
			tmZone = outZone;
			outZone = -1;
		}
		double[] out = etrsTMznToLatlonETRS(in, tmZone);
		return latlonEtrsToGKn(out, outZone == -1 ? gk_kaistanro(out[1]) : outZone, east_north);
	}

	/**
	 * Muunnos tm->TM34
	 * 
	 * @param in
	 * @param tmZone
	 * @return
	 */
	private static double[] etrsTMznToEtrsTM34(double[] in, int tmZone,
			boolean east_north) {
		double[] out = etrsTMznToLatlonETRS(in, tmZone);
		return latlonEtrsToEtrsTM34(out, east_north);
	}

	/**
	 * Muunnos tm->TM35FIN
	 * 
	 * @param in
	 * @param tmZone
	 * @return
	 */
	private static double[] etrsTMznToEtrsTM35FIN(double[] in, int tmZone,
			boolean east_north) {
		double[] out = etrsTMznToLatlonETRS(in, tmZone);
		return latlonEtrsToEuref(out, east_north);
	}

	/**
	 * Muunnos tm->TM36
	 * 
	 * @param in
	 * @param tmZone
	 * @return
	 */
	private static double[] etrsTMznToEtrsTM36(double[] in, int tmZone,
			boolean east_north) {
		double[] out = etrsTMznToLatlonETRS(in, tmZone);
		return latlonEtrsToEtrsTM36(out, east_north);
	}

	/**
	 * Muunnos tm->GIS
	 * 
	 * @param in
	 * @param tmZone
	 * @return
	 */
	private static double[] etrsTMznToGis(double[] in, int tmZone) {
		return latlonEtrsToGis(etrsTMznToLatlonETRS(in, tmZone));
	}

	/**
	 * Muunnos tm->latlon ETRS
	 * 
	 * @param coord
	 * @param tmZone
	 *            kaistanumero (34-36) tai keskimeridiaani
	 * @return latlon
	 */
	private static double[] etrsTMznToLatlonETRS(double[] coord, int tmZone) {
		// Zone numbers 34–36 become meridians 21°, 27° and 33°, and any other value is used as a
		// meridian in degrees, so 27 and 35 are the same. Slot 0 must hold the easting; it is
		// passed second to the inverse projection without any magnitude check. For example,
		// (500,000, 6,700,000) in TM35 lies on the 27° meridian.
		switch (tmZone) {
		case 34:
			tmZone = 21;
			break;
		case 35:
			tmZone = 27;
			break;
		case 36:
			tmZone = 33;
			break;
		}
		double lam0 = Math.toRadians(tmZone);
		GaussKrueger instance = new GaussKrueger(GRS80_a, GRS80_f, 0.9996d,
				500000d, lam0);
		Point2D p = new Point2D.Double();
		for (int i = 0; i < coord.length; i += 2) {
			if (debugPublic) {
				System.out.print(" etrsTMznToLatlonETRS");
				System.out.println(coord[i + 1] + "," + coord[i]);
			}
			instance.inverseTransform(new Point2D.Double(coord[i + 1], coord[i]), p);
			coord[i] = Math.toDegrees(p.getX());
			coord[i + 1] = Math.toDegrees(p.getY());
		}
		return coord;
	}


	private static double[] etrsTMznToLatlonKKJ(double[] in, int tmZone) {
		return latlonEtrsToLatlonKKJ(etrsTMznToLatlonETRS(in, tmZone));
	}

	private static double[] etrsTMznToProjZone(double[] in, int tmZone,
			int outZone, boolean east_north) {
		return latlonEtrsToProjZone(etrsTMznToLatlonETRS(in, tmZone), outZone,
				east_north);
	}

	/**
	 * Euref koordinaatiston muunnokset
	 * 
	 * @param eurefDoubles
	 *            double [] metreinä
	 * @param eurefSystem
	 *            tuloskoordinaatisto
	 * @param eurefzone
	 *            kaistanumero
	 * @return tuloskoordinaatit
	 */
	public static double[] eurefToCoordSystem(double[] eurefDoubles,
			int eurefSystem, int eurefzone) {

		switch (eurefSystem) {
		case 0:
			eurefDoubles = eurefToGis(eurefDoubles);
			break;
		case 1: // ProjZone
			eurefDoubles = eurefToProjZone(eurefDoubles, eurefzone, east_north);
			break;
		case 2: // YKJ
			eurefDoubles = eurefToYkj(eurefDoubles);
			break;
		case 3: // ei muunnosta
			break;
		case 4:
			eurefDoubles = eurefToLatlonKKJ(eurefDoubles);
			break;
		case 5: // latlon etrs
			eurefDoubles = eurefToLatlonEtrs(eurefDoubles);
			break;
		case 6: // lonlat etrs
			eurefDoubles = eurefToLonlatEtrs(eurefDoubles);
			break;
		case 7: // etrs-fin GKn
			eurefDoubles = eurefToEtrsGKn(eurefDoubles, eurefzone, east_north);
			break;
		case 13: // ETRS-TM34
			eurefDoubles = eurefToEtrsTM34(eurefDoubles, east_north);
			break;
		case 14: // ETRS-TM36
			eurefDoubles = eurefToEtrsTM36(eurefDoubles, east_north);
			break;
		case 15: // ETRS-TMzn
			switch (eurefzone) { // numero pitää viedä keskimeridiaaniksi
			case 34:
				eurefzone = 21;
				break;
			case 35:
				eurefzone = 27;
				break;
			case 36:
				eurefzone = 33;
				break;
			}
			eurefDoubles = eurefToEtrsTMzn(eurefDoubles, eurefzone, east_north);
			break;

		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			eurefDoubles = eurefToProjZone(eurefDoubles, zone_nro[eurefSystem], north_east);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			eurefDoubles = eurefToEtrsGKn(eurefDoubles, zone_nro[eurefSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			eurefDoubles = eurefToEtrsGKn(eurefDoubles, zone_nro[eurefSystem], north_east);
			break;

		case 3046: // etrs
			eurefDoubles = eurefToEtrsTMzn(eurefDoubles, 21, north_east);
			break;
		case 3047: // etrs
			eurefDoubles = eurefToEtrsTMzn(eurefDoubles, 27, north_east);
			break;
		case 3048: // etrs
			eurefDoubles = eurefToEtrsTMzn(eurefDoubles, 33, north_east);
			break;
		case 4258: // etrs
			eurefDoubles = eurefToLatlonEtrs(eurefDoubles);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + eurefSystem);
		}

		return eurefDoubles;
	}

	/**
	 * Muunnos euref->GK
	 * 
	 * @param in
	 * @param eurefZone
	 * @return gk
	 */
	private static double[] eurefToEtrsGKn(double[] in, int eurefZone,
			boolean east_north) {

		// eurefZone is the target GK zone; −1 is resolved inside latlonEtrsToGKn from the
		// longitude of the first point.
		double[] out = eurefToLatlonEtrs(in);
		return latlonEtrsToGKn(out, eurefZone, east_north);

	}

	private static double[] eurefToEtrsTM34(double[] in, boolean east_north) {
		double[] out = eurefToLatlonEtrs(in);
		return latlonEtrsToEtrsTM34(out, east_north);
	}

	private static double[] eurefToEtrsTM36(double[] in, boolean east_north) {
		double[] out = eurefToLatlonEtrs(in);
		return latlonEtrsToEtrsTM36(out, east_north);
	}

	private static double[] eurefToEtrsTMzn(double[] in, int etrsZone,
			boolean east_north) {
		double[] out = eurefToLatlonEtrs(in);
		return latlonEtrsToTMzn(out, etrsZone, east_north);
	}

	private static double[] eurefToGis(double[] eurefDoubles) {
		// Uses the same Ykjetrs.inverseTransform step as eurefToYkj, with the input and output as
		// the same array, and then moves the YKJ values to the GIS origin.
		Ykjetrs.inverseTransform(eurefDoubles, eurefDoubles, east_north);
		return ykjToGis(eurefDoubles);
	}

	/**
	 * The input is TM35 easting and northing; they are passed to the fixed 27° projection with the
	 * northing first, and the pair comes back as latitude, longitude in degrees in the same array.
	 */
	private static double[] eurefToLatlonEtrs(double[] eurefDoubles) {
		GaussKrueger instance = GK_muunnos_etrs();
		Point2D p = new Point2D.Double();
		for (int i = 0; i < eurefDoubles.length; i += 2) {
			if (debugPublic) {
				System.out.print(" eurefToLatlonETRS");
				System.out.println(eurefDoubles[i + 1] + "," + eurefDoubles[i]);
			}
			instance.inverseTransform(new Point2D.Double(eurefDoubles[i + 1], eurefDoubles[i]), p);
			eurefDoubles[i] = Math.toDegrees(p.getX());
			eurefDoubles[i + 1] = Math.toDegrees(p.getY());
		}
		return eurefDoubles;
	}

	private static double[] eurefToLatlonKKJ(double[] eurefDoubles) {
		return ykjToLatlonKKJ(eurefToProjZone(eurefDoubles, 3, east_north));
	}

	/**
	 * Identical to eurefToLatlonEtrs except that Y is stored first, which yields longitude,
	 * latitude.
	 */
	private static double[] eurefToLonlatEtrs(double[] eurefDoubles) {
		GaussKrueger instance = GK_muunnos_etrs();
		Point2D p = new Point2D.Double();
		for (int i = 0; i < eurefDoubles.length; i += 2) {
			if (debugPublic) {
				System.out.print(" eurefToLonlatETRS");
				System.out.println(eurefDoubles[i + 1] + "," + eurefDoubles[i]);
			}
			instance.inverseTransform(new Point2D.Double(eurefDoubles[i + 1], eurefDoubles[i]), p);
			eurefDoubles[i] = Math.toDegrees(p.getY());
			eurefDoubles[i + 1] = Math.toDegrees(p.getX());
		}
		return eurefDoubles;
	}

	/**
	 * Euref->zone
	 * 
	 * @param eurefDoubles
	 * @param zone
	 *            tuloskaista
	 */
	private static double[] eurefToProjZone(double[] eurefDoubles, int zone,
			boolean east_north) {
		// ykjToProjZone works in place on the same array, which is why its return value is not
		// needed.
		Ykjetrs.inverseTransform(eurefDoubles, eurefDoubles, east_north);
		ykjToProjZone(eurefDoubles, zone, east_north);
		return eurefDoubles;
	}

	private static double[] eurefToYkj(double[] euref) {
		Ykjetrs.inverseTransform(euref, euref, east_north);
		return euref;
	}

	/**
	 * Laskee geodeettisista koordinaateista tasokoordinaatit
	 * 
	 * @param px
	 *            leveysaste (rad)
	 * @param py
	 *            pituusaste (rad)
	 * @param lam0
	 *            keskimeridiaani (rad)
	 * @param falseEasting
	 * @return tasokoordinaatit
	 */
	private static double[] gdelt(double px, double py, double lam0,
			double falseEasting) {

		// The inputs are radians and the result is a new array [northing, easting]; the caller's
		// values are not touched. Only the easting gets falseEasting, and no false northing is
		// added.
		double[] xy = new double[2];
		if (debugPrivate) {
			System.out.println(" <gdelt() " + px + " " + py + " " + lam0 + " " + falseEasting + ">");
		}

		final double[] b = {0, 0.000841275991, 0.000000767306600,
				0.000000001212900, 0.000000000002500};
		double lam;
		double psi, dpsi, dlam;
		double dx = 0, dy = 0;

		// Longitude difference from the central meridian, in radians.
		lam = py - lam0;

		// The next three steps compute the isometric latitude asinh(tan φ) − e·atanh(e·sin φ) of
		// the ellipsoid.
		psi = Math.tan(px);
		psi = MathNLS.arsinh(psi);
		dpsi = Math.sin(px);
		dpsi = MathNLS.artanh(eccentricity * dpsi);
		dpsi = psi - eccentricity * dpsi;

		double sinhPsi = MathNLS.sinh(dpsi);
		// Since sqrt(sinh²ψ + 1) = cosh ψ, dlam becomes atanh(sin λ / cosh ψ); together with psi
		// these are the spherical transverse coordinates that the series then corrects.
		psi = Math.atan(sinhPsi / Math.cos(lam));
		dlam = Math.sin(lam) / Math.sqrt(sinhPsi * sinhPsi + 1d);
		dlam = MathNLS.artanh(dlam);

		// The correction series reads b[1] to b[4] for j = 1..4, with the argument multiple 2j.
		for (int j = 1; j <= 4; j++) {
			dx += b[j] * (Math.sin(2d * j * psi) * MathNLS.cosh(2d * j * dlam));
			dy += b[j] * Math.cos(2d * j * psi) * MathNLS.sinh(2d * j * dlam);
		}
		dx = psi + dx;
		dy = dlam + dy;
		// Multiplying by meridianRadius turns the normalised values into metres; the first value
		// becomes the northing and the second the easting.
		dx = meridianRadius * dx;
		dy = meridianRadius * dy + falseEasting;

		xy[0] = dx;
		xy[1] = dy;
		return xy;
	}


	/**
	 * KKJ-&gt;WGS84 tasosiirto
	 * 
	 * @param y
	 * @param x
	 * @return
	 */
	private static double[] kkjToWgsShift(double y, double x) {

		// An affine shift in the plane whose result is returned in argument order, [y, x]. Which
		// coefficient set applies depends only on comparing y with ypRaja; x plays no part in that
		// choice.
		double[] yx = new double[2];
		double yOut;
		double xOut;
		if (y <= ypRaja) {
			yOut = y * 0.9999955294 + -125.056 + x * 0.0000068348;
			xOut = x * 0.9999955294 + -107.85 - y * 0.0000068348;
		} else {
			yOut = y * 1.0000006841 + -132.881 - x * 0.0000015179;
			xOut = x * 1.0000006841 + -185.993 + y * 0.0000015179;
		}
		yx[0] = yOut;
		yx[1] = xOut;
		return yx;
	}

	/**
	 * Laskee tasokoordinaateista geodeettiset koordinaatit
	 * 
	 * @param px
	 *            pohjoiskoordinaatti (m)
	 * @param py
	 *            itäkoordinaatti (m)
	 * @param falseEasting
	 * @param lam0
	 *            keskimeridiaani (rad)
	 * @return leveys ja pituus (rad)
	 */
	private static double[] gaussToGeodetic(double px, double py, double falseEasting,
			double lam0) {

		// Reverses gdelt. The northing and easting are normalised by meridianRadius, the series
		// correction is subtracted, and the latitude is then found iteratively. The result is a
		// new array of latitude and longitude in radians.
		double[] pxpy = new double[2];
		if (debugPrivate) {
			System.out.println(" <gdtel() " + px + " " + py + " " + falseEasting + " " + lam0 + ">");
		}

		final double[] b = {0, 0.0008412763388, 0.0000000595619,
				0.0000000001695, 0.0000000000002};
		double lam;
		double psi, dpsi;
		double dx = 0, dy = 0;
		// Only the easting has falseEasting removed, which matches gdelt adding no false northing.
		px /= meridianRadius;
		py = ((py - falseEasting) / meridianRadius);
		for (int j = 1; j <= 4; j++) {
			dx += b[j] * Math.sin(2d * j * px) * MathNLS.cosh(2d * j * py);
			dy += b[j] * Math.cos(2d * j * px) * MathNLS.sinh(2d * j * py);
		}
		dx = px - dx;
		dy = py - dy;

		// From here lam holds the isometric latitude and psi the longitude difference from the
		// meridian, the reverse of what the two names suggest.
		lam = dy;
		psi = Math.atan(MathNLS.sinh(lam) / Math.cos(dx));
		lam = Math.tan(dx) * Math.cos(psi);
		lam = MathNLS.arsinh(lam);

		// iteroidaan leveysasteen sini
		double sinPhi = Math.sin(Math.atan(MathNLS.sinh(1.0040685 * lam)));
		while (true) {
			dpsi = MathNLS.artanh(eccentricity * sinPhi);
			double s = MathNLS.sinh(eccentricity * dpsi + lam);
			double next = s / Math.sqrt(s * s + 1.0);
			if (Math.abs(next - sinPhi) < 1e-11) {
				pxpy[0] = Math.asin(next);
				pxpy[1] = psi + lam0;
				return pxpy;
			}
			sinPhi = next;
		}
	}

	/**
	 * GIS koordinaatiston muunnokset
	 * 
	 * @param coord
	 *            double []
	 * @param gisSystem
	 *            tuloskoordinaatisto, -1 ei muunnosta
	 * @param gisZone
	 *            kaistanumero
	 * @return tuloskoordinaatit
	 */
	public static double[] gisToCoordSystem(double[] coord, int gisSystem,
			int gisZone) {
		// Cases 1 and 2 ignore the return value because gisToProjZone and gisToYkj change coord in
		// place, and −1 hands the input back as is.
		switch (gisSystem) {
		case -1:
			return coord;
		case 1: // proj kaistanumero
			gisToProjZone(coord, gisZone, east_north);
			break;
		case 2: // ykj
			gisToYkj(coord);
			break;
		case 3: // WGS
			coord = gisToWGS84(coord);
			break;
		case 4: // latlon KKJ
			coord = gisToLatlonKKJ(coord);
			break;
		case 5: // latlon ETRS
			coord = gisToLatlonEtrs(coord);
			break;
		case 6: // lonlat ETRS
			coord = gisToLonlatEtrs(coord);
			break;
		case 7: // oma GK-fin
			coord = gisToEtrsGKn(coord, gisZone, east_north);
			break;
		case 11: // sama kuin ETRS89 / TM35FIN
			coord = gisToEuref(coord);
			break;
		case 13: // ETRS89 / ETRS-TM34
			coord = gisToEtrsTM34(coord, east_north);
			break;
		case 14: // ETRS89 / ETRS-TM36
			coord = gisToEtrsTM36(coord, east_north);
			break;
		case 15: // ETRS89 / ETRS-TMzn
			coord = gisToEtrsTMzn(coord, gisZone, east_north);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = gisToProjZone(coord, zone_nro[gisSystem], north_east);
			break;
		case 3067: // etrs
			coord = gisToEuref(coord);
			break;
		case 5048: // etrs
			// gisToEuref works in place, so the swap that follows acts on the converted values.
			gisToEuref(coord);
			coord = changeXY(coord);
			break;
		case 3046: // etrs
			coord = gisToEtrsTM34(coord, north_east);
			break;
		case 3047: // etrs
			// Zone 35 is mapped to meridian 27° inside gisToEtrsTMzn.
			coord = gisToEtrsTMzn(coord, 35, north_east);
			break;
		case 3048: // etrs
			coord = gisToEtrsTM36(coord, north_east);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = gisToEtrsGKn(coord, zone_nro[gisSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = gisToEtrsGKn(coord, zone_nro[gisSystem], north_east);
			break;
		case 4258: // etrs
			coord = gisToLatlonEtrs(coord);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + gisSystem);
		}
		return coord;
	}

	/**
	 * Gis->GK
	 * 
	 * @param in
	 * @param outZone
	 * @return gk
	 */
	private static double[] gisToEtrsGKn(double[] in, int outZone,
			boolean east_north) {

		// outZone −1 is resolved from slot 1 (the longitude) of the first converted pair.
		double[] out = gisToLatlonEtrs(in);
		return latlonEtrsToGKn(out, outZone == -1 ? gk_kaistanro(out[1]) : outZone,
				east_north);
	}

	private static double[] gisToEtrsTM34(double[] in, boolean east_north) {
		double[] out = gisToLatlonEtrs(in);
		return latlonEtrsToEtrsTM34(out, east_north);
	}

	private static double[] gisToEtrsTM36(double[] in, boolean east_north) {
		double[] out = gisToLatlonEtrs(in);
		return latlonEtrsToEtrsTM36(out, east_north);
	}

	private static double[] gisToEtrsTMzn(double[] in, int etrsZone,
			boolean east_north) {

		// Zone numbers are mapped to meridians first; −1 is left for the check that follows, which
		// uses the converted longitude.
		switch (etrsZone) {
		case 34:
			etrsZone = 21;
			break;
		case 35:
			etrsZone = 27;
			break;
		case 36:
			etrsZone = 33;
			break;
		}
		double[] out = gisToLatlonEtrs(in);
		return latlonEtrsToTMzn(out, etrsZone == -1 ? tm_kaistanro(out[1])
				: etrsZone, east_north);
	}

	/**
	 * Moves the GIS values to the YKJ origin and then applies the same Ykjetrs.transform step as
	 * ykjToEuref, in place.
	 */
	private static double[] gisToEuref(double[] gisDoubles) {
		gisDoubles = gisToYkj(gisDoubles);
		Ykjetrs.transform(gisDoubles, gisDoubles);
		return gisDoubles;
	}

	private static double[] gisToLatlonEtrs(double[] gisDoubles) {
		return eurefToLatlonEtrs(gisToEuref(gisDoubles));
	}

	private static double[] gisToLatlonKKJ(double[] gisDoubles) {
		return ykjToLatlonKKJ(gisToYkj(gisDoubles));
	}

	private static double[] gisToLonlatEtrs(double[] gisDoubles) {
		return eurefToLonlatEtrs(gisToEuref(gisDoubles));
	}

	private static double[] gisToProjZone(double[] coord, int zone,
			boolean east_north) {
		gisToYkj(coord);
		ykjToProjZone(coord, zone, east_north);
		return coord;
	}

	/**
	 * Each pair is moved to the GIS origin and then shifted. kkjToWgsShift takes slot 1 as y and
	 * returns [y, x], so the results are written back crosswise to keep the slot order. For
	 * example, a GIS value of 500,000,000 becomes 3,500,000 before the shift.
	 */
	private static double[] gisToWGS84(double[] arvo) {
		double[] uusi = {0, 0};
		for (int i = 0; i < arvo.length; i += 2) {
			if (debugPublic) {
				System.out.print("gisToWGS84 ");
				System.out.println(arvo[i] + "," + arvo[i + 1]);
			}

			arvo[i] = baseCoordX + arvo[i] / 1000d;
			arvo[i + 1] = baseCoordY + arvo[i + 1] / 1000d;
			uusi = kkjToWgsShift(arvo[i + 1], arvo[i]);
			arvo[i] = uusi[1];
			arvo[i + 1] = uusi[0];
		}
		return arvo;
	}

	/**
	 * Each coordinate is updated on its own, so the order of the two assignments does not matter.
	 */
	private static double[] gisToYkj(double[] value) {
		for (int i = 0; i < value.length; i += 2) {
			if (debugPublic) {
				System.out.print("gisToYkj ");
				System.out.println(value[i] + "," + value[i + 1]);
			}

			value[i + 1] = baseCoordY + value[i + 1] / 1000d;
			value[i] = baseCoordX + value[i] / 1000d;
		}
		return value;
	}

	/**
	 * Gauss-Krüger-projektion laskentakertoimet
	 * 
	 * @param a
	 *            isoakselin puolikas
	 * @param f
	 *            litistys
	 * @param k0
	 *            mittakaavakerroin
	 * @param falseEasting
	 *            false easting
	 * @param lambda0
	 *            keskimeridiaani
	 * @return kertoimet
	 */
	static double[] gk_init(double a, double f, double k0, double falseEasting,
			double lambda0) {

		// Slots 0–3 keep the inputs, 4 holds the semi-minor axis b, 5 the first eccentricity, 6
		// the scaled meridian radius, and 7–10 and 11–14 two sets of series coefficients in n.
		double[] kertoimet = new double[15];
		kertoimet[0] = a;
		kertoimet[1] = f;
		kertoimet[2] = falseEasting;
		kertoimet[3] = lambda0;

		double b = (1.0 - f) * a;
		kertoimet[4] = b;
		// d first holds the first eccentricity sqrt(a² − b²)/a and is then reused for n = (a −
		// b)/(a + b). For GRS80, b = 6,378,137 · (1 − 0.0033528107) ≈ 6,356,752.3.
		double d = Math.sqrt(a * a - b * b) / a;
		kertoimet[5] = d;
		d = (a - b) / (a + b);

		double n2 = d * d;
		double n3 = d * n2;
		double n4 = n2 * n2;
		// Slot 6 is a/(1 + n)·k0·(1 + n²/4 + n⁴/64), the radius that turns normalised arc values
		// into metres at the given scale.
		double k = a / (1.0 + d) * k0;
		kertoimet[6] = k * (1.0 + n2 / 4.0 + n4 / 64.0);

		// Slots 7–10 are the series coefficients for the ellipsoid-to-plane direction, and slots
		// 11–14, which differ from the third power on, are those for the reverse direction.
		kertoimet[7] = d / 2.0 - 2.0 * n2 / 3.0 + 5.0 * n3 / 16.0 + 41.0 * n4
				/ 180.0;
		kertoimet[8] = 13.0 * n2 / 48.0 - 3.0 * n3 / 5.0 + 557.0 * n4 / 1440.0;
		kertoimet[9] = 61.0 * n3 / 240.0 - 103.0 * n4 / 140.0;
		kertoimet[10] = 49561.0 * n4 / 161280.0;
		kertoimet[11] = d / 2.0 - 2.0 * n2 / 3 + 37.0 * n3 / 96.0 - n4 / 360;
		kertoimet[12] = n2 / 48.0 + n3 / 15.0 - 437.0 * n4 / 1440.0;
		kertoimet[13] = 17.0 * n3 / 480.0 - 37.0 * n4 / 840.0;
		kertoimet[14] = 4397.0 * n4 / 161280.0;

		return kertoimet;
	}

	/**
	 * Rounds by adding 0.5 and truncating, so 24.5 gives 25 and 24.49 gives 24. For negative input
	 * the truncation moves toward zero, so −0.7 gives 0.
	 */
	public static int gk_kaistanro(double d) {
		return (int) (d + 0.5);
	}

	/**
	 * Yksittäisen koordinaattiparin kaistanumero
	 * 
	 * @param easting
	 * @param northing
	 * @return
	 */
	public static int kaistanro(double easting, double northing) {
		// philambda infers the zone from the millions of the easting, and the longitude it returns
		// is mapped back to a zone number. For example, a longitude of 27° gives (27 − 16.5)/3 =
		// 3.5, which truncates to 3.
		return (int) ((philambda(northing, easting)[1] * degreesPerRadian - 16.5) / 3.0);
	}

	public static double[] latlonEtrsToCoordSystem(double[] coord,
			int etrsSystem, int etrsZone) {

		// The input is ETRS89 latitude, longitude in degrees. Case 7 with −1 takes the GK zone
		// from coord[1], the longitude of the first pair.
		switch (etrsSystem) {
		case 0:
			coord = latlonEtrsToGis(coord);
			break;
		case 1: // proj
			coord = latlonEtrsToProjZone(coord, etrsZone, east_north);
			break;
		case 2: // zone
			coord = latlonEtrsToProjZone(coord, 3, east_north);
			break;
		case 4: // latlon KKJ
			coord = latlonEtrsToLatlonKKJ(coord);
			break;
		case 6: // lonlat ETRS
			coord = changeXY(coord);
			break;
		case 7: // oma GK
			coord = latlonEtrsToGKn(coord,
					etrsZone == -1 ? gk_kaistanro(coord[1]) : etrsZone, east_north);
			break;
		case 11: // sama kuin ETRS89 / TM35FIN
			coord = latlonEtrsToEuref(coord, east_north);
			break;
		case 13: // ETRS89 / ETRS-TM34
			coord = latlonEtrsToEtrsTM34(coord, east_north);
			break;
		case 14: // ETRS89 / ETRS-TM36
			coord = latlonEtrsToEtrsTM36(coord, east_north);
			break;
		case 15: // ETRS89 / ETRS-TMzn
			switch (etrsZone) { // numero pitää viedä keskimeridiaaniksi
			case 34:
				etrsZone = 21;
				break;
			case 35:
				etrsZone = 27;
				break;
			case 36:
				etrsZone = 33;
				break;
			}
			coord = latlonEtrsToTMzn(coord, etrsZone, east_north);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = latlonEtrsToProjZone(coord, zone_nro[etrsSystem],
					north_east);
			break;
		case 3067: // etrs
			coord = latlonEtrsToEuref(coord, east_north);
			break;
		case 5048: // etrs
			// latlonEtrsToEuref changes coord in place, so the swap acts on the projected values.
			latlonEtrsToEuref(coord, east_north);
			coord = changeXY(coord);
			break;
		case 3046: // etrs
			coord = latlonEtrsToTMzn(coord, 21, north_east);
			break;
		case 3047: // etrs
			coord = latlonEtrsToTMzn(coord, 27, north_east);
			break;
		case 3048: // etrs
			coord = latlonEtrsToTMzn(coord, 33, north_east);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = latlonEtrsToGKn(coord, zone_nro[etrsSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = latlonEtrsToGKn(coord, zone_nro[etrsSystem], north_east);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + etrsSystem);
		}
		return coord;
	}

	/**
	 * Muunnos Latlon->TM34
	 * 
	 * @param in
	 * @param east_north
	 * @return
	 */
	private static double[] latlonEtrsToEtrsTM34(double[] in, boolean east_north) {

		// For each pair, the larger value, converted to radians, is passed first. Within Finland,
		// latitude exceeds longitude, so both latitude, longitude and longitude, latitude input
		// work there; with equal values the slot order is kept.
		GaussKrueger instance = GK_muunnos_etrs_tm34();

		Point2D p = new Point2D.Double();
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" latlonETRSToEtrsTM34");
				System.out.println(Math.toRadians(in[i]) + "," + Math.toRadians(in[i + 1]));
			}
			Point2D src = (in[i + 1] > in[i]) ? new Point2D.Double(Math.toRadians(in[i + 1]), Math.toRadians(in[i])) :
												new Point2D.Double(Math.toRadians(in[i]), Math.toRadians(in[i + 1]));
			instance.transform(src, p);
			// With east_north, Y goes to slot 0 and X to slot 1; this is the easting-first order
			// that the TM34 source methods read.
			if (east_north) {
				in[i] = p.getY();
				in[i + 1] = p.getX();
			} else {
				in[i] = p.getX();
				in[i + 1] = p.getY();
			}
		}
		return in;
	}

	/**
	 * Muunnos Latlon->TM36
	 * 
	 * @param in
	 * @param east_north
	 * @return
	 */
	private static double[] latlonEtrsToEtrsTM36(double[] in, boolean east_north) {

		// Same steps as latlonEtrsToEtrsTM34, using the 33° projection.
		GaussKrueger instance = GK_muunnos_etrs_tm36();

		Point2D p = new Point2D.Double();
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" latlonETRSToEtrsTM36");
				System.out.println(Math.toRadians(in[i]) + "," + Math.toRadians(in[i + 1]));
			}
			Point2D src = (in[i + 1] > in[i]) ? new Point2D.Double(Math.toRadians(in[i + 1]), Math.toRadians(in[i])) : 
										  new Point2D.Double(Math.toRadians(in[i]), Math.toRadians(in[i + 1]));
			instance.transform(src, p);
			if (east_north) {
				in[i] = p.getY();
				in[i + 1] = p.getX();
			} else {
				in[i] = p.getX();
				in[i + 1] = p.getY();
			}
		}
		return in;
	}

	/**
	 * Muunnos Latlon->Euref
	 * 
	 * @param in
	 * @param east_north
	 * @return
	 */
	private static double[] latlonEtrsToEuref(double[] in, boolean east_north) {

		// Unlike the TM34 and TM36 variants, there is no magnitude check here: slot 0 is always
		// taken as the latitude.
		GaussKrueger instance = GK_muunnos_etrs();
		Point2D p = new Point2D.Double();
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" latlonETRSToEuref");
				System.out.println(Math.toRadians(in[i]) + "," + Math.toRadians(in[i + 1]));
			}
			instance.transform(new Point2D.Double(Math.toRadians(in[i]), Math.toRadians(in[i + 1])), p);
			if (east_north) {
				in[i + 1] = p.getX();
				in[i] = p.getY();
			} else {
				in[i] = p.getX();
				in[i + 1] = p.getY();
			}
		}
		return in;
	}

	/**
	 * Muunnos Latlon->GKn
	 * 
	 * @param in
	 * @param etrsZone
	 *            tuloskaista, -1 päätellään koordinaateista
	 * @return gk
	 */
	private static double[] latlonEtrsToGKn(double[] in, int etrsZone,
			boolean east_north) {

		// The zone comes from the longitude of the first pair only, and all pairs use it. For
		// example, 24.6° gives zone 25, meridian 25° and false easting 25,500,000, at scale 1.
		double zone = etrsZone == -1 ? gk_kaistanro(in[1]) : etrsZone;
		double lam0 = Math.toRadians(zone);
		double fe = 1000000d * zone + 500000d;
		GaussKrueger instance = new GaussKrueger(GRS80_a, GRS80_f, 1.0d, fe, lam0);
		Point2D p = new Point2D.Double();

		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" latlonETRSToGKn");
				System.out.println(in[i + 1] + "," + in[i]);
			}

			double lat = Math.toRadians(in[i]);
			double lon = Math.toRadians(in[i + 1]);
			instance.transform(new Point2D.Double(lat, lon), p);

			if (east_north) {
				in[i] = p.getY();
				in[i + 1] = p.getX();
			} else {
				in[i] = p.getX();
				in[i + 1] = p.getY();
			}
		}
		return in;
	}

	/**
	 * Muunnos etrs->GIS
	 * 
	 * @param in
	 * @return gis koordinaatit
	 */
	private static double[] latlonEtrsToGis(double[] in) {
		// Projects to KKJ zone 3 (YKJ) and then moves the values to the GIS origin.
		return ykjToGis(latlonEtrsToProjZone(in, 3, east_north));
	}

	private static double[] latlonEtrsToLatlonKKJ(double[] in) {
		// The route goes from latitude/longitude to TM35, then through Ykjetrs to YKJ, and finally
		// inverse-projects with the fixed zone 3 to KKJ latitude/longitude.
		return ykjToLatlonKKJ(eurefToProjZone(latlonEtrsToEuref(in, east_north), 3, east_north));
	}

	private static double[] latlonEtrsToProjZone(double[] in, int outZone,
			boolean east_north) {
		return eurefToProjZone(latlonEtrsToEuref(in, east_north), outZone,
				east_north);
	}

	/**
	 * Muunnos latlon->TMzn
	 * 
	 * @param in
	 * @param etrsZone
	 *            kaistanumero (34-36), keskimeridiaani tai -1
	 * @return TMzn koordinaatit
	 */
	private static double[] latlonEtrsToTMzn(double[] in, int etrsZone,
			boolean east_north) {

		// Zone numbers 34–36 become meridians. −1 is then resolved by tm_kaistanro from in[1] of
		// the first pair, and any other value is used as the meridian. The projection uses scale
		// 0.9996 and false easting 500,000, with no false northing added here.
		switch (etrsZone) {
		case 34:
			etrsZone = 21;
			break;
		case 35:
			etrsZone = 27;
			break;
		case 36:
			etrsZone = 33;
			break;
		}
		etrsZone = etrsZone == -1 ? tm_kaistanro(in[1]) : etrsZone;
		double lam0 = Math.toRadians(etrsZone);
		double fe = 500000.0d;
		GaussKrueger instance = new GaussKrueger(GRS80_a, GRS80_f, 0.9996, fe, lam0);
		Point2D p = new Point2D.Double();
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" latlonEtrsToTMzn");
				System.out.println(in[i + 1] + "," + in[i]);
			}
			Point2D src = (in[i + 1] > in[i]) ? new Point2D.Double(Math.toRadians(in[i + 1]), Math.toRadians(in[i])) :
												  new Point2D.Double(Math.toRadians(in[i]), Math.toRadians(in[i + 1]));
			instance.transform(src, p);
			if (east_north) {
				in[i] = p.getY();
				in[i + 1] = p.getX();
			} else {
				in[i] = p.getX();
				in[i + 1] = p.getY();
			}
		}
		return in;
	}

	/**
	 * Latlon KKJ to coordsystem
	 * 
	 * @param llDoubles
	 * @param outSystem
	 * @param outZone
	 */
	public static double[] latlonKKJToCoordSystem(double[] llDoubles,
			int outSystem, int outZone) {
		// The input is KKJ latitude, longitude in degrees. Case 3 corrects only the first pair,
		// because latlonKKJtoWGS reads indices 0 and 1 only.
		switch (outSystem) {
		case 0:
			llDoubles = latlonKKJToGis(llDoubles);
			break;
		case 1: // proj
			llDoubles = latlonKKJToProjZone(llDoubles, outZone, east_north);
			break;
		case 2: // zone
			llDoubles = latlonKKJToProjZone(llDoubles, 3, east_north);
			break;
		case 3: // WGS
			llDoubles = latlonKKJTolatlonWGS(llDoubles);
			break;
		case 5: // latlon ETRS
			llDoubles = latlonKKJToLatlonEtrs(llDoubles);
			break;
		case 6: // lonlat ETRS
			llDoubles = latlonKKJToLonlatEtrs(llDoubles);
			break;
		case 7: // oma GK
			llDoubles = latlonKKJToEtrsGK(llDoubles, outZone, east_north);
			break;
		case 11: // sama kuin ETRS89 / TM35FIN
			llDoubles = latlonKKJToEuref(llDoubles);
			break;
		case 13: // ETRS89 / ETRS-TM34
			llDoubles = latlonKKJToTM34(llDoubles, east_north);
			break;
		case 14: // ETRS89 / ETRS-TM36
			llDoubles = latlonKKJToTM36(llDoubles, east_north);
			break;
		case 15: // ETRS89 / ETRS-TMzn
			llDoubles = latlonKKJToTMzn(llDoubles, outZone, east_north);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			llDoubles = latlonKKJToProjZone(llDoubles, zone_nro[outSystem], north_east);
			break;
		case 3067: // etrs
			llDoubles = latlonKKJToEuref(llDoubles);
			break;
		case 5048: // etrs
			llDoubles = latlonKKJToEuref(llDoubles);
			llDoubles = changeXY(llDoubles);
			break;
		case 3046: // etrs
			llDoubles = latlonKKJToTM34(llDoubles, north_east);
			break;
		case 3047: // etrs
			llDoubles = latlonKKJToTMzn(llDoubles, 35, north_east);
			break;
		case 3048: // etrs
			llDoubles = latlonKKJToTM36(llDoubles, north_east);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			llDoubles = latlonKKJToEtrsGK(llDoubles, zone_nro[outSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			llDoubles = latlonKKJToEtrsGK(llDoubles, zone_nro[outSystem], north_east);
			break;
		case 4258:
			llDoubles = latlonKKJToLatlonEtrs(llDoubles);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + outSystem);
		}
		return llDoubles;
	}

	/**
	 * Muunnos latlon KKJ->GKn
	 * 
	 * @param in
	 * @param outZone
	 * @return gk
	 */
	private static double[] latlonKKJToEtrsGK(double[] in, int outZone,
			boolean east_north) {

		// The GK target zone −1 is taken from the longitude of the first converted pair.
		double[] out = latlonKKJToLatlonEtrs(in);
		return latlonEtrsToGKn(out, outZone == -1 ? gk_kaistanro(out[1]) : outZone,
				east_north);
	}

	/**
	 * Projects to KKJ zone 3 (YKJ) and then applies Ykjetrs.transform, which gives the TM35 plane
	 * used by eurefToLatlonEtrs.
	 */
	private static double[] latlonKKJToEuref(double[] in) {
		return ykjToEuref(latlonKKJToProjZone(in, 3, east_north));
	}

	private static double[] latlonKKJToGis(double[] in) {
		return ykjToGis(latlonKKJToProjZone(in, 3, east_north));
	}

	private static double[] latlonKKJToLatlonEtrs(double[] in) {
		return eurefToLatlonEtrs(latlonKKJToEuref(in));
	}

	private static double[] latlonKKJToLonlatEtrs(double[] in) {
		return changeXY(latlonKKJToLatlonEtrs(in));
	}

	/**
	 * Muunnos latlon KKJ->kaista
	 * 
	 * @param in
	 * @param outZone
	 *            tuloskaista, -1 päätellään pituusasteesta
	 * @return kaistakoordinaatit
	 */
	private static double[] latlonKKJToProjZone(double[] in, int outZone,
			boolean east_north) {
		// A new GaussKrueger instance is built for every point. With outZone −1 each point gets
		// its own zone from its longitude: 25.2° gives (25.2 − 16.5)/3 = 2.9, which truncates to
		// 2, and 27.0° gives 3.
		Point2D p = new Point2D.Double();
		int kaistanro = outZone;
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" LatlonKKJToProjZone");
				System.out.println(Math.toRadians(in[i]) + "," + Math.toRadians(in[i + 1]));
			}
			// Converting to radians and multiplying by degreesPerRadian returns the longitude in
			// degrees, up to rounding.
			kaistanro = outZone == -1 ? (int) ((Math.toRadians(in[i + 1]) * degreesPerRadian - 16.5) / 3.0) : outZone;
			GaussKrueger instance = GK_muunnos_kkj(kaistanro);
			instance.transform(new Point2D.Double(Math.toRadians(in[i]), Math.toRadians(in[i + 1])), p);

			// With east_north, Y goes first; this is the easting-first KKJ order that
			// projZoneToLatlonKKJ accepts because it sorts by magnitude.
			if (east_north) {
				in[i] = p.getY();
				in[i + 1] = p.getX();
			} else {
				in[i] = p.getX();
				in[i + 1] = p.getY();
			}
		}
		return in;
	}

	/**
	 * Muunnos latlon KKJ->TM34
	 * 
	 * @param in
	 * @return
	 */
	private static double[] latlonKKJToTM34(double[] in, boolean east_north) {
		double[] out = latlonKKJToLatlonEtrs(in);
		return latlonEtrsToEtrsTM34(out, east_north);
	}

	/**
	 * Muunnos latlon KKJ->TM36
	 * 
	 * @param in
	 * @return
	 */
	private static double[] latlonKKJToTM36(double[] in, boolean east_north) {
		double[] out = latlonKKJToLatlonEtrs(in);
		return latlonEtrsToEtrsTM36(out, east_north);
	}

	private static double[] latlonKKJToTMzn(double[] in, int etrsZone,
			boolean east_north) {
		double[] out = latlonKKJToLatlonEtrs(in);
		return latlonEtrsToTMzn(out, etrsZone, east_north);
	}

	private static double[] latlonKKJTolatlonWGS(double[] latlon) {
		return latlonKKJtoWGS(latlon);
	}

	/**
	 * Latlon KKJ -&gt; WGS84 polynomikorjauksella
	 * 
	 * @param latlon
	 *            latlon kkj
	 * @return latlon
	 */
	private static double[] latlonKKJtoWGS(double[] latlon) {

		// Only indices 0 and 1 are read and updated. Both corrections are quadratic polynomials in
		// degrees whose result is in arcseconds; at 60°N, 25°E the latitude term comes to about
		// +0.61″.
		double latk = latlon[0], lonk = latlon[1];
		// korjaukset kaarisekunteina
		double latkorr = Math.toRadians(-0.269982 * latk + 1.24867 + 0.19133 * lonk + 0.00356119 * latk * latk
				+ -0.00122312 * latk * lonk + -0.000335514 * lonk * lonk) / 3600.0;
		double lonkorr = Math.toRadians(1.14183 * latk + -28.6111 + -0.581428 * lonk + -0.0152421 * latk * latk
				+ 0.0118177 * latk * lonk + 0.000826646 * lonk * lonk) / 3600.0;
		// The correction is added in radians and the result converted back, so the output stays in
		// degrees.
		latlon[0] = Math.toDegrees(Math.toRadians(latk) + latkorr);
		latlon[1] = Math.toDegrees(Math.toRadians(lonk) + lonkorr);
		return latlon;
	}

	public static double[] lonlatEtrsToCoordSystem(double[] coord,
			int etrsSystem, int etrsZone) {
		// The input is ETRS89 longitude, latitude. Cases that reuse latitude-first helpers swap
		// first, and cases 5 and 4258 only swap.
		switch (etrsSystem) {
		case 0:
			coord = lonlatEtrsToGis(coord);
			break;
		case 1: // proj
			coord = lonlatEtrsToProjZone(coord, etrsZone, east_north);
			break;
		case 2: // zone
			coord = lonlatEtrsToProjZone(coord, 3, east_north);
			break;
		case 4: // latlon KKJ
			coord = lonlatEtrsToLatlonKKJ(coord);
			break;
		case 5: // latlon ETRS
			coord = changeXY(coord);
			break;
		case 7: // oma GK
			// In longitude-first input the longitude is coord[0], so that slot picks the GK zone.
			coord = lonlatEtrsToEtrsGK(coord, etrsZone == -1 ? gk_kaistanro(coord[0]) : etrsZone, east_north);
			break;
		case 11: // sama kuin ETRS89 / TM35FIN
			coord = lonlatEtrsToEuref(coord);
			break;
		case 13: // ETRS89 / ETRS-TM34

			coord = changeXY(coord);
			coord = latlonEtrsToEtrsTM34(coord, east_north);
			break;
		case 14: // ETRS89 / ETRS-TM36
			coord = changeXY(coord);
			coord = latlonEtrsToEtrsTM36(coord, east_north);
			break;
		case 15: // ETRS89 / ETRS-TMzn
			coord = changeXY(coord);
			coord = latlonEtrsToTMzn(coord, etrsZone, east_north);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = lonlatEtrsToProjZone(coord, zone_nro[etrsSystem], north_east);
			break;
		case 3067: // etrs
			coord = lonlatEtrsToEuref(coord);
			break;
		case 5048: // etrs
			coord = lonlatEtrsToEuref(coord);
			coord = changeXY(coord);
			break;
		case 3046: // etrs
			coord = changeXY(coord);
			coord = latlonEtrsToEtrsTM34(coord, north_east);
			break;
		case 3047: // etrs
			// lonlatEtrsToEuref always stores the easting first, so the swap gives the
			// northing-first order of EPSG 3047.
			coord = lonlatEtrsToEuref(coord);
			coord = changeXY(coord);
			break;
		case 3048: // etrs
			coord = changeXY(coord);
			coord = latlonEtrsToEtrsTM36(coord, north_east);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = lonlatEtrsToEtrsGK(coord, zone_nro[etrsSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = lonlatEtrsToEtrsGK(coord, zone_nro[etrsSystem], north_east);
			break;
		case 4258: // etrs latlon
			coord = changeXY(coord);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + etrsSystem);
		}
		return coord;
	}

	/**
	 * Muunnos lonlat ETRS->GKn
	 * 
	 * @param in
	 * @param outZone
	 * @return gk
	 */
	private static double[] lonlatEtrsToEtrsGK(double[] in, int outZone,
			boolean east_north) {
		// Routes through TM35 and back to latitude/longitude before projecting to the GK zone.
		return eurefToEtrsGKn(lonlatEtrsToEuref(in),outZone,east_north);
	}

	/**
	 * Slot 0 is the longitude, so the pair is handed over as (latitude, longitude). The output is
	 * always easting, northing, because there is no east_north argument.
	 */
	private static double[] lonlatEtrsToEuref(double[] in) {
		GaussKrueger instance = GK_muunnos_etrs();
		Point2D p = new Point2D.Double();
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" latlonETRSToEuref");
				System.out.println(Math.toRadians(in[i + 1]) + "," + Math.toRadians(in[i]));
			}
			instance.transform(new Point2D.Double(Math.toRadians(in[i + 1]), Math.toRadians(in[i])), p);

			in[i + 1] = p.getX();
			in[i] = p.getY();
		}
		return in;
	}

	private static double[] lonlatEtrsToGis(double[] in) {
		return ykjToGis(lonlatEtrsToProjZone(in, 3, east_north));
	}

	private static double[] lonlatEtrsToLatlonKKJ(double[] in) {
		return eurefToLatlonKKJ(lonlatEtrsToEuref(in));
	}

	private static double[] lonlatEtrsToProjZone(double[] in, int outZone,
			boolean east_north) {
		return eurefToProjZone(lonlatEtrsToEuref(in), outZone, east_north);
	}

	/**
	 * Laskee KKJ-kaistakoordinaateista geodeettiset koordinaatit; kaista
	 * päätellään itäkoordinaatin miljoonista.
	 * 
	 * @param northing
	 * @param easting
	 * @return leveys ja pituus (rad)
	 */
	private static double[] philambda(double northing, double easting) { 
		// The zone is the truncated millions of the easting, and 57.2957795131 converts degrees to
		// radians. For example, easting 3,450,000 gives zone 3, meridian 27° and false easting
		// 3,500,000.
		int kaista = (int) (easting / 1000000d);
		double lam0 = (kaista * 3 + 18) / 57.2957795131;
		double fe = kaista * 1000000d + 500000.00;
		return gaussToGeodetic(northing, easting, fe, lam0);
	}

	public static double[] projZoneToCoordSystem(double[] coord,
			int outSystem, int outZone) {
		// The source is a KKJ zone plane whose zone is inferred from the coordinates; outZone is
		// the target zone for cases 1, 4, 7, 12 and 15.
		switch (outSystem) {
		case 0:
			// −1 makes projZoneToLatlonKKJ pick the source zone per point.
			coord = projZoneToGis(coord, -1);
			break;
		case 1: // proj
			coord = projZoneToProjZone(coord, outZone, east_north);
			break;
		case 2: // zone
			coord = projZoneToYkj(coord, east_north);
			break;
		case 3: // WGS
			coord = projZoneToWGS84(coord);
			break;
		case 4: // latlon KKJ
			coord = projZoneToLatlonKKJ(coord, outZone);
			break;
		case 5: // latlon ETRS
			coord = projZoneToLatlonEtrs(coord);
			break;
		case 6: // lonlat ETRS
			coord = projZoneToLonlatEtrs(coord);
			break;
		case 7: // oma GK
			coord = projZoneToEtrsGKn(coord, outZone, east_north);
			break;
		case 11: // euref
			coord = projZoneToEuref(coord);
			break;
		case 12: // ekj
			coord = projZoneToEkj(coord, outZone);
			break;
		case 13: // ETRS89 / ETRS-TM34
			coord = projZoneToEtrsTM34(coord, east_north);
			break;
		case 14: // ETRS89 / ETRS-TM36
			coord = projZoneToEtrsTM36(coord, east_north);
			break;
		case 15: // ETRS89 / ETRS-TMzn
			// After mapping, projZoneToEtrsTMzn treats −1 as "choose from the longitude".
			switch (outZone) { // numero pitää viedä keskimeridiaaniksi
			case 34:
				outZone = 21;
				break;
			case 35:
				outZone = 27;
				break;
			case 36:
				outZone = 33;
				break;
			}
			coord = projZoneToEtrsTMzn(coord, outZone, east_north);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = projZoneToProjZone(coord, zone_nro[outSystem], north_east);
			break;
		case 3046: // etrs
			coord = projZoneToEtrsTMzn(coord, 21, north_east);
			break;
		case 3047: // etrs
			coord = projZoneToEtrsTMzn(coord, 27, north_east);
			break;
		case 3048: // etrs
			coord = projZoneToEtrsTMzn(coord, 33, north_east);
			break;
		case 3067: // etrs
			coord = projZoneToEuref(coord);
			break;
		case 5048: // etrs
			coord = projZoneToEuref(coord);
			coord = changeXY(coord);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = projZoneToEtrsGKn(coord, zone_nro[outSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = projZoneToEtrsGKn(coord, zone_nro[outSystem], north_east);
			break;
		case 4258: // etrs
			coord = projZoneToLatlonEtrs(coord);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + outSystem);
		}
		return coord;
	}

	/**
	 * For zone 3, (3,400,000, 6,700,000) becomes (400,000,000, 700,000,000); an outZone of 0 or
	 * less skips the offsets and only multiplies by 1000.
	 */
	public static double[] projZoneToEkj(double[] coord, int outZone) {
		// poistetaan kaistan false easting/northing ja muutetaan millimetreiksi
		int fe = 0;
		int fn = 0;
		if (outZone > 0) {
			fe = outZone * 1000000;
			fn = 6000000;
		}
		for (int i = 0; i < coord.length; i += 2) {
			coord[i] = (coord[i] - fe) * 1000d;
			coord[i + 1] = (coord[i + 1] - fn) * 1000d;
		}
		return coord;
	}

	/**
	 * Muunnos kaista->etrsGK
	 * 
	 * @param in
	 * @param outZone
	 * @return gk
	 */
	private static double[] projZoneToEtrsGKn(double[] in, int outZone,
			boolean east_north) {
		// The target −1 is resolved from the longitude in slot 1 of the first converted pair.
		double[] out = projZoneToLatlonEtrs(in);
		return latlonEtrsToGKn(out, outZone == -1 ? gk_kaistanro(out[1]) : outZone,
				east_north);
	}

	private static double[] projZoneToEtrsTM34(double[] in, boolean east_north) {
		double[] out = projZoneToLatlonEtrs(in);
		return latlonEtrsToEtrsTM34(out, east_north);
	}

	/**
	 * Muunnos projZoneToEtrsTM36
	 * 
	 * @param in
	 * @return
	 */
	private static double[] projZoneToEtrsTM36(double[] in, boolean east_north) {
		double[] out = projZoneToLatlonEtrs(in);
		return latlonEtrsToEtrsTM36(out, east_north);
	}

	/**
	 * Muunnos proj->TMzn
	 * 
	 * @param in
	 * @param outZone
	 * @return
	 */
	private static double[] projZoneToEtrsTMzn(double[] in, int outZone,
			boolean east_north) {
		double[] out = projZoneToLatlonEtrs(in);
		return latlonEtrsToTMzn(out, outZone == -1 ? tm_kaistanro(out[1]) : outZone,
				east_north);
	}

	/**
	 * Any KKJ zone is first reprojected to zone 3 and then passed through Ykjetrs.transform.
	 */
	private static double[] projZoneToEuref(double[] in) {
		in = projZoneToProjZone(in, 3, east_north);
		Ykjetrs.transform(in, in);
		return in;
	}

	/**
	 * Muunnos zoneToGis
	 * 
	 * @param in
	 * @param fromZone
	 * @return gis yksiköt
	 */
	private static double[] projZoneToGis(double[] in, int fromZone) {
		// fromZone −1 infers the source zone per point; latlonKKJToGis then projects to zone 3 and
		// moves the values to the GIS origin.
		return latlonKKJToGis(projZoneToLatlonKKJ(in, fromZone));
	}

	private static double[] projZoneToLatlonEtrs(double[] in) {
		return eurefToLatlonEtrs(projZoneToEuref(in));
	}

	/**
	 * Muunnos kaista->latlon KKJ
	 * 
	 * @param in
	 * @param fromZone
	 *            lähtökaista, -1 päätellään koordinaateista
	 * @return latlon KKJ
	 */
	private static double[] projZoneToLatlonKKJ(double[] in, int fromZone) {
		// With fromZone −1, the zone −1 projection built here is replaced on the first point,
		// because the inferred zone differs from −1. After that the instance is rebuilt only when
		// a point's zone differs from the previous one.
		Point2D p = new Point2D.Double();
		GaussKrueger instance = GK_muunnos_kkj(fromZone);
		int kaistanro = fromZone;
		for (int i = 0; i < in.length; i += 2) {
			if (debugPublic) {
				System.out.print(" projZoneToLatlonKKJ");
				System.out.println(in[i] + "," + in[i + 1]);
			}
			Point2D src;
			// KKJ northings exceed zone eastings, so the larger value is taken as the northing and
			// the smaller one gives the zone. For example, (3,450,000, 6,700,000) gives zone
			// floor(3.45) = 3 and source point (6,700,000, 3,450,000).
			if (in[i + 1] > in[i]) {
				if (fromZone == -1) {
					int kaista = (int) Math.floor(in[i] / 1000000d);
					if (kaistanro != kaista) {
						instance = GK_muunnos_kkj(kaista);
						kaistanro = kaista;
					}
				}
				src = new Point2D.Double(in[i + 1], in[i]);
			} else {
				if (fromZone == -1) {
					int kaista = (int) Math
							.floor(in[i + 1] / 1000000d);
					if (kaistanro != kaista) {
						instance = GK_muunnos_kkj(kaista);
						kaistanro = kaista;
					}
				}
				src = new Point2D.Double(in[i], in[i + 1]);
			}
			instance.inverseTransform(src, p);
			// The results are in degrees, with X in slot 0, which the KKJ latitude/longitude steps
			// read as the latitude.
			in[i] = Math.toDegrees(p.getX());
			in[i + 1] = Math.toDegrees(p.getY());
		}
		return in;
	}

	private static double[] projZoneToLonlatEtrs(double[] in) {
		return eurefToLonlatEtrs(projZoneToEuref(in));
	}

	/**
	 * Muunnos kaistalta toiselle
	 * 
	 * @param in
	 * @param outzone
	 * @return kaistakoordinaatit
	 */
	private static double[] projZoneToProjZone(double[] in, int outzone,
			boolean east_north) {
		// The source zone is always inferred; outzone −1 lets latlonKKJToProjZone choose a zone
		// per point from the longitude.
		return latlonKKJToProjZone(projZoneToLatlonKKJ(in, -1), outzone,
				east_north);
	}

	/**
	 * Muunnos kaista->WGS84
	 * 
	 * @param value
	 * @return
	 */
	private static double[] projZoneToWGS84(double[] value) {
		double[] uusi = {0, 0};
		for (int i = 0; i < value.length; i += 2) {
			if (debugPublic) {
				System.out.print("projZoneToWGS84 ");
				System.out.println(value[i] + "," + value[i + 1]);
			}
			value = projZoneToProjZone(value, 3, east_north);
			// kkjToWgsShift receives slot 1 as y and returns [y, x], so the results are stored
			// crosswise to keep the slot order.
			uusi = kkjToWgsShift(value[i + 1], value[i]);
			value[i] = uusi[1];
			value[i + 1] = uusi[0];
		}
		return value;
	}

	/**
	 * Muunnos kaista->YKJ
	 * 
	 * @param value
	 * @return
	 */
	private static double[] projZoneToYkj(double[] value, boolean east_north) {
		// Same chain as projZoneToProjZone with the target fixed to zone 3.
		return latlonKKJToProjZone(projZoneToLatlonKKJ(value, -1), 3, east_north);
	}

	/**
	 * TM-kaistan keskimeridiaani pituusasteesta
	 * 
	 * @param d
	 *            pituusaste
	 * @return keskimeridiaani
	 */
	public static int tm_kaistanro(double d) {
		// There is no range check: everything below 24.0° maps to 21 and everything from 30.0° up
		// to 33. For example, 23.9 gives 21, 24.0 gives 27 and 30.0 gives 33.
		if (d < 24.0) {
			return 21;
		} else if (d < 30.0) {
			return 27;
		}
		return 33;
	}

	/**
	 * Koordinaatiston muunnokset
	 * 
	 * @param coord
	 *            double []
	 * @param inSystem
	 *            lähtökoordinaatisto
	 * @param outSystem
	 *            tuloskoordinaatisto
	 * @param outZone
	 *            tuloskaista
	 * @return tuloskoordinaatit
	 */
	public static double[] transform(double[] coord, int inSystem,
			int outSystem, int outZone) {
		// The source code selects the parser, and outZone is passed through unchanged. The EPSG
		// codes 3046, 3047, 3048 and 5048 store the northing first, so they are swapped before
		// being handled as the matching easting-first source.
		switch (inSystem) {
		case 0: // GIS
			coord = gisToCoordSystem(coord, outSystem, outZone);
			break;
		case 1: // proj
			coord = projZoneToCoordSystem(coord, outSystem, outZone);
			break;
		case 2: // zone
			coord = ykjToCoordSystem(coord, outSystem, outZone);
			break;
		case 3: // wgs
			coord = WgsToCoordSystem(coord, outSystem, outZone);
			break;
		case 4: // latlon KKJ
			coord = latlonKKJToCoordSystem(coord, outSystem, outZone);
			break;
		case 5: // latlon ETRS
			coord = latlonEtrsToCoordSystem(coord, outSystem, outZone);
			break;
		case 6: // lonlat ETRS
			coord = lonlatEtrsToCoordSystem(coord, outSystem, outZone);
			break;
		case 7: // ETRS GK
			coord = etrsGKnToCoordSystem(coord, outSystem, outZone);
			break;
		case 11: // etrs
			coord = eurefToCoordSystem(coord, outSystem, outZone);
			break;
		case 12: // ekj
			coord = ekjToCoordSystem(coord, outSystem, outZone);
			break;
		case 13: // etrs
			coord = etrsTM34ToCoordSystem(coord, outSystem, outZone);
			break;
		case 14: // etrs
			coord = etrsTM36ToCoordSystem(coord, outSystem, outZone);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = projZoneToCoordSystem(coord, outSystem, outZone);
			break;
		case 3046: // etrs
			// After the swap the array holds the easting first, as etrsTM34ToCoordSystem expects.
			coord = changeXY(coord);
			coord = etrsTM34ToCoordSystem(coord, outSystem, outZone);
			break;
		case 3047: // etrs
			coord = changeXY(coord);
			coord = eurefToCoordSystem(coord, outSystem, outZone);
			break;
		case 3048: // etrs
			coord = changeXY(coord);
			coord = etrsTM36ToCoordSystem(coord, outSystem, outZone);
			break;
		case 3067: // etrs
			coord = eurefToCoordSystem(coord, outSystem, outZone);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = etrsGKnToCoordSystem(coord, outSystem, outZone);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = etrsGKnToCoordSystem(coord, outSystem, outZone);
			break;
		case 4258:
			coord = latlonEtrsToCoordSystem(coord, outSystem, outZone);
			break;

		case 5048: // etrs
			coord = changeXY(coord);
			coord = eurefToCoordSystem(coord, outSystem, outZone);
			break;

		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, lähtökoordinaatisto: " + inSystem);
		}
		return coord;
	}

	/**
	 * Koordinaatiston muunnokset
	 * 
	 * @param coord
	 *            double []
	 * @param inSystem
	 *            lähtökoordinaatisto
	 * @param outSystem
	 *            tuloskoordinaatisto
	 * @param outZone
	 *            lähtökaista TMzn-koordinaatistolle, 0 jos kaista on
	 *            zoneDirect
	 * @param zoneDirect
	 *            tuloskaista
	 * @return tuloskoordinaatit
	 */
	public static double[] transform(double[] coord, int inSystem,
			int outSystem, int outZone, int zoneDirect) {
		// Here outZone matters only for source 15; every other source receives zoneDirect as its
		// zone argument.
		switch (inSystem) {
		case 0: // GIS
			coord = gisToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 1: // proj
			coord = projZoneToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 2: // zone
			coord = ykjToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 3: // wgs
			coord = WgsToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 4: // latlon KKJ
			coord = latlonKKJToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 5: // latlon ETRS
			coord = latlonEtrsToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 6: // lonlat ETRS
			coord = lonlatEtrsToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 7: // ETRS GK
			coord = etrsGKnToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 11: // etrs
			coord = eurefToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 12: // ekj
			coord = ekjToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 13: // etrs
			coord = etrsTM34ToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 14: // etrs
			coord = etrsTM36ToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 15: { // etrsTMzn
			int tmOutZone;
			// An outZone of 0 means zoneDirect names the source TM zone and the target zone is
			// inferred (−1). Otherwise outZone is the source zone and zoneDirect the target.
			if (outZone == 0) {
				tmOutZone = -1;
				outZone = zoneDirect;
			} else {
				tmOutZone = zoneDirect;
			}
			coord = etrsTMznToCoordSystem(coord, outSystem, outZone, tmOutZone);
			break;
		}
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = projZoneToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 3046: // etrs
			coord = changeXY(coord);
			coord = etrsTM34ToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 3047: // etrs
			coord = changeXY(coord);
			coord = eurefToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 3048: // etrs
			coord = changeXY(coord);
			coord = etrsTM36ToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 3067: // etrs
			coord = eurefToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = etrsGKnToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = etrsGKnToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 4258:
			coord = latlonEtrsToCoordSystem(coord, outSystem, zoneDirect);
			break;
		case 5048: // etrs
			coord = changeXY(coord);
			coord = eurefToCoordSystem(coord, outSystem, zoneDirect);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, lähtökoordinaatisto: " + inSystem);
		}
		return coord;
	}

	/**
	 * Both conversions go through wgsToLatlonKKJ, so only the first pair is corrected before
	 * projection.
	 */
	private static double[] wgsToEtrsTM35FIN(double[] latlon) {
		return latlonKKJToEuref(wgsToLatlonKKJ(latlon));
	}

	private static double[] wgsToGis(double[] latlon) {
		return latlonKKJToGis(wgsToLatlonKKJ(latlon));
	}

	/**
	 * WGS84 -&gt; latlon KKJ polynomikorjauksella
	 * 
	 * @param latlon
	 *            latlon wgs
	 * @return latlon KKJ
	 */
	private static double[] wgsToLatlonKKJ(double[] latlon) {
		// Only indices 0 and 1 are read and updated. The coefficients are close to the negatives
		// of those in latlonKKJtoWGS; at 60°N, 25°E the latitude term comes to about −0.61″,
		// undoing the +0.61″ of that method.
		double latk = latlon[0], lonk = latlon[1];
		// korjaukset kaarisekunteina
		double latkorr = Math.toRadians(0.269941 * latk + -1.24766 + -0.191342 * lonk + -0.00356086 * latk * latk
				+ 0.00122353 * latk * lonk + 0.000335456 * lonk * lonk) / 3600.0;
		double lonkorr = Math.toRadians(-1.14139 * latk + 28.6008 + 0.581329 * lonk + 0.0152376 * latk * latk
				+ -0.0118166 * latk * lonk + -0.000826201 * lonk * lonk) / 3600.0;
		latlon[0] = Math.toDegrees(Math.toRadians(latk) + latkorr);
		latlon[1] = Math.toDegrees(Math.toRadians(lonk) + lonkorr);
		return latlon;
	}

	private static double[] wgsToProjZone(double[] latlon, int outZone,
			boolean east_north) {
		return latlonKKJToProjZone(wgsToLatlonKKJ(latlon), outZone,
				east_north);
	}

	/**
	 * YKJ koordinaatiston muunnokset
	 * 
	 * @param coord
	 *            double []
	 * @param ykjSystem
	 *            tuloskoordinaatisto
	 * @param ykjZone
	 *            kaistanumero
	 * @return tuloskoordinaatit
	 */
	public static double[] ykjToCoordSystem(double[] coord, int ykjSystem,
			int ykjZone) {
		// The source is YKJ, that is, KKJ zone 3. ykjZone is the target zone for cases 1, 7 and
		// 15, and the EPSG cases set the target themselves.
		switch (ykjSystem) {
		case 0:
			coord = ykjToGis(coord);
			break;
		case 1: // ProjZone
			coord = ykjToProjZone(coord, ykjZone, east_north);
			break;
		case 3: // WGS
			coord = projZoneToWGS84(coord);
			break;
		case 4:
			coord = ykjToLatlonKKJ(coord);
			break;
		case 5: // latlon etrs
			coord = projZoneToLatlonEtrs(coord);
			break;
		case 6: // lonlat etrs
			coord = projZoneToLonlatEtrs(coord);
			break;
		case 7: // etrs-fin GKn
			coord = projZoneToEtrsGKn(coord, ykjZone, east_north);
			break;
		case 11: // euref
			coord = ykjToEuref(coord);
			break;
		case 13: // ETRS-TM34
			coord = ykjToEtrsTM34(coord, east_north);
			break;
		case 14: // ETRS-TM36
			coord = ykjToEtrsTM36(coord, east_north);
			break;
		case 15: // ETRS-TMzn
			switch (ykjZone) { // numero pitää viedä keskimeridiaaniksi
			case 34:
				ykjZone = 21;
				break;
			case 35:
				ykjZone = 27;
				break;
			case 36:
				ykjZone = 33;
				break;
			}
			coord = projZoneToEtrsTMzn(coord, ykjZone, east_north);
			break;
		case 3386: // KKJ-kaistat
		case 3387:
		case 2391:
		case 2392:
		case 2393:
		case 2394:
			coord = ykjToProjZone(coord, zone_nro[ykjSystem], north_east);
			break;
		case 3046: // etrs
			coord = ykjToEtrsTM34(coord, north_east);
			break;
		case 3047: // etrs
			// Zone 35 becomes meridian 27° inside latlonEtrsToTMzn.
			coord = projZoneToEtrsTMzn(coord, 35, north_east);
			break;
		case 3048: // etrs
			coord = ykjToEtrsTM36(coord, north_east);
			break;
		case 3067: // etrs
			coord = ykjToEuref(coord);
			break;
		case 5048: // etrs
			coord = ykjToEuref(coord);
			coord = changeXY(coord);
			break;
		case 3873: // etrs
		case 3874:
		case 3875:
		case 3876:
		case 3877:
		case 3878:
		case 3879:
		case 3880:
		case 3881:
		case 3882:
		case 3883:
		case 3884:
		case 3885:
			coord = projZoneToEtrsGKn(coord, zone_nro[ykjSystem], north_east);
			break;
		case 3126: // etrs
		case 3127:
		case 3128:
		case 3129:
		case 3130:
		case 3131:
		case 3132:
		case 3133:
		case 3134:
		case 3135:
		case 3136:
		case 3137:
		case 3138:
			coord = projZoneToEtrsGKn(coord, zone_nro[ykjSystem], north_east);
			break;

		case 4258: // etrs
			coord = projZoneToLatlonEtrs(coord);
			break;
		default:
			throw new IllegalArgumentException("Muunnosta ei määritelty, tuloskoordinaatisto: " + ykjSystem);
		}
		return coord;
	}

	private static double[] ykjToEtrsTM34(double[] in, boolean east_north) {
		double[] out = projZoneToLatlonEtrs(in);
		return latlonEtrsToEtrsTM34(out, east_north);
	}

	/**
	 * Muunnos ykj->EtrsTM36
	 * 
	 * @param in
	 * @return
	 */
	private static double[] ykjToEtrsTM36(double[] in, boolean east_north) {
		double[] out = projZoneToLatlonEtrs(in);
		return latlonEtrsToEtrsTM36(out, east_north);
	}

	/**
	 * Applies Ykjetrs.transform in place, with the same array as input and output.
	 */
	private static double[] ykjToEuref(double[] value) {
		Ykjetrs.transform(value, value);
		return value;
	}

	/**
	 * YKJ -&gt; GIS
	 * 
	 * @param value
	 * @return gis koordinaatit
	 */
	private static double[] ykjToGis(double[] value) {
		// Reverses gisToYkj, so 3,500,000 on x becomes (3,500,000 − 3,000,000) · 1000 =
		// 500,000,000.
		for (int i = 0; i < value.length; i += 2) {
			if (debugPublic) {
				System.out.print("ProjZoneToGis ");
				System.out.println(value[i] + "," + value[i + 1]);
			}

			value[i + 1] = (value[i + 1] - baseCoordY) * 1000d;
			value[i] = (value[i] - baseCoordX) * 1000d;
		}
		return value;
	}

	/**
	 * The source zone is fixed at 3, with no per-point inference.
	 */
	private static double[] ykjToLatlonKKJ(double[] value) {
		return projZoneToLatlonKKJ(value, 3);
	}

	/**
	 * Both steps change coord in place, so their return values are not needed.
	 */
	private static double[] ykjToProjZone(double[] coord, int zone, boolean east_north) {
		ykjToLatlonKKJ(coord);
		latlonKKJToProjZone(coord, zone, east_north);
		return coord;
	}

	/**
	 * Taulu EPSG-koodista kaistanumeroon
	 * 
	 * @return
	 */
	private static int[] zonet() {
		// Codes not set here read as 0, the same value as code 3386, so an unlisted code passed in
		// by mistake would silently mean KKJ zone 0. The GK values 19–31 are GK meridians in
		// degrees, and the same list appears under two ranges of codes.
		int[] zones = new int[3886];
		zones[3386] = 0;
		zones[2391] = 1;
		zones[2392] = 2;
		zones[2393] = 3;
		zones[2394] = 4;
		zones[3387] = 5;

		zones[3873] = 19;
		zones[3874] = 20;
		zones[3875] = 21;
		zones[3876] = 22;
		zones[3877] = 23;
		zones[3878] = 24;
		zones[3879] = 25;
		zones[3880] = 26;
		zones[3881] = 27;
		zones[3882] = 28;
		zones[3883] = 29;
		zones[3884] = 30;
		zones[3885] = 31;

		zones[3126] = 19;
		zones[3127] = 20;
		zones[3128] = 21;
		zones[3129] = 22;
		zones[3130] = 23;
		zones[3131] = 24;
		zones[3132] = 25;
		zones[3133] = 26;
		zones[3134] = 27;
		zones[3135] = 28;
		zones[3136] = 29;
		zones[3137] = 30;
		zones[3138] = 31;
		return zones;
	}

	/**
	 * 
	 * @param debugPublic
	 *            = true tulostaa muunnosten välivaiheet
	 * @param debugPrivate
	 *            = true tulostaa laskentarutiinien parametrit
	 */
	public void setDebug(boolean debugPublic, boolean debugPrivate) {

		// The fields are static, so this instance method changes the debug output of every
		// conversion in the process.
		KKJMuunnos.debugPublic = debugPublic;
		KKJMuunnos.debugPrivate = debugPrivate;
	}

	/**
	 * Edestakaisen tasokoordinaatti/geodeettinen -muunnoksen testi ja
	 * ajanotto 10000 kierrokselle
	 */
	public void tarkastusOma() {

		// Runs 10,000 round trips of gaussToGeodetic followed by gdelt, starting from northing
		// 6,740,000 and easting 3,500,000, and prints the start point, the end point and the time
		// taken, so any drift between the two series shows in the printed values.
		long aika = System.currentTimeMillis();
		System.out.print(" alkup. p= ");
		System.out.print(6740000d);
		System.out.print(" i= ");
		System.out.print(3500000d);
		System.out.println("");

		double lam = 3500000d, phi = 6740000d;

		for (int i = 1; i < 10001; i++) {
			// parittomilla kierroksilla kaista 1, parillisilla kaista 3
			int kaista;
			// i − i/2·2 is the remainder of i divided by 2, so odd rounds use zone 1 and even
			// rounds zone 3.
			if (i - i / 2 * 2 == 1) {
				kaista = 1;
			} else {
				kaista = 3;
			}
			double fe = kaista * 1000000d + 500000d;
			double lam0 = (kaista * 3 + 18d) / degreesPerRadian;
			// The zone's meridian and false easting are used for both directions, so each round
			// trip should return its own input.
			double[] geod = gaussToGeodetic(phi, lam, fe, lam0);
			double[] taso = gdelt(geod[0], geod[1], lam0, fe);
			phi = taso[0];
			lam = taso[1];
		}
		System.out.print(" muunnettu p= ");
		System.out.print(phi);
		System.out.print(" i= ");
		System.out.print(lam);
		System.out.println("");
		System.out.println(" aikaa kului " + (System
				.currentTimeMillis() - aika) + " millisekuntia 10000 kierroksen looppiin.");
	}

}
