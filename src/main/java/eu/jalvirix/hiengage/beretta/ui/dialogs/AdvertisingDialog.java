/*
 * Shows one advertisement as an AlertDialog with title, description and banner image taken from an
 * AdvertisingDialogData. Nothing is built until buildDialog runs: it inflates the layout, looks up
 * and fills the views, shows the dialog and wires the buttons. A click on the banner or the visit
 * button reports the click through BerettaAPI and opens the home page. "Do not see again" closes
 * the dialog and asks the server to stop showing this advert.
 */
package eu.jalvirix.hiengage.beretta.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.models.AdvertisingDialogData;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AdvertisingDialog {
    /**
     * Used as the tag for the log lines of the "do not see again" request.
     */
    final String name = "AdvertisingDialog";
    Context context;
    /**
     * Stays null until buildDialog runs; every click handler dismisses it.
     */
    AlertDialog dialog;
    AdvertisingDialogData data;
    View dialogView;

    TextView descriptionTextView;
    TextView titleTextView;
    ImageView bannerImageView;
    ImageView closeButtonImageView;
    TextView doNotSeeAgainButton;
    Button visitButton;

    public AdvertisingDialog(Context context, AdvertisingDialogData data) {
        this.data = data;
        this.context = context;

    }

    public void buildDialog() {

        dialogView = LayoutInflater.from(context).inflate(R.layout.advertising_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        dialog = builder.create();

        // Must run before updateDialogData and the listener setup, because both use the view
        // fields it fills.
        findViewsByIds();
        updateDialogData();

        titleTextView.setText(data.getName());

        dialog.show();

        closeButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the advert has no home page, so the dialog stays open.
                if (data.getHomePage() != null) {
                    try {
                        // The click report runs in the background and its result is ignored. The
                        // empty error consumer keeps a failed report from surfacing as an
                        // unhandled RxJava error.
                        BerettaAPI.getInstance(context).bannerClick(data.getId(), true)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(Schedulers.newThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean success) throws Exception {
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                    }
                                });
                        // Any exception here, such as no app being able to open the link, is
                        // caught below, and the dialog then stays open.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getHomePage()));
                        context.startActivity(intent);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        doNotSeeAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog first, so it closes whatever the request's outcome; success or
                // failure is only logged, on the main thread.
                dialog.dismiss();
                // The advert id must be non-null, since it is turned into a string for the
                // request.
                BerettaAPI.getInstance(context).getAdvertisingShowNoMore(data.getId().toString())
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aVoid -> {
                            Log.d(name, "Success on getAdvertisingShowNoMore");
                        }, throwable -> {
                            Log.d(name, "Something went wrong on getAdvertisingShowNoMore");
                        });
            }
        });
    }


    private void findViewsByIds() {
        descriptionTextView = (TextView) dialogView.findViewById(R.id.descriptionTextView);
        titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
        bannerImageView = (ImageView) dialogView.findViewById(R.id.bannerImageView);
        closeButtonImageView = (ImageView) dialogView.findViewById(R.id.closeButtonImageView);
        doNotSeeAgainButton = (TextView) dialogView.findViewById(R.id.doNotSeeAgainButton);
        visitButton = (Button) dialogView.findViewById(R.id.visitButton);

    }

    private void updateDialogData() {
        descriptionTextView.setText(data.getDescription());
        bannerImageView.setImageDrawable(data.getImage());
        // Behaves like the visit button: it reports the click, opens the home page and closes the
        // dialog, and does nothing without a home page.
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.getHomePage() != null) {
                    try {
                        BerettaAPI.getInstance(context).bannerClick(data.getId(), true)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(Schedulers.newThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean success) throws Exception {
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                    }
                                });
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getHomePage()));
                        context.startActivity(intent);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
