/*
 * Estimates the moon's phase for a date in two independent ways. getPhase finds the sun's and the
 * moon's longitudes from the days since EPOCH, solving Kepler's equation for the sun and adding
 * periodic corrections for the moon. It returns the illuminated fraction as a percentage, negative
 * in the waning half. getMoonPhase instead estimates the latest new moon from a lunation count and
 * returns the whole days into the cycle. getPhaseForDate and getPhaseNow convert a Date using the
 * default time zone.
 */
package com.valsario.prayertimes.Modules;

import java.util.Calendar;
import java.util.Date;

public class MoonPhase {
	static double MY_PI = 3.14159265358979323846;

	static double EPOCH = 2444238.5;

	static double SUN_ELONG_EPOCH = 278.833540;

	static double SUN_ELONG_PERIGEE = 282.596403;

	static double ECCENT_EARTH_ORBIT = .016718;

	static double MOON_MEAN_LONGITUDE_EPOCH = 64.975464;

	static double MOON_MEAN_LONGITUDE_PERIGREE = 349.383063;

	static double KEPLER_EPSILON = .000001;

	public double getPhase(int year, int month, int day, int hour, int minute) {
		// Julian Day at midnight plus the time as a fraction of a day, so 18:00 adds 0.75.
		double daysSinceEpoch = julianDate(year, month, day) + hour / 24.0 + minute / 1440.0 - EPOCH;
		
//		 calculate sun mean animaly
		double sunMeanAnomaly = FIXANGLE(0.9856473320990837 * daysSinceEpoch); 
		
		double sunPerigreeCoordinatesToEpoch = FIXANGLE(SUN_ELONG_EPOCH + sunMeanAnomaly - SUN_ELONG_PERIGEE);
		// kepler returns the eccentric anomaly in radians; the next line turns it into the true
		// anomaly in degrees.
		double sunEccent = kepler(sunPerigreeCoordinatesToEpoch);
		sunEccent = 2 * TODEG(Math.atan(Math.sqrt((1 + ECCENT_EARTH_ORBIT) / (1 - ECCENT_EARTH_ORBIT)) * Math.tan(sunEccent / 2.0)));
		
//		 earth position
		double sunGeocentricElong =  FIXANGLE(SUN_ELONG_PERIGEE + sunEccent);
		
//		 calculate moon mean longitude & animaly
		double moonMeanLongitude = FIXANGLE(13.1763966 * daysSinceEpoch + MOON_MEAN_LONGITUDE_EPOCH);
		double temp =  FIXANGLE(moonMeanLongitude - 0.1114041 * daysSinceEpoch - MOON_MEAN_LONGITUDE_PERIGREE);
		double moonMeanAnomaly = temp;
		
		double moonEvection = 1.2739 * Math.sin(TORAD(2 * (moonMeanLongitude - sunGeocentricElong) - moonMeanAnomaly));
		double moonAnnualEquation = 0.1858 * Math.sin(TORAD(sunPerigreeCoordinatesToEpoch));		
		double moonCorrectionTerm1 = 0.37 * Math.sin(TORAD(sunPerigreeCoordinatesToEpoch));
		
		double moonCorrectedAnomaly = moonMeanAnomaly + moonEvection - moonAnnualEquation - moonCorrectionTerm1;
		
		double moonCorrectionEquationOfCenter = 6.2886 * Math.sin(TORAD(moonCorrectedAnomaly));		
		double moonCorrectionTerm2 = 0.214 * Math.sin(TORAD(2 * moonCorrectedAnomaly));
		
		double moonCorrectedLongitude = moonMeanLongitude + moonEvection + moonCorrectionEquationOfCenter - moonAnnualEquation + moonCorrectionTerm2;
		
		double moonVariation = 0.6583 * Math.sin(TORAD(2 * (moonCorrectedLongitude - sunGeocentricElong)));
		
		double moonPresentLongitude = moonCorrectedLongitude + moonVariation;		
		double moonPresentAge = moonPresentLongitude - sunGeocentricElong;
		
		// Illuminated percentage from the sun–moon elongation: an age of 90° gives 100 × (1 − 0) /
		// 2 = 50.
		double moonPresentPhase = (100 * ((1 - Math.cos(TORAD(moonPresentAge))) / 2));
		
		// Ages past 180° after wrapping mark the waning half, shown by a negative result: an age
		// of 270° gives 50, returned as -50.
		if (0 < FIXANGLE(moonPresentAge) - 180)
			moonPresentPhase = -moonPresentPhase;
		
		return moonPresentPhase;
	}
	public double getPhaseForDate(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		int y, mo, d, h, mi;
		y = cal.get(Calendar.YEAR);
		// Calendar months start at 0, hence month + 1 below.
		mo = cal.get(Calendar.MONTH);
		d = cal.get(Calendar.DAY_OF_MONTH);
		h = cal.get(Calendar.HOUR_OF_DAY);;
		mi = cal.get(Calendar.MINUTE);
		
		return getPhase(y, mo + 1, d, h, mi);
	}
	public double getPhaseNow()
	{
		Date d = new Date();
		return getPhaseForDate(d);
	}
	
	public int getMoonPhase(int year, int month, int day, int hour, int minute)
	{
		// n counts lunations from 1900 up to the middle of the given month; jd below adds 28 days
		// per lunation and the corrected day offset d.
		double n = Math.floor(12.37*(year-1900 + ((1.0*month-0.5)/12.0)));
		
        double RAD = 0.017453292500000002;
		double t, t2, as, am, xtra;
	    
		t = n/1236.85;
		t2 = t*t;
//		 Sun's mean anomaly
		as = 359.2242 + 29.105356*n;
//		 Moon's mean anomaly
		am = 306.0253 + 385.816918*n + 0.010730*t2;
		xtra = 0.75933 + 1.53058868*n + (( 1.178e-04) - (1.55e-07)*t)*t2;
		xtra += (0.1734 - 0.000393*t)*Math.sin(RAD*as) - 0.4068*Math.sin(RAD*am);
		
		// Takes the whole part of positive values and goes one lower for the rest: 2.7 gives 2,
		// and -2.3 gives ceil(-3.3) = -3.
		double d = xtra > 0.0 ? Math.floor(xtra) : Math.ceil(xtra - 1.0);
		double j1 = julianDate(year, month, day);
		double n2 = (hour/24.0 + minute/1440.0 ); 
		
		double jd = 2415020.0 + 28.0 * n + d;
		// Days from jd to the given time; + 30 and % 30 keep any difference from -30 upward in 0
		// to 29, so 5.7 gives (int) 35.7 % 30 = 5 and -0.5 gives 29.
		int phase = ((int)(j1 + n2 - jd + 30)) % 30;
		
		return phase;
	}

	private double FIXANGLE(double angle) {
		// Wraps into [0, 360): -30 gives -30 − 360 × floor(-0.083) = -30 + 360 = 330.
		return angle - 360.0 * (Math.floor(angle / 360.0));
	}

	private double TORAD(double degrees) {
		return ((MY_PI/180) * (degrees));
	}

	private double TODEG(double radians) {
		return ((180/MY_PI) * (radians));
	}

	private double kepler(double meanAnomaly) {
		double e,delta;
		double m;
		m= TORAD(meanAnomaly);
		e=m;
		// Newton's method on E − e·sin E = M, starting from E = M; it stops once the residual is
		// no larger than KEPLER_EPSILON.
		do {
		delta=e-ECCENT_EARTH_ORBIT * Math.sin(e) - m;
		e-= delta/(1-ECCENT_EARTH_ORBIT*Math.cos(e));
		} while(Math.abs(delta) -KEPLER_EPSILON > 0);
		return e;
	}

	private double julianDate(int year, int month, int day) {
		double A, B, JD;

		// January and February count as months 13 and 14 of the previous year, so February 2000 is
		// computed as year 1999, month 14.
		if(month<=2) {
			year-=1;
			month+=12;
		}
		A=Math.floor(year/100.0);
		B=2-A+Math.floor(A/4.0); //Gregorian
		JD = Math.floor(365.25*(year + 4716)) + Math.floor(30.6001*(month+1)) + day + B - 1524.5;
		return JD;
	}
}
