/*
 * Adds a cached flag, false until setCached changes it, to the base success and error fields.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class GenericCachedResponseModel extends GenericResponseModel {

    private boolean cached = false;

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
