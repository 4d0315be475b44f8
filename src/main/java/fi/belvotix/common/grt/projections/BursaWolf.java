package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.Point2D;

/**
 * Performs the transformation between KKJ and ETRS-TM35FIN projections.
 *
 * A point is projected from the planar source coordinates to its ellipsoid, converted to
 * geocentric X,Y,Z coordinates, moved to the other datum with a Bursa-Wolf transformation
 * and then projected to the planar target coordinates.
 *
 * @see fi.belvotix.common.grt.projections.GaussKrueger
 **/

public class BursaWolf {
    /**
     * Semi-major axes in metres. Hayford is the KKJ ellipsoid and GRS80 the ETRS-TM35FIN
     * ellipsoid. Each axis must be used with its own flattening below.
     */
    static private final double Hayford_a   = 6378388.0;
    static private final double GRS80_a     = 6378137.0;

    static private final double Hayford_f   = 0.003367003367003367;   // 1 / 297; flattening of the Hayford ellipsoid.
    static private final double GRS80_f     = 0.003352810681182319;   // flattening of the GRS80 ellipsoid.

    /**
     * Used by transform. A 3x3 matrix plus a translation in metres that moves GRS80 geocentric
     * coordinates to the Hayford (KKJ) datum.
     */
    static private final double t_x  = 96.061;
    static private final double t_y  = 82.430;
    static private final double t_z  = 121.749;
    static private final double t_xx = 0.9999985039763499;
    static private final double t_xy = -0.000006670987338952673;
    static private final double t_xz = -0.0000016727599712890645;
    static private final double t_yx = 0.000006671026272138171;
    static private final double t_yy = 0.9999985037068655;
    static private final double t_yz = 0.000023275858848689022;
    static private final double t_zx = 0.0000016726046976067484;
    static private final double t_zy = -0.000023275870007180955 ;
    static private final double t_zz = 0.9999985037277178;

    /**
     * Used by inverseTransform. The same form as the t_ set, but it moves Hayford geocentric
     * coordinates to the GRS80 datum.
     */
    static private final double i_x  = -96.06189723809862;
    static private final double i_y  = -82.42664864529291;
    static private final double i_z  = -121.75094005093534;
    static private final double i_xx = 1.0000014959785877;
    static private final double i_xy = 0.000006671046231893565;
    static private final double i_xz = 0.0000016726097020512333;
    static private final double i_yx = -0.00000667100729859158;
    static private final double i_yy = 1.0000014957091026;
    static private final double i_yz = -0.000023275939648740286;
    static private final double i_zx = -0.0000016727649761981292;
    static private final double i_zy = 0.000023275928490214970;
    static private final double i_zz = 1.0000014957299548;


    /**
     * Both projections use the 27 degree central meridian. ETRS-TM35FIN has scale 0.9996 and false
     * easting 500000; KKJ has scale 1.0 and false easting 3500000.
     */
    static private final GaussKrueger etrsproj = new GaussKrueger (GRS80_a, GRS80_f, 0.9996,
                                                                   500000.0, Math.toRadians(27.0));
    static private final GaussKrueger kkjproj  = new GaussKrueger (Hayford_a, Hayford_f, 1.0,
                                                                   3500000.0, Math.toRadians(27.0));

    /**
     * This class uses only static methods.
     */
    private BursaWolf() {
    }

    /**
     * Geocentric coordinates in metres.
     */
    static private class Point3D {
        double X;
        double Y;
        double Z;
    }

    /**
     * lambda and phi are in radians; h is in metres.
     */
    static private class PointEllipsoid {
        double lambda;
        double phi;
        double h;           // h is height above the ellipsoid.
    }

    /**
     * Converts geocentric X,Y,Z into latitude, longitude and height on the ellipsoid given by a
     * and flatten, writing into ellipsoid. Latitude is refined in exactly six passes, with no
     * convergence test.
     */
    static private void XYZtoEllipsoid(double a, double flatten, Point3D xyz_p, PointEllipsoid ellipsoid) {

        // Squared eccentricity, e^2 = 2f - f^2; for Hayford f = 1/297 this gives about 0.0066227 +
        // 0.0001 = 0.00672267.
        double eccentrity2 = 2 * flatten - flatten * flatten;
        double aux1 = Math.sqrt(xyz_p.X * xyz_p.X + xyz_p.Y * xyz_p.Y);
        double Rho = aux1;
        ellipsoid.lambda = Math.atan2(xyz_p.Y, xyz_p.X);
        aux1 = xyz_p.Z / ((1.0 - eccentrity2) * aux1);
          // the first rough approximation formulates the starting point:
        ellipsoid.phi = Math.atan(aux1);
        // near the equator the height is derived through cos(phi), near the poles through sin(phi)
        boolean nearEquator = Math.abs(ellipsoid.phi) < (Math.PI / 4.0);
        // nearEquator is fixed from the first estimate, so the height formula stays the same through
        // all six passes.
        for (int i = 0; i < 6; i++) {
            double sinPHI   = Math.sin(ellipsoid.phi);
            double Nphi     = a / Math.sqrt(1 - eccentrity2 * sinPHI * sinPHI);
            if ( nearEquator ) {
                  ellipsoid.h = Rho / Math.cos(ellipsoid.phi) - Nphi;
            }
            else {
                  ellipsoid.h = xyz_p.Z / sinPHI - Nphi * (1 - eccentrity2);
            }
            aux1 = xyz_p.Z / (Rho * (1 - eccentrity2 * Nphi / (Nphi + ellipsoid.h)));
            ellipsoid.phi = Math.atan(aux1);
        }

    }

    /**
     * Closed-form inverse of XYZtoEllipsoid for the same a and flatten. The height h is measured
     * along the ellipsoid normal.
     */
    static private void ellipsoidtoXYZ(double a, double flatten, PointEllipsoid ellipsoid, Point3D xyz_p) {

        double sinPHI = Math.sin(ellipsoid.phi);
        double cosPHI = Math.cos(ellipsoid.phi);

        double eccentrity2 = 2 * flatten - flatten * flatten;

        double Nphi = a / Math.sqrt(1 - eccentrity2 * sinPHI * sinPHI);
        xyz_p.X = (ellipsoid.h + Nphi) * cosPHI * Math.cos(ellipsoid.lambda);
        xyz_p.Y = (ellipsoid.h + Nphi) * cosPHI * Math.sin(ellipsoid.lambda);
        xyz_p.Z = (Nphi * (1 - eccentrity2) + ellipsoid.h) * sinPHI;

    }

    /**
     * This method takes KKJ coordinates and brings them to ETRS-TM35FIN.
     *
     * @param kkj  KKJ coordinates.
     * @param etrs the place to store the ETRS-TM35FIN coordinates, a new point is created if this is null.
     * @return the given etrs object if not null, or a new object.
     * @throws IllegalArgumentException if the coordinates are not in the valid range.
     */
    static public Point2D inverseTransform(Point2D kkj, Point2D etrs)
        throws IllegalArgumentException
    {
        Point2D.Double natlon = new Point2D.Double();
        Point3D xyz_phi2     = new Point3D();
        PointEllipsoid ellipsoid = new PointEllipsoid();

        // Reject points far outside the supported range:
        if ( kkj.getY() < -11000000.0 || kkj.getY() > 18000000.0 ) {
            throw new IllegalArgumentException( "point outside supported area" );
        }

        kkjproj.inverseTransform(kkj, natlon);

        // First pass: the point on the Hayford ellipsoid surface to geocentric coordinates.
        ellipsoid.phi    = natlon.x;
        ellipsoid.lambda = natlon.y;
        ellipsoid.h      = 0.0;
        // The first pass puts the point on the Hayford surface (h = 0) and finds how high that
        // lands above GRS80.
        ellipsoidtoXYZ(Hayford_a, Hayford_f, ellipsoid, xyz_phi2);

        double X1 = xyz_phi2.X * i_xx + xyz_phi2.Y * i_xy + xyz_phi2.Z * i_xz + i_x;
        double Y1 = xyz_phi2.X * i_yx + xyz_phi2.Y * i_yy + xyz_phi2.Z * i_yz + i_y;
        // Z is computed before X and Y are overwritten, because it needs their original values; X1
        // and Y1 hold the new X and Y until then.
        xyz_phi2.Z = xyz_phi2.X * i_zx + xyz_phi2.Y * i_zy + xyz_phi2.Z * i_zz + i_z;
        xyz_phi2.X = X1;
        xyz_phi2.Y = Y1;

        XYZtoEllipsoid(GRS80_a, GRS80_f, xyz_phi2, ellipsoid);


        /*
         * Second pass: start again from the original point, using the negated height of the first
         * pass as the height above the Hayford ellipsoid.
         */
        ellipsoid.phi    = natlon.x;
        ellipsoid.lambda = natlon.y;
        // Starting from minus that height makes the moved point land close to zero height on
        // GRS80.
        ellipsoid.h      = -ellipsoid.h;
        ellipsoidtoXYZ(Hayford_a, Hayford_f, ellipsoid, xyz_phi2);

        // and now we shall transform the location with the Bursa-Wolf 3d transformation
        //  + ----
        //  | X1 | = X*i_xx + Y*i_xy + Z*i_xz + i_x
        //  | Y1 |   X*i_yx + Y*i_yy + Z*i_yz + i_y
        //  | Z1 |   X*i_zx + Y*i_zy + Z*i_zz + i_z
        //  + ----

        X1 = xyz_phi2.X * i_xx + xyz_phi2.Y * i_xy + xyz_phi2.Z * i_xz + i_x;
        Y1 = xyz_phi2.X * i_yx + xyz_phi2.Y * i_yy + xyz_phi2.Z * i_yz + i_y;
        xyz_phi2.Z = xyz_phi2.X * i_zx + xyz_phi2.Y * i_zy + xyz_phi2.Z * i_zz + i_z;
        xyz_phi2.X = X1;
        xyz_phi2.Y = Y1;

        // The geocentric point to GRS80 ellipsoid coordinates:
        XYZtoEllipsoid(GRS80_a, GRS80_f, xyz_phi2, ellipsoid);
        // The resulting height is discarded; only latitude and longitude are projected.
        natlon.x = ellipsoid.phi;
        natlon.y = ellipsoid.lambda;
        if (etrs == null)
            etrs = new Point2D.Double();
        etrsproj.transform(natlon,etrs);
        return etrs;
    }

    /**
     * This method transforms ETRS-TM35FIN coordinates to KKJ coordinates.
     * @param etrs ETRS-TM35FIN coordinates.
     * @param kkj the place to store the KKJ coordinates, a new point is created if this is null.
     * @return the given kkj object if not null, or a new object.
     * @throws IllegalArgumentException if the coordinates are not in the valid range.
     */
    static public Point2D transform(Point2D etrs, Point2D kkj)
        throws IllegalArgumentException
    {
        Point2D.Double latlon = new Point2D.Double();
        Point3D xyz_phi1 = new Point3D();
        PointEllipsoid ellipsoid = new PointEllipsoid();

        // Reject points far outside the supported range:
        if ( etrs.getY() < -11000000.0 || etrs.getY() > 18000000.0 ) {
            throw new IllegalArgumentException( "point outside supported area" );
        }

        etrsproj.inverseTransform(etrs,latlon);

        ellipsoid.phi  = latlon.x;
        ellipsoid.lambda = latlon.y;
        // Unlike inverseTransform, this direction makes a single pass, starting from height zero
        // on GRS80.
        ellipsoid.h = 0.0;

        ellipsoidtoXYZ(GRS80_a, GRS80_f, ellipsoid, xyz_phi1);

        //  + ----
        //  | X1 | = X*t_xx + Y*t_xy + Z*t_xz + t_x
        //  | Y1 |   X*t_yx + Y*t_yy + Z*t_yz + t_y
        //  | Z1 |   X*t_zx + Y*t_zy + Z*t_zz + t_z
        //  + ----

        double newx = xyz_phi1.X * t_xx + xyz_phi1.Y * t_xy + xyz_phi1.Z * t_xz + t_x;
        double newy = xyz_phi1.X * t_yx + xyz_phi1.Y * t_yy + xyz_phi1.Z * t_yz + t_y;
        xyz_phi1.Z = xyz_phi1.X * t_zx + xyz_phi1.Y * t_zy + xyz_phi1.Z * t_zz + t_z;
        xyz_phi1.X = newx;
        xyz_phi1.Y = newy;

        // Hayford is used here because the point has just been moved into the KKJ datum.
        XYZtoEllipsoid(Hayford_a, Hayford_f, xyz_phi1, ellipsoid);

        latlon.x = ellipsoid.phi;
        latlon.y = ellipsoid.lambda;
        if (kkj == null)
            kkj = new Point2D.Double();
        kkjproj.transform(latlon,kkj);
        return kkj;
    }

}
