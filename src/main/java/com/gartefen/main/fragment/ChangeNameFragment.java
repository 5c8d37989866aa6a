/*
 * Edits the profile name. The field enables Next whenever its trimmed text is non-empty. Next
 * sends a full profile update, built from the profile returned by Data.getClone with the new name
 * set. On success the stored PROFILE gets the same name through a Modifier and the screen is left;
 * on failure Next is re-enabled and the server error is shown. The keyboard is raised on every
 * resume.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.profile.UpdateProfileRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;
import com.gartefen.main.view.RegularEditText;
import com.gartefen.main.view.SimpleTextWatcher;

public class ChangeNameFragment extends Fragment {
    private static final String ARG_PROFILE = "profile";


    private RegularEditText nameEditText;
    private RegularButton nextButton;

    public static ChangeNameFragment newInstance() {
        ChangeNameFragment fragment = new ChangeNameFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_name, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        nameEditText = (RegularEditText) rootView.findViewById(R.id.newNameEditText);

        nextButton = (RegularButton) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so "  " disables Next.
                String name = s.toString().trim();
                if (name.isEmpty()) {
                    nameEditText.setError("manual_unset");
                    nextButton.setEnabled(false);
                } else {
                    nameEditText.setError("no_error");
                    // Any non-empty text enables Next directly, with no further check.
                    nextButton.setEnabled(true);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        KeyboardHelper.showKeyboard(nameEditText);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onNextClick() {
        // Not trimmed: validation ignores surrounding spaces, but the text that is sent and stored
        // keeps them, so " Ann " is sent as " Ann ".
        final String name = nameEditText.getText().toString();
        // Stays disabled until a callback runs, so one tap sends one request.
        nextButton.setEnabled(false);
        // The request carries the whole profile with the new name; the stored PROFILE changes only
        // in the success callback.
        ProfileResponse clone = Data.getClone(Path.PROFILE);
        clone.setName(name);

        Corretto.sendAsync(
                new UpdateProfileRequest(clone),
                new UiCallback() {
                    @Override
                    public void onSuccessMainThread(Object response) {
                        nextButton.setEnabled(true);
                        Toast.makeText(App.getInstance(), R.string.your_profile_was_updated, Toast.LENGTH_SHORT).show();
                        // Sets only the name on the stored profile, using the same untrimmed text
                        // that was sent.
                        Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
                            @Override
                            public ProfileResponse onModify(ProfileResponse arg) {
                                arg.setName(name);
                                return arg;
                            }
                        });
                        // getActivity() is null if the fragment was detached before the response
                        // arrived.
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }

                    @Override
                    public void onFailureMainThread(ErrorResponse response) {
                        nextButton.setEnabled(true);
                        AlertHelper.serverErrorHandle(response);
                    }
                }
        );
    }
}
