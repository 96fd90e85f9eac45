package com.ellaza.android.control;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ellaza.android.location.AsyncGeocoder;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.PageRestoreData;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that holds the page stack. The top page is the one shown; a switch runs
 * setFilterObj, viewWillDisappear / viewWillAppear, the visibility change, viewDidDisappear /
 * viewDidAppear, onPause / onResume and onPageActivity. A page already in the stack is reused, a
 * page leaving the stack is hidden and, when its destoryFlag() is true, destroyed and detached.
 * Messages reach every stacked page; location fixes reach onLocationChanged with "city" and
 * "address" extras where the geocoder finds them.
 */
public abstract class AppActivity extends Activity implements ActivityInterface, LocationListener {

    /** FilterObj action that sends the filter on to the page named by its position. */
    public static final int ACTION_ROUTE_TO_POSITION = -1000;

    private final ArrayList<PageObject> mPages = new ArrayList<PageObject>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Location mLocation;
    private LocationManager mLocationManager;
    private boolean mLocationStarted;
    private boolean mGeocoding;
    private boolean mResumed;
    private ProgressDialog mProgressDialog;

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public abstract PageObject createPage(int position);

    /** Runs once, after the subclass's onCreate. */
    public abstract void onFinishedInit(int screenIndex);

    public abstract int getAnimatorResId();

    public abstract int getRootviewId();

    public abstract void setScreenIndex(int screenIndex);

    public abstract int getScreenIndex();

    public abstract boolean isBackgroundLocation();

    public abstract boolean isUseLocation();

    public abstract void onPageActivity();

    public abstract boolean canExit();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onFinishedInit(getScreenIndex());
                }
            }
        });
    }

    // ---------------------------------------------------------------- the page stack

    private PageObject top() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    private int indexOf(int position) {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (mPages.get(i).getPosition() == position) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfMain() {
        for (int i = 0; i < mPages.size(); i++) {
            BasePage page = mPages.get(i).getPage();
            if (page != null && page.isMainPage()) {
                return i;
            }
        }
        return -1;
    }

    /** Takes every page above index {@code keep} off the stack and returns them, top last. */
    private List<PageObject> cutAbove(int keep) {
        List<PageObject> removed = new ArrayList<PageObject>();
        while (mPages.size() > keep + 1) {
            removed.add(0, mPages.remove(mPages.size() - 1));
        }
        return removed;
    }

    private void attach(PageObject p) {
        View view = p.getView();
        if (view != null && view.getParent() == null) {
            View host = findViewById(getAnimatorResId());
            if (!(host instanceof ViewGroup)) {
                host = findViewById(getRootviewId());
            }
            if (host instanceof ViewGroup) {
                ((ViewGroup) host).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    private boolean inStack(BasePage page) {
        for (PageObject p : mPages) {
            if (p.getPage() == page) {
                return true;
            }
        }
        return false;
    }

    /** A page that left the stack: hidden, and destroyed and detached unless it asks to be kept. */
    private void dispose(List<PageObject> removed) {
        for (PageObject p : removed) {
            if (p == null || inStack(p.getPage())) {
                continue;
            }
            View view = p.getView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (p.getPage() != null && p.getPage().destoryFlag()) {
                p.getPage().onDestroy();
                if (view != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }
    }

    private void switchPages(PageObject old, PageObject next, int source, FilterObj filterObj, Animation in,
            Animation out) {
        BasePage nextPage = next.getPage();
        boolean change = old != null && old != next && old.getPage() != nextPage;
        int nextId = next.getPosition();
        int oldId = old == null ? -1 : old.getPosition();
        nextPage.setFilterObj(source, filterObj);
        if (change) {
            old.getPage().viewWillDisappear(nextId);
        }
        nextPage.viewWillAppear(oldId);
        if (next.getView() != null) {
            next.getView().setVisibility(View.VISIBLE);
        }
        if (change && old.getView() != null && old.getView() != next.getView()) {
            old.getView().setVisibility(View.GONE);
        }
        if (change && nextPage.animationFlag() && old.getPage().animationFlag()) {
            if (in != null && next.getView() != null) {
                next.getView().startAnimation(in);
            }
            if (out != null && old.getView() != null) {
                old.getView().startAnimation(out);
            }
        }
        if (change) {
            old.getPage().viewDidDisappear(nextId);
        }
        nextPage.viewDidAppear(oldId);
        if (change) {
            old.getPage().onPause();
        }
        nextPage.onResume();
        onPageActivity();
    }

    /** A filter with action -1000 goes on to the page its position names. */
    private void route(PageObject shown, FilterObj filterObj) {
        if (filterObj != null && filterObj.getAction() == ACTION_ROUTE_TO_POSITION && filterObj.getPosition() > 0
                && shown.getPosition() != filterObj.getPosition()) {
            showPage(shown.getPosition(), filterObj.getPosition(), filterObj, false, null, null);
        }
    }

    @Override
    public void pushPage(PageObject pageObject, int source, FilterObj filterObj) {
        if (pageObject == null) {
            return;
        }
        PageObject old = top();
        attach(pageObject);
        mPages.add(pageObject);
        switchPages(old, pageObject, source, filterObj, null, null);
        route(pageObject, filterObj);
    }

    @Override
    public void showPage(int target) {
        showPage(getCurrentPagePosition(), target, null, false, null, null);
    }

    @Override
    public void showPage(int target, FilterObj filterObj) {
        showPage(getCurrentPagePosition(), target, filterObj, false, null, null);
    }

    @Override
    public void showPage(int source, int target, FilterObj filterObj) {
        showPage(source, target, filterObj, false, null, null);
    }

    @Override
    public void showPage(int source, int target, FilterObj filterObj, boolean backToMain, Animation in,
            Animation out) {
        PageObject old = top();
        if (old != null && old.getPosition() == target) {
            old.getPage().setFilterObj(source, filterObj);
            route(old, filterObj);
            return;
        }
        List<PageObject> removed;
        PageObject next;
        int index = indexOf(target);
        if (index >= 0) {
            removed = cutAbove(index);
            next = mPages.get(index);
        } else {
            int main = backToMain ? indexOfMain() : -1;
            removed = main >= 0 ? cutAbove(main) : new ArrayList<PageObject>();
            next = createPage(target);
            if (next == null) {
                mPages.addAll(removed);
                return;
            }
            attach(next);
            mPages.add(next);
        }
        switchPages(old, next, source, filterObj, in, out);
        dispose(removed);
        route(next, filterObj);
    }

    @Override
    public void showPrevious() {
        showPrevious(null);
    }

    @Override
    public void showPrevious(FilterObj filterObj) {
        if (mPages.size() < 2) {
            return;
        }
        PageObject old = mPages.remove(mPages.size() - 1);
        switchPages(old, top(), old.getPosition(), filterObj, null, null);
        dispose(java.util.Collections.singletonList(old));
    }

    @Override
    public void showPrevious(int fallbackId, FilterObj filterObj, Animation in, Animation out) {
        if (mPages.size() >= 2) {
            PageObject old = mPages.remove(mPages.size() - 1);
            switchPages(old, top(), old.getPosition(), filterObj, in, out);
            dispose(java.util.Collections.singletonList(old));
            return;
        }
        PageObject old = top();
        if (old != null && old.getPosition() == fallbackId) {
            return;
        }
        PageObject next = createPage(fallbackId);
        if (next == null) {
            return;
        }
        if (old != null) {
            mPages.remove(old);
        }
        attach(next);
        mPages.add(next);
        switchPages(old, next, old == null ? -1 : old.getPosition(), filterObj, in, out);
        if (old != null) {
            dispose(java.util.Collections.singletonList(old));
        }
    }

    @Override
    public void showJumpPrevious(int source, int target, FilterObj filterObj) {
        showPage(source, target, filterObj, false, null, null);
    }

    @Override
    public void showJumpFirstPage(int source, int target, FilterObj filterObj) {
        showJumpFirstPage(source, target, filterObj, null, null);
    }

    @Override
    public void showJumpFirstPage(int source, int target, FilterObj filterObj, Animation in, Animation out) {
        if (source == -1) {
            source = getCurrentPagePosition(); // -1: the calling page, the one shown
        }
        int main = indexOfMain();
        if (main < 0) {
            showPage(source, target, filterObj, false, in, out);
            return;
        }
        PageObject old = top();
        List<PageObject> removed = cutAbove(main);
        PageObject next = mPages.get(main);
        if (next.getPosition() != target) {
            PageObject created = createPage(target);
            if (created != null) {
                next = created;
                attach(next);
                mPages.add(next);
            }
        }
        if (old == next) {
            next.getPage().setFilterObj(source, filterObj);
        } else {
            switchPages(old, next, source, filterObj, in, out);
        }
        dispose(removed);
        if (old != null && old != next && !removed.contains(old)) {
            dispose(java.util.Collections.singletonList(old));
        }
        route(next, filterObj);
    }

    /**
     * The current page stays shown; the page it was reached from (never the main page) leaves the
     * stack, so that back from the current page skips it.
     */
    @Override
    public void popCurrentPage() {
        int below = mPages.size() - 2;
        if (below >= 0 && below != indexOfMain()) {
            dispose(java.util.Collections.singletonList(mPages.remove(below)));
        }
    }

    @Override
    public void sendToPage(final int pageId, final int what, final Object data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendToPage(pageId, what, data);
                }
            });
            return;
        }
        List<PageObject> pages = new ArrayList<PageObject>(mPages);
        for (int i = pages.size() - 1; i >= 0; i--) {
            BasePage page = pages.get(i).getPage();
            if (page != null) {
                page.onReceiveData(pageId, what, data);
            }
        }
    }

    @Override
    public PageObject getCurrentPageObj() {
        return top();
    }

    @Override
    public int getCurrentPagePosition() {
        PageObject top = top();
        return top == null ? -1 : top.getPosition();
    }

    @Override
    public int getCurrentPageIndex() {
        return getCurrentPagePosition();
    }

    /** The view of the page shown, else the root view. */
    public View CurrentRealView() {
        PageObject top = top();
        if (top != null && top.getView() != null) {
            return top.getView();
        }
        return findViewById(getRootviewId());
    }

    // ---------------------------------------------------------------- services to the pages

    @Override
    public boolean checkNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void showAlert(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAlert(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** A wait dialog that closes when the handler answers; cancelling it cancels the request. */
    @Override
    public void showProgressDialog(final MyHttpHandler handler, int strRes, boolean cancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        mProgressDialog = dialog;
        dialog.setMessage(getString(strRes));
        dialog.setCancelable(cancelable);
        if (handler != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    handler.cancel();
                }
            });
            final HttpHandler.HttpHandlerListener listener = handler.getHttpHandlerListener();
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String message, byte[] data) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onResponse(responseCode, message, data);
                    }
                }
            });
        }
        dialog.show();
    }

    // ---------------------------------------------------------------- activity events

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PageObject top = top();
        if (top != null && top.getPage() != null && top.getPage().onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPages.size() > 1) {
                showPrevious(null);
            } else if (canExit()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        PageObject top = top();
        if (top != null && top.getPage() != null) {
            top.getPage().onResume();
        }
        startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        PageObject top = top();
        if (top != null && top.getPage() != null) {
            top.getPage().onPause();
        }
        if (!isBackgroundLocation()) {
            stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        for (PageObject p : new ArrayList<PageObject>(mPages)) {
            if (p.getPage() != null) {
                p.getPage().onDestroy();
            }
        }
        mPages.clear();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        PageObject top = top();
        if (top != null && top.getPage() != null) {
            top.getPage().onRestoreData(new PageRestoreData(bundle));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mResumed) {
            startLocation();
        }
    }

    // ---------------------------------------------------------------- location

    public Location getMyLocation() {
        return mLocation;
    }

    private boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocation() {
        if (mLocationStarted || !isUseLocation() || !hasLocationPermission()) {
            return;
        }
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return;
        }
        List<String> providers = mLocationManager.getAllProviders();
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (providers.contains(provider)) {
                try {
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, mFixListener, Looper.getMainLooper());
                    mLocationStarted = true;
                } catch (SecurityException | IllegalArgumentException e) {
                    // this provider is not allowed; the others may still be
                }
            }
        }
    }

    private void stopLocation() {
        if (mLocationStarted && mLocationManager != null) {
            mLocationManager.removeUpdates(mFixListener);
        }
        mLocationStarted = false;
    }

    /** A fix from the location manager: a network fix gets its city and address first. */
    private void onFix(final Location location) {
        if (location.getExtras() == null) {
            location.setExtras(new Bundle());
        }
        if (!LocationManager.NETWORK_PROVIDER.equals(location.getProvider()) || !Geocoder.isPresent() || mGeocoding) {
            onLocationChanged(location);
            return;
        }
        mGeocoding = true;
        AsyncGeocoder geocoder = new AsyncGeocoder(this);
        geocoder.setResultListener(new AsyncGeocoder.ResultListener() {
            @Override
            public void onResult(Object flagObject, List<Address> addresses) {
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    String city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                    location.getExtras().putString("city", city);
                    location.getExtras().putString("address", a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGeocoding = false;
                        onLocationChanged(location);
                    }
                });
                Looper.myLooper().quit();
            }
        });
        try {
            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            mGeocoding = false;
            onLocationChanged(location);
        }
    }

    /** Keeps the fix and hands it to every stacked page; subclasses call super first. */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        if (location.getExtras() == null) {
            location.setExtras(new Bundle());
        }
        mLocation = location;
        for (PageObject p : new ArrayList<PageObject>(mPages)) {
            if (p.getPage() != null) {
                p.getPage().onLocationChanged(location);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
