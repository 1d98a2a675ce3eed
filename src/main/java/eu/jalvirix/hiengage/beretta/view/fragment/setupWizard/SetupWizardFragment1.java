/*
 * Fills the first wizard page from a Shooter carried in the fragment's arguments when the view is
 * created. After that only the name label changes, from the extras of a returned result, while the
 * photo stays as first loaded. The label is the only view kept in a field, because the later
 * update needs nothing else.
 */
package eu.jalvirix.hiengage.beretta.view.fragment.setupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Shooter;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.activity.AddNameAndPhotoActivity;

/**
 * First page of the setup wizard: shows the user's name and photo and opens
 * AddNameAndPhotoActivity to change them. The request goes through the activity (code 3), which
 * handles the result and hands it back here.
 */
public class SetupWizardFragment1 extends Fragment {

    /**
     * These keys must match between newInstance and the reads of the arguments.
     */
    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_USER = "ARG_USER";
    /**
     * The host activity must forward this code unchanged for onActivityResult to accept the
     * result.
     */
    private static final int ADD_NAME_AND_PHOTO_REQUEST_CODE = 3;
    /**
     * The result must carry this custom code, so a plain RESULT_OK is ignored.
     */
    private static final int RESULT_NAME_SAVED = 1001;

    /**
     * Null until onCreateView runs, so the result handler checks it first.
     */
    private TextView nameTextView;

    public static SetupWizardFragment1 newInstance(int page, String title, Shooter user) {
        SetupWizardFragment1 fragment = new SetupWizardFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_TITLE, title);
        // The Shooter is serialized into the arguments, so it survives the fragment being
        // recreated.
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_wizard1, container, false);
        nameTextView = view.findViewById(R.id.nameTextView);
        CircleImageView profileImage = view.findViewById(R.id.profile_image);
        Shooter user = (Shooter) requireArguments().getSerializable(ARG_USER);
        // With no user, the name stays as the layout sets it and the photo stays as the layout's
        // image.
        if (user != null) {
            setName(user.getName(), user.getSurname());
            // The photo loads only for a non-empty URL, and the same drawable serves as
            // placeholder and error image.
            if (user.getProfileImage() != null && GenericUtils.stringIsNotEmpty(user.getProfileImage().getUrl()))
                Picasso.get().load(user.getProfileImage().getUrl()).placeholder(R.drawable.user_profile)
                        .error(R.drawable.user_profile).centerCrop().fit().into(profileImage);
        }
        // Started through the activity, so the result arrives first at the activity's
        // onActivityResult, not here.
        view.findViewById(R.id.addNameAndPhotoButton).setOnClickListener(v ->
                requireActivity().startActivityForResult(new Intent(requireActivity(), AddNameAndPhotoActivity.class), ADD_NAME_AND_PHOTO_REQUEST_CODE));
        return view;
    }

    private void setName(String name, String surname) {
        StringBuilder text = new StringBuilder();
        if (name != null) text.append(name);
        // The space is added only when both parts are present; for example, name "N" with surname
        // "S" gives "N S", null with "S" gives "S", and both null give "".
        if (surname != null) text.append(text.length() > 0 ? " " : "").append(surname);
        nameTextView.setText(text.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name is updated only for this request code, the custom result code, non-null data
        // and a created view.
        if (requestCode == ADD_NAME_AND_PHOTO_REQUEST_CODE && resultCode == RESULT_NAME_SAVED && data != null && nameTextView != null)
            setName(data.getStringExtra("Name"), data.getStringExtra("Surname"));
    }
}
