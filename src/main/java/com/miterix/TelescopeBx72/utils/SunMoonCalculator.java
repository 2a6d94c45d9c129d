/* SKELETON */
package com.miterix.TelescopeBx72.utils;
public class SunMoonCalculator {
    public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second, double lon, double lat) {}
    public void calcSunAndMoon() {}
}
