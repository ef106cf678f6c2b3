/*
 * Static helpers that fill views and attach click behavior. bindPromo fills a promo card from
 * AdConfig arrays and makes each given view open the promoted app. bindStatus and bindSize push
 * status text and formatted sizes into a ScanSizeDisplayView. bindAccessibilityClicks and
 * bindClickEvents attach listeners that log Analytics events and post ScanStartEvent or ExitEvent
 * on the default EventBus.
 */
package me.pridaria.smartcleaner.mini.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import me.pridaria.smartcleaner.mini.R;
import me.pridaria.smartcleaner.mini.acceler.AccessibilityService;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.core.app.SettingsLauncher;
import me.pridaria.smartcleaner.mini.ui.data.AdConfig;
import me.pridaria.smartcleaner.mini.ui.event.ExitEvent;
import me.pridaria.smartcleaner.mini.ui.event.ScanStartEvent;
import me.pridaria.smartcleaner.mini.ui.event.UpdateUiEvent;
import me.pridaria.smartcleaner.mini.utils.Analytics;
import me.pridaria.smartcleaner.mini.utils.BitmapLoader;
import me.pridaria.smartcleaner.mini.utils.DensityUtils;
import me.pridaria.smartcleaner.mini.utils.EventTracker;
import me.pridaria.smartcleaner.mini.utils.Prefs;
import me.pridaria.smartcleaner.mini.utils.SizeFormatter;

public class ViewBinder {

    /**
     * The context is ignored and the index is fixed at 4, so every AdConfig array read in
     * bindPromo needs at least five entries.
     */
    private static int resolveIndex(Context context) {
        return 4;
    }

    /**
     * Returns the "show" event name for the caller, or "" when the view array itself is null. Null
     * views inside the array are skipped, but the card is still filled.
     */
    public static String bindPromo(final Context context, ImageView logoImageView, TextView titleView, TextView descView, View... appChoiceViews) {
        if (appChoiceViews == null) {
            return "";
        }

        int index = resolveIndex(context);
        int iconRes = AdConfig.getIconResIds()[index];
        final String packageName = AdConfig.getPackageNamesAlt()[index];
        final int title = AdConfig.getTitleStringIds()[index];
        int description = AdConfig.getSubtitleStringIds()[index];
        final String eventName = AdConfig.getClickEventNames()[index];
        String showEventName = AdConfig.getShowEventNames()[index];

        // The Play Store and web URIs are built once and captured by every listener for the
        // openApp fallbacks.
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        final Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);

        for (View view : appChoiceViews) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent(eventName);
                    // The click time and package are stored under fixed keys before the launch
                    // attempt.
                    Prefs.putPreference(context, "focused_time", System.currentTimeMillis());
                    Prefs.putPreference(context, "focused_package_name", packageName);
                    openApp(context, packageName, marketUri, webUri);
                }
            });
        }

        Bitmap bitmap = BitmapLoader.loadBitmap(context, iconRes);
        // The logo is changed only when both the view and the decoded bitmap exist; an empty title
        // or description is likewise left unchanged.
        if (logoImageView != null && (bitmap != null)) {
            logoImageView.setImageBitmap(bitmap);
        }

        String titleStr = context.getString(title);
        if (!TextUtils.isEmpty(titleStr) && titleView != null) {
            titleView.setText(titleStr);
        }
        String subTitle = context.getString(description);
        if (!TextUtils.isEmpty(subTitle) && descView != null) {
            descView.setText(subTitle);
        }
        return showEventName;
    }

    public static void bindStatus(Context context, TextView statusView, UpdateUiEvent event, ScanSizeDisplayView sizeView) {
        String status = "";
        if (context != null) {
            // If the context is null, the status stays "" and the status view is cleared.
            switch (event.status) {
                case STATUS_JUNK_SCANNING:
                    status = context.getString(R.string.storage_scanning);
                    break;
                case STATUS_JUNK_CLEANING:
                    status = context.getString(R.string.storage_cleaning);
                    break;
                case STATUS_MEMORY_CLEANING:
                    status = context.getString(R.string.ram_boosting);
                    break;
                // Any other status clears the text.
                default:
                    break;
            }
        }

        if (statusView != null) {
            statusView.setText(status);
        }
        // Sizes above 1073741824 bytes (1 GiB) pass 2 instead of 1 as the formatWithPrecision argument.
        String size = event.size > 1073741824L ? SizeFormatter.formatWithPrecision(event.size, 2) : SizeFormatter.formatWithPrecision(event.size, 1);
        // The total goes through format rather than formatWithPrecision, always with 1 as its
        // argument.
        String totalSize = SizeFormatter.format(event.totalSize, 1);
        String sizeUnit = SizeFormatter.getUnit(event.size);
        String totalSizeUnit = SizeFormatter.getUnit(event.totalSize);

        // A null sizeView throws here and the exception is logged instead of propagating.
        try {
            sizeView.setData(size, totalSize,sizeUnit,totalSizeUnit);
        } catch (Exception e) {
            EventTracker.printTable("display exception", e);
        }
    }

    /**
     * Listeners are attached only when enabled is false; when it is true the targets keep whatever
     * listeners they already had.
     */
    public static void bindAccessibilityClicks(final Context context, boolean enabled, View... targets) {
        if (context == null || targets == null) {
            return;
        }
        if (!enabled) {
            for (View target : targets) {
                if (target == null) continue;

                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logEvent(EventNames.accessibilitySuggestEnable);
                        SettingsLauncher.openAccessibilitySettings(context);
                        // The scan start is posted right after settings are requested, without
                        // waiting for the user to return.
                        EventBus.getDefault().post(new ScanStartEvent());
                    }
                });
            }
        }
    }


    public static void bindSize(ScanSizeDisplayView scanSizeView, long size) {
        // A zero size returns early and leaves the view's previous content in place.
        if (scanSizeView == null || size == 0) {
            return;
        }
        // Text sizes and colors are set before setData, because only setData triggers relayout and
        // redraw.
        scanSizeView.setTextSizes(DensityUtils.dpToPx(37.0f), DensityUtils.dpToPx(24.0f));
        scanSizeView.setColors(0xFFFFFFFF, 0xFFFFFFFF);// 设置颜色
        // Empty total strings make the view draw only the value and unit, in the default font.
        scanSizeView.setData(SizeFormatter.formatWithPrecision(size, 1), "", SizeFormatter.getUnit(size),"");
    }

    /**
     * Each target uses the event name at its own index, so eventNames needs an entry for every
     * index whose view can be clicked.
     */
    public static void bindClickEvents(final String[] eventNames, View... targets) {
        if (targets == null || eventNames == null) {
            return;
        }
        int j = 0;
        while (j < targets.length) {
            if (targets[j] == null) {
                j++;
                continue;
            }
            // The loop index is copied to a final local so each listener keeps its own position.
            final int position = j;
            targets[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null name skips logging, but the view still posts ExitEvent.
                    if (!TextUtils.isEmpty(eventNames[position])) {
                        Analytics.logEvent(eventNames[position]);
                    }
                    EventBus.getDefault().post(new ExitEvent());
                }
            });
            j++;
        }
    }

    /**
     * Tries three targets in order: the app's launch intent, then the market URI if the launch
     * throws (for example when there is no launch intent), then the web page if no market handler
     * exists.
     */
    private static void openApp(Context context, String packageName, Uri marketUri, Uri webUri) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e1) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            } catch (ActivityNotFoundException e2) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, webUri));
            }
        } finally {
            // Runs after every launch path, and posts ExitEvent only when NodeFinder reports the
            // AccessibilityService class as enabled.
            if (NodeFinder.isServiceEnabled(context, AccessibilityService.class.getName())) {
                EventBus.getDefault().post(new ExitEvent());
            }
        }

    }
}
