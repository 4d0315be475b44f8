package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.Point2D;

/**
 * Gauss-Krueger (transverse Mercator) projection between ellipsoid coordinates
 * (latitude, longitude in radians) and planar coordinates.
 *
 * @see fi.belvotix.common.grt.projections.BursaWolf
 * @see fi.belvotix.common.grt.projections.SimpleProjectionTransform
 **/

public class GaussKrueger
{
    private double lambda0; // longitude of the central meridian of this projection, in radians.
    private double E0;      // False easting of this projection.
    double a;               // semi-major axis of the ellipsoid.
    double f;               // flattening of the ellipsoid.
    private double semiMinorAxis;
    private double eccentricity;

    private double A1;

    private double h1p;
    private double h2p;
    private double h3p;
    private double h4p;

    private double h1;
    private double h2;
    private double h3;
    private double h4;

    private static double asinh(double x)
    {
        return Math.log (x + Math.sqrt ( x * x + 1.0));
    }
    private static double atanh(double x) {
        return Math.log( (x+1.0)/(1-x) )*0.5;
    }
    private static double cosh( double x) {
        return ( Math.exp(x) + Math.exp(-x) )*0.5;
    }
    private static double sinh( double x) {
        return ( Math.exp(x) - Math.exp(-x) )*0.5;
    }

    /**
     * Creates a projection for the given ellipsoid.
     * @param semiMajorAxis the semi-major axis a of the ellipsoid.
     * @param flattening the flattening f (=(a-b)/a) of the ellipsoid.
     * @param factor the scale factor on the central meridian.
     * @param falseEasting the false easting of this coordinate system.
     * @param lambda0 the longitude of the central meridian of this coordinate system, in radians.
     */
    public GaussKrueger ( double semiMajorAxis, double flattening, double factor, double falseEasting, double lambda0)
    {
       this.a = semiMajorAxis;
       this.f = flattening;
       this.E0 = falseEasting;
       this.lambda0 = lambda0;
       semiMinorAxis = semiMajorAxis * (1 - flattening);
       eccentricity = Math.sqrt( semiMajorAxis*semiMajorAxis - semiMinorAxis*semiMinorAxis) / semiMajorAxis;
       // Third flattening n. For GRS80 it is about 0.0016792, which gives A1 = 6367449.146 *
       // 0.9996, about 6364902.166 m, for the ETRS projection.
       double n  = (semiMajorAxis - semiMinorAxis) / (semiMajorAxis + semiMinorAxis);
       double n2 = n*n;
       double n3 = n*n2;
       double n4 = n2*n2;

       // A1 is the meridian arc radius scaled by factor; every planar coordinate is A1 times a
       // normalized value.
       A1 = semiMajorAxis / (1.0 + n) * factor * (1.0 + n2/4.0 + n4/64.0);
       // The h?p coefficients are the series terms of the forward projection (transform).
       h1p = n/2.0 - (2.0/3.0)*n2   + 5.0/16.0*n3 + 41.0/180.0*n4;
       h2p = 13.0/48.0*n2           - 3.0/5.0*n3  + 557.0/1440.0*n4;
       h3p = 61.0/240.0*n3                        - 103.0/140.0*n4;
       h4p = 49561.0/161280.0*n4;

       // The h1..h4 coefficients are the series terms of the inverse projection
       // (inverseTransform). They differ from the h?p set and must not be swapped.
       h1 = 1.0/2.0*n -2.0/3.0*n2 + 37.0/96.0*n3 - 1.0/360.0*n4;
       h2 = 1.0/48.0*n2 + 1.0/15.0*n3 - 437.0/1440.0*n4;
       h3 = 17.0/480.0*n3 - 37.0/840.0*n4;
       h4 = 4397.0/161280.0*n4;

     }

    /**
     * Converts a point in this transverse mercator projection back to ellipsoid coordinates.
     *
     * @param src the point in the planar transverse mercator projection (this) coordinates (in meters).
     * @param dest the point container for the latitude and longitude (in radians) on the ellipsoid,
     * if this is null a new point is created.
     * @return dest when filled.
     */
    public Point2D inverseTransform(Point2D src,Point2D dest) {
        // X is the northing, measured from the equator. Y is the easting, with the false easting
        // E0 removed.
        double xi   = src.getX() / A1;
        double eta  = ( src.getY() - E0 ) / A1;
        double xip  = xi  - h1*Math.sin(2*xi) * cosh(2*eta)
                          - h2*Math.sin(4*xi) * cosh(4*eta)
                          - h3*Math.sin(6*xi) * cosh(6*eta)
                          - h4*Math.sin(8*xi) * cosh(8*eta);
        double etap = eta - h1*Math.cos(2*xi) * sinh(2*eta)
                          - h2*Math.cos(4*xi) * sinh(4*eta)
                          - h3*Math.cos(6*xi) * sinh(6*eta)
                          - h4*Math.cos(8*xi) * sinh(8*eta);
        double sinhx = sinh(etap);
        double xpp    = Math.atan(sinhx / Math.cos(xip) );
        double psi_ip = asinh( Math.cos(xpp) * Math.tan(xip) );
        // sinhx now holds sin(latitude): start from an approximation and iterate
        sinhx     = Math.sin( Math.atan( sinh(1.0040685 * psi_ip) ) );
        // The do-while runs the body exactly six times: count takes the values 6 down to 1.
        int count = 6;
        do {
            double sinh_psi = sinh(eccentricity*atanh(eccentricity * sinhx) + psi_ip);
            sinhx     = sinh_psi/Math.sqrt(sinh_psi*sinh_psi + 1.0);
        } while ( --count > 0 );
        if ( dest == null ) {
            dest = new Point2D.Double();
        }
        // The result's x is the latitude and y the longitude, both in radians; lambda0 is added
        // back to the longitude.
        dest.setLocation(Math.asin(sinhx), xpp+lambda0);
        return dest;
    }

    /**
     * This method projects the given point to a transverse mercator projection.
     *
     * @param src the point in this (lat,long) ellipsoid coordinates (in radians).
     * @param dest the point container for this point in this projection space, if this is null
     * the method constructs itself a point.
     * @return dest when filled.
     */
    public Point2D transform(Point2D src,Point2D dest) {
        double phi        = src.getX();
        // Longitude is taken relative to the central meridian. At plus or minus 90 degrees from
        // it, eta becomes infinite.
        double lambda     = src.getY() - lambda0;
        double sin_phi    = Math.sin(phi);
        double phi_dprim  = asinh( Math.tan(phi) ) - eccentricity * atanh( eccentricity * sin_phi);
        double tan_phi_dp = sinh(phi_dprim);
        double tan_phi_dpnom = Math.cos(lambda);

        double xi      = Math.atan(tan_phi_dp/tan_phi_dpnom);
        double cosphidp= Math.sqrt(1.0+tan_phi_dp*tan_phi_dp);
        double eta     = atanh( Math.sin(lambda) / cosphidp );
        if ( dest == null) {
            dest = new Point2D.Double();
        }
        double eta2   = 2.0*eta;
        double xi2    = 2.0*xi;
        double eta4   = 2.0*eta2;
        double xi4    = 2.0*xi2;
        // Higher multiples are built from lower ones: 6 = 2 + 4 and 8 = 2 * 4.
        double eta6   = eta2+eta4;
        double xi6    = xi2+xi4;
        double eta8   = 2.0*eta4;
        double xi8    = 2.0*xi4;
        dest.setLocation(
          A1* (    xi  + h1p*Math.sin(xi2)*cosh(eta2)   + h2p*Math.sin(xi4)*cosh(eta4)
                       + h3p*Math.sin(xi6)*cosh(eta6)   + h4p*Math.sin(xi8)*cosh(eta8)
          ) ,
          A1* (    eta + h1p*Math.cos(xi2)*sinh(eta2)   + h2p*Math.cos(xi4)*sinh(eta4)
                       + h3p*Math.cos(xi6)*sinh(eta6)   + h4p*Math.cos(xi8)*sinh(eta8)
          )
          + E0
        );
        return    dest;
    }

}
