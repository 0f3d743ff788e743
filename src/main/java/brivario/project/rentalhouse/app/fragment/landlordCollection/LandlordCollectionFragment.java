/*
 * Hosts an embedded web app inside a frame layout and keeps a loading panel over it until a
 * FDHLOADOK broadcast reports that the app has loaded. onCreateView clears any earlier timeout,
 * receiver and proxy, registers the receiver, builds the SDK through initFDH and arms a 10 second
 * timeout. If the broadcast arrives first, showFDH cancels the timeout, reveals the frame and
 * fades the panel out. If the timeout fires first, fdhRunnable stops the web app, destroys the
 * proxy and shows a tappable retry text. onAttach must run before any of this because every SDK
 * call passes mainActivity.
 */
package brivario.project.rentalhouse.app.fragment.landlordCollection;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.dcloud.EntryProxy;
import io.dcloud.feature.internal.sdk.SDK;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 房东归集
 */
public class LandlordCollectionFragment extends BaseFragment {

    /**
     * Set in onAttach and passed to every SDK call, so it is null until the fragment is attached.
     */
    MainActivity mainActivity;
    /**
     * Kept so that a retry from the timeout can call initFDH again with the same state.
     */
    Bundle savedInstanceState = null;
    public EntryProxy mEntryProxy = null;
    WebappModeListener mWmListener = null;
    /**
     * The same handler both posts and cancels fdhRunnable, because removeCallbacks only removes
     * posts made through this handler.
     */
    Handler fdh_handler = new Handler();
    FrameLayout fl_landlord_collection = null;
    public LinearLayout ll_loading_fdh = null;

    //房东归集页面10秒内未加载好, 呈现加载失败
    Runnable fdhRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the running web app before destroying the shared proxy instance, so that a
            // retry starts again from a fresh SDK.
            mWmListener.stopWeb();
            EntryProxy.getInstnace().destroy(mainActivity);
            final TextView tv_loading_fdh = (TextView) view.findViewById(R.id.tv_loading_fdh);
            final ProgressBar pb_process_fdh = (ProgressBar) view.findViewById(R.id.pb_process_fdh);
            tv_loading_fdh.setVisibility(View.VISIBLE);
            pb_process_fdh.setVisibility(View.GONE);

            // A retry hides the failure text, brings back the spinner, rebuilds the SDK and posts
            // the same runnable again, so each attempt gets its own 10000 ms window.
            tv_loading_fdh.setOnClickListener(v -> {
                tv_loading_fdh.setVisibility(View.GONE);
                pb_process_fdh.setVisibility(View.VISIBLE);
                initFDH(savedInstanceState);
                fdh_handler.postDelayed(fdhRunnable, 10000);
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.fragment_landlord_collection, null);
        this.savedInstanceState = savedInstanceState;
        // Clears what an earlier view creation left behind, so the new view never gets a second
        // receiver or an old timeout firing on it.
        fdh_handler.removeCallbacks(fdhRunnable);
        if (landlordReceiver != null) {
            super.unregisterReceiver(landlordReceiver);
        }
        if (mEntryProxy != null) {
            mEntryProxy.destroy(mainActivity);
        }
        registeResetListReceiver();
        initFDH(this.savedInstanceState);
        // If FDHLOADOK does not arrive within 10000 ms, fdhRunnable switches the panel to the
        // failure state.
        fdh_handler.postDelayed(fdhRunnable, 10000);
        return view;
    }

    /**
     * 初始化仿DCloud界面
     *
     * @param savedInstanceState
     */
    public void initFDH(Bundle savedInstanceState) {
        // The listener is created with no root view; it gets the frame later through setRootView,
        // which starts the app at once if the core has already finished initialising.
        mWmListener = new WebappModeListener(mainActivity, null);
        mEntryProxy = EntryProxy.init(mainActivity, mWmListener);
        mEntryProxy.onCreate(mainActivity, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
        fl_landlord_collection = (FrameLayout) view.findViewById(R.id.fl_landlord_collection);
        // The frame stays hidden until showFDH, so only the loading panel is visible while the app
        // loads.
        fl_landlord_collection.setVisibility(View.GONE);
        ll_loading_fdh = (LinearLayout) view.findViewById(R.id.ll_loading_fdh);
        mWmListener.setRootView(fl_landlord_collection);
    }

    void showFDH() {
        // Cancels the timeout first, so the failure state can no longer replace a page that has
        // already loaded.
        fdh_handler.removeCallbacks(fdhRunnable);
        fl_landlord_collection.setVisibility(View.VISIBLE);
        // Fades the loading panel from opaque to transparent over 1600 ms; only when the animation
        // ends is it set to GONE and taken out of the layout.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ll_loading_fdh, "alpha", 1f, 0f);
        objectAnimator.setDuration(1600);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ll_loading_fdh.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here means the fragment can only be hosted by MainActivity; any other host
        // throws a ClassCastException.
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the proxy, any pending timeout and the receiver, so that nothing calls back
        // into a destroyed fragment.
        if (mEntryProxy != null) {
            mEntryProxy.destroy(mainActivity);
        }
        fdh_handler.removeCallbacks(fdhRunnable);

        if (landlordReceiver != null) {
            super.unregisterReceiver(landlordReceiver);
        }
    }

    private void registeResetListReceiver() {
        landlordReceiver = new LandlordReceiver();
        // The receiver listens only for FDHLOADOK, the signal that the embedded app has loaded.
        super.registerReceiver(landlordReceiver, Constants.FDHLOADOK);
    }

    LandlordReceiver landlordReceiver = null;

    private class LandlordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.FDHLOADOK.equals(action)) {
                showFDH();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
