/*
 * Posts Android notifications for unread chat messages and for image uploads. Callers queue
 * MessageEvents with add(). apply(ChatEvent) matches queued events by user and subject, reads
 * their unread messages from ChatsManager and posts one notification per conversation, then drops
 * the events it handled. Each conversation's notification id is absHash(user, interlocutor,
 * order), so a new post replaces the old one and remove() cancels it. createProgress returns a
 * listener that drives a separate upload notification whose state changes come from the caller.
 */
package com.gartefen.main.util.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.eventbus.event.ChatEvent;
import com.gartefen.main.eventbus.event.MessageEvent;
import com.gartefen.main.model.Message;
import com.gartefen.main.model.OnProgressListener;
import com.gartefen.main.util.ChatsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import xyz.truenight.utils.Utils;

public class NotificationHelper {

	private static final String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * The singleton is created lazily by getInstance.
	 */
	private static volatile NotificationHelper instance;

	private NotificationManager mManager;
	private Context mContext;

	/**
	 * Queued events waiting for apply(); the lock guards it. An event stays queued until a
	 * notification has been posted for it. Duplicates collapse according to MessageEvent's equals
	 * and hashCode.
	 */
	private HashSet<MessageEvent> mEventSet = new HashSet<>();

	private ReadWriteLock lock = new ReentrantReadWriteLock();

	private NotificationHelper(Context context) {
		this.mContext = context;
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Every call takes the class lock. The first call builds the helper on the App instance, so
	 * mContext is the application context.
	 */
	public static NotificationHelper getInstance() {
		synchronized (NotificationHelper.class) {
			if (instance == null) {
				instance = new NotificationHelper(App.getInstance());
			}
		}
		return instance;
	}

	/**
	 * Passes no expanded text, so the notification shows one line and the intent carries the raw
	 * message.
	 */
	private int create(String title, String message, long time, MessageEvent event) {
		return create(title, message, null, time, event);
	}

	private int create(String title, String message, String bigMessage,
					   long time, MessageEvent event) {
		// Also used as the PendingIntent request code, so each conversation keeps its own intent.
		// FLAG_CANCEL_CURRENT then replaces that intent's old extras.
		int id = Utils.absHash(event.getUser(), event.getInterlocutor(), event.getOrder());
		// The accent colour depends on whether the app runs as customer or seller.
		int color = App.getInstance().isCustomer() ? R.color.customer_color : R.color.seller_color;

		Intent notificationIntent = App.getInstance().getChatIntent(mContext, event);
		// the raw text is passed only for a single message
		notificationIntent.putExtra("messageText", !Utils.isEmpty(bigMessage) ? null : message);
		// Both texts are rendered from spanned markup to plain strings. From here on, bigMessage
		// is tested with Utils.isEmpty rather than null.
		message = ViewHelper.getSpannedText(Utils.safe(message)).toString();
		bigMessage = ViewHelper.getSpannedText(Utils.safe(bigMessage)).toString();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_stat_app_icon)
				.setAutoCancel(true)
				.setTicker(message)
				.setContentTitle(title)
				.setContentText(message)
				.setColor(ViewHelper.getColor(color))
				.setContentIntent(PendingIntent.getActivity(mContext, id, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT))
				.setWhen(time)
				.setLights(ViewHelper.getColor(R.color.seller_color), 500, 200);

		// Default sound, vibration and lights are used only while the app is not in the
		// foreground.
		if (!ViewHelper.isApplicationForeground(mContext)) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		// The expanded style is added only when several messages were joined into bigMessage.
		if (!Utils.isEmpty(bigMessage)) {
			builder.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(bigMessage));
		}
		Notification notification = builder.build();
		mManager.notify(id, notification);
		return id;
	}

	/**
	 * A negative id becomes positive, except Integer.MIN_VALUE, which Math.abs leaves negative.
	 */
	public OnProgressListener createProgress(int id) {
		final int finalId = Math.abs(id);

		// One builder is shared by every callback, so settings from an earlier state carry into
		// later posts.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(android.R.drawable.stat_sys_upload_done)
				.setColor(ViewHelper.getColor(R.color.seller_color))
				.setAutoCancel(false);

		return new OnProgressListener() {

			// Time of the last posted update. Starting at 0 means the first onProgress call always
			// posts.
			long lastCall = 0;

			@Override
			public void onProgress() {
				// throttle notification updates
				if (lastCall < System.currentTimeMillis() - 150) {
					// Example: after a post at t=1000 ms, a call at t=1100 is skipped because 1000
					// is not below 950, while a call at t=1200 passes. The bar is indeterminate,
					// so no percentage is shown.
					builder.setContentTitle(mContext.getString(R.string.uploading_image))
							.setContentText("")
							.setProgress(100, 0, true);
					Notification notification = builder.build();
					mManager.notify(finalId, notification);
					lastCall = System.currentTimeMillis();
				}
			}

			@Override
			public void onChangeState(int state) {
				// Both finished states use this "cancel" broadcast as the delete intent. Its
				// request code is the listener's hash, so it does not clash with the content
				// intent coded by finalId.
				Intent cancelIntent = new Intent();
				cancelIntent.setAction("com.gartefen.ImageUploadError");
				cancelIntent.putExtra("id", finalId);
				cancelIntent.putExtra("action", "cancel");
				// State 1 shows the done text and state 2 shows the retry prompt. Any other value
				// posts nothing.
				if (state == 1) {
					builder.setContentTitle(mContext.getString(R.string.uploading_image))
							.setContentText(mContext.getString(R.string.upload_done))
							.setAutoCancel(true)
							.setProgress(0, 0, false)
							.setDeleteIntent(PendingIntent.getBroadcast(mContext,
									Math.abs(hashCode()),
									cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT));
					mManager.notify(finalId, builder.build());

					// Removes the finished notification five seconds later on the main thread.
					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() {
								@Override
								public void run() {
									mManager.cancel(finalId);
								}
							}, 5000);
				} else if (state == 2) {
					// Tapping the error notification broadcasts "restart" with the same id.
					Intent errorIntent = new Intent();
					errorIntent.setAction("com.gartefen.ImageUploadError");
					errorIntent.putExtra("id", finalId);
					errorIntent.putExtra("action", "restart");
					builder.setContentTitle(mContext.getString(R.string.upload_error))
							.setContentText(mContext.getString(R.string.retry))
							.setAutoCancel(true)
							.setProgress(0, 0, false)
							.setContentIntent(PendingIntent.getBroadcast(mContext, finalId,
									errorIntent, PendingIntent.FLAG_CANCEL_CURRENT))
							.setDeleteIntent(PendingIntent.getBroadcast(mContext,
									Math.abs(hashCode()),
									cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT));
					mManager.notify(finalId, builder.build());
				}
			}
		};
	}

	public void add(MessageEvent event) {
		lock.writeLock().lock();
		mEventSet.add(event);
		lock.writeLock().unlock();
	}

	/**
	 * Cancels the posted notification only; any queued event for the conversation stays in
	 * mEventSet.
	 */
	public void remove(String user, String interlocutor, String order) {
		mManager.cancel(Utils.absHash(user, interlocutor, order));
	}

	public void apply(ChatEvent event) {
		List<MessageEvent> toRemove = new ArrayList<>();
		// Matches are collected during the read-locked loop and removed afterwards under the write
		// lock, because a ReentrantReadWriteLock cannot upgrade a read lock to a write lock.
		lock.readLock().lock();
		try {
		int count;
		for (MessageEvent messageEvent : mEventSet) {
			if (TextUtils.equals(event.getUser(), messageEvent.getUser()) &&
					TextUtils.equals(event.getSubject(), messageEvent.getSubject())) {

				List<Message> messageList = ChatsManager.getUnreadMessages(
						messageEvent.getUser(),
						messageEvent.getInterlocutor(),
						messageEvent.getOrder());
				count = messageList.size();
				// With no unread messages the event stays queued for a later apply().
				if (count > 0) {

					if (count == 1 && Utils.first(messageList) != null) {
						Message message = Utils.first(messageList);
						create(messageEvent.getTitle(),
								message.toString(),
								message.getCreated(),
								messageEvent);
					} else {
						// several unread messages: plural summary plus expanded text
						String bigMessage = null;
						// Null entries are skipped, but count still includes them. For example,
						// messages "a", "b" and "c" give "a\nb\nc" under the plural text for 3.
						for (Message message : messageList) {
							if (message == null) {
								continue;
							}
							if (bigMessage == null) {
								bigMessage = message.toString();
							} else {
								bigMessage = bigMessage + "\n" + message.toString();
							}
						}
						// A summary uses the current time instead of any single message's creation
						// time.
						create(messageEvent.getTitle(),
								mContext.getResources().getQuantityString(R.plurals.messages,
										count, count),
								bigMessage,
								System.currentTimeMillis(),
								messageEvent);
					}
					toRemove.add(messageEvent);
				}
			}

		}
		} finally {
			lock.readLock().unlock();
		}

		if (!toRemove.isEmpty()) {
			lock.writeLock().lock();
			mEventSet.removeAll(toRemove);
			lock.writeLock().unlock();
		}
	}
}
