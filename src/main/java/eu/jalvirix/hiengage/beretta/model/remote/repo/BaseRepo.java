/*
 * Gives every repository the shared BerettaApi instance, fetched once at construction.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

public class BaseRepo {
    protected BerettaApi berettaApi;

    protected BaseRepo(Context context) {
        berettaApi = BerettaApi.getInstance(context);
    }
}
