/*
 * Builds and shows an AlertDialog for one advert held in an AdvertisingDialogData. buildDialog
 * inflates the layout, binds the views, fills in the text and image, shows the dialog and then
 * attaches the button listeners. Tapping the banner image or the visit button does the same thing:
 * it records the click through AdvRepo.bannerClick, opens the home page with an ACTION_VIEW intent
 * and dismisses. The close icon only dismisses, while the opt-out text dismisses and then reports
 * the advert id to AdvRepo.getAdvertisingShowNoMore.
 */
package eu.jalvirix.hiengage.beretta.view.dialog;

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
import eu.jalvirix.hiengage.beretta.model.data.AdvertisingDialogData;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AdvRepo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 *  this class is responsible to create, find the elements receive the data object
 *  and listen for the click buttons.
 */
public class AdvertisingDialog {


    /**
     * Log tag for the opt-out result messages.
     */
    final String name = "AdvertisingDialog";

    Context context;
    /**
     * Read again at each click, so the listeners see whatever this object holds at that moment.
     */
    AdvertisingDialogData data;

    AlertDialog dialog;

    View dialogView;

    // Dialog Views
    TextView descriptionTextView;
    TextView titleTextView;
    ImageView bannerImageView;
    ImageView closeButtonImageView;
    TextView doNotSeeAgainButton;
    Button visitButton;



    public AdvertisingDialog(Context context, AdvertisingDialogData data){
        this.data = data;
        this.context = context;
    }

    public void buildDialog(){

        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.advertising_dialog_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        dialog = builder.create();

        // findViewsByIds must run first, because updateDialogData and the listeners below
        // dereference the view fields it assigns, and those fields are null until then.
        findViewsByIds();
        updateDialogData();

        titleTextView.setText(data.getName());

        dialog.show();

          /*
         * Set On Click Listeners
         */

        closeButtonImageView.setOnClickListener(v -> {
            dialog.dismiss();
        });

        visitButton.setOnClickListener(v -> {
            // Without a home page the tap does nothing: no click is recorded and the dialog stays
            // open.
            if (data.getHomePage() == null)
                return;

            try {
                // The click is recorded on a new thread and not awaited; both callbacks are empty,
                // so a failed report is silent and the page opens regardless.
                AdvRepo.getInstance(context).bannerClick(data.getId(), true)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            }
                        });

                Uri uri = Uri.parse(data.getHomePage());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // If starting the activity throws, the catch below only prints the trace and
                // dismiss is skipped, which leaves the dialog open.
                context.startActivity(intent);
                dialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });


        // Dismisses first so the dialog closes at once; the repository result arrives later on the
        // main thread and is only logged.
        doNotSeeAgainButton.setOnClickListener(v -> {
            dialog.dismiss();

            // The id is passed as a string here, while bannerClick receives it unconverted.
            AdvRepo.getInstance(context).getAdvertisingShowNoMore(data.getId().toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            Log.d(name, "Success on getAdvertisingShowNoMore");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(name, "Something went wrong on getAdvertisingShowNoMore");
                        }
                    });

        });
    }

    /**
     * Looks up the views in the inflated layout; an id missing from that layout leaves its field
     * null, which fails on first use.
     */
    private void findViewsByIds(){
        descriptionTextView = dialogView.findViewById(R.id.descriptionTextView);
        titleTextView = dialogView.findViewById(R.id.titleTextView);
        bannerImageView = dialogView.findViewById(R.id.bannerImageView);
        closeButtonImageView = dialogView.findViewById(R.id.closeButtonImageView);
        doNotSeeAgainButton = dialogView.findViewById(R.id.doNotSeeAgainButton);
        visitButton = dialogView.findViewById(R.id.visitButton);
    }

    private void updateDialogData(){


        descriptionTextView.setText(data.getDescription());
        bannerImageView.setImageDrawable(data.getImage());

        // Same steps as the visit button: a banner tap with a home page records the click, opens
        // the page and dismisses.
        bannerImageView.setOnClickListener(v -> {
            if (data.getHomePage() == null)
                return;

            try {
                AdvRepo.getInstance(context).bannerClick(data.getId(), true)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            }
                        });

                Uri uri = Uri.parse(data.getHomePage());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                context.startActivity(intent);
                dialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });

    }



}
