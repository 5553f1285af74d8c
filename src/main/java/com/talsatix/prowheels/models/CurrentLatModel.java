/*
 * Holds one latitude and longitude pair in static fields shared by the whole process.
 */
package com.talsatix.prowheels.models;

public class CurrentLatModel {

    public static double current_lati;
    public static double current_longi;
}
