package eu.jalvirix.hiengage.beretta.ui.dialogs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.models.TavHistoryPoint;

/**
 * Shows a transaction id as plain text and as a QR code. The data is passed through the
 * constructor rather than through arguments; only its id is kept in the saved state for when the
 * system recreates the fragment.
 */
public class LoyaltyTavTransactionDetailDialog extends DialogFragment {
    private static final String STATE_ID_TEXT = "id_text";

    private final TavHistoryPoint.TavTransaction currentData;

    private String idText;

    TextView idValue;
    ImageView qrImage;

    // Used by the system when it recreates the fragment; the id is then read from the saved state.
    public LoyaltyTavTransactionDetailDialog() {
        this.currentData = null;
    }

    public LoyaltyTavTransactionDetailDialog(TavHistoryPoint.TavTransaction currentData) {
        this.currentData = currentData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_loyalty_transaction_details, container, false);
        findViewsByIds(root);
        return root;
    }

    private void findViewsByIds(View root) {
        this.idValue = root.findViewById(R.id.idValue);
        this.qrImage = root.findViewById(R.id.qrImage);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The id text is kept for the saved state. A null id would fail here, because it calls
        // toString().
        idText = currentData != null ? currentData.getId().toString() : savedInstanceState.getString(STATE_ID_TEXT);
        idValue.setText(String.format("%s", idText));

        qrImage.setImageBitmap(getQrCodeBitmap(idText));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ID_TEXT, idText);
    }

    Bitmap getQrCodeBitmap(String text) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The bitmap is asked to be 1024×1024; width and height are then read back from the
            // matrix rather than assumed.
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 1024, 1024);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            // When encoding fails, null is returned and the image view ends up empty.
            return null;
        }
    }
}
