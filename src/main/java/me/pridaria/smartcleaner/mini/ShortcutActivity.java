/*
 * Runs a one-tap cleaning screen: on create it binds the report service, builds the root layout
 * and either shows it directly or, when the accessibility service is enabled, places it in a
 * floating window over an inflated float view. With storage permission held (requested at runtime
 * from API 23), a background thread loads the whitelist and starts a junk scan if the last
 * recorded scan is over a day old, otherwise a memory scan. Until cleaning starts, a timer posts
 * animated status events carrying app icons through the main-thread handler. EventBus events then
 * drive the screen: a memory-clean event stops the animation and enables Back, progress hides the
 * overlay, exit finishes, and a finish event records the scan time.
 */
package me.pridaria.smartcleaner.mini;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.pridaria.smartcleaner.mini.acceler.AccelerTask;
import me.pridaria.smartcleaner.mini.acceler.AccessibilityService;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.core.accessibility.parser.Receipt;
import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.report.ReportServiceClient;
import me.pridaria.smartcleaner.mini.ui.AppIconTranslationView;
import me.pridaria.smartcleaner.mini.ui.EventNames;
import me.pridaria.smartcleaner.mini.ui.GuideView;
import me.pridaria.smartcleaner.mini.ui.PrefKeys;
import me.pridaria.smartcleaner.mini.ui.RootLayout;
import me.pridaria.smartcleaner.mini.ui.callback.Callback;
import me.pridaria.smartcleaner.mini.ui.clean.CleanEventHandler;
import me.pridaria.smartcleaner.mini.ui.clean.CleanScanner;
import me.pridaria.smartcleaner.mini.ui.clean.FloatWindow;
import me.pridaria.smartcleaner.mini.ui.clean.JunkScanner;
import me.pridaria.smartcleaner.mini.ui.clean.MemoryCleaner;
import me.pridaria.smartcleaner.mini.ui.event.CleanCompleteEvent;
import me.pridaria.smartcleaner.mini.ui.event.CleanStartEvent;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.ui.event.ExitEvent;
import me.pridaria.smartcleaner.mini.ui.event.JunkStatusEvent;
import me.pridaria.smartcleaner.mini.ui.event.MemoryCleanEvent;
import me.pridaria.smartcleaner.mini.ui.event.ProgressEvent;
import me.pridaria.smartcleaner.mini.ui.event.ScanCompleteEvent;
import me.pridaria.smartcleaner.mini.ui.event.ScanStartEvent;
import me.pridaria.smartcleaner.mini.ui.data.WhitelistDatabase;
import me.pridaria.smartcleaner.mini.ui.data.WhitelistEntry;
import me.pridaria.smartcleaner.mini.utils.Analytics;
import me.pridaria.smartcleaner.mini.utils.EventTracker;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.PermissionUtils;
import me.pridaria.smartcleaner.mini.utils.Prefs;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObjectManager;

public class ShortcutActivity extends BasePermissionActivity {

	// overlay information
	private FrameLayout floatView;
	/**
	 * Set by a MemoryCleanEvent and cleared by an AbortEvent; while false, onKeyDown consumes Back
	 * and onBackPressed does nothing.
	 */
	private boolean overlayVisible = false;
	/**
	 * Gates whether timer ticks post status events; only ever set to true, at the end of onCreate
	 * and on an accessibility intent.
	 */
	private boolean overlayReady = false;
	/**
	 * Keeps the backClose analytics event to one log per resume; onResume clears it.
	 */
	private boolean backPressed = false;
	private FloatWindow overlayManager;

	private List<WhitelistEntry> items;
	final private int MSG_RESET = 1;
	final private int MSG_SHOW_OVERLAY = 2;
	final private int MSG_HIDE_OVERLAY = 3;
	/**
	 * True from a ScanStartEvent until the next Receipt, so only the first Receipt after a scan
	 * start posts a CleanCompleteEvent.
	 */
	private boolean guideShown = false;

	private Timer timer;
	private RootLayout rootLayout;
	private Handler handler;
	private List<AccelerTask> tasks;
    private MemoryCleaner iconProvider;

	/**
	 * Read from preferences in onCreate and used to choose whether the permission request carries
	 * rationale text.
	 */
	private boolean firstLaunch;
	private CleanEventHandler cleanEventHandler;
	private boolean destroyed;

	/**
	 * Runs on the main thread through handler. Hide removes the floating view; show re-attaches
	 * rootLayout to the floating window and restarts the animation. Whatever the message code, a
	 * message carrying a MemoryCleanEvent replaces the content with a new RootLayout showing that
	 * status.
	 */
	private void handleOverlayMessage(Message msg) {
		switch (msg.what) {
		case MSG_HIDE_OVERLAY:
			if (overlayManager != null) {
				overlayManager.removeView();
			}
			break;
		case MSG_SHOW_OVERLAY:
			if (isAccessibilityEnabled()) {
				// rootLayout is moved only if it currently sits in a ViewGroup, and is detached
				// first because a view can have one parent; with no parent, nothing is shown and
				// the timer is not restarted.
				if (rootLayout.getParent() instanceof ViewGroup) {
					final ViewGroup parent = (ViewGroup) rootLayout.getParent();
					if (parent != null) {
						parent.removeView(rootLayout);
					}
					overlayManager.setView(rootLayout,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					startTimer();
				}
			}
			break;
		default:
			break;
		}
		// getClass().equals matches MemoryCleanEvent exactly, so an instance of a subclass would
		// not pass.
		if (msg.obj != null && msg.obj.getClass().equals(MemoryCleanEvent.class)) {
			final MemoryCleanEvent event = (MemoryCleanEvent) msg.obj;
			final RootLayout layout = new RootLayout(this);
			layout.onStatusChanged(this, event);
			setContentView(layout);
		}
	}

	private FrameLayout getFloatView() {
		if (floatView == null) {
			floatView = (FrameLayout) getLayoutInflater().inflate(R.layout.float_view, null);
		}
		return floatView;
	}

	/**
	 * With no timer running this only logs; nulling the field lets startTimer build a fresh timer,
	 * since a cancelled Timer cannot be scheduled again.
	 */
	private void stopTimer() {
		Logger.debug(tag, "stopTimer");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * <p>check whether accessibility is enabled or not.
	 */
	private boolean isAccessibilityEnabled() {
		return NodeFinder.isServiceEnabled(this, AccessibilityService.class.getName());
	}

	/**
	 * The timer is a daemon, so it never keeps the process alive. The first tick comes after 100
	 * ms, then one every 500 ms. Ticks run off the main thread and hand UI work to the handler. A
	 * timer already running is cancelled first, so one timer at most posts status events.
	 */
	private void startTimer() {
		stopTimer();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {

			// With cycleLength 4, indexForTick maps tick % 4 values 0, 1, 2, 3 to indexes 0, 0, 1,
			// 1.
			private final int[] pattern = new int[] { 1, 2, 1 };
			// Starts at -1 so the first tick always differs and posts step 0.
			private int lastStep = -1;
			private final int cycleLength = 4;
			// Written at step 0 and reused by steps 1 and 2, so the three status frames of one
			// cycle show the same icons; touched only on the main thread.
			private List<Drawable> drawables;
			private JunkStatusEvent.Status[] status = new JunkStatusEvent.Status[] {
					JunkStatusEvent.Status.TRANSLATION_STATUS_1,
					JunkStatusEvent.Status.TRANSLATION_STATUS_2,
					JunkStatusEvent.Status.TRANSLATION_STATUS_3 };
			private int tick;

			// Maps a tick to its step within the repeating pattern
			private int indexForTick(int tick) {
				int input = tick % cycleLength;
				for (int i = 0; i < pattern.length; i++) {
					int stepLength = pattern[i];
					if (input <= stepLength) {
						return i;
					}
					input -= stepLength;
				}
				return 0;
			}

			@Override
			public void run() {
				tick++;
				// Trace: ticks 1, 2, 3, 4 give indexes 0, 1, 1, 0 against lastStep -1, 0, 1, 1, so
				// ticks 1, 2 and 4 post steps 0, 1 and 2 and tick 3 posts nothing; this repeats
				// every four ticks, about two seconds.
				if (indexForTick(tick) != lastStep) {
					lastStep++;
					lastStep %= 3;
					// The runnable keeps this tick's step; the timer may advance lastStep first.
					final int step = lastStep;
					// When posting is skipped, lastStep has still advanced, so that step is lost
					// rather than delayed.
					if (overlayReady && handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (ShortcutActivity.this.iconProvider != null) {
									if (step == 0) {
										drawables = ShortcutActivity.this.iconProvider
												.nextDrawables(AppIconTranslationView.maxIcons);
									}
									int ix = Math.min(step, 2);
									EventBus.getDefault().post(
											new JunkStatusEvent(drawables, status[ix]));
								}
							}
						});
					}
				}
			}
		}, 100, 500);
	}

	/**
	 * Hiding and showing change only alpha, so the layout keeps its size and still receives
	 * touches.
	 */
	private void hideRootLayout() {
		if (rootLayout != null) {
			rootLayout.setAlpha(0.0f);
		}
	}

	private void showRootLayout() {
		if (rootLayout != null) {
			rootLayout.setAlpha(1.0f);
		}
	}

	/**
	 * The thread reads the whitelist only while items is still null. lastJunkScanTime defaults to
	 * 0, so a first run always takes the junk branch.
	 */
	private void loadDataAsync() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (items == null) {
					WhitelistDatabase database = new WhitelistDatabase(ShortcutActivity.this);
					items = database.getWhitelist();
				}
				Long lastScanTime = (Long) Prefs.getPreference(
						ShortcutActivity.this, PrefKeys.lastJunkScanTime, 0L);
				// Example: a scan 25 hours ago gives 90,000,000 ms, above DAY_IN_MILLIS of
				// 86,400,000, so a junk scan runs; one 2 hours ago gives 7,200,000, so only the
				// memory scan runs.
				if (System.currentTimeMillis() - lastScanTime > DateUtils.DAY_IN_MILLIS) {
					// The junk scan reads the rule library, loaded once per process.
					if (LibraryManager.getVersion() == null) {
						LibraryManager.load(ShortcutActivity.this, LibraryManager.StorageMode.SQLITE);
					}
					JunkScanner junkScanner = new JunkScanner();
                    // Registered with the same manager that unbindReportService later calls
                    // destroyAll on.
                    ComplexObjectManager.getInstance().register(junkScanner);
					junkScanner.startScan();
					Analytics.logEvent(EventNames.scanStart);
					Analytics.logEvent(EventNames.junkScanStart);
				} else {
					Analytics.logEvent(EventNames.scanStartNoJunk);
					Analytics.logEvent(EventNames.memoryScanStart);
					CleanScanner scanner = new CleanScanner();
                    ComplexObjectManager.getInstance().register(scanner);
					scanner.startScan();
				}
			}
		}).start();
	}

	/**
	 * Matches running services by fully qualified class name. Starting the service, not only
	 * binding it, keeps it running after the unbind in onDestroy, since unbinding does not stop a
	 * started service.
	 */
	void ensureReportServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		boolean isRunning = false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("me.pridaria.smartcleaner.mini.ReportService".equals(service.service
					.getClassName())) {
				isRunning = true;
			}
		}
		if (!isRunning) {
			startService(new Intent(this, ReportService.class));
		}
	}

	/**
	 * Replaces the base logging. Both storage permissions are checked directly rather than read
	 * from perms, so granting only one starts no scan.
	 */
	@Override
	public void onPermissionsGranted(List<String> perms) {
		if (PermissionUtils.hasPermissions(this, new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
			Analytics.logEvent(EventNames.permissionStorageGranted);
			loadDataAsync();
		}
	}

	/**
	 * The clean handler is created and registered before the service is started and bound; the
	 * connection comes from the ReportServiceClient singleton, so unbindReportService releases
	 * that same one.
	 */
	void bindReportService() {
		cleanEventHandler = new CleanEventHandler();
        ComplexObjectManager.getInstance().register(cleanEventHandler);
		ensureReportServiceRunning();
		bindService(new Intent(this, ReportService.class), ReportServiceClient
                .getInstance().getConnection(), Context.BIND_AUTO_CREATE);
	}

	/**
	 * Replaces the base callback: logs a storage-denied event and closes the screen, without the
	 * base log line.
	 */
	@Override
	public void onPermissionsDenied(List<String> perms) {
		Analytics.logEvent(EventNames.permissionStorageDenied);
		finish();
	}

	void unbindReportService() {
		// Unbinds only when the client reports a binding, then clears the flag; destroyAll runs in
		// either case.
		if (ReportServiceClient.getInstance().isBound()) {
			unbindService(ReportServiceClient.getInstance().getConnection());
			ReportServiceClient.getInstance().setBound(false);
		}
        // Clear all
        ComplexObjectManager.getInstance().destroyAll();
	}

	@Override
	public void onBackPressed() {
		// Back acts only once the result overlay is visible; the layout is made transparent before
		// the default Back handling runs.
		if (overlayVisible) {
			Logger.debug(tag, "onBackPressed");
			if (!backPressed) {
				Analytics.logEvent(EventNames.backClose);
				backPressed = true;
			}
			hideRootLayout();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(tag, "onCreate");
		super.onCreate(savedInstanceState);
		// Objects registered from here on, and the storage helpers, work with the application.
		ComplexObjectManager.getInstance().onCreate(getApplicationContext());
		AppStorage.getInstance().setContext(getApplicationContext());
		Analytics.initAnalytics(this);
		Analytics.startSession(false);
		// Lower-casing with Locale.US keeps the ABI match independent of the device language. On
		// mips or x86 a notice appears whose button does nothing, and the activity carries on.
		String cpu = Build.CPU_ABI.toLowerCase(Locale.US);
		if (cpu.contains("mips") || cpu.contains("x86")) {
			AlertDialog notice = new AlertDialog.Builder(this)
					.setMessage(R.string.shortcut_only_support_arm)
					.setPositiveButton(R.string.shortcut_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
			notice.setCancelable(true);
			notice.show();
		}

		// Must come before any setContentView call; the platform rejects a feature request after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Lets the screen appear over the lock screen and dismiss a non-secure keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		bindReportService();

		rootLayout = new RootLayout(this);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug(tag, "click click_close");
			}
		});
		tasks = new LinkedList<AccelerTask>();
		overlayManager = new FloatWindow(this);

		if (isAccessibilityEnabled()) {
			EventTracker.printTable("view dev", "on");
			// The activity shows the float view while rootLayout goes to the floating window;
			// FLAG_NOT_FOCUSABLE leaves key input, including Back, with the activity.
			setContentView(getFloatView());
			overlayManager.setView(rootLayout,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			EventTracker.printTable("view dev", "off");
			setContentView(rootLayout);
		}
		iconProvider = new MemoryCleaner();
        ComplexObjectManager.getInstance().register(iconProvider);

		// Preference file and key share one name; the flag is written false on the first run, so
		// firstLaunch is true only that once.
		SharedPreferences pref = getSharedPreferences("firststart_mini", MODE_PRIVATE);
		firstLaunch = pref.getBoolean("firststart_mini", true);
		if (firstLaunch) {
			pref.edit().putBoolean("firststart_mini", false).apply();
		}
		// Bound to the main looper, so timer posts and overlay messages run on the UI thread.
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleOverlayMessage(msg);
			}
		};
		// Registered before the scan starts and undone in onDestroy. A scan that ends before the
		// window is attached still reaches this activity, so Back works on its result page.
		EventBus.getDefault().register(this);
		// Before API 23 storage permissions are granted at install, so the scan starts at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			loadDataAsync();
		} else {
			if (PermissionUtils.hasPermissions(this, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
				loadDataAsync();
			} else {
				if (handler != null) {
					// Posted so the request runs after onCreate returns; 9 is the request code
					// handed back to onRequestPermissionsResult, and the rationale is omitted on
					// first launch.
					handler.post(new Runnable() {
						@Override
						public void run() {
							PermissionUtils.requestPermissions(ShortcutActivity.this,
									firstLaunch ? null : getString(R.string.grantview_desc),
                                    9,
									new String[] {
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE });
						}
					});
				}
			}
		}

		// Set once handler, layouts and iconProvider exist, just before the timer that reads it
		// starts.
		overlayReady = true;

		startTimer();
	}

	@Override
	protected void onDestroy() {
		Logger.debug(tag, "onDestroy");

		// This also runs destroyAll on the manager, before the timer is cancelled and the floating
		// view removed.
		unbindReportService();

		if (timer != null) {
			timer.cancel();
		}

		if (overlayManager != null) {
			overlayManager.removeView();
		}
		Analytics.endSession(false);
		EventBus.getDefault().unregister(this);
		super.onDestroy();

		destroyed = true;
		Logger.debug(tag, "onDestroy1");
	}

	/**
	 * Turns the first Receipt after a scan start into a single CleanCompleteEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(Receipt receipt) {
		if (guideShown) {
			guideShown = false;
			EventBus.getDefault().post(new CleanCompleteEvent());
		}
	}

	/**
	 * Each scan start opens a GuideView in a new floating window built on the application context;
	 * the window is removed when the view reports done.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(ScanStartEvent event) {
		guideShown = true;
		final FloatWindow guideWindow = new FloatWindow(getApplicationContext());
		GuideView view = new GuideView(this);
		view.setCallback(new Callback() {
			@Override
			public void onDone() {
				if (guideWindow != null) {
					guideWindow.removeView();
				}
			}
		});
		guideWindow.setView(view,
                0);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(CleanStartEvent event) {
		stopTimer();
	}

	/**
	 * Makes Back active, asks the manager to destroy clearable objects and stops the animation.
	 * With accessibility on, the event goes to the handler in a plain Message whose what is 0, so
	 * neither overlay case runs and only the result-layout branch applies.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(MemoryCleanEvent event) {
		overlayVisible = true;
        ComplexObjectManager.getInstance().destroyClearable();

		stopTimer();
		if (isAccessibilityEnabled()) {
			Message msg = new Message();
			msg.obj = event;
			handler.sendMessage(msg);
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(ProgressEvent event) {
		handler.sendEmptyMessage(MSG_HIDE_OVERLAY);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(ExitEvent event) {
		Logger.debug(tag, "onEventMainThread(ExitEvent event)");
		finish();
	}

	/**
	 * Stores the time read by loadDataAsync, so a launch within the next day runs only the memory
	 * scan.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(Events.FinishEvent event) {
		Prefs.putPreference(
				this, PrefKeys.lastJunkScanTime, System.currentTimeMillis());
	}

	/**
	 * After an abort, Back is consumed again.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(Events.AbortEvent event) {
		overlayVisible = false;
		handler.sendEmptyMessage(MSG_RESET);
	}

	/**
	 * Returning true without super consumes Back, so the platform never calls onBackPressed for
	 * it. When the overlay is visible, super lets the key-up reach onBackPressed, which hides
	 * again and runs the default Back handling; backPressed keeps analytics to one backClose
	 * event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!overlayVisible) {
				return true;
			}
			Logger.debug(tag, "onKeyDown back");
			if (!backPressed) {
				Analytics.logEvent(EventNames.backClose);
				backPressed = true;
			}
			hideRootLayout();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts only on an intent whose data extra equals accessibility: it switches the clean handler
	 * to boost mode, starts a memory scan, posts a ScanCompleteEvent and asks the handler to show
	 * the overlay.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug(tag, "onNewIntent");
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String data = bundle.getString("data");
				if (data != null && data.equals("accessibility")) {
					overlayReady = true;
					if (cleanEventHandler != null)
						cleanEventHandler.setBoostMode(true);
					Analytics.logEvent(EventNames.memoryScanStart2);
					CleanScanner scanner = new CleanScanner();
                    ComplexObjectManager.getInstance().register(scanner);
					scanner.startScan();
					EventBus.getDefault().post(new ScanCompleteEvent());
					handler.sendEmptyMessage(MSG_SHOW_OVERLAY);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		Logger.debug(tag, "onPause");
		super.onPause();
		Analytics.stopTracking();
	}

	@Override
	protected void onRestart() {
		Logger.debug(tag, "onRestart");
		super.onRestart();
	}

	/**
	 * Restores visibility lost to Back and re-arms the one-time backClose log; analytics tracking
	 * pairs with the stop in onPause.
	 */
	@Override
	protected void onResume() {
		Logger.debug(tag, "onResume");
		super.onResume();
		Analytics.startTracking();
		backPressed = false;
		showRootLayout();
	}

	@Override
	public void onStart() {
		Logger.debug(tag, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.debug(tag, "onStop");
		super.onStop();
	}

}
