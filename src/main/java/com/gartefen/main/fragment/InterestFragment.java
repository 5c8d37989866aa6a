/*
 * Lets the user pick a birthday and a gender, keeping both as drafts under the EDIT path of the
 * reactive Data store and sending them to the server before moving on. onAttach seeds the drafts
 * from the stored values. The watchers redraw the birthday label and the gender toggles whenever a
 * draft changes, and the click handlers only write new drafts. The next button doubles as a skip
 * button: it sends requests only when both drafts are present and the birthday passes checkYear,
 * sending birthday and then gender, and storing each under its non-draft path on success. onDetach
 * releases the watchers and drops the drafts.
 */
package com.gartefen.main.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.Gender;
import com.gartefen.main.model.request.profile.SetBirthdayRequest;
import com.gartefen.main.model.request.profile.SetGenderRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class InterestFragment extends Fragment {
    private TextView mBirthdayTextView;
    private Button mNextButton;

    public static InterestFragment newInstance() {
        InterestFragment fragment = new InterestFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interest, container, false);
        View birthdayView = rootView.findViewById(R.id.birthdayView);
        mBirthdayTextView = (TextView) rootView.findViewById(R.id.birthdayTextView);
        final View maleView = rootView.findViewById(R.id.maleView);
        final View femaleView = rootView.findViewById(R.id.femaleView);
        mNextButton = (Button) rootView.findViewById(R.id.nextButton);

        // Sets the button label before any watcher fires; with no birthday draft the check stops
        // before checkYear, so the birthday label is left as inflated.
        checkNextButton();

        Reactive.watch(this,
                new Watcher<String>(Path.BIRTHDAY, Path.EDIT) {
                    @Override
                    public void onData(@NonNull String data) {
                        Calendar calendar = FormatHelper.formatDateFromISO(data);
                        // The formatted date is set first so that checkNextButton below can
                        // replace it with the warning text when the date fails checkYear; swapping
                        // the two steps would hide the warning.
                        mBirthdayTextView.setText(FormatHelper.formatDate(calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
                        checkNextButton();
                    }
                },
                new Watcher<Gender>(Path.GENDER, Path.EDIT) {
                    @Override
                    public void onData(@NonNull Gender data) {
                        // Keeps the two views mutually exclusive; any other value leaves both
                        // selection states as they were.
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
                });
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String birthday = Data.get(Path.BIRTHDAY, Path.EDIT);
                Calendar calendar = FormatHelper.formatDateFromISO(birthday);
                // Opens on the current draft date. Calendar.MONTH and DatePicker's monthOfYear are
                // both zero-based, so the values pass straight through in both directions.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Writes only the draft; the birthday watcher then redraws the label and
                        // the button text.
                        Data.save(FormatHelper.formatDateISO(dayOfMonth, monthOfYear, year), Path.BIRTHDAY, Path.EDIT);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        ViewHelper.enableSelectionAnimation(maleView, R.drawable.button_gray_border);
        ViewHelper.enableSelectionAnimation(femaleView, R.drawable.button_gray_border);
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks change only the draft; the gender watcher updates both selection states.
                Data.save(Gender.MALE, Path.GENDER, Path.EDIT);
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data.save(Gender.FEMALE, Path.GENDER, Path.EDIT);
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Gender gender = Data.get(Path.GENDER, Path.EDIT);
                // A birthday that checkYear rejects is treated like a missing one, so it is never
                // sent.
                final String birthday = checkYear(Data.<String>get(Path.BIRTHDAY, Path.EDIT)) ? null : Data.<String>get(Path.BIRTHDAY, Path.EDIT);
                // Skip path: no request is sent, and the drafts are never written to the committed
                // paths.
                if (gender == null || birthday == null) {
                    next();
                    return;
                }
                // Disabled to block a second submission while the two requests run; every success
                // and failure path below enables it again.
                mNextButton.setEnabled(false);
                Corretto.send(new SetBirthdayRequest(birthday), new BaseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The birthday is stored before the gender request goes out, so if that
                        // request fails the stored birthday is already the new one while the
                        // stored gender keeps its old value.
                        Data.save(birthday, Path.BIRTHDAY);
                        send(new SetGenderRequest(gender), new UiCallback() {
                            @Override
                            public void onSuccessMainThread(Object response) {
                                mNextButton.setEnabled(true);
                                Data.save(gender, Path.GENDER);
                                next();
                            }

                            @Override
                            public void onFailureMainThread(ErrorResponse response) {
                                mNextButton.setEnabled(true);
                                AlertHelper.serverErrorHandle(response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ErrorResponse response) {
                        // This is a BaseCallback rather than a UiCallback, so the button change is
                        // posted to the main looper to run on the UI thread, while the error
                        // handler is called directly.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mNextButton.setEnabled(true);
                            }
                        });
                        AlertHelper.serverErrorHandle(response);
                    }
                });
            }
        });
        return rootView;
    }

    public void next() {
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state. Passing true keeps the step indicator visible on the next screen.
        getFragmentManager().beginTransaction().replace(R.id.container, InterestSelectionFragment.newInstance(true)).commitAllowingStateLoss();
        Analytics.birthGender();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Seeds the drafts from the committed values so the screen opens on what is already
        // stored; onDetach removes them again.
        Data.save(Data.get(Path.BIRTHDAY), Path.BIRTHDAY, Path.EDIT);
        Data.save(Data.get(Path.GENDER), Path.GENDER, Path.EDIT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Reactive.release(this);
        Data.remove(Path.BIRTHDAY, Path.EDIT);
        Data.remove(Path.GENDER, Path.EDIT);
    }

    private boolean checkNextButton() {
        Gender gender = Data.get(Path.GENDER, Path.EDIT);
        String birthday = Data.get(Path.BIRTHDAY, Path.EDIT);
        if (birthday != null && !checkYear(birthday) && gender != null) {
            mNextButton.setText(R.string.next);
            return true;
        } else {
            mNextButton.setText(R.string.skip);
            return false;
        }
    }

    private boolean checkYear(String birthday) {
        return checkYear(FormatHelper.formatDateFromISO(birthday));
    }

    /**
     * Returns true when the date is rejected, that is when the time from the date to now is not
     * above the fixed millisecond threshold. For example, today's date gives an elapsed time near
     * zero and a future date gives a negative one, so both are rejected. A rejected date also
     * replaces the birthday label with the warning string, so every call from checkNextButton or
     * the next button can overwrite that label.
     */
    private boolean checkYear(Calendar calendar) {
        Calendar now = new GregorianCalendar();
        boolean result = now.getTimeInMillis() - calendar.getTimeInMillis() > 315569520000L;
        if (!result) {
            mBirthdayTextView.setText(R.string.are_you_kidding_me);
        }
        return !result;
    }
}
