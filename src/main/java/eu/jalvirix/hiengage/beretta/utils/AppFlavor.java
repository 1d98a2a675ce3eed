/*
 * Maps each build flavor to a short string key that getName returns.
 */
package eu.jalvirix.hiengage.beretta.utils;

public enum AppFlavor {

    TEST("demo_test"),
    BETA("beta"),
    PRODUCTION("prod");

    String name;

    AppFlavor(String name) {
        this.name = name;
    }

    public String getName(){
        return name;
    }
}
