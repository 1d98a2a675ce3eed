/*
 * Lets the user edit first name, surname and profile photo, then saves them and returns a result
 * to the screen that started it. onCreate binds the views and requests the account, and
 * account_callback fills the form. Save validates the names and sends them with editUserData.
 * edit_callback then reads imageStatus to either finish at once, delete the server photo, or
 * upload the picked file. Each successful path ends in openSetupWizardActivity, which returns
 * result 1001. The progress dialog is shown before each request and hidden in its callback; an
 * auth error requests logout, and other errors show a snackbar and keep the screen open.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.util.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.Shooter;
import eu.jalvirix.hiengage.beretta.network.AccountInfoModel;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class AddNameAndPhotoActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    EditText nameEditText;
    EditText surnameEditText;
    TextInputLayout nameEditTextLayout;
    TextInputLayout surnameEditTextLayout;
    TextView cancelTextView;
    TextView saveTextView;
    ConstraintLayout constraintLayoutProfileImage;
    CircleImageView circleImageView;

    private Session session;
    private BerettaAPI berettaAPI;
    /**
     * Working copy of the account: replaced when the account loads, then given the edited names on
     * save and sent to the server.
     */
    private Shooter user;
    /**
     * Pending photo change since the screen opened, applied only after the name save succeeds;
     * DEFAULT means the photo was not touched.
     */
    private ImageStatus imageStatus = ImageStatus.DEFAULT;
    private ProgressDialog progressDialog;
    /**
     * Filesystem path of the picked photo; set to null when the photo is marked removed.
     */
    private String imageFileLocalUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_name_and_photo);
        findViewsByIds();
        // berettaAPI is only used later, by click handlers and getAccountData, so setting it after
        // the listeners is enough.
        berettaAPI = BerettaAPI.getInstance(this);
        setUIListeners();
        session = Session.getInstance(this);
        progressDialog = GenericUtils.setupProgressDialog(this);

        // A blank Shooter lets Save work even if the account request fails or has not returned
        // yet.
        user = new Shooter();
        session = Session.getInstance(this);
        progressDialog = GenericUtils.setupProgressDialog(this);
        // Runs last because setRefreshing needs progressDialog to be set.
        getAccountData();
    }
    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        surnameEditText = (EditText) findViewById(R.id.surnameEditText);
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        saveTextView = (TextView) findViewById(R.id.saveTextView);
        constraintLayoutProfileImage = (ConstraintLayout) findViewById(R.id.constraintLayoutProfileImage);
        circleImageView = (CircleImageView) findViewById(R.id.profile_image);
        nameEditTextLayout = (TextInputLayout) findViewById(R.id.nameEditTextLayout);
        surnameEditTextLayout = (TextInputLayout) findViewById(R.id.surnameEditTextLayout);
    }

    private void getAccountData() {
        setRefreshing(true);
        berettaAPI.getAccountData(account_callback);
    }

    /**
     * Posted to the UI thread because it is called from network callbacks. The Name and Surname
     * extras come from user, which holds the edited values after a save.
     */
    private void openSetupWizardActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.putExtra("Name", user.getName());
                i.putExtra("Surname", user.getSurname());
                setResult(1001, i);
                finish();
            }
        });

    }

    /**
     * Posts the show or dismiss to the UI thread, so network callbacks can call it whatever thread
     * they run on.
     */
    private void setRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Keeps a copy of the server Shooter through its copy constructor, so later edits change the
     * copy, not the response object. The Runnable reads the parameter, not the field. The default
     * drawable is shown when there is no image object, the URL is empty, or Picasso fails to load
     * it.
     */
    private void updateAccountUI(final Shooter user) {
        this.user = new Shooter(user);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nameEditText.setText(user.getName());
                surnameEditText.setText(user.getSurname());
                if (user.getProfileImage() != null && GenericUtils.stringIsNotEmpty(user.getProfileImage().getUrl())) {
                    Picasso.get().load(user.getProfileImage().getUrl())
                            .placeholder(R.drawable.user_profile)
                            .error(R.drawable.user_profile)
                            .centerCrop()
                            .fit()
                            .into(circleImageView);
                } else {
                    circleImageView.setImageDrawable(ContextCompat.getDrawable(AddNameAndPhotoActivity.this, R.drawable.user_profile));
                }
            }
        });
    }

    private void setUIListeners() {
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Cancel returns result code 1002 with an empty Intent and saves nothing.
                setResult(1002, i);
                finish();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the names are sent here; the photo change waits until edit_callback reports
                // that the names were saved.
                if (validateFields()) {

                    user.setName(nameEditText.getText().toString());
                    user.setSurname(surnameEditText.getText().toString());
                    setRefreshing(true);
                    berettaAPI.editUserData(user, edit_callback);

                }
            }
        });

        constraintLayoutProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickProfileimage();
            }
        });
    }

    void onClickProfileimage() {
        // Asks for camera and storage access together. The picker opens only if both are granted;
        // otherwise the tap does nothing.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any explanation to the user.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void showImagePickerOptions() {

        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                // Camera and gallery both use request code 100, which onActivityResult checks for.
                ImagePickerActivity.launchCameraIntent(AddNameAndPhotoActivity.this, 100);
            }

            @Override
            public void onChooseGallerySelected() {
                ImagePickerActivity.launchGalleryIntent(AddNameAndPhotoActivity.this, 100);
            }

            @Override
            public void onRemoveImageSelected() {
                // Only marks the photo as removed on screen; the server delete runs after Save.
                setImageRemoved();
            }
        });
    }
    /**
     * Runs after the names are saved, so a failure here leaves the new names stored while the old
     * photo stays on the server.
     */
    private void removeUserImage() {
        berettaAPI.removeUserProfileImage(new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                /** Reset the last header update time **/
                session.setLastHeaderUpdateMillis(0L);
                openSetupWizardActivity();
            }
            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                session.requestLogout(AddNameAndPhotoActivity.this);
            }
            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
            }
            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);

            }
        });
    }

    /**
     * The field and status are set before Picasso runs, so a later failure still leaves UPDATED.
     * The upload is deferred until Save.
     */
    private void setLocalProfileImage(String fileUrl) {
        imageFileLocalUrl = fileUrl;
        imageStatus = ImageStatus.UPDATED;
        Picasso.get().load(new File(fileUrl))
                .placeholder(R.drawable.user_profile)
                .error(R.drawable.user_profile)
                .centerCrop()
                .fit()
                .into(circleImageView);
    }

    /**
     * Clearing the path as well makes sure no earlier pick can be uploaded after a removal.
     */
    private void setImageRemoved() {
        imageFileLocalUrl = null;
        imageStatus = ImageStatus.REMOVED;
        circleImageView.setImageDrawable(ContextCompat.getDrawable(AddNameAndPhotoActivity.this, R.drawable.user_profile));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK, such as a cancelled pick, are ignored and the current photo
        // state is kept.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picker is expected to return a Uri under the "path" extra; FileUtils.getPath
            // turns it into a file path.
            Uri selectedUri = data.getParcelableExtra("path");
            try {
                setLocalProfileImage(FileUtils.getPath(this, selectedUri));
            } catch (Exception e) {
                // On an exception the error is only printed, and the screen stays open without a
                // message.
                e.printStackTrace();

            }
        }
    }

    private void editUserProfileImage(String fileUrl) {
        // The dialog is already showing from the save; showing it again leaves it visible until
        // the upload callback.
        setRefreshing(true);
        berettaAPI.editUserProfileImage(fileUrl, new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                /** Reset the last header update time **/
                session.setLastHeaderUpdateMillis(0L);
                openSetupWizardActivity();
            }
            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                session.requestLogout(AddNameAndPhotoActivity.this);
            }
            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
            }
            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);

            }
        });
    }
    /**
     * Fills the form when the account loads. On a server or network error the fields stay empty
     * and user stays the blank Shooter.
     */
    BerettaAPI.ResponseCallback<AccountInfoModel.Response> account_callback = new BerettaAPI.ResponseCallback<AccountInfoModel.Response>() {
        @Override
        public void onResponse(Call call, AccountInfoModel.Response response) {
            setRefreshing(false);
            updateAccountUI(response.getUser());

        }
        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            session.requestLogout(AddNameAndPhotoActivity.this);
        }
        @Override
        public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
        }
        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
        }
    };
    BerettaAPI.ResponseCallback<Shooter> edit_callback = new BerettaAPI.ResponseCallback<Shooter>() {
        @Override
        public void onResponse(Call call, Shooter response) {

            // The stored names are taken from the text fields, which match what was just sent in
            // user.
            Session.getInstance(AddNameAndPhotoActivity.this).setGestGareName(nameEditText.getText().toString());
            Session.getInstance(AddNameAndPhotoActivity.this).setGestGareSurname(surnameEditText.getText().toString());

            // The dialog is hidden only on the branches that finish here. On REMOVED and UPDATED
            // it stays visible until the next request's callback.
            if (imageStatus == ImageStatus.DEFAULT) {
                setRefreshing(false);
                openSetupWizardActivity();

            } else if (imageStatus == ImageStatus.REMOVED) {
                removeUserImage();
            } else if (imageStatus == ImageStatus.UPDATED && imageFileLocalUrl != null) {
                editUserProfileImage(imageFileLocalUrl);
            } else {
                setRefreshing(false);
                openSetupWizardActivity();
            }

        }
        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            session.requestLogout(AddNameAndPhotoActivity.this);
        }
        @Override
        public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
        }
        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
        }
    };
    /**
     * Both checks run before they are combined, so each field gets its own required-field message.
     * The result is true only when neither call returns true.
     */
    private boolean validateFields() {
        boolean name_empty = GenericUtils.checkForEmptyEditText(nameEditText, nameEditTextLayout, getString(R.string.required_field));
        boolean surname_empty = GenericUtils.checkForEmptyEditText(surnameEditText, surnameEditTextLayout, getString(R.string.required_field));
        return !(name_empty || surname_empty);
    }


    /**
     * What edit_callback does with the photo after the names are saved: nothing, delete the server
     * image, or upload imageFileLocalUrl.
     */
    enum ImageStatus {
        DEFAULT,
        REMOVED,
        UPDATED
    }

}
