/*
 * Formats coordinates and compass headings as text and converts between metric and imperial
 * distance and speed units using multiplier constants. The DMS helpers split a value into whole
 * degrees, minutes and seconds by truncation and add a hemisphere letter; the DMM helper keeps the
 * sign and prints fractional minutes.
 */
package com.miterix.TelescopeBx72.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class UnitConverter {

    public static double METER_TO_MILE = 0.0006214;
    public static double FEET_TO_METER = 0.3048;
    public static double METER_TO_KM = .001;
    public static double METER_TO_FEET = 3.2808399;
    public static double METERPERSECOND_TO_MPH = 2.23;
    public static double KMH_TO_MPH = 0.62;
    public static double METERPERSECOND_TO_KMH = 3.6;
    public static double MILLIBARS_PER_IN = 33.86387;


    public static String convertLatitudeToDMS(double lat) {
        if (lat == 0) {
            // Zero gets a fixed zero-padded string with no hemisphere letter, unlike the unpadded
            // output for other values.
            return "00°00'00''";
        }

        double unsignedLat = (lat < 0) ? -1.0 * lat : lat;

        // Each unit is truncated, not rounded, and the sign only picks N or S: 12.5 gives
        // "12°30'0'' N" and -33.25 gives "33°15'0'' S".
        int deg = (int)(unsignedLat);
        double minutes = Math.abs((unsignedLat - deg))*60;
        int min = (int)(minutes);
        int secs = (int) (Math.abs(minutes-min) * 60);
        String dir = (lat < 0) ? "S" : "N";
        return String.format("%d°%d'%d'' " + dir, deg, min, secs);
    }

    /* East/West are positive/negative */
    public static String convertLongitudeToDMS(double lon) {
        if (lon == 0) {
            return "00°00'00''";
        }

        double unsignedLon = (lon < 0) ? -1.0 * lon : lon;

        // Works the same way as the latitude version, so -0.75 gives "0°45'0'' W".
        int deg = (int)(unsignedLon);
        double minutes = Math.abs(unsignedLon - deg)*60;
        int min = (int)(minutes);
        int secs = (int) (Math.abs(minutes-min) * 60);
        String dir = (lon < 0) ? "W" : "E";

        return String.format("%d°%d'%d'' " + dir, deg, min, secs);
    }

    /**
     * Prints degrees and decimal minutes, so 12.5 gives "12°30'". Minutes round up to at most 3
     * digits, the decimal separator follows the default locale, and a negative value keeps its minus
     * sign, so -0.5 gives "-0°30'".
     */
    public static String convertCoordinateToDMM(double coordinate) {
        if (coordinate == 0) {
            return "00°00.00";
        }

        // The cast truncates toward zero, so -12.5 gives deg -12 with 30 minutes. The minus sign
        // is printed separately because deg is 0 for any value between -1 and 1.
        int deg = (int)(coordinate);
        double  minutes = Math.abs(coordinate - deg)*60;
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMaximumFractionDigits(3);
        f.setRoundingMode(RoundingMode.UP);
        f.setGroupingUsed(false);

        String formattedMinutes = f.format(minutes);

        return String.format("%s%d°%s'", coordinate < 0 ? "-" : "", Math.abs(deg), formattedMinutes);
    }


    /**
     * The factor is rounded: 10 m/s gives 22.3 mph here, while mpsToKmh gives 36 km/h.
     */
    public static double mpsToMph(double mps) {
        return mps * METERPERSECOND_TO_MPH;
    }

    public static double mpsToKmh(double mps) {
        return mps * METERPERSECOND_TO_KMH;
    }


    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double meterToMiles(double meter) {
        return meter * METER_TO_MILE;
    }

    public static double meterToKm(double meter) {
        return meter * METER_TO_KM;
    }

    public static double feetToMeter(double feet) {
        return feet * FEET_TO_METER;
    }

    public static double meterToFeet(double meter) {
        return meter * METER_TO_FEET;
    }

    public static String headingSymbol(int heading) {
    String headingSymbol = "N";
        // This test runs first, so any value of 339 or more and any value of 22 or less, negatives
        // included, returns N. The other seven sectors include their upper bound, so 68 is NE and
        // 69 is E.
        if ( (heading >= 339) || (heading <= 22)) {
            headingSymbol = "N";
        } else if ((heading > 22) && (heading <= 68)) {
            headingSymbol = "NE";
        } else if ((heading > 68) && (heading <= 113)) {
            headingSymbol = "E";
        } else if ((heading > 113) && (heading <= 158)) {
            headingSymbol = "SE";
        } else if ((heading > 158) && (heading <= 203)) {
            headingSymbol = "S";
        } else if ((heading > 203) && (heading <= 248)) {
            headingSymbol = "SW";
        } else if ((heading > 248) && (heading <= 293)) {
            headingSymbol = "W";
        } else if ((heading > 293) && (heading < 339)) {
            headingSymbol = "NW";
        }

        return headingSymbol;
    }

}
