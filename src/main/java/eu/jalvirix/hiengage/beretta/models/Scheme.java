/*
 * Plain holder pairing a numeric scheme id with its name, both public and mutable.
 */
package eu.jalvirix.hiengage.beretta.models;

public class Scheme {
    public int id;
    public String schemeName;
}
