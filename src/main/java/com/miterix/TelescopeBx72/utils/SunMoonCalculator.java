/*
 * Works out where the sun and the moon stand in the sky for one fixed moment and observer. The
 * constructor turns the date into a day count n and stores the observer's position. calcSunAndMoon
 * then builds each body's ecliptic longitude and latitude from linear terms and sine series in n
 * or t, and horizontal turns them into azimuth and elevation for the stored place. The results go
 * into the four public fields, which stay 0 until calcSunAndMoon is called.
 */
package com.miterix.TelescopeBx72.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Azimuth and elevation of the sun and the moon for a place and a UTC time, from the low-precision
 * formulae of the Astronomical Almanac: the sun to about 0.01° (1950-2050), the moon to about 0.3°
 * in longitude and 0.2° in latitude (1900-2100), its elevation corrected for parallax.
 */
public class SunMoonCalculator {

    /** Radians, the azimuth from north through east, the elevation above the horizon. */
    public double sunAz, sunEl, moonAz, moonEl;

    /**
     * Fractional days from J2000.0, negative for earlier times. Every angle here is a linear
     * function of it.
     */
    private final double n;
    /**
     * Radians, as given to the constructor.
     */
    private final double lon, lat;

    /**
     * Takes the date and time in UTC, and the longitude (east positive) and latitude in radians.
     * An invalid date throws.
     */
    public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second, double lon, double lat) {
        // Days from J2000.0, 2000-01-01 12:00 UT.
        n = (new DateTime(year, month, day, hour, minute, second, DateTimeZone.UTC).getMillis() - 946728000000L) / 86400000.0;
        this.lon = lon;
        this.lat = lat;
    }

    public void calcSunAndMoon() {
        // The sun's mean anomaly in degrees. It is not reduced to 0..360, because the degree sin
        // helper accepts any angle.
        double g = 357.528 + 0.9856003 * n;
        // The ecliptic longitude is the mean longitude plus the equation of centre; the sun's
        // ecliptic latitude is taken as 0.
        double[] sun = horizontal(280.460 + 0.9856474 * n + 1.915 * sin(g) + 0.020 * sin(2 * g), 0);
        sunAz = sun[0];
        sunEl = sun[1];

        // Julian centuries from J2000.0.
        double t = n / 36525;
        // The first argument is the moon's ecliptic longitude and the second its latitude, both in
        // degrees, using only the main terms.
        double[] moon = horizontal(218.32 + 481267.881 * t
                        + 6.29 * sin(135.0 + 477198.87 * t) - 1.27 * sin(259.3 - 413335.36 * t)
                        + 0.66 * sin(235.7 + 890534.22 * t) + 0.21 * sin(269.9 + 954397.74 * t)
                        - 0.19 * sin(357.5 + 35999.05 * t) - 0.11 * sin(186.5 + 966404.03 * t),
                5.13 * sin(93.3 + 483202.02 * t) + 0.28 * sin(228.2 + 960400.89 * t)
                        - 0.28 * sin(318.3 + 6003.15 * t) - 0.17 * sin(217.6 - 407332.21 * t));
        // Horizontal parallax: seen from the surface the moon stands lower by about parallax * cos(elevation).
        double parallax = 0.9508 + 0.0518 * cos(135.0 + 477198.87 * t) + 0.0095 * cos(259.3 - 413335.36 * t)
                + 0.0078 * cos(235.7 + 890534.22 * t) + 0.0028 * cos(269.9 + 954397.74 * t);
        moonAz = moon[0];
        // At elevation 0 the full parallax of about 0.95° is subtracted, at 60° about half of it,
        // and overhead none. The azimuth is left as computed.
        moonEl = moon[1] - Math.toRadians(parallax) * Math.cos(moon[1]);
    }

    /**
     * Ecliptic longitude and latitude in degrees to {azimuth, elevation} in radians, through right
     * ascension and declination and the local sidereal time.
     */
    private double[] horizontal(double lambda, double beta) {
        // Obliquity of the ecliptic, which slowly decreases as n grows.
        double e = Math.toRadians(23.439 - 0.0000004 * n);
        double l = Math.toRadians(lambda);
        double b = Math.toRadians(beta);
        // atan2 keeps the right ascension in the right quadrant.
        double ra = Math.atan2(Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l));
        double dec = Math.asin(Math.sin(b) * Math.cos(e) + Math.cos(b) * Math.sin(e) * Math.sin(l));
        // Hour angle: Greenwich mean sidereal time plus the longitude, less the right ascension.
        double h = Math.toRadians((280.46061837 + 360.98564736629 * n) % 360) + lon - ra;
        // Measured from north through east. With h = 0 and the body south of the zenith, the
        // result is atan2(−0, negative) = −π, which the wrap below turns into π, due south.
        double az = Math.atan2(-Math.sin(h) * Math.cos(dec),
                Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(h));
        // Negative azimuths from atan2 are moved into 0..2π; the elevation runs from −π/2 to π/2.
        return new double[]{az < 0 ? az + 2 * Math.PI : az,
                Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(h))};
    }

    private static double sin(double degrees) {
        // Degree helpers, so the Almanac series can keep their constants in degrees.
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
