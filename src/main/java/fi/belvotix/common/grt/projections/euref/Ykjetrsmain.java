/*
 * Runs conversions from the command line. With two numeric arguments, N value first and E value
 * second, it converts one point, prints N and E, and exits. Otherwise each argument names a file,
 * or standard input is read when there are no arguments, and every line is converted. The
 * direction comes from the E value: 2e6 or more goes through Ykjetrs.transform, anything smaller
 * through inverseTransform.
 */
package fi.belvotix.common.grt.projections.euref;

import fi.iki.z7.util.Point2D;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Ykjetrsmain {

	public static void main(String[] args) throws IOException {
		int i;
		try {
			// A bad number or fewer than two arguments falls through to file mode.
			// NumberFormatException is caught before its superclass IllegalArgumentException so
			// that a file name is not reported as out of area.
			Point2D.Double point = new Point2D.Double(Double.parseDouble(args[1]), Double.parseDouble(args[0]));
			if (point.x >= 2e6)
				Ykjetrs.transform(point, point);
			else
				Ykjetrs.inverseTransform(point, point);
			System.out.println(point.y + " " + point.x);
			System.exit(0);
		} catch (NumberFormatException nfe) {
		} catch (ArrayIndexOutOfBoundsException aioobe) {
		} catch (IllegalArgumentException iae) {
			// Only an out-of-area point reaches here, printing the message and exiting with status
			// 1.
			System.out.println("piste ulkona tuetulta alueelta");
			System.exit(1);
		}
		if (args.length == 0) {
			muunnaTiedosto(new BufferedReader(new InputStreamReader(System.in)));
		} else {
			for (i = 0; i < args.length; ++i) {
				BufferedReader br = new BufferedReader(new FileReader(args[i]));
				try {
					muunnaTiedosto(br);
				} finally {
					br.close();
				}
			}
		}
	}

	/**
	 * Two fields are N and E; three or four fields start with a label, and a fourth field is
	 * copied after the result. Lines with fewer than two fields or with bad numbers are skipped
	 * silently by the catches, and one point object is reused for every line.
	 */
	private static void muunnaTiedosto(BufferedReader br) throws IOException {
		String line;
		Point2D.Double point = new Point2D.Double();
		while ((line = br.readLine()) != null) {
			String[] parts = splitString(line);
			try {
				if (parts.length == 2) {
					point.y = Double.parseDouble(parts[0]);
					point.x = Double.parseDouble(parts[1]);
				} else {
					point.y = Double.parseDouble(parts[1]);
					point.x = Double.parseDouble(parts[2]);
				}
				if (point.x >= 2e6)
					Ykjetrs.transform(point, point);
				else
					Ykjetrs.inverseTransform(point, point);
				if (parts.length == 2) {
					System.out.println(point.y + "\t" + point.x);
				} else if (parts.length == 3) {
					System.out.println(parts[0] + "\t" + point.y + "\t" + point.x);
				} else {
					System.out.println(parts[0] + "\t" + point.y + "\t" + point.x + "\t" + parts[3]);
				}
			} catch (ArrayIndexOutOfBoundsException aioobe) {
			} catch (IllegalArgumentException iae) {
			}
		}
	}

	/**
	 * Turns tabs into spaces and splits on runs of spaces into at most four fields, where the
	 * fourth keeps the rest of the line, inner spaces included. For example, "p1  100 200 x y"
	 * gives "p1", "100", "200" and "x y", and an empty line gives an empty array.
	 */
	private static String[] splitString(String s) {
		String[] result = new String[4];
		s = s.replace('\t', ' ');

		int i = 0, j = 0;
		int k = 0;
		while (true) {
			while (i < s.length() && s.charAt(i) == ' ') {
				++i;
			}
			if (i == s.length()) {
				if (k == 4) {
					return result;
				} else {
					String[] shortenedResult = new String[k];
					while (j < k) {
						shortenedResult[j] = result[j];
						++j;
					}
					return shortenedResult;
				}
			}
			// the fourth field takes the rest of the line
			int i2 = k == 3 ? -1 : s.indexOf(' ', i);
			if (i2 == -1) {
				i2 = s.length();
			}
			result[k] = s.substring(i, i2);
			i = i2;
			++k;
		}
	}
}
