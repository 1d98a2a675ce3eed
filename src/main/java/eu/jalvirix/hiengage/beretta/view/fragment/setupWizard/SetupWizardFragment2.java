/*
 * Builds the second setup-wizard page from the arguments newInstance stores. The layout is
 * inflated, and its tag text is replaced by an "already active" message when hasTags was passed as
 * true. The button then starts ActivateTagActivityFromSetupWizard for a result.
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

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.activity.ActivateTagActivityFromSetupWizard;

/**
 * Second page of the setup wizard: opens the tag activation (request code 2, handled by the
 * activity), telling the user when a tag is already linked.
 */
public class SetupWizardFragment2 extends Fragment {

    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_HAS_TAGS = "ARG_HAS_TAGS";
    private static final int ACTIVATE_TAG_REQUEST_CODE = 2;

    /**
     * Values travel in the argument bundle, which the framework restores when it recreates the
     * fragment, so they survive rotation; onCreateView reads back only the hasTags flag.
     */
    public static SetupWizardFragment2 newInstance(int page, String title, boolean hasTags) {
        SetupWizardFragment2 fragment = new SetupWizardFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_HAS_TAGS, hasTags);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_wizard2, container, false);
        // requireArguments throws if the fragment was built without newInstance; when the flag is
        // false, the layout's own text stays.
        if (requireArguments().getBoolean(ARG_HAS_TAGS))
            ((TextView) view.findViewById(R.id.tagTextView)).setText(R.string.setup_wizard_tag_already_active);
        // The request is started on the host activity, so the result with code 2 comes back to
        // that activity's onActivityResult and not to this fragment's.
        view.findViewById(R.id.activateTagButton).setOnClickListener(v ->
                requireActivity().startActivityForResult(new Intent(requireActivity(), ActivateTagActivityFromSetupWizard.class), ACTIVATE_TAG_REQUEST_CODE));
        return view;
    }
}
