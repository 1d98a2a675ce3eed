/*
 * Shows one transaction id as text and as a QR code in a DialogFragment. The id comes from the
 * transaction passed to the constructor. When the system recreates the fragment with the
 * no-argument constructor, the id comes instead from the saved state that onSaveInstanceState
 * wrote. onCreateView inflates and binds the views, and onViewCreated resolves the id and renders
 * both.
 */
package eu.jalvirix.hiengage.beretta.view.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;

public class LoyaltyTavTransactionDetailDialog extends DialogFragment {

    private static final String STATE_ID_TEXT = "id_text";

    private final TavHistoryPoint.TavTransaction currentData;

    /**
     * The id shown by the dialog, kept so that onSaveInstanceState can store it.
     */
    private String idText;

    /**
     * Used by the system when it recreates the fragment; the id is then read from the saved state.
     */
    public LoyaltyTavTransactionDetailDialog() {
        this.currentData = null;
    }

    /**
     * The data is passed through the constructor; only its id is kept in the saved state for
     * when the system recreates the fragment.
     */
    public LoyaltyTavTransactionDetailDialog(TavHistoryPoint.TavTransaction currentData) {
        this.currentData = currentData;
    }

    // UI Views

    TextView idValue;
    ImageView qrImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loyalty_transaction_details, container, false);
        findViewsByIds(view);
        return view;
    }

    private void findViewsByIds(View view) {
        idValue = view.findViewById(R.id.idValue);
        qrImage = view.findViewById(R.id.qrImage);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs one of two sources: the constructor data, or a non-null saved state holding the
        // id.
        idText = currentData != null ? currentData.getId().toString() : savedInstanceState.getString(STATE_ID_TEXT);
        // String.format renders a null id as the text "null".
        idValue.setText(String.format("%s", idText));
        qrImage.setImageBitmap(getQrCodeBitmap(idText));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ID_TEXT, idText);
    }

    /**
     * Encodes the content into a QR bit matrix requested at 1024 by 1024 and copies it pixel by
     * pixel into an RGB_565 bitmap, with set cells black and the others white. Returns null if
     * encoding throws WriterException, which leaves the image view empty.
     */
    Bitmap getQrCodeBitmap(String content) {

        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bmp = null;
        try {
            BitMatrix bitMatrix = writer.encode(
                    content,
                    BarcodeFormat.QR_CODE,
                    1024,
                    1024
            );


            // The sizes are read back from the matrix rather than assumed to be the requested
            // 1024.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            return null;
        }
    }
}
