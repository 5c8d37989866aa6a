/*
 * Lists the user's saved addresses followed by an add-address row, and keeps the list in step with
 * the cached profile. The constructor places the add row, then a profile watcher calls
 * resetPendingData, which swaps the address rows for fresh ones built from the profile while the
 * add row stays after them. Tapping a row opens AddAddressFragment for editing. The delete icon
 * asks for confirmation and sends a delete request; on success it drops the row and removes the
 * address from the cached profile. When the app reports a seller, neither the add row nor address
 * rows are added.
 */
package com.gartefen.main.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.dialog.WarningDialog;
import com.gartefen.main.fragment.AddAddressFragment;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.profile.ProfileAddressAdd;
import com.gartefen.main.model.profile.ProfileAddressTitle;
import com.gartefen.main.model.profile.ProfileData;
import com.gartefen.main.model.request.profile.DeleteProfileAddressRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Modifier;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.Utils;

public class AddressAdapter extends RecyclerView.Adapter<ViewHolder<ProfileData>> {

    private static final String TAG = AddressAdapter.class.getSimpleName();
    /**
     * Index where refreshed address rows are inserted; 0 puts them ahead of the add-address row.
     */
    private static final int FIRST_ADDRESS_TITLE_POSITION = 0;
    /**
     * Mixed list of ProfileAddressTitle rows and at most one ProfileAddressAdd row. Each element's
     * getViewType chooses its holder.
     */
    private final List<ProfileData> mData;
    private final Fragment mFragment;

    public AddressAdapter(Fragment fragment) {
        mData = new ArrayList<>();
        mFragment = fragment;
        if (!App.getInstance().isSeller())
            mData.add(new ProfileAddressAdd());

        // Registered against the fragment, so a profile delivered at Path.PROFILE rebuilds the
        // address rows.
        Reactive.watch(mFragment, new Watcher<ProfileResponse>(Path.PROFILE) {
            @Override
            public void onData(@NonNull ProfileResponse data) {
                resetPendingData(data);
            }
        });
    }

    /**
     * Removes every address row but leaves the add row, then inserts one row per profile address
     * at the front. Example: [A, B, Add] with a profile holding X, Y, Z becomes [X, Y, Z, Add]. An
     * empty address list leaves just [Add]. notifyDataSetChanged then rebinds everything.
     */
    private void resetPendingData(ProfileResponse profile) {
        if (!App.getInstance().isSeller()){
            // Rows are collected first and removed after the loop, because removing inside a
            // for-each over mData would break the iteration.
            List<ProfileData> toRemove = new ArrayList<>();
            for (ProfileData data : mData) {
                if (data instanceof ProfileAddressTitle) {
                    toRemove.add(data);
                }
            }
            mData.removeAll(toRemove);

            ArrayList<ProfileAddressTitle> tempList = new ArrayList<>();
            for (Address address : profile.getAddressList()) {
                tempList.add(new ProfileAddressTitle(address));
            }

            mData.addAll(FIRST_ADDRESS_TITLE_POSITION, tempList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the data item itself, and onCreateViewHolder maps it to a
        // layout and holder class.
        return mData.get(position).getViewType();
    }

    @Override
    public ViewHolder<ProfileData> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case 2: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_address, parent, false);
                holder = new AddressTitleViewHolder(itemView);
                break;
            }
            case 3: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_footer, parent, false);
                holder = new AddAddressViewHolder(itemView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ProfileData> viewHolder, int position) {
        viewHolder.bind(mData.get(position));
    }

    /**
     * Footer row that opens the editor for a brand-new address.
     */
    public class AddAddressViewHolder extends ViewHolder<ProfileData> {
        public final View addAddressView;

        public AddAddressViewHolder(View view) {
            super(view);
            this.addAddressView = view.findViewById(R.id.addAddressButton);
            this.addAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds every row before the editor opens. The -1 passed next marks an
                    // address that has no list position yet.
                    updateAddresses();
                    editAddress(new ProfileAddressTitle(new Address()), -1);
                }
            });
        }

        @Override
        public void bind(ProfileData data) {
            // Re-enables the button and the row on every bind.
            addAddressView.setEnabled(true);
            itemView.setEnabled(true);
        }
    }

    /**
     * Shows one saved address. item is replaced on every bind, so the click listeners, which are
     * set once in the constructor, act on the address this recycled holder currently shows.
     */
    public class AddressTitleViewHolder extends ViewHolder<ProfileData> {
        private final TextView name;
        private final TextView postal;
        private final TextView country;
        private final View countryView;
        private final TextView state;
        private final View stateView;
        private final TextView city;
        private final TextView line;
        private final TextView phone;

        public final ImageView delete;

        public ProfileAddressTitle item;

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
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAddress(item);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time, because rows shift when addresses are
                    // added or removed.
                    editAddress(item, mData.indexOf(item));
                }
            });
        }

        @Override
        public void bind(ProfileData data) {
            item = (ProfileAddressTitle) data;
            Address address = item.getAddress();
            name.setText(address.getFullname());
            postal.setText(address.getPostal());
            // Country and state rows collapse when empty so no blank line shows; the other fields
            // are set as they are.
            countryView.setVisibility(Utils.isEmpty(address.getCountry()) ? View.GONE : View.VISIBLE);
            country.setText(address.getCountry());
            stateView.setVisibility(Utils.isEmpty(address.getState()) ? View.GONE : View.VISIBLE);
            state.setText(address.getState());
            city.setText(address.getCity());
            line.setText(address.getLine());
            phone.setText(address.getPhone());
        }
    }

     /**
      * Passes the address and its list position to AddAddressFragment.getAddress, with mFragment
      * as host; position is -1 for a new address.
      */
     private void editAddress(ProfileAddressTitle item, int position) {
        AddAddressFragment.getAddress(mFragment, item.getAddress(), position);
    }

    /**
     * Returns prevPosition only when the row there is an address with the same id, otherwise -1. A
     * prevPosition of -1 or past the end skips the search. Example: prevPosition 1, row 1 holding
     * id "7" and address id "7" gives 1; if row 1 holds another id the result is -1, even when id
     * "7" sits elsewhere.
     */
    private int getAddressTitleIndex(Address address, int prevPosition) {
        int position = -1;
        if (prevPosition != -1 && prevPosition < mData.size())
            for (int i = 0; i < mData.size(); i++) {
                final ProfileData profileData = mData.get(i);
                if (profileData instanceof ProfileAddressTitle) {
                    String id = ((ProfileAddressTitle) profileData).getAddress().getId();
                    if (TextUtils.equals(id, address.getId()) && prevPosition == i) {
                        position = i;
                        break;
                    }
                }
            }
        return position;
    }

    /**
     * Scans the whole list and keeps the last index that holds an address row, or -1 when there is
     * none. With [X, Y, Add] it returns 1.
     */
    private int getLastAddressTitleIndex(){
        int last = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof ProfileAddressTitle){
                last = i;
            }
        }
        return last;
    }

    /**
     * Finds the first add-address row. When nothing matches, the loop leaves i equal to
     * mData.size(), which is turned into -1.
     */
    private int getAddressAddButtonIndex() {
        int i;
        for (i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof ProfileAddressAdd){
                break;
            }
        }
        return i < mData.size() ? i : -1;
    }

    /**
     * Shows a confirmation dialog first; nothing is sent unless the user accepts.
     */
    private void removeAddress(final ProfileAddressTitle item) {
        new WarningDialog()
                .setText(R.string.confirm_remove_address)
                .setButtonText(R.string.delete_address)
                .setAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteProfileAddressRequest request = new DeleteProfileAddressRequest(item.getAddress().getId());
                        Corretto.send(request, new UiCallback() {
                            @Override
                            public void onSuccessMainThread(Object response) {
                                // The index is read before removal because afterwards indexOf
                                // would return -1 and the removal notice would point nowhere.
                                int itemForRemoveIndex = mData.indexOf(item);
                                mData.remove(item);
                                // Keeps the cached profile in line with the list by removing the
                                // same Address object from its address list.
                                Data.modify(new Modifier<ProfileResponse>(Path.PROFILE) {
                                    @Override
                                    public ProfileResponse onModify(ProfileResponse arg) {
                                        arg.getAddressList().remove(item.getAddress());
                                        return arg;
                                    }
                                });
                                notifyItemRangeRemoved(itemForRemoveIndex, 1);
                                // Rebinds the add-address row after the deletion.
                                notifyItemChanged(getAddressAddButtonIndex());
                            }

                            @Override
                            public void onFailureMainThread(ErrorResponse response) {
                                  // On a server rejection the row stays in place and the shared
                                  // error handler reports it.
                                  AlertHelper.serverErrorHandle(response);
                            }

                            @Override
                            public void onNetworkErrorMainThread() {
                                // Without a network the list is left untouched and only a toast is
                                // shown.
                                AlertHelper.noNetworkToast();
                            }
                        });
                    }
                })
                .show(mFragment.getFragmentManager());
    }

    /**
     * Rebinds every row; an empty list sends no notification.
     */
    private void updateAddresses() {
        if (mData.size() > 0) notifyItemRangeChanged(0, mData.size());
    }
}
