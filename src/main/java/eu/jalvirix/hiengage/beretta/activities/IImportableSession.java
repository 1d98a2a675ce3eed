/*
 * Callback to import a session by id, list position and icon.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.widget.ImageView;

public interface IImportableSession {
    void importSession(Long sessionId, int position, ImageView imageView);
}
