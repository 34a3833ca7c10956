/*
 * Builds and posts the app's system notifications, caps how many countable ones appear per day,
 * and feeds shown, clicked and dismissed records into a day summary. init must run first: it
 * creates the NotificationStore and NotificationManager that every later call uses, and on API 26+
 * it registers the "default" channel that each builder names. Each request path follows the same
 * order: check the daily limit, record the notification in the store, stamp "inv_mode" and
 * "notiTag" into the target intent's extras, build content and dismiss PendingIntents, then build
 * and post. Clicks and dismissals come back through setNotificationClicked,
 * setNotificationDismissed and dismissNotification, which mark store records completed and save
 * them.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.core.receiver.EventReceiver;
import in.zalridor.bi.notification.PersistentNotification;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NotificationCenter implements SummaryProvider {

	static final MuEnvironment core = MuEnvironment.get("NotificationCenter");

	/**
	 * Lazily creates one shared instance. The argument is not stored; every method works through
	 * the static core field.
	 */
	public static NotificationCenter getDefault(MuEnvironment core) {
		if (instance == null) {
			instance = new NotificationCenter(core);
		}

		return instance;
	}

	private static NotificationCenter instance;
	private NotificationManager notificationManager;
	private NotificationStore store;
	private String language;

	private NotificationCenter(MuEnvironment core) {
	}

	@Override
	public void init(Json moduleSettings, boolean firstTime, boolean appUpgrade, boolean deviceUpgrade) {

		core.log.trace("NotificationCenter init moduleSetting - {}, appUpgraded - {}, deviceUpgraded - {}", moduleSettings, appUpgrade, deviceUpgrade);

		// Everything later reads store and notificationManager, so calling any other method before
		// init fails on a null field.
		store = new NotificationStore(moduleSettings);
		notificationManager = (NotificationManager) core.app.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= 26) {
			String description = "BI_NOTI_CHANNEL_DESC";
			int importance = NotificationManager.IMPORTANCE_LOW;
			// The id "default" must match the channel id passed to NotificationCompat.Builder on
			// Android O and later, or those notifications have no channel to post to.
			NotificationChannel mChannel = new NotificationChannel("default", "in.zalridor.bi", importance);
			mChannel.setDescription(description);
			notificationManager.createNotificationChannel(mChannel);
		}

		// At startup, any records the store still holds as live are closed with the reason
		// "POWER_OFF".
		store.completeAll("POWER_OFF");
		core.eventBus.subscribe(this, "Android.DayChange", "UPDATE_CLIENT_PREF", "INIT_STATE");
		// The language is cached so startPersistentService can tell when it has changed.
		language = (String) core.app.getInitState("language");
		startPersistentService();
	}

	@Override
	public Json getSummary(String day) {

		Json json = new Json();
		JsonArray jsonArray = new JsonArray();

		// Completed records whose action time falls before this cutoff are pruned from the store
		// as a side effect of building the summary.
		long lastDayTime = core.date.getBeginningOfBackDay(2);
		boolean needToSave = false;

		for (Iterator iter = store.getCompletedNotis().iterator(); iter.hasNext(); ) {
			NotiSummaryRecord record = (NotiSummaryRecord) iter.next();

			if (record.getActionTime() < lastDayTime) {
				needToSave = true;
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the store's list.
				iter.remove();
				continue;
			}

			String notiDay = core.date.getDateStamp(record.getActionTime());
			// Only completed records whose date stamp equals the requested day are reported. Live
			// records below are added whatever their day.
			if (core.string.equals(day, notiDay))
				jsonArray.add(record.toJson());
		}

		for (NotiSummaryRecord record : (Collection<NotiSummaryRecord>) store.getLiveNotis().values())
			jsonArray.add(record.toJson());

		// The store is written back only when pruning actually removed something.
		if (needToSave)
			store.save();

		json.put("notifications", jsonArray);
		core.log.trace("notification summary - {}", json);
		// Returns null rather than an empty summary when there are no records.
		return jsonArray.isEmpty() ? null : json;
	}

	private void onEvent(String event, Json eventData) {
		core.log.trace("eventId:{} received", event);
		switch (event) {
			// A day change resets the store, which also starts the daily shown count over.
			case "Android.DayChange":
				store.reset();
				break;
			case "UPDATE_CLIENT_PREF":
				startPersistentService();
				break;
			case "INIT_STATE":
				// The service starts before language is updated, so startPersistentService
				// compares the new language with the old one and restarts the service if it
				// changed.
				startPersistentService();
				language = (String) core.app.getInitState("language");
				break;
		}
	}

	private void startPersistentService() {
		Intent notificationService = new Intent(core.app.getContext(), PersistentNotification.class);
		String currentLang = (String) core.app.getInitState("language");
		// The service is started when it is not running, or when the current language differs from
		// the cached one.
		if (!PersistentNotification.isRunning || core.string.notEquals(currentLang, language)) {
			core.app.getContext().startService(notificationService);
		}
	}

	public void requestNayaNoti(Json zalridorData) {
		// Hands the raw data and this center to a NotificationImageLoader, which runs
		// asynchronously when executed.
		NotificationImageLoader imageLoader = new NotificationImageLoader(this, zalridorData);
		imageLoader.execute();
	}

	void showNayaNotification(Intent targetIntent, String summText, String bigtext, String tipTag, Json headerImagesConfig,
	                          Bitmap embededImageBitmap, Bitmap icon) {

		NotiType notiType = NotiType.NAYA_MESSAGE;
		// The limit check comes before replaceNoti so that a rejected notification is never
		// recorded as shown.
		if (isNotificationLimited(notiType))
			return;

		Bundle extras = targetIntent.getExtras();
		if (extras == null)
			extras = new Bundle();
		// The "msgId" extra keys the store record, so a message with the same key can be
		// recognised as replacing an earlier one.
		String key = extras.getString("msgId", null);

		boolean isImmediateNoti = notiType.dismissible;
		boolean replaceOldNoti = store.replaceNoti(notiType.tag, key);
		// Dismissible types count as immediate and do not use up the daily allowance checked in
		// isNotificationLimited.
		if (!isImmediateNoti) {
			store.incrementShownCount();
		}

		final int id = notiType.notiId;
		Context context = core.app.getContext();

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		String invMode = extras.getString("inv_mode");
		// An "inv_mode" the caller already set is kept; only a blank one gets the type's channel
		// id.
		if (core.string.isBlank(invMode))
			extras.putString("inv_mode", notiType.channelId);
		extras.putString("notiTag", notiType.tag);
		targetIntent.putExtras(extras);

		PendingIntent contentIntent = buildContentIntent(id, targetIntent);
		PendingIntent deleteIntent = buildDismissIntent(notiType, extras);

		NotificationCompat.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context, "default");
		} else {
			builder = new NotificationCompat.Builder(context);
		}

		builder.setSmallIcon(in.zalridor.bi.R.drawable.zalridor_core)
				.setContentIntent(contentIntent)
				.setTicker(bigtext)
				.setWhen(core.date.getTime()).setDeleteIntent(deleteIntent);

		// A replacement updates silently; only a new notification plays the default notification
		// sound.
		if (!replaceOldNoti)
			builder.setSound(soundUri);

		Notification notification;
		if (embededImageBitmap != null) {
			builder.setContentTitle(bigtext).setContentText(summText);
			// tipTag serves as the icon URL and headerImagesConfig as the data Json. Because both
			// bitmaps are passed in, the big-picture builder loads from a URL only when one of
			// them is null.
			notification = buildBigPictureNotification(notiType, bigtext, tipTag, headerImagesConfig, builder, key,
					embededImageBitmap, icon, summText);

			// MIUI shows the customized icon only when its extra notification object says so
			if (core.android.isDevice(Manufacturer.XIAOMI))
				try {
					Constructor constructor = ReflectUtils.getConstructor("android.app.MiuiNotification");
					Object miuiNotification = ReflectUtils.getNewInstance(constructor);
					Field customizedIcon = ReflectUtils.getField(miuiNotification.getClass(), "customizedIcon");
					customizedIcon.setAccessible(true);
					customizedIcon.set(miuiNotification, true);

					Field extraNotificationField = notification.getClass().getField("extraNotification");
					extraNotificationField.setAccessible(true);
					extraNotificationField.set(notification, miuiNotification);
				} catch (Exception e) {
					core.log.error("miui notification crashed for xiaomi");
				}

		} else {

			// Without an embedded image, a small custom layout is used, with bigtext as its body
			// text when not blank.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_fcm_notification_small);
			if (core.string.isNotBlank(bigtext))
				remoteViews.setTextViewText(R.id.body, bigtext);

			builder.setContent(remoteViews);
			fillSimpleRemoteViews(remoteViews, summText);

			notification = builder.build();
			// The image is loaded into the built notification's content view with the notification
			// id, so the loader can update the posted notification once the image arrives.
			RemoteViews contentView = notification.contentView;

			ImageLoader.with(core.app.getContext())
					.load(tipTag)
					.into(contentView, R.id.image, id, notification);
		}

		// Auto-cancel removes the notification when its content is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(id, notification);
	}

	public void requestNotification(NotiType notiType, Intent targetIntent, Json arguments,
	                                Bitmap primaryIcon, String secondaryIconText, int smallIcon) {

		// Turns the secondary text into a bitmap badge; blank text yields a null badge.
		requestNotification(notiType, targetIntent, arguments, primaryIcon,
				renderTextBitmap(secondaryIconText), smallIcon);
	}

	public void requestNotification(NotiType notiType, Intent targetIntent, String title, String text,
	                                Bitmap primaryIcon, String iconText, int smallNotiIcon) {

		requestNotification(notiType, targetIntent, title, text, primaryIcon,
				renderTextBitmap(iconText), smallNotiIcon, null);
	}

	public void requestNotification(NotiType notiType, Intent targetIntent, Json arguments, Bitmap primaryIcon,
	                                Bitmap secondaryIcon, int smallNotiIcon) {

		core.asserT(notiType != null, "NotiEnum cannot be null");
		core.asserT(arguments != null, "Arguments cannot be null");

		// The type builds its own title and text from the arguments; first is the title and second
		// is the body.
		Pair<String, String> textP = notiType.buildText(arguments);
		requestNotification(notiType, targetIntent, textP.first, textP.second, primaryIcon,
				secondaryIcon, smallNotiIcon, null);
	}

	public void requestNotification(NotiType notiType, Intent targetIntent, String title, String text,
	                                Bitmap primaryIcon, Bitmap secondaryIcon, int smallNotiIcon, String imageUrl) {

		core.asserT(notiType != null && targetIntent != null, "NotiEnum or targetIntent is null");
		core.asserT(primaryIcon != null, "Primary icon cannot be null");

		if (isNotificationLimited(notiType))
			return;

		core.log.trace("Showing notification - {}, ShownCountToday - {}, isImmediateNoti - {}",
				notiType.tag, store.getShownCountToday(), notiType.dismissible);


		boolean isImmediateNoti = notiType.dismissible;
		// A null key is passed, so replacement here depends on the tag alone.
		boolean replaceOldNoti = store.replaceNoti(notiType.tag, null);
		if (!isImmediateNoti)
			store.incrementShownCount();

		showNotification(targetIntent, title, text, notiType, primaryIcon, secondaryIcon, smallNotiIcon, replaceOldNoti,
				imageUrl);
	}

	private boolean isNotificationLimited(NotiType notiType) {

		Json notiConfig = core.ad.master.getGenericClientValue("NOTIFICATION_CONFIG", "CONFIG");
		boolean isImmediateNoti = notiType.dismissible;

		// Non-dismissible notifications are refused once today's shown count reaches
		// "notiMaxCount" (default 2). For example, with the default and two already shown, a third
		// is rejected and recorded through rejectNoti.
		if (!isImmediateNoti && store.getShownCountToday() >= notiConfig.optInt("notiMaxCount", 2)) {
			store.rejectNoti(notiType.tag, null);
			return true;
		}

		return false;
	}

	private void showNotification(Intent targetIntent, String title, String text, NotiType notiType,
	                              Bitmap primaryIcon, Bitmap secondaryIcon, int smallNotiIcon, boolean replaceOldNoti, String imageUrl) {

		final int id = notiType.notiId;
		Context context = core.app.getContext();
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		RemoteViews remoteViews;

		remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_fcm_notification);

		// Extras are read from the intent, updated and written back before the PendingIntents are
		// built, so both intents carry "notiTag".
		Bundle extras = targetIntent.getExtras();
		if (extras == null)
			extras = new Bundle();

		String invMode = extras.getString("inv_mode");
		if (core.string.isBlank(invMode))
			extras.putString("inv_mode", notiType.channelId);
		extras.putString("notiTag", notiType.tag);
		targetIntent.putExtras(extras);

		PendingIntent contentIntent = buildContentIntent(id, targetIntent);
		PendingIntent deleteIntent = buildDismissIntent(notiType, extras);

		Bitmap bigBitmap = null;
		if(core.string.isNotBlank(imageUrl)) {
			try {
				// The image is fetched synchronously. Any failure leaves bigBitmap null, and the
				// layout then keeps its default expanded image.
				bigBitmap = ImageLoader.with(core.app.getContext()).load(imageUrl).get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(bigBitmap != null) {
			remoteViews.setImageViewBitmap(R.id.expanded_main_content, bigBitmap);
		}

		NotificationCompat.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context, "default");
		} else {
			builder = new NotificationCompat.Builder(context);
		}

		// The later setSmallIcon(smallNotiIcon) call replaces the drawable set first. remoteViews
		// is filled below, which still takes effect because it is the same object the builder uses
		// when build() is called.
		builder.setSmallIcon(in.zalridor.bi.R.drawable.zalridor_core)
				.setContentIntent(contentIntent)
				.setTicker(text)
				.setWhen(core.date.getTime()).setDeleteIntent(deleteIntent)
				.setLargeIcon(primaryIcon)
				.setSmallIcon(smallNotiIcon)
				.setContent(remoteViews);

		// The call-to-action text is set only when there is no large image.
		fillRemoteViews(remoteViews, title, text, secondaryIcon, (bigBitmap == null));

		if (!replaceOldNoti)
			builder.setSound(soundUri);

		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(id, notification);
	}

	/**
	 * Sends a broadcast to EventReceiver rather than opening an activity. Because the request code
	 * is the notification id, the action string is what keeps several intents for the same
	 * notification apart.
	 */
	private PendingIntent buildActionIntent(int id, Bundle extras, String action) {
		Intent closeNotiIntent = new Intent(core.app.getContext(), EventReceiver.class);
		if (core.string.isBlank(action))
			action = "fcm_notification_clicked";
		closeNotiIntent.setAction(action);
		closeNotiIntent.putExtras(extras);
		// FLAG_CANCEL_CURRENT replaces any matching pending intent, so the newest extras are
		// delivered.
		return PendingIntent.getBroadcast(core.app.getContext(), id, closeNotiIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private PendingIntent buildDismissIntent(NotiType notiType, Bundle extras) {
		Intent dismissIntent = new Intent(core.app.getContext(), EventReceiver.class);
		Bundle bundle = new Bundle();
		// The extras are copied into a new Bundle and the tag is forced, so the dismissal
		// broadcast always names the notification type.
		bundle.putAll(extras);
		bundle.putString("notiTag", notiType.tag);
		dismissIntent.setAction("notification_dismiss");
		dismissIntent.putExtras(bundle);
		return PendingIntent.getBroadcast(core.app.getContext(), notiType.notiId, dismissIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private void fillRemoteViews(RemoteViews remoteView, String titleData, String subTitleData, Bitmap secondIcon, boolean setCta) {

		remoteView.setTextViewText(R.id.package_name, titleData);
		remoteView.setTextViewText(R.id.noti_title, subTitleData);
		// The time shown is when the view is filled, formatted as 12-hour time such as "09:05 PM".
		remoteView.setTextViewText(R.id.noti_massage_timing, core.date.formatDate(core.date.getTime(), "hh:mm a"));
		if (setCta) {
			String cta = core.screen.getString(R.string.show_notification);
			remoteView.setTextViewText(R.id.cta_button, cta);
		}

		if (secondIcon != null)
			remoteView.setImageViewBitmap(R.id.primary_image, secondIcon);

		// "dark" makes all four text views white and "light" makes them black. Any other value,
		// including the "default" fallback, leaves the layout's own colours.
		String notificationTheme = (String) core.app.getClientPref("ClientPref.notificationTheme", "default");

		switch (notificationTheme) {
			case "dark":
				int c = core.screen.getColor(R.color.white);
				remoteView.setTextColor(R.id.package_name, c);
				remoteView.setTextColor(R.id.noti_title, c);
				remoteView.setTextColor(R.id.noti_massage_timing, c);
				remoteView.setTextColor(R.id.cta_button, c);
				break;
			case "light":
				c = core.screen.getColor(R.color.black);
				remoteView.setTextColor(R.id.package_name, c);
				remoteView.setTextColor(R.id.noti_title, c);
				remoteView.setTextColor(R.id.noti_massage_timing, c);
				remoteView.setTextColor(R.id.cta_button, c);
				break;
		}
	}

	private void fillSimpleRemoteViews(RemoteViews remoteView, String subTitleData) {

		remoteView.setTextViewText(R.id.package_name, subTitleData);
		remoteView.setTextViewText(R.id.noti_massage_timing, core.date.formatDate(core.date.getTime(), "hh:mm a"));

		String notificationTheme = (String) core.app.getClientPref("ClientPref.notificationTheme", "default");

		switch (notificationTheme) {
			case "dark":
				int c = core.screen.getColor(R.color.white);
				remoteView.setTextColor(R.id.package_name, c);
				remoteView.setTextColor(R.id.noti_massage_timing, c);
				break;
			case "light":
				c = core.screen.getColor(R.color.black);
				remoteView.setTextColor(R.id.package_name, c);
				remoteView.setTextColor(R.id.noti_massage_timing, c);
				break;
		}
	}

	/**
	 * Draws text into a 64×64 dp ARGB bitmap so text can stand in for an icon; blank text returns
	 * null.
	 */
	private Bitmap renderTextBitmap(String text) {
		if (core.string.isBlank(text))
			return null;

		Bitmap b;
		Context context = core.app.getContext();

		TextView textView = new TextView(context);

		// The 100 dp layout params are not what sizes the drawing; layout() below fixes the view
		// at 64 dp to match the bitmap.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				core.screen.dpToPx(100),
				core.screen.dpToPx(100));
		textView.setLayoutParams(lp);
		textView.setTypeface(FontType.MU.getTypeface(context));
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView.setTextColor(core.screen.getColor(R.color.white_trans));
		textView.setGravity(Gravity.CENTER);

		b = Bitmap.createBitmap(core.screen.dpToPx(64), core.screen.dpToPx(64), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		textView.layout(0, 0, core.screen.dpToPx(64), core.screen.dpToPx(64));
		textView.draw(c);

		return b;
	}

	/**
	 * The parent stack is added so that Back from the opened screen follows the manifest's parent
	 * chain. FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same id.
	 */
	private static PendingIntent buildContentIntent(int id, Intent intent) {
		return TaskStackBuilder.create(core.app.getContext()).addNextIntentWithParentStack(intent).
				getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void dismissNotification(String notiTag) {
		// Unknown tags are ignored.
		NotiType notiType = NotiType.fromTag(notiTag);
		if (notiType == null)
			return;

		notificationManager.cancel(notiType.notiId);
		// The store is saved only when markCompleted reports a change.
		if (store.markCompleted(notiTag, "API_DISMISS", null))
			store.save();
	}

	public void setNotificationDismissed(Json dataJson) {
		String notiTag = dataJson.optString("notiTag", null);

		if (core.string.isBlank(notiTag))
			return;

		// Analytics are logged only for messages that carry a "msgId".
		if (dataJson.has("msgId")) {
			String msgId = dataJson.getString("msgId");
			Bundle params = new Bundle();
			params.putString("msgId", msgId);
			core.ad.analytics.logEvent("zalridor_noti_dismissed", params);
		}

		if (store.markCompleted(notiTag, "DISMISS", dataJson.optString("msgId", null)))
			store.save();
	}

	public void setNotificationClicked(Json dataJson) {
		String notiTag = dataJson.optString("notiTag", null);

		if (core.string.isBlank(notiTag))
			return;

		if (dataJson.has("msgId")) {
			String msgId = dataJson.getString("msgId");
			Bundle params = new Bundle();
			params.putString("msgId", msgId);

			// An "action" extra means an action button was tapped. Action buttons do not
			// auto-cancel, so the notification is cancelled and the notification panel is closed
			// here.
			if (dataJson.has("action")) {
				params.putString("action", dataJson.getString("action"));

				// dismiss notification;
				notificationManager.cancel(NotiType.GCM.notiId);
				// close notification panel
				Context context = core.app.getContext();
				context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}

			core.ad.analytics.logEvent("zalridor_noti_open", params);
		}

		if (store.markCompleted(notiTag, "CLICK", dataJson.optString("msgId", null)))
			store.save();
	}

	public String getSimIconForSerial(String simSerial) {
		core.asserT(core.string.isNotBlank(simSerial), "Blank SimSerial");

		List<Json> simSerials = core.ad.vaaduka.getActiveVaadukaSimsJson();
		// SIM labels are only needed on dual-SIM devices; with any other number of active SIMs the
		// result is an empty string.
		boolean isDualSim = simSerials.size() == 2;

		if (!isDualSim)
			return "";

		for (Json simData : simSerials) {

			if (!core.string.equals(simData.getString("serial"), simSerial))
				continue;

			// Slot 0 gives the first SIM label. Any other slot, including a missing one (-1),
			// gives the second.
			return simData.optInt("slot", -1) == 0 ? core.screen.getString(R.string.sim_1) :
					core.screen.getString(R.string.sim_2);
		}

		return "";

	}

	public void requestFcmNotification(Intent targetIntent, String title, String text, String iconUrl, Json data) {

		// data must also be non-null, since it is read below without a check.
		core.asserT(targetIntent != null, "TargetIntent is null");
		core.log.trace("fcm notification requested");

		NotiType notiType = NotiType.GCM;
		if (isNotificationLimited(notiType))
			return;

		Bundle extras = targetIntent.getExtras();
		if (extras == null)
			extras = new Bundle();
		String msgId = extras.getString("msgId", null);
		boolean replaceOldNoti = store.replaceNoti(notiType.tag, msgId);
		boolean isImmediateNoti = notiType.dismissible;
		if (!isImmediateNoti) {
			store.incrementShownCount();
		}

		// Unlike the other paths, "inv_mode" is always overwritten with the channel id here.
		extras.putString("inv_mode", notiType.channelId);
		extras.putString("notiTag", notiType.tag);
		targetIntent.putExtras(extras);

		String url = extras.getString("url", null);

		PendingIntent contentIntent;
		// When the message carries a "url", a tap goes to EventReceiver with the default
		// "fcm_notification_clicked" action instead of launching targetIntent.
		if (core.string.isNotBlank(url)) {
			contentIntent = buildActionIntent(notiType.notiId, extras, null);
		} else {
			contentIntent = buildContentIntent(notiType.notiId, targetIntent);
		}

		// prepareExtras rereads the intent's extras, which already include the values written
		// above.
		PendingIntent deleteIntent = buildDismissIntent(notiType, prepareExtras(notiType, targetIntent));


		NotificationCompat.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(core.app.getContext(), "default");
		} else {
			builder = new NotificationCompat.Builder(core.app.getContext());
		}

		builder.setSmallIcon(in.zalridor.bi.R.drawable.zalridor_core)
				.setContentIntent(contentIntent).setDeleteIntent(deleteIntent)
				.setContentTitle(title).setContentText(text);


		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (!replaceOldNoti)
			builder.setSound(soundUri);

		String imageUrl = data.optString("imageUrl", null);
		String custIconUrl = data.optString("custIconUrl", null);

		Notification notification = null;
		// The style depends on the data: no "imageUrl" gives big text, "imageUrl" plus
		// "custIconUrl" gives the custom layouts, and "imageUrl" alone gives big picture.
		if (core.string.isBlank(imageUrl)) {
			notification = buildBigTextNotification(title, iconUrl, data, builder);
		} else {
			if (core.string.isNotBlank(custIconUrl)) {
				notification = buildCombinedNotification(title, text, iconUrl, imageUrl, custIconUrl, data, builder);
			} else {
				notification = buildBigPictureNotification(notiType, title, iconUrl, data, builder, msgId, null, null, text);
			}
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notiType.notiId, notification);
	}

	private Notification buildCombinedNotification(String title, String text, String iconUrl, String imageUrl, String custIconUrl, Json data,
	                                               NotificationCompat.Builder builder) {
		Context context = core.app.getContext();

		String summText = data.optString("summText", null);

		// The collapsed view shows the custom icon, title and text, and the profile image loaded
		// from iconUrl.
		RemoteViews small = new RemoteViews(context.getPackageName(), R.layout.layout_fcm_custom_noti_small);
		Bitmap bigIcon = loadBitmap(custIconUrl);
		small.setImageViewBitmap(R.id.icon, bigIcon);
		small.setTextViewText(R.id.title, title);
		small.setTextViewText(R.id.text, text);

		RemoteViews big = new RemoteViews(context.getPackageName(), R.layout.layout_fcm_custom_noti_big);
		Bitmap bigImage = loadBitmap(imageUrl);
		big.setImageViewBitmap(R.id.big_image, bigImage);

		if (core.string.isNotBlank(summText)) {
			big.setTextViewText(R.id.summery, summText);
			big.setViewVisibility(R.id.summery, View.VISIBLE);
		}

		Bitmap largeIcon = loadBitmap(iconUrl);

		small.setImageViewBitmap(R.id.profile_image, largeIcon);
		// imageUrl is downloaded a second time here for the large icon.
		builder.setLargeIcon(loadBitmap(imageUrl)).setContent(small);

		Notification notification = builder.build();
		// The expanded view is attached to the built notification directly, after build().
		notification.bigContentView = big;

		return notification;
	}

	private Notification buildBigTextNotification(String title, String iconUrl, Json data, NotificationCompat.Builder noti) {

		String bigText = data.optString("bigText", null);
		String summText = data.optString("summText", null);

		NotificationCompat.BigTextStyle myStyle = new NotificationCompat.BigTextStyle();
		myStyle.setBigContentTitle(title);
		myStyle.bigText(bigText);
		if (core.string.isNotBlank(summText))
			myStyle.setSummaryText(summText);

		// A blank or unreadable icon URL falls back to the default icon in loadBitmap.
		Bitmap iconBitmap = loadBitmap(iconUrl);
		noti.setLargeIcon(iconBitmap).setStyle(myStyle);

		return noti.build();
	}

	// build big picture notification with optional header and image
	private Notification buildBigPictureNotification(NotiType notiType, String title, String iconUrl, Json data,
	                                                 NotificationCompat.Builder noti, String msgId, Bitmap headerImage, Bitmap icon, String text) {

		String imageUrl = data.optString("imageUrl", null);
		String summText = data.optString("summText", null);

		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(title);

		// The summary line prefers "summText" and falls back to the body text.
		if (core.string.isNotBlank(summText))
			bigPictureStyle.setSummaryText(summText);
		else if (core.string.isNotBlank(text))
			bigPictureStyle.setSummaryText(text);

		// Bitmaps supplied by the caller take precedence; only null ones are loaded from URLs.
		headerImage = (headerImage == null ? loadBitmap(imageUrl) : headerImage);
		bigPictureStyle.bigPicture(headerImage);

		icon = (icon == null ? loadBitmap(iconUrl) : icon);
		noti.setLargeIcon(icon);
		noti.setStyle(bigPictureStyle);

		Json actions = data.optJson("actions");
		if (actions != null && actions.size() > 0) {
			// Each key of "actions" becomes a button labelled with that key, and its value becomes
			// the "url" extra sent with the broadcast.
			JsonArray keys = new JsonArray(actions.keySet());

			for (int ii = 0; ii < keys.size(); ii++) {

				Bundle extras = new Bundle();
				String tag = (String) keys.get(ii);

				extras.putString("inv_mode", notiType.channelId);
				extras.putString("notiTag", notiType.tag);
				extras.putString("url", actions.getString(tag));
				extras.putString("action", tag);
				extras.putString("msgId", msgId);

				String action = null;
				// Index 0 and index 1 get their own action strings; every later index shares the
				// third.
				if (ii == 0)
					action = "fcm_notification_action_first";
				else if (ii == 1)
					action = "fcm_notification_action_second";
				else
					action = "fcm_notification_action_third";

				noti.addAction(0, tag, buildActionIntent(notiType.notiId, extras, action));
			}
		}

		noti.setColor(core.screen.getColor(R.color.green));

		return noti.build();
	}

	/**
	 * Writes the same defaults as the request paths into the intent and returns the bundle, so
	 * callers get extras that include "notiTag".
	 */
	private Bundle prepareExtras(NotiType notiType, Intent targetIntent) {
		Bundle extras = targetIntent.getExtras();
		if (extras == null)
			extras = new Bundle();

		String invMode = extras.getString("inv_mode");
		if (core.string.isBlank(invMode))
			extras.putString("inv_mode", notiType.channelId);
		extras.putString("notiTag", notiType.tag);
		targetIntent.putExtras(extras);
		return extras;
	}

	/**
	 * Downloads on the calling thread, so callers must not be on the main thread. A blank URL or
	 * an IOException gives the default icon, while undecodable content gives whatever decodeStream
	 * returns.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap icon;
		if (core.string.isBlank(url))
			icon = core.screen.drawableToBitmap(R.drawable.ic_default_icon);
		else
			try {
				URL imageURL = new URL(url);
				InputStream in = (InputStream) imageURL.getContent();
				try {
					icon = BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed even when decoding throws.
					in.close();
				}
			} catch (IOException e) {
				icon = core.screen.drawableToBitmap(R.drawable.ic_default_icon);
			}
		return icon;
	}
}
