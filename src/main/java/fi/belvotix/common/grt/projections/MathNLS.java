/*
 * Static hyperbolic and inverse hyperbolic functions computed from logarithms and powers of
 * Math.E, keeping no state.
 */
package fi.belvotix.common.grt.projections;

public class MathNLS {
	
	/**
	 * Inverse hyperbolic secant.
	 * @param x the value
	 * @return arsech(x)
	 */
	public static double arsech (double x) {
	   // Real only for 0 < x <= 1; x = 1 gives log(1) = 0.
	   return Math.log ((Math.sqrt(1.0 - x*x) + 1.0) / x);
	}
	public static double arsinh (double x) {
	   return Math.log( x + Math.sqrt( x*x + 1.0 ) );
	}
	public static double artanh (double x) {
	   // Needs |x| < 1; for x = 0.5 this is 0.5*ln(3), about 0.549.
	   return Math.log( (x+1.0)/(1.0-x) )*0.5;
	}
	public static double cosh (double x) {
	   return (Math.pow(Math.E, x) + Math.pow(Math.E, -x))/2.0;
	}
	public static double sech (double x) {
	   return 2.0 / ( Math.pow(Math.E, x) + Math.pow(Math.E, -x) );
	}
	public static double sinh (double x) {
	   return (Math.pow(Math.E, x) - Math.pow(Math.E, -x))/2.0;
	}
	public static double tanh (double x) {
	  return( (Math.pow(Math.E, x) - Math.pow(Math.E, -x))
	                             /
	     (Math.pow(Math.E, x) + Math.pow(Math.E, -x)));
	}

}
