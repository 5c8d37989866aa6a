/*
 * Lists the user's saved addresses as radio choices for one shop's cart, followed by an
 * add-address row. On construction the cached profile is read through Reactive.read.
 * resetPendingData then builds the rows and picks up the address already saved in the cart for
 * mShopId. Tapping a row selects it. By default a cart-address request goes to the server and the
 * selection applies only on success; after setWithRequest(false) it applies locally at once. The
 * chosen address is saved back to the cart data and every row is rebound to move the check mark.
 */
package com.gartefen.main.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.fragment.AddAddressFragment;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.profile.ProfileAddressAdd;
import com.gartefen.main.model.profile.ProfileAddressTitle;
import com.gartefen.main.model.profile.ProfileData;
import com.gartefen.main.model.request.cart.SetCartAddressRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.Utils;

public class AddressSelectAdapter extends RecyclerView.Adapter<ViewHolder<ProfileData>> {

    private static final int FIRST_ADDRESS_TITLE_POSITION = 0;
    private final List<ProfileData> mData;
    private final Fragment mFragment;
    /**
     * Shop whose cart address is read and written under Path.CART.
     */
    private final String mShopId;
    /**
     * Id of the address drawn as checked. It stays null until the cart holds an address or the
     * user picks one.
     */
    private String mSelectedAddressId = null;
	/**
	 * When true, a selection is first sent to the server; when false it is only stored locally.
	 */
	private boolean mWithRequest = true;

    public AddressSelectAdapter(Fragment fragment, String shopId) {
        mData = new ArrayList<>();
        mFragment = fragment;
        mShopId = shopId;
        if (!App.getInstance().isSeller())
            mData.add(new ProfileAddressAdd());

        Reactive.read(mFragment, new Watcher<ProfileResponse>(Path.PROFILE) {
            @Override
            public void onData(@NonNull ProfileResponse data) {
                resetPendingData(data);
            }
        });
    }

	public void setWithRequest(boolean withRequest) {
		mWithRequest = withRequest;
	}

	/**
	 * Same rebuild as the profile list: address rows are replaced at the front and the add row
	 * stays last. It also reads this shop's cart address; if none is saved, any earlier
	 * mSelectedAddressId is kept.
	 */
	private void resetPendingData(ProfileResponse profile) {
        if (!App.getInstance().isSeller()){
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

            // Read after the rows are rebuilt but before notifyDataSetChanged, so the first bind
            // already shows the right check mark.
            Address address = Data.get(Path.CART, Path.id(mShopId), Path.ADDRESS);
            if (address != null) {
                mSelectedAddressId = address.getId();
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @Override
    public ViewHolder<ProfileData> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case 2: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_address_for_select, parent, false);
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
     * Footer row that opens the editor for a new address; -1 marks that the address has no list
     * position yet.
     */
    public class AddAddressViewHolder extends ViewHolder<ProfileData> {
        public final View addAddressView;

        public AddAddressViewHolder(View view) {
            super(view);
            this.addAddressView = view.findViewById(R.id.addAddressButton);
            this.addAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAddresses();
                    editAddress(new ProfileAddressTitle(new Address()), -1);
                }
            });
        }

        @Override
        public void bind(ProfileData data) {
            addAddressView.setEnabled(true);
            itemView.setEnabled(true);
        }
    }

    /**
     * Shows one address with a radio icon. item is refreshed on each bind, so the click listener,
     * set once, selects the address this recycled holder currently shows.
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

        public ProfileAddressTitle item;

        private final ImageView checkImageView;

        public AddressTitleViewHolder(View view) {
            super(view);

            checkImageView = (ImageView) view.findViewById(R.id.checkImageView);
            name = (TextView) view.findViewById(R.id.nameTextView);
            postal = (TextView) view.findViewById(R.id.postalTextView);
            country = (TextView) view.findViewById(R.id.countryTextView);
            countryView = view.findViewById(R.id.countryView);
            state = (TextView) view.findViewById(R.id.stateTextView);
            stateView = view.findViewById(R.id.stateView);
            city = (TextView) view.findViewById(R.id.cityTextView);
            line = (TextView) view.findViewById(R.id.addressTextView);
            phone = (TextView) view.findViewById(R.id.phoneTextView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedAddress(item.getAddress());
                }
            });
        }

        @Override
        public void bind(ProfileData data) {
            item = (ProfileAddressTitle) data;
            Address address = item.getAddress();
            name.setText(address.getFullname());
            postal.setText(address.getPostal());
            countryView.setVisibility(Utils.isEmpty(address.getCountry()) ? View.GONE : View.VISIBLE);
            country.setText(address.getCountry());
            stateView.setVisibility(Utils.isEmpty(address.getState()) ? View.GONE : View.VISIBLE);
            state.setText(address.getState());
            city.setText(address.getCity());
            line.setText(address.getLine());
            phone.setText(address.getPhone());

            // Shows as checked only when this address's id matches mSelectedAddressId; every other
            // row shows the empty radio.
            checkImageView.setImageResource(Utils.equal(mSelectedAddressId, address.getId())
                    ? R.drawable.radio_round_selected : R.drawable.radio_round);
        }
    }

    private void editAddress(ProfileAddressTitle item, int position) {
        AddAddressFragment.getAddress(mFragment, item.getAddress(), position);
    }

    /**
     * Index of the first add-address row, or -1 when the loop runs off the end.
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
     * Rebinds all rows before the editor opens; skipped when the list is empty.
     */
    private void updateAddresses() {
        if (mData.size() > 0) notifyItemRangeChanged(0, mData.size());
    }

    /**
     * When mWithRequest is true, the request goes out through sendAsync and onAddressSelected runs
     * only on success, so a server rejection leaves the previous choice checked. Otherwise the
     * selection applies straight away.
     */
    private void setSelectedAddress(final Address address) {
		if (mWithRequest) {
			SetCartAddressRequest request = new SetCartAddressRequest(mShopId, address.getId());
			Corretto.sendAsync(request, new UiCallback() {
				@Override
				public void onSuccessMainThread(Object response) {
					onAddressSelected(address);
				}

				@Override
				public void onFailureMainThread(ErrorResponse response) {
					AlertHelper.serverErrorHandle(response);
				}
			});
		} else {
			onAddressSelected(address);
		}
    }

	/**
	 * Public, so the selection can also be applied from outside the adapter. It stores the id,
	 * saves the whole address under the cart path for mShopId, and rebinds every row, because both
	 * the old and the new row must redraw their radio icons.
	 */
	public void onAddressSelected(Address address) {
		mSelectedAddressId = address.getId();
		Data.save(address, Path.CART, Path.id(mShopId), Path.ADDRESS);

		notifyDataSetChanged();
	}

	public interface OnAddressSelectionListener {
		void onAddressSelection(Address address);
	}

}
