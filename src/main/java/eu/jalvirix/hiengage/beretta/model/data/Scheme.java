/*
 * Plain holder for a scheme id and name.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class Scheme
{
    public int id;
    public String schemeName;
}
