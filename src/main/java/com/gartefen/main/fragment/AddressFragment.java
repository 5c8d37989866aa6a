/*
 * Shows the delivery details and shipping address of a single order. newInstance serializes the
 * order to JSON in the arguments, onCreate parses it back into mOrder, and onCreateView fills the
 * tracking block and hands the order to AddressTitleViewHolder for the address rows. The tracking
 * block lets the user copy the tracking number, open links in the shipment note through
 * ChatFragment and open a tracking page in the browser.
 */
package com.gartefen.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.profile.ProfileAddressTitle;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;

public class AddressFragment extends Fragment {
    /**
     * Argument key under which the order JSON is stored.
     */
    public static final String ADDRESS = "Address";
    /**
     * Set in onCreate only when arguments exist; onCreateView uses it without a null check, so the
     * fragment must come from newInstance.
     */
    private OrderResponse mOrder;

    public static AddressFragment newInstance(OrderResponse address) {
        // Passing the order through arguments instead of a field lets it be restored when the
        // system recreates the fragment.
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putString(ADDRESS, Json.toJson(address));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate fragments.
     */
    public AddressFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrder = Json.fromJson(getArguments().getString(ADDRESS), OrderResponse.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_address, container, false);
        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);

        ViewHelper.setToolbar(getActivity(), mainToolbar);

        View trackingInfoView = rootView.findViewById(R.id.trackingInfoView);
        TextView providerTextView = (TextView) rootView.findViewById(R.id.providerTextView);
        TextView idTextView = (TextView) rootView.findViewById(R.id.idTextView);
        final View trackNumberView = rootView.findViewById(R.id.trackNumberView);
        View trackOrderButton = rootView.findViewById(R.id.trackOrderButton);

        View noteView = rootView.findViewById(R.id.noteView);
        TextView noteTextView = (TextView) rootView.findViewById(R.id.noteTextView);
        TextView dateTextView = (TextView) rootView.findViewById(R.id.dateTextView);

        // The block is shown and filled only for a non-empty provider.
        ViewHelper.setVisible(trackingInfoView, !Utils.isEmpty(mOrder.getShipmentProvider()));
        if (!Utils.isEmpty(mOrder.getShipmentProvider())) {
            // Provider name choice: "XRU" is shown as is; any other provider shows the delivery
            // option title, or the raw delivery option when that title is empty.
            if (mOrder.getShipmentProvider().equals("XRU")) {
                providerTextView.setText(mOrder.getShipmentProvider());
            } else if (!Utils.isEmpty(mOrder.getDeliveryOptionTitle())) {
                providerTextView.setText(mOrder.getDeliveryOptionTitle());
            } else {
                providerTextView.setText(mOrder.getDeliveryOption());
            }
            idTextView.setText(mOrder.getTracking());

            // Tapping the tracking row copies the tracking number to the clipboard under the label
            // "Tracking" and confirms with a toast.
            trackNumberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Tracking", mOrder.getTracking());
                    clipboard.setPrimaryClip(clip);
                    AlertHelper.toast(R.string.copy);
                }
            });

            // A shipment date of 0 means the order has not shipped, so the not_sent text is shown
            // instead of a formatted date.
            if (mOrder.getShipmentDate() != 0) {
                dateTextView.setText(FormatHelper.orderDateShort(mOrder.getShipmentDate()));
            } else {
                dateTextView.setText(R.string.not_sent);
            }

            if (Utils.isEmpty(mOrder.getShipmentNote())) {
                noteView.setVisibility(View.GONE);
            } else {
                noteView.setVisibility(View.VISIBLE);
                // Links inside the note are turned into clickable spans that open through
                // ChatFragment; the movement method below is needed for those spans to react to
                // taps.
                noteTextView.setText(ViewHelper.getSpannedText(mOrder.getShipmentNote(), new Consumer<String>() {
                    @Override
                    public void consume(String url) {
                        ChatFragment.openChatLink(getActivity(), url);
                    }
                }));
                noteTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            trackOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking number is appended directly to the tracking_link string to form
                    // the page address.
                    IntentStarter.openPageInBrowser(getActivity(), v.getResources().getString(R.string.tracking_link)
                            + mOrder.getTracking());
                }
            });
        }

        // The address rows are filled the same way as in address lists: the holder wraps the root
        // view and renders a ProfileAddressTitle built from the order.
        AddressTitleViewHolder vh = new AddressTitleViewHolder(rootView);
        vh.item = new ProfileAddressTitle(mOrder);
        vh.update();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds one address to its text rows. The constructor looks up the views once and hides the
     * delete icon; update must be called after item is set.
     */
    public static class AddressTitleViewHolder extends RecyclerView.ViewHolder {
        public int position;

        public ProfileAddressTitle item;
        private final TextView name;
        private final TextView postal;
        private final View countryView;
        private final TextView country;
        private final View stateView;
        private final TextView state;
        private final TextView city;
        private final TextView line;
        private final TextView phone;
        public final ImageView delete;

        public AddressTitleViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.nameTextView);
            postal = (TextView) view.findViewById(R.id.postalTextView);
            country = (TextView) view.findViewById(R.id.countryTextView);
            countryView = view.findViewById(R.id.countryView);
            state = (TextView) view.findViewById(R.id.stateTextView);
            stateView = view.findViewById(R.id.stateView);
            city = (TextView) view.findViewById(R.id.cityTextView);
            line = (TextView) view.findViewById(R.id.addressTextView);
            phone = (TextView) view.findViewById(R.id.phoneTextView);

            delete = (ImageView) view.findViewById(R.id.deleteImageView);
            delete.setVisibility(View.GONE);
        }

        public void update() {
            Address address = item.getAddress();
            name.setText(address.getFullname());
            postal.setText(address.getPostal());
            // Country and state rows are hidden when their value is empty, so no blank labeled
            // rows appear; the other fields are always shown.
            countryView.setVisibility(Utils.isEmpty(address.getCountry()) ? View.GONE : View.VISIBLE);
            country.setText(address.getCountry());
            stateView.setVisibility(!Utils.isEmpty(address.getState()) ? View.VISIBLE : View.GONE);
            state.setText(address.getState());
            city.setText(address.getCity());
            line.setText(address.getLine());
            phone.setText(address.getPhone());
        }
    }
}
