/*
 * Import sources; toString returns the plain constant name, such as SD_LITE.
 */
package eu.jalvirix.hiengage.beretta.model.data.series;

public enum ImportType {
    SD_LITE,
    IOT;

    @Override
    public String toString() {
        return super.name();
    }

}
