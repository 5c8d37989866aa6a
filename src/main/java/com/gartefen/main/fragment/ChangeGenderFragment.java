/*
 * Lets the user choose male or female as a draft under GENDER/EDIT and send it to the server.
 * onCreateView seeds the draft from the stored gender. A Watcher then reflects each draft change
 * in the selected state of the two options and in the Next button, while the two option clicks
 * only write the draft. Next sends the draft and, on success, stores it under the main GENDER path
 * and leaves the screen. onDetach releases the watcher and removes the draft.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.Gender;
import com.gartefen.main.model.request.profile.SetGenderRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;

public class ChangeGenderFragment extends Fragment {
    @BindView(R.id.nextButton)
    RegularButton nextButton;
    @BindView(R.id.maleView)
    View maleView;
    @BindView(R.id.femaleView)
    View femaleView;
    @BindView(R.id.toolbar_main)
    Toolbar mainToolbar;

    public static ChangeGenderFragment newInstance() {
        ChangeGenderFragment fragment = new ChangeGenderFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_gender, container, false);
        ButterKnife.bind(this, rootView);

        ViewHelper.setToolbar(getActivity(), mainToolbar);

        // Both options use the same gray border drawable for their selection effect; which one
        // looks chosen comes from setSelected in the watcher.
        ViewHelper.enableSelectionAnimation(maleView, R.drawable.button_gray_border);
        ViewHelper.enableSelectionAnimation(femaleView, R.drawable.button_gray_border);

        // If no gender was stored, the draft is null and checkNextButton keeps Next off until an
        // option is tapped.
        Data.save(Data.get(Path.GENDER), Path.GENDER, Path.EDIT);
        checkNextButton();

        new Watcher<Gender>(Path.GENDER, Path.EDIT) {
            @Override
            public void onData(@NonNull Gender data) {
                // Each case selects one view and deselects the other, so at most one looks chosen;
                // any other Gender value leaves both views as they were.
                switch (data) {
                    case MALE:
                        maleView.setSelected(true);
                        femaleView.setSelected(false);
                        break;
                    case FEMALE:
                        femaleView.setSelected(true);
                        maleView.setSelected(false);
                        break;
                }
                checkNextButton();
            }
        }.watch(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Watchers are released first, then the draft is removed, so the next visit reseeds it
        // from the stored gender.
        Reactive.release(this);
        Data.remove(Path.GENDER, Path.EDIT);
    }

    @OnClick(R.id.nextButton)
    public void onNextClick() {
        // Off during the request so a double tap sends only once; both callbacks re-enable it.
        nextButton.setEnabled(false);
        // Captured before sending, so the success callback saves exactly the value that was sent
        // even if the draft changes meanwhile.
        final Gender gender = Data.get(Path.GENDER, Path.EDIT);
        Corretto.send(new SetGenderRequest(gender), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object response) {
                nextButton.setEnabled(true);
                Toast.makeText(App.getInstance(), R.string.your_profile_was_updated, Toast.LENGTH_SHORT).show();
                // The main GENDER path is written only after the server reports success.
                Data.save(gender, Path.GENDER);
                // getActivity() is null if the fragment was detached before the response arrived.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                nextButton.setEnabled(true);
                AlertHelper.serverErrorHandle(response);
            }
        });
    }

    @OnClick(R.id.maleView)
    public void onMaleClick() {
        // Only the draft changes here; the watcher then updates both views and the button.
        Data.save(Gender.MALE, Path.GENDER, Path.EDIT);
    }

    @OnClick(R.id.femaleView)
    public void onFemaleClick() {
        Data.save(Gender.FEMALE, Path.GENDER, Path.EDIT);
    }

    private boolean checkNextButton() {
        Gender gender = Data.get(Path.GENDER, Path.EDIT);
        // The draft is null only when nothing was stored and no option has been tapped yet.
        if (gender == null) {
            nextButton.setEnabled(false);
            return false;
        } else {
            nextButton.setEnabled(true);
            return true;
        }
    }
}
