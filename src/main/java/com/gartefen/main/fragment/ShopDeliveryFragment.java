/*
 * Edits a shop's delivery options: pickup, courier, both or neither, plus a free-text description.
 * The choice lives in the selected state of the two option views, and modify turns that state into
 * the list of delivery types and the trimmed text on a ShopResponse. In saving mode the screen
 * starts from the shop at Path.SHOP and saves it to the server. Otherwise it works on the pending
 * shop at Path.SHOP, Path.PENDING and writes changes back into it whenever the user saves or
 * leaves.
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

public class ShopDeliveryFragment extends Fragment {

  private static final String ARG_SAVE = "should_save";
  private View pickupView;
  private View deliveryView;
  private TextView commentsEditText;
  /**
   * True when changes go to the server, false when they only update the pending shop in Data; read
   * from the arguments in onCreate.
   */
  private boolean mSave;

  public static ShopDeliveryFragment newInstance(boolean save) {

    ShopDeliveryFragment fragment = new ShopDeliveryFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_SAVE, save);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mSave = getArguments().getBoolean(ARG_SAVE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_shop_delivery, container, false);

    Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
    ViewHelper.setToolbar(mainToolbar, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancel();
      }
    });

    View cancelSaveLayout = rootView.findViewById(R.id.cancelSaveLayout);
    pickupView = rootView.findViewById(R.id.pickupView);
    deliveryView = rootView.findViewById(R.id.deliveryView);
    View cancelButton = rootView.findViewById(R.id.cancelButton);
    View saveButton = rootView.findViewById(R.id.saveButton);
    commentsEditText = (TextView) rootView.findViewById(R.id.commentsEditText);

    final ShopResponse shop;
    if (mSave) {
      // The shop must already be in Data at the chosen path, since its fields are read right
      // below.
      shop = Data.get(Path.SHOP);
    } else {
      shop = (ShopResponse) Data.get(Path.SHOP, Path.PENDING);
    }

    commentsEditText.setText(shop.getDeliveryDescription());

    // Each delivery type present in the shop preselects its option, so a shop with both types
    // starts with both selected.
    if (shop.getDeliveryTypes().contains(ShopResponse.DELIVERY_PICKUP)) {

      pickupView.setSelected(true);
      select(pickupView);
    }

    if (shop.getDeliveryTypes().contains(ShopResponse.DELIVERY_COURIER)) {

      deliveryView.setSelected(true);
      select(deliveryView);
    }

    final View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Tapping toggles one option on its own, so both, one or neither may end up selected.
        v.setSelected(!v.isSelected());
        select(v);
      }
    };

    pickupView.setOnClickListener(listener);
    deliveryView.setOnClickListener(listener);

    // Cancel and save buttons are shown only in saving mode.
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
    // Keeps the keyboard closed on launch even though the screen holds a text field.
    KeyboardHelper.hideKeyboard(commentsEditText);
    ViewHelper.hideKeyboardAtLaunch(view);
  }

  /**
   * Sets the check icon inside an option view to match its selected state; each option layout must
   * contain R.id.imageView.
   */
  public void select(View v) {

    ImageView check = (ImageView) v.findViewById(R.id.imageView);
    check.setImageResource(
        v.isSelected() ? R.drawable.round_checked : R.drawable.radio_round);
  }

  private void save() {

    if (mSave) {
      // Works on a clone so the shared shop stays unchanged until the server accepts the update.
      final ShopResponse shop = Data.getClone(Path.SHOP);
      modify(shop);

      Corretto.send(new UpdateShopRequest(shop), new UiCallback<ShopId>() {
        @Override
        public void onSuccess(ShopId response) {

          // After success the accepted delivery types, copied into a new list, and the description
          // are written into the shared shop before the superclass handler runs.
          Data.modify(new Modifier<ShopResponse>(Path.SHOP) {
            @Override
            public ShopResponse onModify(ShopResponse arg) {
              if (arg != null) {
                arg.setDeliveryTypes(new ArrayList<Integer>(shop.getDeliveryTypes()));
                arg.setDeliveryDescription(shop.getDeliveryDescription());
              }
              return arg;
            }
          });

          super.onSuccess(response);
        }

        @Override
        public void onSuccessMainThread(ShopId response) {

          // Returns to the previous screen only if the fragment is still attached.
          if (getActivity() != null) {
            getActivity().onBackPressed();
          }
        }

        @Override
        public void onFailureMainThread(ErrorResponse response) {
        }
      });
    } else {
      savePending();
    }
  }

  /**
   * In pending mode the current choice is kept even on cancel or toolbar back; in saving mode
   * edits are dropped without touching Data.
   */
  public void cancel() {

    if (!mSave) {
      savePending();
    }

    getActivity().onBackPressed();
  }

  public void savePending() {
    // Changes the pending shop in place and leaves Data as it is when no pending shop is stored.
    Data.modify(new Modifier<ShopResponse>(Path.SHOP, Path.PENDING) {
      @Override
      public ShopResponse onModify(ShopResponse arg) {
        if (arg != null) {
          modify(arg);
        }
        return arg;
      }
    });
  }

  /**
   * E.g. both options selected give [DELIVERY_PICKUP, DELIVERY_COURIER] and neither gives an empty
   * list; the description is stored trimmed.
   */
  public void modify(ShopResponse data) {
    ArrayList<Integer> array = new ArrayList<>();
    if (pickupView.isSelected()) {
      array.add(ShopResponse.DELIVERY_PICKUP);
    }
    if (deliveryView.isSelected()) {
      array.add(ShopResponse.DELIVERY_COURIER);
    }
    data.setDeliveryTypes(array);
    data.setDeliveryDescription(commentsEditText.getText().toString().trim());
  }
}
