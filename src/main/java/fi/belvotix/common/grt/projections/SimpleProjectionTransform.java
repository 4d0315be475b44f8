/*
 * Converts 2-D coordinates between coordinate systems. Each system is identified either by a small
 * internal integer code or by its EPSG number. A converter keeps a source code, a target code and
 * two zone numbers, set through the constructors, setCoordinateSystems or setProjection. When the
 * target is the zone placeholder, epsgZone turns it into a concrete EPSG code. Every transform
 * overload packs its input into a double array of interleaved x,y pairs and passes it, with the
 * stored fields, to KKJMuunnos.transform, then unpacks the result. The system must be configured
 * before any transform call, because the fields are read on every call.
 */
package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.SimplePoint;

/**
 * Implements SimpleCoordinateTransformer. Source and target are held in plain int fields, and the
 * same field may hold either a CS_ code or an EPSG code.
 */
public class SimpleProjectionTransform implements SimpleCoordinateTransformer {

	/**
	 * CS_ integers are internal ids, and each _STRING partner is the name that
	 * setCoordinateSystems parses and getCoordinateSystem returns. All CS_ values lie between 0
	 * and 23, below every EPSG code here (the smallest is 2391), so both kinds can share one field
	 * and one switch without colliding.
	 */
	public static final int CS_EKJ = 12;

	public static final String CS_EKJ_STRING = "NLSFI:ekj";

	public static final int CS_ETRS_GK = 7;

	public static final String CS_ETRS_GK_STRING = "NLSFI:etrs_gk";

	public static final int CS_ETRS_TM = 15;

	public static final String CS_ETRS_TM_STRING = "NLSFI:ETRS-TM";

	public static final int CS_ETRS_TM34 = 13;
	public static final String CS_ETRS_TM34_STRING = "NLSFI:ETRS-TM34";
	public static final int CS_ETRS_TM36 = 14;
	public static final String CS_ETRS_TM36_STRING = "NLSFI:ETRS-TM36";

	public static final int CS_EUREF = 11;

	public static final String CS_EUREF_STRING = "NLSFI:euref";

	public static final int CS_JKJ = 0;

	public static final String CS_JKJ_STRING = "NLSFI:jkj";

	public static final int CS_KKJ = 1;

	public static final String CS_KKJ_STRING = "NLSFI:kkj";

	public static final int CS_LATLON = 4;

	public static final int CS_LATLON_ETRS = 5;

	public static final String CS_LATLON_ETRS_STRING = "LATLON:etrs";

	public static final String CS_LATLON_KKJ_STRING = "LATLON:kkj";

	/**
	 * Both this string and CS_LATLON_KKJ_STRING parse to CS_LATLON, but getCoordinateSystem
	 * returns only "LATLON:kkj". A round trip of "NLSFI:latlon" therefore comes back in the other
	 * spelling.
	 */
	public static final String CS_LATLON_STRING = "NLSFI:latlon";

	public static final int CS_LONLAT_ETRS = 6;

	public static final String CS_LONLAT_ETRS_STRING = "LONLAT:etrs";

	public static final int CS_WGS = 3;

	public static final String CS_WGS_STRING = "LATLON:wgs";

	public static final int CS_YKJ = 2;

	public static final String CS_YKJ_STRING = "NLSFI:ykj";

	/**
	 * Placeholder target code parsed from EPSG_ZONE_STRING. It is never converted as it stands:
	 * epsgZone replaces it with the EPSG code for the zone number supplied alongside it.
	 */
	public static final int CS_ZONE_EPSG = 23;

	/**
	 * In each EPSG group the int equals the number ending both strings. The _STRING form is the
	 * long URL, and _SHORT is "EPSG:nnnn". The X-suffixed codes are accepted as input but are
	 * parsed to their non-X partner, so "EPSG:3126" is stored as EPSG_ETRS_GK19 (3873).
	 */
	public static final int EPSG_ETRS_GK19 = 3873;
	public static final String EPSG_ETRS_GK19_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3873";
	public static final String EPSG_ETRS_GK19_STRING_SHORT = "EPSG:3873";
	public static final int EPSG_ETRS_GK19X = 3126;
	public static final String EPSG_ETRS_GK19X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3126";
	public static final String EPSG_ETRS_GK19X_STRING_SHORT = "EPSG:3126";

	public static final int EPSG_ETRS_GK20 = 3874;
	public static final String EPSG_ETRS_GK20_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3874";
	public static final String EPSG_ETRS_GK20_STRING_SHORT = "EPSG:3874";
	public static final int EPSG_ETRS_GK20X = 3127;
	public static final String EPSG_ETRS_GK20X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3127";
	public static final String EPSG_ETRS_GK20X_STRING_SHORT = "EPSG:3127";

	public static final int EPSG_ETRS_GK21 = 3875;
	public static final String EPSG_ETRS_GK21_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3875";
	public static final String EPSG_ETRS_GK21_STRING_SHORT = "EPSG:3875";
	public static final int EPSG_ETRS_GK21X = 3128;
	public static final String EPSG_ETRS_GK21X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3128";
	public static final String EPSG_ETRS_GK21X_STRING_SHORT = "EPSG:3128";

	public static final int EPSG_ETRS_GK22 = 3876;
	public static final String EPSG_ETRS_GK22_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3876";
	public static final String EPSG_ETRS_GK22_STRING_SHORT = "EPSG:3876";
	public static final int EPSG_ETRS_GK22X = 3129;
	public static final String EPSG_ETRS_GK22X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3129";
	public static final String EPSG_ETRS_GK22X_STRING_SHORT = "EPSG:3129";

	public static final int EPSG_ETRS_GK23 = 3877;
	public static final String EPSG_ETRS_GK23_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3877";
	public static final String EPSG_ETRS_GK23_STRING_SHORT = "EPSG:3877";
	public static final int EPSG_ETRS_GK23X = 3130;
	public static final String EPSG_ETRS_GK23X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3130";
	public static final String EPSG_ETRS_GK23X_STRING_SHORT = "EPSG:3130";

	public static final int EPSG_ETRS_GK24 = 3878;
	public static final String EPSG_ETRS_GK24_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3878";
	public static final String EPSG_ETRS_GK24_STRING_SHORT = "EPSG:3878";
	public static final int EPSG_ETRS_GK24X = 3131;
	public static final String EPSG_ETRS_GK24X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3131";
	public static final String EPSG_ETRS_GK24X_STRING_SHORT = "EPSG:3131";

	public static final int EPSG_ETRS_GK25 = 3879;
	public static final String EPSG_ETRS_GK25_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3879";
	public static final String EPSG_ETRS_GK25_STRING_SHORT = "EPSG:3879";
	public static final int EPSG_ETRS_GK25X = 3132;
	public static final String EPSG_ETRS_GK25X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3132";
	public static final String EPSG_ETRS_GK25X_STRING_SHORT = "EPSG:3132";

	public static final int EPSG_ETRS_GK26 = 3880;
	public static final String EPSG_ETRS_GK26_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3880";
	public static final String EPSG_ETRS_GK26_STRING_SHORT = "EPSG:3880";
	public static final int EPSG_ETRS_GK26X = 3133;
	public static final String EPSG_ETRS_GK26X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3133";
	public static final String EPSG_ETRS_GK26X_STRING_SHORT = "EPSG:3133";

	public static final int EPSG_ETRS_GK27 = 3881;
	public static final String EPSG_ETRS_GK27_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3881";
	public static final String EPSG_ETRS_GK27_STRING_SHORT = "EPSG:3881";
	public static final int EPSG_ETRS_GK27X = 3134;
	public static final String EPSG_ETRS_GK27X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3134";
	public static final String EPSG_ETRS_GK27X_STRING_SHORT = "EPSG:3134";

	public static final int EPSG_ETRS_GK28 = 3882;
	public static final String EPSG_ETRS_GK28_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3882";
	public static final String EPSG_ETRS_GK28_STRING_SHORT = "EPSG:3882";
	public static final int EPSG_ETRS_GK28X = 3135;
	public static final String EPSG_ETRS_GK28X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3135";
	public static final String EPSG_ETRS_GK28X_STRING_SHORT = "EPSG:3135";

	public static final int EPSG_ETRS_GK29 = 3883;
	public static final String EPSG_ETRS_GK29_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3883";
	public static final String EPSG_ETRS_GK29_STRING_SHORT = "EPSG:3883";
	public static final int EPSG_ETRS_GK29X = 3136;
	public static final String EPSG_ETRS_GK29X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3136";
	public static final String EPSG_ETRS_GK29X_STRING_SHORT = "EPSG:3136";

	public static final int EPSG_ETRS_GK30 = 3884;
	public static final String EPSG_ETRS_GK30_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3884";
	public static final String EPSG_ETRS_GK30_STRING_SHORT = "EPSG:3884";
	public static final int EPSG_ETRS_GK30X = 3137;
	public static final String EPSG_ETRS_GK30X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3137";
	public static final String EPSG_ETRS_GK30X_STRING_SHORT = "EPSG:3137";

	public static final int EPSG_ETRS_GK31 = 3885;
	public static final String EPSG_ETRS_GK31_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3885";
	public static final String EPSG_ETRS_GK31_STRING_SHORT = "EPSG:3885";
	public static final int EPSG_ETRS_GK31X = 3138;
	public static final String EPSG_ETRS_GK31X_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3138";
	public static final String EPSG_ETRS_GK31X_STRING_SHORT = "EPSG:3138";


	public static final int EPSG_ETRS_LATLON = 4258;
	public static final String EPSG_ETRS_LATLON_STRING = "http://www.opengis.net/gml/srs/epsg.xml#4258";
	public static final String EPSG_ETRS_LATLON_STRING_SHORT = "EPSG:4258";

	public static final int EPSG_ETRS_TM34 = 3046;
	public static final String EPSG_ETRS_TM34_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3046";
	public static final String EPSG_ETRS_TM34_STRING_SHORT = "EPSG:3046";

	public static final int EPSG_ETRS_TM35 = 3047;
	public static final int EPSG_ETRS_TM35FIN = 3067;
	public static final String EPSG_ETRS_TM35FIN_NE_STRING = "http://www.opengis.net/gml/srs/epsg.xml#5048";
	public static final String EPSG_ETRS_TM35FIN_NE_STRING_SHORT = "EPSG:5048";
	public static final int EPSG_ETRS_TM35FIN_NE = 5048;
	public static final String EPSG_ETRS_TM35FIN_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3067";
	public static final String EPSG_ETRS_TM35FIN_STRING_SHORT = "EPSG:3067";
	public static final String EPSG_ETRS_TM35_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3047";
	public static final String EPSG_ETRS_TM35_STRING_SHORT = "EPSG:3047";
	public static final int EPSG_ETRS_TM36 = 3048;
	public static final String EPSG_ETRS_TM36_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3048";
	public static final String EPSG_ETRS_TM36_STRING_SHORT = "EPSG:3048";

	public static final int EPSG_KKJ_0 = 3386;
	public static final String EPSG_KKJ_0_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3386";
	public static final String EPSG_KKJ_0_STRING_SHORT = "EPSG:3386";

	public static final int EPSG_KKJ_1 = 2391;
	public static final String EPSG_KKJ_1_STRING = "http://www.opengis.net/gml/srs/epsg.xml#2391";
	public static final String EPSG_KKJ_1_STRING_SHORT = "EPSG:2391";

	public static final int EPSG_KKJ_2 = 2392;
	public static final String EPSG_KKJ_2_STRING = "http://www.opengis.net/gml/srs/epsg.xml#2392";
	public static final String EPSG_KKJ_2_STRING_SHORT = "EPSG:2392";

	public static final int EPSG_KKJ_3 = 2393;
	public static final String EPSG_KKJ_3_STRING = "http://www.opengis.net/gml/srs/epsg.xml#2393";
	public static final String EPSG_KKJ_3_STRING_SHORT = "EPSG:2393";

	public static final int EPSG_KKJ_4 = 2394;
	public static final String EPSG_KKJ_4_STRING = "http://www.opengis.net/gml/srs/epsg.xml#2394";
	public static final String EPSG_KKJ_4_STRING_SHORT = "EPSG:2394";

	public static final int EPSG_KKJ_5 = 3387;
	public static final String EPSG_KKJ_5_STRING = "http://www.opengis.net/gml/srs/epsg.xml#3387";
	public static final String EPSG_KKJ_5_STRING_SHORT = "EPSG:3387";

	/**
	 * Same text as EPSG_KKJ_3_STRING and EPSG_KKJ_3_STRING_SHORT, so parsing either spelling
	 * stores EPSG_KKJ_3 (2393).
	 */
	public static final String EPSG_YKJ_STRING = "http://www.opengis.net/gml/srs/epsg.xml#2393";
	public static final String EPSG_YKJ_STRING_SHORT = "EPSG:2393";

	public static final String EPSG_ZONE_STRING = "EPSG:zone";

	/**
	 * Scratch input for the single-point transform. It is reused on every call on this instance,
	 * so two threads sharing one converter would overwrite each other's coordinates.
	 */
	protected double doubleConv1[] = new double[2];

	/**
	 * Replaced by the array that KKJMuunnos.transform returns in the single-point and split-array
	 * overloads. It is not a fixed two-element buffer after the first such call.
	 */
	protected double doubleConv2[] = new double[2];

	protected int intConv1[] = new int[2];

	protected int intConv2[] = new int[2];
	
	/**
	 * Target zone number. The constructors and setters store -1 when the caller supplies no zone.
	 */
	int toZone;

	/**
	 * Source system code. It is public, so callers can change it directly without going through
	 * epsgZone. On a new instance it starts at 0, which equals CS_JKJ.
	 */
	public int fromCS;

	int fromZone;

	int toCS;

	/**
	 * Leaves all four system and zone fields at 0. A transform called without further setup
	 * therefore runs from CS_JKJ to CS_JKJ with zones 0 and 0.
	 */
	public SimpleProjectionTransform()
	{
		try
		{
			jbInit();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Passes -1 as the target zone. If toCS is CS_ZONE_EPSG, epsgZone rejects -1 and this
	 * constructor throws IllegalArgumentException.
	 */
	public SimpleProjectionTransform(int fromCS, int toCS)
	{
		setProjection(fromCS, toCS, -1);
	}

	public SimpleProjectionTransform(int fromCS, int toCS, int toZone) 
	{
		setProjection(fromCS, toCS, toZone);
	}

	public SimpleProjectionTransform(int fromCS, int toCS, int fromZone, int toZone) 
	{
		setProjection(fromCS, toCS, fromZone, toZone);
	}

	/**
	 * Parses both names, then marks the target zone as unset with -1. A name that matches no
	 * constant leaves that field at its default of 0.
	 */
	public SimpleProjectionTransform(String fromCS, String toCS) 
	{
		setCoordinateSystems(fromCS, toCS);
		this.toZone = -1;
	}

	/**
	 * Parses the names first so that this.toCS holds a code. It then resolves it through epsgZone,
	 * so a target of "EPSG:zone" with toZone 35 ends as EPSG_ETRS_TM35 (3047).
	 */
	public SimpleProjectionTransform(String fromCS, String toCS, int toZone) 
	{
		setCoordinateSystems(fromCS, toCS);
		this.toCS = epsgZone(this.toCS, toZone);
		this.toZone = toZone;
	}

	/**
	 * Same as the three-argument form, and it also stores fromZone. Only the target code is passed
	 * through epsgZone. A source of "EPSG:zone" stays CS_ZONE_EPSG.
	 */
	public SimpleProjectionTransform(String fromCS, String toCS, int fromZone, int toZone) 
	{
		setCoordinateSystems(fromCS, toCS);
		this.toCS = epsgZone(this.toCS, toZone);
		this.fromZone = fromZone;
		this.toZone = toZone;
	}

	private void jbInit()
	{
	}

	/**
	 * Returns aCS unchanged unless it equals CS_ZONE_EPSG, in which case zone is ignored for other
	 * codes. For example, epsgZone(CS_KKJ, 99) returns 1, while epsgZone(CS_ZONE_EPSG, 3) returns
	 * EPSG_KKJ_3 (2393). Accepted zones are 0 to 5, 19 to 31 and 34 to 36.
	 */
	public int epsgZone(int aCS, int zone)
	{
		int currentCS = aCS;

		if (currentCS == CS_ZONE_EPSG)
		{
			switch (zone)
			{
			case 0:
				currentCS = EPSG_KKJ_0;
				break;

			case 1:
				currentCS = EPSG_KKJ_1;
				break;

			case 2:
				currentCS = EPSG_KKJ_2;
				break;

			case 3:
				currentCS = EPSG_KKJ_3;
				break;

			case 4:
				currentCS = EPSG_KKJ_4;
				break;

			case 5:
				currentCS = EPSG_KKJ_5;
				break;

			case 19:
				currentCS = EPSG_ETRS_GK19;
				break;

			case 20:
				currentCS = EPSG_ETRS_GK20;
				break;

			case 21:
				currentCS = EPSG_ETRS_GK21;
				break;

			case 22:
				currentCS = EPSG_ETRS_GK22;
				break;

			case 23:
				currentCS = EPSG_ETRS_GK23;
				break;

			case 24:
				currentCS = EPSG_ETRS_GK24;
				break;

			case 25:
				currentCS = EPSG_ETRS_GK25;
				break;

			case 26:
				currentCS = EPSG_ETRS_GK26;
				break;

			case 27:
				currentCS = EPSG_ETRS_GK27;
				break;

			case 28:
				currentCS = EPSG_ETRS_GK28;
				break;

			case 29:
				currentCS = EPSG_ETRS_GK29;
				break;

			case 30:
				currentCS = EPSG_ETRS_GK30;
				break;

			case 31:
				currentCS = EPSG_ETRS_GK31;
				break;

			case 34:
				currentCS = EPSG_ETRS_TM34;
				break;

			case 35:
				currentCS = EPSG_ETRS_TM35;
				break;

			case 36:
				currentCS = EPSG_ETRS_TM36;
				break;

			// Any other zone under the placeholder, including the -1 used for "no zone", ends the
			// call with this exception. The target code is never left as the placeholder.
			default:
				throw new IllegalArgumentException("Kaistanumerolla ei löydy EPSG-koodia: " + zone);
			}

		}
		return currentCS;

	}

	/**
	 * Names only the target system, from toCS. isEpsg picks the short "EPSG:nnnn" form when true
	 * and the URL form when false, and it only affects the EPSG cases.
	 */
	public String getCoordinateSystem(boolean isEpsg)
	{
		String cs = "";
		switch (toCS)
		{
		case CS_JKJ:
			cs = CS_JKJ_STRING;
			break;

		case CS_KKJ:
			cs = CS_KKJ_STRING;
			break;

		case CS_YKJ:
			cs = CS_YKJ_STRING;
			break;

		case CS_WGS:
			cs = CS_WGS_STRING;
			break;

		// CS_LATLON has two accepted input names, and this case returns the "LATLON:kkj" one.
		case CS_LATLON:
			cs = CS_LATLON_KKJ_STRING;
			break;

		case CS_LATLON_ETRS:
			cs = CS_LATLON_ETRS_STRING;
			break;

		case CS_LONLAT_ETRS:
			cs = CS_LONLAT_ETRS_STRING;
			break;

		case CS_ETRS_GK:
			cs = CS_ETRS_GK_STRING;
			break;

		case CS_EUREF:
			cs = CS_EUREF_STRING;
			break;

		case CS_ETRS_TM:
			cs = CS_ETRS_TM_STRING;
			break;

		case CS_ETRS_TM34:
			cs = CS_ETRS_TM34_STRING;
			break;

		case CS_ETRS_TM36:
			cs = CS_ETRS_TM36_STRING;
			break;

		case CS_EKJ:
			cs = CS_EKJ_STRING;
			break;

			// EPSG mukaan
		case EPSG_ETRS_LATLON:
			// From here on, every case uses the EPSG number stored in toCS. The X variants can
			// only be reached when toCS was assigned directly as an int, because parsing maps X
			// names to the non-X codes.
			cs = isEpsg ? EPSG_ETRS_LATLON_STRING_SHORT : EPSG_ETRS_LATLON_STRING;
			break;

		case EPSG_ETRS_TM35FIN:
			cs = isEpsg ? EPSG_ETRS_TM35FIN_STRING_SHORT : EPSG_ETRS_TM35FIN_STRING;
			break;

		case EPSG_ETRS_TM35FIN_NE:
			cs = isEpsg ? EPSG_ETRS_TM35FIN_NE_STRING_SHORT : EPSG_ETRS_TM35FIN_NE_STRING;
			break;

		case EPSG_ETRS_TM35:
			cs = isEpsg ? EPSG_ETRS_TM35_STRING_SHORT : EPSG_ETRS_TM35_STRING;
			break;

		case EPSG_ETRS_TM34:
			cs = isEpsg ? EPSG_ETRS_TM34_STRING_SHORT : EPSG_ETRS_TM34_STRING;
			break;

		case EPSG_ETRS_TM36:
			cs = isEpsg ? EPSG_ETRS_TM36_STRING_SHORT : EPSG_ETRS_TM36_STRING;
			break;

		case EPSG_ETRS_GK19:
			cs = isEpsg ? EPSG_ETRS_GK19_STRING_SHORT : EPSG_ETRS_GK19_STRING;
			break;
		case EPSG_ETRS_GK19X:
			cs = isEpsg ? EPSG_ETRS_GK19X_STRING_SHORT : EPSG_ETRS_GK19X_STRING;
			break;
		case EPSG_ETRS_GK20:
			cs = isEpsg ? EPSG_ETRS_GK20_STRING_SHORT : EPSG_ETRS_GK20_STRING;
			break;
		case EPSG_ETRS_GK20X:
			cs = isEpsg ? EPSG_ETRS_GK20X_STRING_SHORT : EPSG_ETRS_GK20X_STRING;
			break;
		case EPSG_ETRS_GK21:
			cs = isEpsg ? EPSG_ETRS_GK21_STRING_SHORT : EPSG_ETRS_GK21_STRING;
			break;
		case EPSG_ETRS_GK21X:
			cs = isEpsg ? EPSG_ETRS_GK21X_STRING_SHORT : EPSG_ETRS_GK21X_STRING;
			break;
		case EPSG_ETRS_GK22:
			cs = isEpsg ? EPSG_ETRS_GK22_STRING_SHORT : EPSG_ETRS_GK22_STRING;
			break;
		case EPSG_ETRS_GK22X:
			cs = isEpsg ? EPSG_ETRS_GK22X_STRING_SHORT : EPSG_ETRS_GK22X_STRING;
			break;
		case EPSG_ETRS_GK23:
			cs = isEpsg ? EPSG_ETRS_GK23_STRING_SHORT : EPSG_ETRS_GK23_STRING;
			break;
		case EPSG_ETRS_GK23X:
			cs = isEpsg ? EPSG_ETRS_GK23X_STRING_SHORT : EPSG_ETRS_GK23X_STRING;
			break;
		case EPSG_ETRS_GK24:
			cs = isEpsg ? EPSG_ETRS_GK24_STRING_SHORT : EPSG_ETRS_GK24_STRING;
			break;
		case EPSG_ETRS_GK24X:
			cs = isEpsg ? EPSG_ETRS_GK24X_STRING_SHORT : EPSG_ETRS_GK24X_STRING;
			break;
		case EPSG_ETRS_GK25:
			cs = isEpsg ? EPSG_ETRS_GK25_STRING_SHORT : EPSG_ETRS_GK25_STRING;
			break;
		case EPSG_ETRS_GK25X:
			cs = isEpsg ? EPSG_ETRS_GK25X_STRING_SHORT : EPSG_ETRS_GK25X_STRING;
			break;
		case EPSG_ETRS_GK26:
			cs = isEpsg ? EPSG_ETRS_GK26_STRING_SHORT : EPSG_ETRS_GK26_STRING;
			break;
		case EPSG_ETRS_GK26X:
			cs = isEpsg ? EPSG_ETRS_GK26X_STRING_SHORT : EPSG_ETRS_GK26X_STRING;
			break;
		case EPSG_ETRS_GK27:
			cs = isEpsg ? EPSG_ETRS_GK27_STRING_SHORT : EPSG_ETRS_GK27_STRING;
			break;
		case EPSG_ETRS_GK27X:
			cs = isEpsg ? EPSG_ETRS_GK27X_STRING_SHORT : EPSG_ETRS_GK27X_STRING;
			break;
		case EPSG_ETRS_GK28:
			cs = isEpsg ? EPSG_ETRS_GK28_STRING_SHORT : EPSG_ETRS_GK28_STRING;
			break;
		case EPSG_ETRS_GK28X:
			cs = isEpsg ? EPSG_ETRS_GK28X_STRING_SHORT : EPSG_ETRS_GK28X_STRING;
			break;
		case EPSG_ETRS_GK29:
			cs = isEpsg ? EPSG_ETRS_GK29_STRING_SHORT : EPSG_ETRS_GK29_STRING;
			break;
		case EPSG_ETRS_GK29X:
			cs = isEpsg ? EPSG_ETRS_GK29X_STRING_SHORT : EPSG_ETRS_GK29X_STRING;
			break;
		case EPSG_ETRS_GK30:
			cs = isEpsg ? EPSG_ETRS_GK30_STRING_SHORT : EPSG_ETRS_GK30_STRING;
			break;
		case EPSG_ETRS_GK30X:
			cs = isEpsg ? EPSG_ETRS_GK30X_STRING_SHORT : EPSG_ETRS_GK30X_STRING;
			break;
		case EPSG_ETRS_GK31:
			cs = isEpsg ? EPSG_ETRS_GK31_STRING_SHORT : EPSG_ETRS_GK31_STRING;
			break;
		case EPSG_ETRS_GK31X:
			cs = isEpsg ? EPSG_ETRS_GK31X_STRING_SHORT : EPSG_ETRS_GK31X_STRING;
			break;
		case EPSG_KKJ_0:
			cs = isEpsg ? EPSG_KKJ_0_STRING_SHORT : EPSG_KKJ_0_STRING;
			break;

		case EPSG_KKJ_1:
			cs = isEpsg ? EPSG_KKJ_1_STRING_SHORT : EPSG_KKJ_1_STRING;
			break;

		case EPSG_KKJ_2:
			cs = isEpsg ? EPSG_KKJ_2_STRING_SHORT : EPSG_KKJ_2_STRING;
			break;

		case EPSG_KKJ_3:
			cs = isEpsg ? EPSG_KKJ_3_STRING_SHORT : EPSG_KKJ_3_STRING;
			break;

		case EPSG_KKJ_4:
			cs = isEpsg ? EPSG_KKJ_4_STRING_SHORT : EPSG_KKJ_4_STRING;
			break;

		case EPSG_KKJ_5:
			cs = isEpsg ? EPSG_KKJ_5_STRING_SHORT : EPSG_KKJ_5_STRING;
			break;
		}
		// For a code with no case, including CS_ZONE_EPSG (23) and any unknown value, cs keeps its
		// initial value and that value is returned.
		return cs;
	}

	/**
	 * True only for the KKJ name, compared ignoring case, so "nlsfi:KKJ" passes. Any other name,
	 * even one that setCoordinateSystems accepts, gives false. A null argument throws
	 * NullPointerException.
	 */
	public boolean isValidCS(String aCoordinateSystem)
	{
		return aCoordinateSystem.equalsIgnoreCase(CS_KKJ_STRING);
	}

	/**
	 * Aseta koordinaatti järjestelmät muuntamista varten.
	 * 
	 * @param fromCS
	 *            koordinaatistojärjestelmän nimi, josta muunnetaan
	 * @param toCS
	 *            koordinaatistojärjestelmän nimi, johon muunnetaan
	 */
	public void setCoordinateSystems(String fromCS, String toCS)
	{
		// Each test is independent with no else, so both names are checked against every constant.
		// A name matching none leaves its field unchanged. Either argument being null throws
		// NullPointerException at its first equalsIgnoreCase call.
		if (fromCS.equalsIgnoreCase(CS_KKJ_STRING))// KKJ
			this.fromCS = CS_KKJ;

		if (toCS.equalsIgnoreCase(CS_KKJ_STRING))// KKJ
			this.toCS = CS_KKJ;

		if (fromCS.equalsIgnoreCase(CS_JKJ_STRING))// JKJ
			this.fromCS = CS_JKJ;

		if (toCS.equalsIgnoreCase(CS_JKJ_STRING))
			this.toCS = CS_JKJ;

		if (fromCS.equalsIgnoreCase(CS_YKJ_STRING))// YKJ
			this.fromCS = CS_YKJ;

		if (toCS.equalsIgnoreCase(CS_YKJ_STRING))
			this.toCS = CS_YKJ;

		if (fromCS.equalsIgnoreCase(CS_EKJ_STRING))// EKJ
			this.fromCS = CS_EKJ;

		if (toCS.equalsIgnoreCase(CS_EKJ_STRING))
			this.toCS = CS_EKJ;

		if (fromCS.equalsIgnoreCase(CS_WGS_STRING))// WGS84
			this.fromCS = CS_WGS;

		if (toCS.equalsIgnoreCase(CS_WGS_STRING))
			this.toCS = CS_WGS;

		if (fromCS.equalsIgnoreCase(CS_EUREF_STRING))// EUREF
			this.fromCS = CS_EUREF;

		if (toCS.equalsIgnoreCase(CS_EUREF_STRING))
			this.toCS = CS_EUREF;

		if (fromCS.equalsIgnoreCase(CS_ETRS_TM34_STRING))// EUREF ETRS-TM34
			this.fromCS = CS_ETRS_TM34;

		if (toCS.equalsIgnoreCase(CS_ETRS_TM34_STRING))
			this.toCS = CS_ETRS_TM34;

		if (fromCS.equalsIgnoreCase(CS_ETRS_TM36_STRING))// EUREF ETRS-TM36
			this.fromCS = CS_ETRS_TM36;

		if (toCS.equalsIgnoreCase(CS_ETRS_TM36_STRING))
			this.toCS = CS_ETRS_TM36;

		if (fromCS.equalsIgnoreCase(CS_ETRS_TM_STRING))// EUREF ETRS-TM
			this.fromCS = CS_ETRS_TM;

		if (toCS.equalsIgnoreCase(CS_ETRS_TM_STRING))
			this.toCS = CS_ETRS_TM;

		if (fromCS.equalsIgnoreCase(CS_ETRS_GK_STRING))// ETRS GK
			this.fromCS = CS_ETRS_GK;

		if (toCS.equalsIgnoreCase(CS_ETRS_GK_STRING))
			this.toCS = CS_ETRS_GK;

		if (fromCS.equalsIgnoreCase(CS_LATLON_STRING))// KLatLon
			this.fromCS = CS_LATLON;

		if (toCS.equalsIgnoreCase(CS_LATLON_STRING))
			this.toCS = CS_LATLON;

		if (fromCS.equalsIgnoreCase(CS_LATLON_KKJ_STRING))// KLatLon
			this.fromCS = CS_LATLON;

		if (toCS.equalsIgnoreCase(CS_LATLON_KKJ_STRING))
			this.toCS = CS_LATLON;

		if (fromCS.equalsIgnoreCase(CS_LATLON_ETRS_STRING))// ETrsLatLon
			this.fromCS = CS_LATLON_ETRS;

		if (toCS.equalsIgnoreCase(CS_LATLON_ETRS_STRING))
			this.toCS = CS_LATLON_ETRS;

		if (fromCS.equalsIgnoreCase(CS_LONLAT_ETRS_STRING))// ETrsLonLat
			this.fromCS = CS_LONLAT_ETRS;

		if (toCS.equalsIgnoreCase(CS_LONLAT_ETRS_STRING))
			this.toCS = CS_LONLAT_ETRS;

		// "EPSG:zone" only sets the placeholder code. It becomes a real EPSG code when a caller
		// later passes it through epsgZone, as the zone-taking constructors do for the target.
		if (fromCS.equalsIgnoreCase(EPSG_ZONE_STRING)) // zone
			this.fromCS = CS_ZONE_EPSG;

		if (toCS.equalsIgnoreCase(EPSG_ZONE_STRING))
			this.toCS = CS_ZONE_EPSG;

		//
		// EPSG KKJ
		//
		if (fromCS.equalsIgnoreCase(EPSG_YKJ_STRING))
			this.fromCS = EPSG_KKJ_3;

		if (toCS.equalsIgnoreCase(EPSG_YKJ_STRING))
			this.toCS = EPSG_KKJ_3;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_1_STRING))
			this.fromCS = EPSG_KKJ_1;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_1_STRING))
			this.toCS = EPSG_KKJ_1;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_2_STRING))
			this.fromCS = EPSG_KKJ_2;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_2_STRING))
			this.toCS = EPSG_KKJ_2;

		// Repeats the EPSG_YKJ_STRING test above with identical text, so the result is EPSG_KKJ_3
		// either way.
		if (fromCS.equalsIgnoreCase(EPSG_KKJ_3_STRING))
			this.fromCS = EPSG_KKJ_3;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_3_STRING))
			this.toCS = EPSG_KKJ_3;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_4_STRING))
			this.fromCS = EPSG_KKJ_4;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_4_STRING))
			this.toCS = EPSG_KKJ_4;
		
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_STRING))
			this.fromCS = EPSG_ETRS_TM35FIN;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_STRING))
			this.toCS = EPSG_ETRS_TM35FIN;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_NE_STRING))
			this.fromCS = EPSG_ETRS_TM35FIN_NE;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_NE_STRING))
			this.toCS = EPSG_ETRS_TM35FIN_NE;

		if (fromCS.equalsIgnoreCase(EPSG_YKJ_STRING_SHORT))
			this.fromCS = EPSG_KKJ_3;

		if (toCS.equalsIgnoreCase(EPSG_YKJ_STRING_SHORT))
			this.toCS = EPSG_KKJ_3;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_0_STRING_SHORT))
			this.fromCS = EPSG_KKJ_0;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_0_STRING_SHORT))
			this.toCS = EPSG_KKJ_0;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_1_STRING_SHORT))
			this.fromCS = EPSG_KKJ_1;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_1_STRING_SHORT))
			this.toCS = EPSG_KKJ_1;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_2_STRING_SHORT))
			this.fromCS = EPSG_KKJ_2;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_2_STRING_SHORT))
			this.toCS = EPSG_KKJ_2;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_3_STRING_SHORT))
			this.fromCS = EPSG_KKJ_3;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_3_STRING_SHORT))
			this.toCS = EPSG_KKJ_3;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_4_STRING_SHORT))
			this.fromCS = EPSG_KKJ_4;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_4_STRING_SHORT))
			this.toCS = EPSG_KKJ_4;

		if (fromCS.equalsIgnoreCase(EPSG_KKJ_5_STRING_SHORT))
			this.fromCS = EPSG_KKJ_5;

		if (toCS.equalsIgnoreCase(EPSG_KKJ_5_STRING_SHORT))
			this.toCS = EPSG_KKJ_5;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_STRING_SHORT))
			this.fromCS = EPSG_ETRS_TM35FIN;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_STRING_SHORT))
			this.toCS = EPSG_ETRS_TM35FIN;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_NE_STRING_SHORT))
			this.fromCS = EPSG_ETRS_TM35FIN_NE;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_TM35FIN_NE_STRING_SHORT))
			this.toCS = EPSG_ETRS_TM35FIN_NE;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_TM34_STRING_SHORT))
			this.fromCS = EPSG_ETRS_TM34;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_TM34_STRING_SHORT))
			this.toCS = EPSG_ETRS_TM34;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_TM35_STRING_SHORT))
			this.fromCS = EPSG_ETRS_TM35;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_TM35_STRING_SHORT))
			this.toCS = EPSG_ETRS_TM35;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_TM36_STRING_SHORT))
			this.fromCS = EPSG_ETRS_TM36;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_TM36_STRING_SHORT))
			this.toCS = EPSG_ETRS_TM36;


		// Each pair of tests maps both the plain and the X short name to the plain code. For
		// example, "EPSG:3127" and "EPSG:3874" both store EPSG_ETRS_GK20.
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK19_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK19;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK19_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK19;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK19X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK19;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK19X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK19;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK20_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK20;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK20_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK20;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK20X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK20;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK20X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK20;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK21_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK21;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK21_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK21;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK21X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK21;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK21X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK21;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK22_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK22;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK22_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK22;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK22X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK22;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK22X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK22;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK23_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK23;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK23_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK23;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK23X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK23;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK23X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK23;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK24_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK24;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK24_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK24;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK24X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK24;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK24X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK24;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK25_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK25;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK25_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK25;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK25X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK25;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK25X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK25;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK26_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK26;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK26_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK26;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK26X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK26;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK26X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK26;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK27_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK27;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK27_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK27;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK27X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK27;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK27X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK27;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK28_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK28;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK28_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK28;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK28X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK28;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK28X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK28;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK29_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK29;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK29_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK29;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK29X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK29;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK29X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK29;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK30_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK30;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK30_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK30;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK30X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK30;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK30X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK30;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK31_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK31;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK31_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK31;
		if (fromCS.equalsIgnoreCase(EPSG_ETRS_GK31X_STRING_SHORT))
			this.fromCS = EPSG_ETRS_GK31;
		if (toCS.equalsIgnoreCase(EPSG_ETRS_GK31X_STRING_SHORT))
			this.toCS = EPSG_ETRS_GK31;

		if (fromCS.equalsIgnoreCase(EPSG_ETRS_LATLON_STRING_SHORT))
			this.fromCS = EPSG_ETRS_LATLON;

		if (toCS.equalsIgnoreCase(EPSG_ETRS_LATLON_STRING_SHORT))
			this.toCS = EPSG_ETRS_LATLON;

	}

	/**
	 * Asettaa koordinaatistot
	 * 
	 * @param fromCS
	 *            KKJkoordinaatistojärjestelmän mistä muunnetaan
	 * @param toCS
	 *            KKJkoordinaatistojärjestelmän mille muunnetaan
	 * @param toZone
	 *            kohteen kaista, jonka mukaan EPSG-koodi valitaan
	 */
	public void setProjection(int fromCS, int toCS, int toZone)
	{
		// The target code goes through epsgZone before it is stored, so an unsupported zone under
		// CS_ZONE_EPSG throws and leaves toCS and the zones unchanged. fromCS has already been set
		// by then.
		this.fromCS = fromCS;
		this.toCS = epsgZone(toCS, toZone);
		this.toZone = toZone;
		// This three-argument form always clears the source zone to -1. Use the four-argument form
		// to keep one.
		this.fromZone = -1;
	}

	public void setProjection(int fromCS, int toCS, int fromZone, int toZone)
	{
		// Like the three-argument form, but it stores the caller's fromZone. Only the target goes
		// through epsgZone.
		this.fromCS = fromCS;
		this.toCS = epsgZone(toCS, toZone);
		this.fromZone = fromZone;
		this.toZone = toZone;
	}

	@Override
	public void transform(SimplePoint inPoint, SimplePoint outPoint)
	{
		// Copies the point into the shared two-element buffer. The result is read from the array
		// that KKJMuunnos.transform returns, not from the buffer.
		doubleConv1[0] = inPoint.x;
		doubleConv1[1] = inPoint.y;
		doubleConv2 = KKJMuunnos.transform(doubleConv1, fromCS, toCS,
				fromZone, toZone);
		// outPoint is written only after the conversion, so inPoint and outPoint may be the same
		// object.
		outPoint.setLocation(doubleConv2[0], doubleConv2[1]);
	}

	public void transform(double[] aCoordinateArray)
	{
		// Passes the caller's array straight through and ignores the returned array. Any result
		// reaches the caller only through that same array, laid out as interleaved x,y pairs.
		KKJMuunnos.transform(aCoordinateArray, fromCS, toCS, fromZone, toZone);
	}

	public void transform(double[] inArray, int inOffset, double[] outArray, int outOffset, int count)
	{
		// Copies count pairs into a private buffer. With count 2 and inOffset 4, inArray[4..7]
		// becomes array[0..3] as x0,y0,x1,y1. Offsets must leave room for 2*count values in each
		// array, or the loops throw ArrayIndexOutOfBoundsException.
		double array[] = new double[count * 2];
		int offset = 0;

		int i = count;
		while (--i >= 0)
		{
			array[offset++] = inArray[inOffset++];
			array[offset++] = inArray[inOffset++];
		}
		// The returned array is ignored here, and the values are read back from the buffer that
		// was passed in.
		KKJMuunnos.transform(array, fromCS, toCS, fromZone, toZone);
		offset = 0;
		i = count;
		while (--i >= 0)
		{
			outArray[outOffset++] = array[offset++];
			outArray[outOffset++] = array[offset++];
		}

	}

	public void transform(double[] inArray, double[] outArray)
	{
		// Copies all of inArray into outArray first, so outArray must be at least as long, and the
		// conversion is then run on outArray. inArray itself is not touched by this method.
		System.arraycopy(inArray, 0, outArray, 0, inArray.length);
		KKJMuunnos.transform(outArray, fromCS, toCS, fromZone, toZone);
	}

	@Override
	public void transform(int[] inArray, int inOffset, int[] outArray, int outOffset, int count)
	{
		// Widens the int pairs to double for the conversion and uses the same offset and count
		// rules as the double overload.
		double array[] = new double[count * 2];
		int offset = 0;

		int i = count;
		while (--i >= 0)
		{
			array[offset++] = inArray[inOffset++];
			array[offset++] = inArray[inOffset++];
		}
		KKJMuunnos.transform(array, fromCS, toCS, fromZone, toZone);
		offset = 0;
		i = count;
		while (--i >= 0)
		{
			// The cast truncates toward zero rather than rounding. For example, 3385123.7 becomes
			// 3385123 and -0.6 becomes 0, so results can move by up to one unit.
			outArray[outOffset++] = (int) array[offset++];
			outArray[outOffset++] = (int) array[offset++];
		}
	}

	@Override
	public void transform(int[] inX, int[] inY, int[] outX, int[] outY, int count)
	{
		// Interleaves the separate x and y arrays into one buffer, each index j of inX and inY
		// supplying one pair. All four arrays need at least count elements.
		double array[] = new double[count * 2];
		int offset = 0;

		// offset runs over the 2*count buffer, j over the source and target arrays
		int i = count;
		int j = 0;
		while (--i >= 0)
		{
			array[offset++] = inX[j];
			array[offset++] = inY[j++];
		}

		// Unlike the interleaved int overload, this one reads its results from the returned array
		// and keeps it in doubleConv2.
		doubleConv2 = KKJMuunnos.transform(array, fromCS, toCS, fromZone,
				toZone);

		offset = 0;
		j = 0;
		i = count;
		while (--i >= 0)
		{
			outX[j] = (int) doubleConv2[offset++];
			outY[j++] = (int) doubleConv2[offset++];
		}
	}

	@Override
	public void transform(SimplePoint[] inArray, int inOffset, SimplePoint[] outArray, int outOffset, int count)
	{
		// Converts each point with the single-point overload, so each call passes through the
		// shared doubleConv1 buffer. Positions inOffset+i and outOffset+i must exist and be
		// non-null in their arrays.
		for (int i = 0; i < count; i++)
			transform(inArray[inOffset + i], outArray[outOffset + i]);
	}
}
