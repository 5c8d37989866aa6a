package com.gartefen.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.FavoritesActivity;
import com.gartefen.main.activity.InterestActivity;
import com.gartefen.main.activity.MessagesActivity;
import com.gartefen.main.activity.MyReviewFeedActivity;
import com.gartefen.main.activity.OrdersActivity;
import com.gartefen.main.activity.ProfileActivity;
import com.gartefen.main.activity.SettingsActivity;
import com.gartefen.main.activity.SubscriptionsActivity;
import com.gartefen.main.eventbus.event.MessageCountEvent;
import com.gartefen.main.eventbus.listener.OnEventMainThreadListener;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.ChatsManager;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.ideality.IdealityUtils;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements OnEventMainThreadListener<MessageCountEvent> {

    private ViewGroup menu;
    private Activity mActivity;
    private List<View> mLockableItems = new ArrayList<>();

    private TextView nameTextView;
    private ImageView profileImageView;
    private View messageView;
    private View orderView;
    private View navHeader;
    private View authorizationButton;

    public MenuFragment() {
    }

    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        menu = (ViewGroup) rootView.findViewById(R.id.menuItemList);

        mActivity = getActivity();

        nameTextView = (TextView) rootView.findViewById(R.id.nameTextView);
        profileImageView = (ImageView) rootView.findViewById(R.id.profileImageView);

        navHeader = rootView.findViewById(R.id.navHeader);

        authorizationButton = rootView.findViewById(R.id.authorizationButton);

        authorizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(mActivity, null);
            }
        });

        rootView.findViewById(R.id.closeImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mLockableItems.add(addMenuItem(R.drawable.menu_profile, R.string.title_activity_profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(ProfileActivity.buildIntent(mActivity));
                    }
                });
            }
        }));

        addMenuItem(R.drawable.menu_interest, R.string.title_interests, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InterestActivity.buildIntent(mActivity));
            }
        });

        messageView = addMenuItem(R.drawable.menu_speech, R.string.title_activity_messages, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(MessagesActivity.buildIntent(mActivity));
                    }
                });
            }
        });

        mLockableItems.add(messageView);

        orderView = addMenuItem(R.drawable.menu_order_dark, R.string.title_fragment_orders, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(OrdersActivity.buildIntent(mActivity));
                    }
                });
            }
        });
        mLockableItems.add(orderView);

        mLockableItems.add(addMenuItem(R.drawable.menu_fav, R.string.title_activity_favorites, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(FavoritesActivity.buildIntent(mActivity));
                    }
                });
            }
        }));

        mLockableItems.add(addMenuItem(R.drawable.menu_add, R.string.title_activity_subscriptions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(SubscriptionsActivity.buildIntent(mActivity));
                    }
                });
            }
        }));

        mLockableItems.add(addMenuItem(R.drawable.speech_bubble, R.string.my_reviews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startAuthorization(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(MyReviewFeedActivity.buildIntent(mActivity));
                    }
                });
            }
        }));

        addMenuItem(R.drawable.menu_settings, R.string.title_activity_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.buildIntent(mActivity));
            }
        });

        addExtraItem(R.drawable.menu_open_shop_white, R.string.open_shop_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentStarter.openOrInstall(App.getInstance(), "com.gartefen.sellerapp");
            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bus.instance().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public View addMenuItem(@DrawableRes int imageRes, @StringRes int titleRes, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(menu.getContext());
        View item = inflater.inflate(R.layout.menu_item, menu, false);
        ImageView imageView = (ImageView) item.findViewById(R.id.imageView);
        imageView.setImageResource(imageRes);
        TextView titleTextView = (TextView) item.findViewById(R.id.titleTextView);
        titleTextView.setText(titleRes);
        item.setOnClickListener(onClickListener);

        menu.addView(item);
        menu.addView(inflater.inflate(R.layout.menu_divider, menu, false));
        return item;
    }

    private View addExtraItem(@DrawableRes int imageRes, @StringRes int titleRes, View.OnClickListener onClickListener) {
        LayoutInflater inflater = LayoutInflater.from(menu.getContext());
        View item = inflater.inflate(R.layout.menu_extra_item, menu, false);
        Button button = (Button) item.findViewById(R.id.button);
        TextView textView = (TextView) item.findViewById(R.id.textView);

        textView.setText(titleRes);
        ViewHelper.setDrawableLeft(textView, imageRes);

        button.setOnClickListener(onClickListener);
        menu.addView(item);
        return item;
    }

    private void updateUnreadCounters() {
        int unread = (int) ChatsManager.getUnreadCommonMessagesCount();
        int unreadOrders = (int) ChatsManager.getUnreadOrderMessagesCount();

        ViewHelper.updateCounter(messageView, unread, 3);
        ViewHelper.updateCounter(orderView, unreadOrders, 3);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUnreadCounters();

        new Watcher<ProfileResponse>(Path.PROFILE) {
            @Override
            public void onData(@NonNull ProfileResponse data) {
                updateProfileView(data);
            }
        }.read(this);

        boolean logged = Credentials.isLoggedIn();

        navHeader.setVisibility(logged ? View.VISIBLE : View.INVISIBLE);
        authorizationButton.setVisibility(logged ? View.GONE : View.VISIBLE);

        for (View lockableItem : mLockableItems) {
            lockableItem.setEnabled(logged);
            lockableItem.setAlpha(logged ? 1.0f : 0.3f);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Reactive.release(this);
    }

    @Override
    public void onEventMainThread(MessageCountEvent event) {
        if (event.isNew()) {
            updateUnreadCounters();
        }
    }

    private void updateProfileView(ProfileResponse data) {
        nameTextView.setText(data.getName());
        Ideality.id().with(this).placeholder(R.drawable.user_big)
                .uri(IdealityUtils.getUri(data.getAvatarId()))
                .url(data.getAvatarUrls())
                .notLoadedImageId(data.getAvatarId())
                .circle().centerCrop().notClear().load(profileImageView);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        Bus.instance().unregister(this);
        super.onDetach();
        Reactive.release(this);
    }
}
