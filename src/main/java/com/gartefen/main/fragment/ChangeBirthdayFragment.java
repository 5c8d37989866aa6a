/*
 * Lets the user pick a new birthday, keep it as a draft under the BIRTHDAY/EDIT path, and send it
 * to the server. onCreateView seeds the draft from the stored birthday and registers a Watcher.
 * The watcher redraws the date and re-checks the Next button each time the draft changes, and the
 * date picker writes into that same draft. Next sends the draft and, on success, writes it to the
 * main BIRTHDAY path and leaves the screen. onDetach releases the watcher and deletes the draft,
 * so each visit starts again from the stored value.
 */
package com.gartefen.main.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.request.profile.SetBirthdayRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChangeBirthdayFragment extends Fragment {
    @BindView(R.id.nextButton)
    RegularButton nextButton;
    @BindView(R.id.birthdayTextView)
    TextView birthdayTextView;
    @BindView(R.id.toolbar_main)
    Toolbar mainToolbar;

    public static ChangeBirthdayFragment newInstance() {
        ChangeBirthdayFragment fragment = new ChangeBirthdayFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_birthday, container, false);
        ButterKnife.bind(this, rootView);

        ViewHelper.setToolbar(getActivity(), mainToolbar);

        // Copies the stored birthday into the draft slot, so the screen starts from the saved
        // value and an unchanged draft can still be sent.
        Data.save(Data.get(Path.BIRTHDAY), Path.BIRTHDAY, Path.EDIT);
        // Runs before the watcher is registered, so the button state is already right when the
        // view first appears.
        checkNextButton();

        new Watcher<String>(Path.BIRTHDAY, Path.EDIT) {
            @Override
            public void onData(@NonNull String data) {
                Calendar birthday = FormatHelper.formatDateFromISO(data);
                birthdayTextView.setText(FormatHelper.formatDate(
                        birthday.get(Calendar.DATE),
                        birthday.get(Calendar.MONTH),
                        birthday.get(Calendar.YEAR)
                ));
                // Order matters here: the date text is set first, and then checkNextButton may
                // overwrite it with the too-young warning through checkYear.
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
        // Unregisters the watchers tied to this fragment so they stop touching its views. The
        // draft is then dropped, so the next visit reseeds it.
        Reactive.release(this);
        Data.remove(Path.BIRTHDAY, Path.EDIT);
    }

    @OnClick(R.id.nextButton)
    public void onNextClick() {
        // Disabled while the request is in flight so that repeated taps send only one request;
        // both callbacks turn it back on.
        nextButton.setEnabled(false);
        final String birthday = Data.get(Path.BIRTHDAY, Path.EDIT);
        Corretto.send(new SetBirthdayRequest(birthday), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object response) {
                nextButton.setEnabled(true);
                Toast.makeText(App.getInstance(), R.string.your_profile_was_updated, Toast.LENGTH_SHORT).show();
                // The main birthday path is written only after the server accepts the change, so
                // other readers of that path never see an unconfirmed value.
                Data.save(birthday, Path.BIRTHDAY);
                // The response can arrive after the fragment has left its activity; getActivity()
                // is then null and nothing is popped.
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

    @OnClick(R.id.birthdayView)
    public void onBirthdayClick() {
        // The picker opens at the stored birthday from the main path, not at the current draft.
        // Calendar.MONTH is zero-based, like the month DatePickerDialog takes and reports, so the
        // values pass straight through.
        String bd = Data.get(Path.BIRTHDAY);
        Calendar birthday = FormatHelper.formatDateFromISO(bd);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Picking a date only updates the draft; the watcher then redraws the text
                        // and re-validates the button.
                        Data.save(FormatHelper.formatDateISO(dayOfMonth, monthOfYear, year), Path.BIRTHDAY, Path.EDIT);
                    }
                }, birthday.get(Calendar.YEAR),
                birthday.get(Calendar.MONTH),
                birthday.get(Calendar.DATE));
        datePickerDialog.show();
    }

    private boolean checkNextButton() {
        String birthday = Data.get(Path.BIRTHDAY, Path.EDIT);
        // Next is disabled when there is no draft, or when the date is at most about ten years
        // back.
        if (birthday == null || checkYear(birthday)) {
            nextButton.setEnabled(false);
            return false;
        } else {
            nextButton.setEnabled(true);
            return true;
        }
    }

    private boolean checkYear(String d) {
        return checkYear(FormatHelper.formatDateFromISO(d));
    }

    // Returns true when the date is less than ten years ago
    private boolean checkYear(Calendar d) {
        Calendar now = new GregorianCalendar();
        // 86400000 ms per day times 3652.5 days (ten years of 365.25 days) is 315,576,000,000 ms,
        // and the long difference is promoted to double for the comparison. For a date eleven
        // years back the difference is larger, so result is true and the method returns false.
        boolean result = (now.getTimeInMillis() - d.getTimeInMillis()) > 86400000L * 3652.5;
        // Side effect: while the button stays disabled, the date shown is replaced by a warning
        // string.
        if (!result)
            birthdayTextView.setText(R.string.are_you_kidding_me);
        return !result;
    }
}
