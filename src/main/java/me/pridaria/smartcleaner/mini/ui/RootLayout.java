/*
 * Hosts the cleaning screen: while scanning it shows a circular progress ring and status text,
 * then moves to a result page with the event's size, an accessibility prompt or promo banner, and
 * one of three close buttons. EventBus events arrive in the onEventMainThread handlers, which
 * either act at once or post a Message to handler. dispatchMessage then opens the result page or
 * runs the result animations. Whether the app's AccessibilityService is enabled decides the
 * layout, which close button shows and which result path runs. The view registers with
 * ComplexObjectManager when built and with EventBus only in onCreate, which destroy undoes.
 */
package me.pridaria.smartcleaner.mini.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import me.pridaria.smartcleaner.mini.R;
import me.pridaria.smartcleaner.mini.acceler.AccessibilityService;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.ui.event.MemoryCleanEvent;
import me.pridaria.smartcleaner.mini.ui.event.ProgressEvent;
import me.pridaria.smartcleaner.mini.ui.event.ScanCompleteEvent;
import me.pridaria.smartcleaner.mini.ui.event.TotalSizeEvent;
import me.pridaria.smartcleaner.mini.ui.event.UpdateUiEvent;
import me.pridaria.smartcleaner.mini.utils.Analytics;
import me.pridaria.smartcleaner.mini.utils.AnimationUtils;
import me.pridaria.smartcleaner.mini.utils.ViewUtils;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObjectManager;

public class RootLayout extends FrameLayout implements ComplexObject {
    private Button bottomClose;
    private LinearLayout scanProcessingLayout;
    private LinearLayout scanResultLayout;
    private ScanAnimateView scanBanner;
    private LinearLayout assistLayout;
    private RelativeLayout adsBanner;
    private ImageView adsImage;
    private TextView adsTitle;
    private TextView adsSubtitle;
    private CircularProgressBar progressBar;
    private TextView scanningTypeText;
    private ScanSizeDisplayView resultSizeView;
    private Button toSetAssistButton;
    private TextView assistButtonText;
    private ScanSizeDisplayView sizeDisplayView;
    private FrameLayout bottomCanvas;
    private LinearLayout centerContent;
    private ImageView topClose;
    private ImageView middleClose;

    /**
     * Values passed to showCloseButton: 1 shows the middle close, 2 the top close, and 0 the
     * bottom close.
     */
    private final int stateMiddle = 1;
    private final int stateTop = 2;

    /**
     * Event names passed together with the three close buttons to ViewBinder.bindClickEvents.
     */
    private final String[] closeKeys
            = new String[] {EventNames.finishRightTop, EventNames.finishRightMiddle, EventNames.finishBottomButton};

    /**
     * These timings feed runResultAnimations on the normal path. unitDelay (1 ms) replaces all of
     * them when onStatusChanged restores the result page, and animateBottomEnd uses it to tell the
     * two paths apart.
     */
    private final long shortDuration = 200;
    private final long longDuration = 1000;
    private final long shortDelay = 200;
    private final long longDelay = 1000;
    private final long resultDelay = 800;
    private final long unitDelay = 1;

    private Context appContext;
    private String adsUrl;

    public RootLayout(Context context) {
        this(context, null);
    }

    public RootLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.shortcut_activity, this);
        findViews();
        // appContext is kept for the accessibility checks made later inside animation callbacks.
        appContext = context;

        initAssistState(context);

        ComplexObjectManager.getInstance().register(this);
    }

    private void showCloseButton(int position) {
        // A position of 0 or 1 marks its own slot; anything else, stateTop included, marks slot 2.
        // Slot 2 means top, 1 middle and 0 bottom. All three buttons go to ViewUtils.hide first,
        // then only the marked one is shown.
        int[] close = new int[] {0, 0, 0};
        if (stateTop > position && position >= 0) {
            close[position] = 1;
        } else {
            close[2] = 1;
        }

        ViewUtils.hide(new View[] {topClose, middleClose, bottomClose});
        if (close[2] == 1) {
            ViewUtils.show(topClose);
        } else if (close[1] == 1) {
            ViewUtils.show(middleClose);
        } else if (close[0] == 1) {
            ViewUtils.show(bottomClose);
        }
    }

    private void startResultAnimation(final long size) {
        runResultAnimations(size, shortDuration, longDuration, shortDelay, longDelay, resultDelay);
    }

    private void runResultAnimations(final long size,
                                     final long fadeOutDuration,
                                     final long slideInDuration,
                                     final long bannerDuration,
                                     final long assistDuration,
                                     final long bottomEnd) {
        // Starts the ring's animation to 100 and both fade-outs at once; the two listeners then
        // continue independently.
        progressBar.setProgressWithAnimation(100);
        AnimationUtils.fadeOut(scanProcessingLayout, fadeOutDuration, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the scan content has faded, the result size is bound and the result layout
                // slides in over a blue background. The assist button text shows only when
                // accessibility is enabled.
                ViewUtils.hide(new View[] {scanProcessingLayout});

                ViewBinder.bindSize(resultSizeView, size);
                if (isAccessibilityEnabled(appContext)) {
                    ViewUtils.show(assistButtonText);
                }
                AnimationUtils.slideIn(scanResultLayout, slideInDuration, null);
                ViewUtils.setBackgroundColorAll(getResources().getColor(R.color.result_page_base_blue),
                        new View[] {centerContent, bottomCanvas});
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationUtils.fadeOut(scanBanner, bannerDuration, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.hide(new View[] {scanBanner});
                // Once the banner has faded, a disabled service brings in the prompt to enable it,
                // while an enabled one slides the promo banner out instead.
                if (!isAccessibilityEnabled(appContext)) {
                    AnimationUtils.slideIn(assistLayout, assistDuration, null);
                } else {
                    animateBottomEnd(bottomEnd);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * A Handler built with no Looper argument uses the Looper of the thread constructing this
     * view, so its messages run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RootLayout.this.dispatchMessage(msg);
        }
    };

    /**
     * what 1 opens the result page, and what 2 fades in the bottom area over 800 ms unless it is
     * already shown. The obj check runs for any what value and matches exact classes, so
     * subclasses of these event types are ignored. MemoryCleanEvent messages carry what 0 and take
     * only the obj branch.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showResultPage();
                break;
            case 2:
                if (!bottomCanvas.isShown()) {
                    AnimationUtils.fadeIn(bottomCanvas, 800);
                }
                break;
            default:
                break;
        }

        if (msg.obj != null) {
            if (msg.obj.getClass().equals(UpdateUiEvent.class)) {
                showScanProgress((UpdateUiEvent) msg.obj);
            } else if (msg.obj.getClass().equals(MemoryCleanEvent.class)) {
                startResultAnimation(((MemoryCleanEvent) msg.obj).size);
            }
        }
    }

    private void showPosition(String position) {
        // Null or empty input leaves the close buttons as they are. Otherwise "top", then "mid",
        // then "bot" is looked for as a substring, and any other text picks the middle button. For
        // example, "bottom" contains only "bot", so it shows the bottom close.
        if (!TextUtils.isEmpty(position)) {
           if (position.contains("top")) {
                showCloseButton(stateTop);
            } else if (position.contains("mid")) {
                showCloseButton(stateMiddle);
            } else if (position.contains("bot")) {
                showCloseButton(0);
            } else {
                showCloseButton(stateMiddle);
            }
        }
    }

    private void showScanProgress(UpdateUiEvent event) {
        ViewBinder.bindStatus(appContext, scanningTypeText, event, sizeDisplayView);
        // Progress goes through setProgressWithAnimation, which clamps it to 0..100.
        progressBar.setProgressWithAnimation(event.percent);
    }

    private void animateBottomEnd(final long delay) {
        // The value passed in is used as the slide-out's time argument.
        AnimationUtils.slideOut(adsBanner, delay, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showPosition("bottom");
                // Only the normal path (800) passes this check; the 1 ms restore path from
                // onStatusChanged skips the ProgressEvent post and the click tracking.
                if (delay > unitDelay) {
                    EventBus.getDefault().post(new ProgressEvent());
                    Analytics.trackClick(adsUrl);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initAssistState(Context context) {
        // Runs from the constructor and again on each restore in onStatusChanged, redoing the
        // layout, the click bindings and the promo binding. adsUrl is whatever bindPromo returns
        // and later goes to Analytics.trackClick.
        boolean enabled = isAccessibilityEnabled(context);

        setLayoutScopeByAssistStatus(enabled);
        ViewBinder.bindAccessibilityClicks(getContext(), enabled, assistLayout, toSetAssistButton);
        ViewBinder.bindClickEvents(closeKeys, topClose, middleClose, bottomClose);
        adsUrl = ViewBinder.bindPromo(getContext(), adsImage, adsTitle, adsSubtitle, new View[] {adsBanner});
    }

    private void findViews() {
        bottomCanvas = findViewById(R.id.bottom_canvas);
        centerContent = findViewById(R.id.ll_center_content);
        topClose = findViewById(R.id.topClose);
        middleClose = findViewById(R.id.middleClose);
        bottomClose = findViewById(R.id.bottomClose);
        scanProcessingLayout = findViewById(R.id.scan_processing_layout);
        scanResultLayout = findViewById(R.id.scan_result_layout);
        scanBanner = findViewById(R.id.scan_app_banner);
        assistLayout = findViewById(R.id.result_enable_assist);
        adsBanner = findViewById(R.id.result_ads_banner);
        adsImage = findViewById(R.id.ads_img);
        adsTitle = findViewById(R.id.ads_title);
        adsSubtitle = findViewById(R.id.ads_subtitle);
        progressBar = findViewById(R.id.circularProgressbar);
        scanningTypeText = findViewById(R.id.scanning_type);
        resultSizeView = findViewById(R.id.result_size_view);
        toSetAssistButton = findViewById(R.id.to_set_assist_btn);
        toSetAssistButton.setShadowLayer(3f, 2f, 2f, 0x7A000000);
        assistButtonText = findViewById(R.id.tvAssistBtn);
        sizeDisplayView = findViewById(R.id.size_for_display);
    }

    private boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            // Fails fast on a null context before asking NodeFinder whether this app's
            // AccessibilityService is enabled.
            throw new NullPointerException("context to parse accessibility cannot be null");
        }

        return NodeFinder.isServiceEnabled(context, AccessibilityService.class.getName());
    }

    private void setLayoutScopeByAssistStatus(boolean isAssisted) {
        // Enabled: the bottom area is visible, with the top close. Disabled: the bottom area is
        // hidden, with the middle close.
        if (isAssisted) {
            ViewUtils.show(bottomCanvas);
            showPosition("top");
        } else {
            ViewUtils.hide(new View[] {bottomCanvas});
            showPosition("mid");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public void onStatusChanged(Context context, Object object) {
        // object must not be null. Only an exact MemoryCleanEvent has any effect. The assist state
        // is rebuilt and the result animations replay with every time set to 1 ms, so the result
        // page appears almost at once without the ProgressEvent post.
        if (object.getClass().equals(MemoryCleanEvent.class)) {
            initAssistState(context);

            long size = ((MemoryCleanEvent) object).size;
            long duration = unitDelay;
            runResultAnimations(size, duration, duration, duration, duration, duration);
        }
    }

    @Override
    public boolean onCreate(Context context) {
        EventBus.getDefault().register(this);
        return true;
    }

    public void showResultPage() {
        // Jumps straight to the result state without animation. After 100 ms, message 2 fades in
        // the bottom area if it is not already shown.
        ViewUtils.hideThenShow(scanResultLayout, scanProcessingLayout);
        ViewUtils.setBackgroundColorAll(getResources().getColor(R.color.result_page_base_blue), new View[] {centerContent, bottomCanvas});
        ViewUtils.hideThenShow(assistLayout, scanBanner);
        ViewUtils.show(assistButtonText);
        showPosition("top");
        handler.sendEmptyMessageDelayed(2, 100);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ScanCompleteEvent event) {
        // Routed through handler as message 1 rather than calling showResultPage directly.
        handler.sendEmptyMessage(1);
    }

    @Subscribe
    public void onEventMainThread(MemoryCleanEvent event) {
        // Sent as obj with what 0, so the handler starts the result animations on its own thread.
        Message message = new Message();
        message.obj = event;

        handler.sendMessage(message);
    }

    @Subscribe
    public void onEventMainThread(TotalSizeEvent event) {
        Message message = new Message();
        // A total size is wrapped in a MemoryCleanEvent and takes the same result-animation path.
        message.obj = new MemoryCleanEvent(event.totalSize);

        handler.sendMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(UpdateUiEvent event) {
        // Updates are dropped once the scan content is no longer shown, for example after the
        // result animation has hidden it.
        if (scanProcessingLayout.isShown()) {
            showScanProgress(event);
        }
    }
}
