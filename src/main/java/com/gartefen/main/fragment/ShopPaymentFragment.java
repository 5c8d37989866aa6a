/*
 * Lets the user choose which payment methods a shop accepts (cash, bank card) and enter a
 * free-text payment note. The shop is read from Path.SHOP when mSave is true, or else from the
 * draft at Path.SHOP/Path.PENDING. The two option views keep their own selected state, and
 * select() swaps each one's check icon to match. modify() turns that view state into payment types
 * and a trimmed description. In save mode the values go to the server and are written into
 * Path.SHOP after a successful response; otherwise save and cancel both write them into the
 * pending draft.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.request.shop.UpdateShopRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopId;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.ArrayList;

public class ShopPaymentFragment extends Fragment {

    private static final String ARG_SAVE = "should_save";

    private View cashView;
    private View cardView;

    private TextView commentsEditText;

    /**
     * True means edits are sent to the server and cancel discards them; false means every exit
     * stores them in the pending draft.
     */
    private boolean mSave;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShopPaymentFragment.
     */
    public static ShopPaymentFragment newInstance(boolean save) {
        ShopPaymentFragment fragment = new ShopPaymentFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SAVE, save);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mSave stays false, so the fragment works on the pending draft.
        if (getArguments() != null) {
            mSave = getArguments().getBoolean(ARG_SAVE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_payment, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(mainToolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        View cancelSaveLayout = rootView.findViewById(R.id.cancelSaveLayout);
        cashView = rootView.findViewById(R.id.cashView);
        cardView = rootView.findViewById(R.id.cardView);
        View cancelButton = rootView.findViewById(R.id.cancelButton);
        View saveButton = rootView.findViewById(R.id.saveButton);
        commentsEditText = (TextView) rootView.findViewById(R.id.commentsEditText);

        // A shop must already be stored at the chosen path, because the following lines call its
        // getters without a null check.
        ShopResponse shop = mSave ? Data.get(Path.SHOP) : (ShopResponse) Data.get(Path.SHOP, Path.PENDING);

        commentsEditText.setText(shop.getPaymentDescription());

        if (shop.getPaymentTypes().contains(ShopResponse.PAYMENT_CASH)) {
            // The selected flag is set first because select() only reads isSelected() to choose
            // the icon.
            cashView.setSelected(true);
            select(cashView);
        }

        if (shop.getPaymentTypes().contains(ShopResponse.PAYMENT_BANK_CARD)) {
            cardView.setSelected(true);
            select(cardView);
        }

        // Each view toggles on its own, so both methods, one or none can be selected; none gives
        // an empty payment type list in modify().
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                select(v);
            }
        };

        cashView.setOnClickListener(listener);
        cardView.setOnClickListener(listener);

        // In pending mode the buttons are hidden and the toolbar back action is the only exit, and
        // that exit stores the draft through cancel().
        cancelSaveLayout.setVisibility(mSave ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KeyboardHelper.hideKeyboard(commentsEditText);
        ViewHelper.hideKeyboardAtLaunch(view);
    }

    /**
     * Only refreshes the check icon from the view's current selected state; it never changes the
     * selection itself.
     */
    public void select(View v) {
        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

        int resid = v.isSelected() ? R.drawable.round_checked : R.drawable.radio_round;
        imageView.setImageResource(resid);
    }

    private void save() {
        if (mSave) {
            // The edits are applied to the object from Data.getClone, and they reach Path.SHOP
            // through Data.modify only after the server accepts the request.
            final ShopResponse shop = Data.getClone(Path.SHOP);
            modify(shop);
            Corretto.send(new UpdateShopRequest(shop), new UiCallback<ShopId>() {
                @Override
                public void onSuccess(ShopId response) {
                    // On success the values that were sent are applied to the stored shop. A null
                    // entry is left as it is.
                    Data.modify(new Modifier<ShopResponse>(Path.SHOP) {
                        @Override
                        public ShopResponse onModify(ShopResponse data) {
                            if (data != null) {
                                // A new list is built so the stored shop does not share its
                                // payment type list with the object that was sent.
                                data.setPaymentTypes(new ArrayList<Integer>(shop.getPaymentTypes()));
                                data.setPaymentDescription(shop.getPaymentDescription());
                            }
                            return data;
                        }
                    });
                    super.onSuccess(response);
                }

                @Override
                public void onFailureMainThread(ErrorResponse errorResponse) {

                }

                @Override
                public void onSuccessMainThread(ShopId response) {
                    // The fragment may be detached by the time the response arrives, so navigating
                    // back is skipped in that case.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            savePending();
        }
    }

    /**
     * In pending mode even cancel keeps the current choices in the draft; only save mode drops
     * unsent edits.
     */
    public void cancel() {
        if (!mSave) {
            savePending();
        }

        getActivity().onBackPressed();
    }

    public void savePending() {
        // Writes the current view state into the draft; if no draft is stored, nothing is changed.
        Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
            @Override
            public ShopResponse onModify(ShopResponse data) {
                if (data != null) {
                    modify(data);
                }
                return data;
            }
        });
    }

    /**
     * Types are added in a fixed order: with both selected the list is [PAYMENT_CASH,
     * PAYMENT_BANK_CARD], and with neither it is empty. The note is trimmed, so "  by card " is
     * stored as "by card".
     */
    public void modify(ShopResponse data) {
        ArrayList<Integer> types = new ArrayList<>();
        if (cashView.isSelected()) {
            types.add(ShopResponse.PAYMENT_CASH);
        }

        if (cardView.isSelected()) {
            types.add(ShopResponse.PAYMENT_BANK_CARD);
        }

        data.setPaymentTypes(types);
        data.setPaymentDescription(commentsEditText.getText().toString().trim());
    }
}
