/*
 * Declares two session-import methods keyed by session id; one also takes a mode id, both an
 * ImageView.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesImport;

import android.widget.ImageView;

public interface IImportableSession {

    void importSdLiteSession(Long sessionId, Integer modeId, ImageView importFailOrSuccessIcon);
    void importIotSession(Long sessionId, ImageView importFailOrSuccessIcon);

}
