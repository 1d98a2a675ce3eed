/*
 * Lets the user edit first name, surname and profile photo, then closes with a result for the
 * caller. onCreate loads the account through UserAccountRepo and fills the fields and photo. Save
 * validates the fields and sends the name edit; its callback then chains a photo removal or upload
 * according to imageStatus, and only after the last request succeeds returns result 1001 with the
 * names. Choosing a photo needs camera and storage permissions and comes back through
 * onActivityResult with request code 100. The one progress dialog is shown before requests and
 * dismissed by whichever callback ends the chain; auth errors always log the session out.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.Manifest;
import android.app.Activity;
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
import eu.jalvirix.hiengage.beretta.model.data.Shooter;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.AccountInfoModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * Holds the edited Shooter and the pending photo change between the picker and the save chain, so
 * a photo choice is sent to the server only when Save succeeds.
 */
public class AddNameAndPhotoActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    EditText nameEditText;
    EditText surnameEditText;
    TextView cancelTextView;
    TextView saveTextView;
    ConstraintLayout constraintLayoutProfileImage;
    CircleImageView circleImageView;
    TextInputLayout nameEditTextLayout;
    TextInputLayout surnameEditTextLayout;

    private Shooter user;
    private Session session;
    private ProgressDialog progressDialog;
    /**
     * File path of the picked photo; set only by setLocalProfileImage and cleared by
     * setImageRemoved, and uploaded only when imageStatus is UPDATED.
     */
    private String imageFileLocalUrl;

    private UserAccountRepo userAccountRepo;

    /**
     * Starts at DEFAULT, meaning no photo change since the screen opened; the picker callbacks
     * move it to REMOVED or UPDATED, and edit_callback reads it to pick the follow-up request.
     */
    private ImageStatus imageStatus = ImageStatus.DEFAULT;


    /**
     * DEFAULT sends no photo request, REMOVED deletes the server photo and UPDATED uploads
     * imageFileLocalUrl after the name edit succeeds.
     */
    enum ImageStatus {
        DEFAULT,
        REMOVED, UPDATED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_name_and_photo);
        findViewsByIds();
        userAccountRepo = UserAccountRepo.getInstance(this);
        setUIListeners();
        session = Session.getInstance(this);
        progressDialog = GenericUtils.setupProgressDialog(this);

        // An empty Shooter exists before the account load returns, so the save handler always has
        // an object to write into; updateAccountUI later replaces it.
        user = new Shooter();
        session = Session.getInstance(this);
        progressDialog = GenericUtils.setupProgressDialog(this);
        getAccountData();
    }

    /**
     * Each outcome first dismisses the dialog opened by getAccountData. setRefreshing and
     * updateAccountUI post their view work to the UI thread, so this callback does not depend on
     * the thread it is called on.
     */
    BerettaApi.ResponseCallback<AccountInfoModel.Response> account_callback = new BerettaApi.ResponseCallback<AccountInfoModel.Response>() {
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
            SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server));

        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet));

        }
    };

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        nameEditText = findViewById(R.id.nameEditText);
        surnameEditText = findViewById(R.id.surnameEditText);
        cancelTextView = findViewById(R.id.cancelTextView);
        saveTextView = findViewById(R.id.saveTextView);
        constraintLayoutProfileImage = findViewById(R.id.constraintLayoutProfileImage);
        circleImageView = findViewById(R.id.profile_image);
        nameEditTextLayout = findViewById(R.id.nameEditTextLayout);
        surnameEditTextLayout = findViewById(R.id.surnameEditTextLayout);
    }


    /**
     * Shows the progress dialog; account_callback dismisses it on success and on every error path.
     */
    private void getAccountData() {
        setRefreshing(true);
        userAccountRepo.getAccountData(account_callback);

    }

    /**
     * Called from network callbacks, so the result is set on the UI thread. Name and Surname come
     * from the user object that the save handler filled from the text fields. 1001 is the success
     * code; cancel uses 1002.
     */
    private void openSetupWizardActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("Name", user.getName());
                intent.putExtra("Surname", user.getSurname());




                setResult(1001, intent);
                finish();
            }
        });
    }


    /**
     * Both branches are posted to the UI thread because callers include network callbacks. Calls
     * to show and dismiss act on the single dialog created in onCreate.
     */
    private void setRefreshing(boolean refreshing) {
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
     * The field gets a new Shooter built from the response, so later setName and setSurname calls
     * on save act on the activity's own object. The Runnable reads the parameter, not the field.
     */
    private void updateAccountUI(Shooter user) {
        this.user = new Shooter(user);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nameEditText.setText(user.getName());
                surnameEditText.setText(user.getSurname());
                // A missing image object or an empty URL both show the default drawable. Picasso
                // uses the same drawable as placeholder and error, so a failed load looks like
                // having no photo.
                if (user.getProfileImage() == null || !GenericUtils.stringIsNotEmpty(user.getProfileImage().getUrl())) {
                    circleImageView.setImageDrawable(ContextCompat.getDrawable(AddNameAndPhotoActivity.this, R.drawable.user_profile));
                } else {

                    Picasso.get().load(user.getProfileImage().getUrl())
                            .placeholder(R.drawable.user_profile)
                            .error(R.drawable.user_profile)
                            .centerCrop()
                            .fit()
                            .into(circleImageView);
                }
            }
        });
    }

    private void setUIListeners() {
        // Returns 1002 without any server call; a photo picked or removed on this screen is simply
        // dropped.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(1002, intent);
                finish();
            }
        });
        // Nothing is sent unless both fields pass validation. The dialog stays open through the
        // name edit and any chained photo request.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    user.setName(nameEditText.getText().toString());
                    user.setSurname(surnameEditText.getText().toString());
                    setRefreshing(true);
                    userAccountRepo.editUserData(user, edit_callback);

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

    /**
     * The picker opens only when both permissions are granted; if either is denied nothing
     * happens. When Android asks for a rationale, the request continues without showing one.
     */
    void onClickProfileimage() {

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
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Session names are taken from the current text fields, not from the response. Only the
     * DEFAULT branch dismisses the dialog; the REMOVED and UPDATED branches leave it showing for
     * the next request, whose callback dismisses it. UPDATED is set only together with a non-null
     * path in setLocalProfileImage, so the null check matches that pairing.
     */
    BerettaApi.ResponseCallback<Shooter> edit_callback = new BerettaApi.ResponseCallback<Shooter>() {
        @Override
        public void onResponse(Call call, Shooter response) {
            Session.getInstance(AddNameAndPhotoActivity.this).setGestGareName(nameEditText.getText().toString());
            Session.getInstance(AddNameAndPhotoActivity.this).setGestGareSurname(surnameEditText.getText().toString());
            if (imageStatus == ImageStatus.DEFAULT) {
                setRefreshing(false);
                openSetupWizardActivity();
            } else if (imageStatus == ImageStatus.REMOVED) {
                removeUserImage();
            } else if (imageStatus == ImageStatus.UPDATED && imageFileLocalUrl != null) {
                editUserProfileImage(imageFileLocalUrl);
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
            SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server));

        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet));

        }
    };

    /**
     * Camera and gallery both launch with request code 100, which onActivityResult matches. Remove
     * changes only local state; the server deletion waits for Save.
     */
    private void showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                ImagePickerActivity.launchCameraIntent(AddNameAndPhotoActivity.this, 100);
            }

            @Override
            public void onChooseGallerySelected() {
                ImagePickerActivity.launchGalleryIntent(AddNameAndPhotoActivity.this, 100);
            }

            @Override
            public void onRemoveImageSelected() {
                setImageRemoved();
            }
        });
    }

    /**
     * Second step of the save chain when the photo was removed; the dialog is already showing from
     * the save click, so only the callbacks touch it.
     */
    private void removeUserImage() {
        userAccountRepo.removeUserProfileImage(new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                // Both photo paths reset this session value to 0 before returning, so the session
                // holds 0 after any saved photo change.
                session.setLastHeaderUpdateMillis(0);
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
                SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    /**
     * A null path returns early, so the previous image and imageStatus stay as they were.
     */
    private void setLocalProfileImage(String filePath) {
        if (filePath == null) {
            return;
        }
        imageFileLocalUrl = filePath;
        imageStatus = ImageStatus.UPDATED;
        Picasso.get().load(new File(filePath))
                .placeholder(R.drawable.user_profile)
                .error(R.drawable.user_profile)
                .centerCrop()
                .fit()
                .into(circleImageView);
    }

    /**
     * The path is cleared so a later save cannot upload an image that was removed afterwards.
     */
    private void setImageRemoved() {
        imageFileLocalUrl = null;
        imageStatus = ImageStatus.REMOVED;
        circleImageView.setImageDrawable(ContextCompat.getDrawable(AddNameAndPhotoActivity.this, R.drawable.user_profile));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK is handled; a cancelled pick leaves the current
        // photo and status unchanged. The picker returns a Uri in the "path" extra, which
        // FileUtils turns into a file path.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra("path");
            try {
                String filePath = FileUtils.getPath(AddNameAndPhotoActivity.this, uri);
                setLocalProfileImage(filePath);

            } catch (Exception e) {
                // A failed conversion is only logged, so the screen keeps its previous photo and
                // imageStatus.
                e.printStackTrace();
            }
        }
    }

    /**
     * Last step of the save chain for a new photo; on success it closes the screen through
     * openSetupWizardActivity, just as the removal path does.
     */
    private void editUserProfileImage(String filePath) {
        setRefreshing(true);
        userAccountRepo.editUserProfileImage(filePath, new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                session.setLastHeaderUpdateMillis(0);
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
                SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_server));

            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(AddNameAndPhotoActivity.this, coordinatorLayout, getString(R.string.error_internet));

            }
        });
    }

    /**
     * Both checks run before the results are combined, so both fields are checked even when the
     * first is empty and each empty field gets the required-field message.
     */
    private boolean validateFields() {
        boolean isEmptyName = GenericUtils.checkForEmptyEditText(nameEditText, nameEditTextLayout, getString(R.string.required_field));
        boolean isEmptySurname = GenericUtils.checkForEmptyEditText(surnameEditText, surnameEditTextLayout, getString(R.string.required_field));
        return !isEmptyName && !isEmptySurname;
    }

}
