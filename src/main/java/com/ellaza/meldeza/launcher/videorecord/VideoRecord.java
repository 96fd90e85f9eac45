/*
 * Streams the activity's screen through WLCodecController and turns text commands from the
 * connected side back into touch and key events for MainActivity. The constructor reads the
 * orientation and real display size, fixes the video size and gives the controller a full-screen
 * placeholder view; setWH then replaces the size with the one the controller settles on and shares
 * it with Configs and MultiTouch. doTouchEvent parses each command, maps its coordinates into
 * screen space and passes it through parseMotionEvent and justMotionEventInput to
 * dispatchTouchEventFromHu, while key commands go through parseKeyEvent on the handler. Pausing a
 * started stream runs a heartbeat thread that calls onScreenNoUpdate every four seconds; start,
 * startVideo, stop and resume end it.
 */
package com.ellaza.meldeza.launcher.videorecord;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.meldeza.android.welink.codecapi.WLCodecController;
import com.meldeza.android.welink.codecapi.WLCodecListener;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecord implements WLCodecListener {
    private WLCodecController mWLCodecController;
    /**
     * Tracks indexed points for motionevent3 commands and holds the phone and device sizes used to
     * scale them.
     */
    MultiTouch multiTouch = new MultiTouch();
    /**
     * Counts "down" lines received since the last motionevent3 "comm" line; it is reset each time
     * a batch is flushed.
     */
    private int num_down_in_one_comm = 0;

    private long g_down_time; // 用于表示down的起始时间
    private Context mContext = null;
    /**
     * Persists across calls: each point line sets it, and the following "comm" line reuses the
     * last value for the whole batch.
     */
    private int eventCode = 0;

    // 多点发送协议的list
    List<Integer> xList = new ArrayList<Integer>();
    /**
     * Both lists get one entry per point line and are cleared together on "comm", so index i in
     * each belongs to the same point.
     */
    List<Integer> yList = new ArrayList<Integer>();

    /**
     * Set by setParameter from the real display size, then overwritten by setWH with the
     * controller's size.
     */
    private int mHeight;
    private int mWidth;
    private boolean isPortrait = false;

    int mWindowWidth;
    int mWindowHeight;
    /**
     * Bound to the Looper of the thread that builds this object, so key events are dispatched
     * there.
     */
    private Handler mHandler = new Handler();

    public VideoRecord(Activity context) {
        this.mContext = context;
        WLCodecController.setLogMode(GlobalConfig.LOG_OUTPUT);

        mWLCodecController = new WLCodecController(mContext, this);

        // Must run after mContext is assigned, because it casts it to Activity; it also fixes
        // isPortrait, which every touch mapping reads.
        setParameter();
        mWLCodecController.setVideoWH(1280, 720);

        View view = new View(mContext);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(mLayoutParams);
        if(CommonUtil.isChinese()){
            view.setBackgroundResource(R.drawable.videorecord);
        }else{
            view.setBackgroundResource(R.drawable.videorecord_en);
        }

        // The localized placeholder view is handed to the controller as its link view.
        mWLCodecController.setLinkView(view);
    }

    /**
     * Element 0 of the returned array is the width and element 1 the height; the motionevent3
     * scaling uses the values published to MultiTouch here.
     */
    public int[] setWH(int widthPixel, int heightPixel) {
        int[] wh = mWLCodecController.setPhoneWH(widthPixel, heightPixel);
        mWidth = wh[0];
        mHeight = wh[1];
        Configs.videoWidth = mWidth;
        Configs.videoHeight = mHeight;
        multiTouch.setPhoneWH(mWidth, mHeight);
        return wh;
    }

    public void startVideo(int fps){
        LogManager.e("startVideo");
        // A zero or negative fps leaves the controller's frame rate unchanged.
        if (fps > 0) {
            mWLCodecController.setVideoFPS(fps);
        }
        mWLCodecController.start(2);
        // Marking the stream started lets pause and resume act; the heartbeat ends because frames
        // are flowing again.
        isStart = true;
        stopSendHeart();
    }

    public void start() {
        mWLCodecController.start(2);
        isStart = true;
        stopSendHeart();
    }

    public void stop() {
        LogManager.e("stopVideo");
        mWLCodecController.stop();
        isStart = false;
        stopSendHeart();

    }

    /**
     * While false, pause and resume return at once without touching the controller or the
     * heartbeat.
     */
    private boolean isStart = false;

    public void resume() {
        if (!isStart) {
            return;
        }
        LogManager.e("resumeVideo");
        mWLCodecController.resume();
        stopSendHeart();
    }

    public void pause() {
        if (!isStart) {
            return;
        }
        LogManager.e("pauseVideo");
        mWLCodecController.pause();
        // While paused, the heartbeat keeps calling onScreenNoUpdate so the other side keeps
        // hearing from this end.
        startSendHeart();
    }

    private void setParameter() {
        int requestedOrientation = ((Activity)mContext).getRequestedOrientation();

        // Only the exact SCREEN_ORIENTATION_PORTRAIT value counts as portrait; any other requested
        // orientation takes the landscape branch.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        Point p = new Point();
        WindowManager systemService = (WindowManager) ((Activity)mContext)
                .getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();
        defaultDisplay.getRealSize(p);

        if (isPortrait) {
            mWidth = p.x;
            mHeight = p.y;
        } else {
            // In landscape the real size is swapped: a real size of 1920x1080 gives mWidth 1080
            // and mHeight 1920.
            mWidth = p.y;
            mHeight = p.x;
        }

    }

    @Override
    public void onCallBack(int id, byte[] data) {
        WLMuManager.getInstance(mContext).onCallBack(id, data);
    }

    @Override
    public void onCodecStatusCallBack(int state, Object objects) {
        // Only state 2 is forwarded; every other state is ignored.
        if (state == 2) {
            WLMuManager.getInstance(mContext).isStartVideo(true);
        }
    }

    @Override
    public void onScreenNoUpdate(){
        // The screen-not-updating callback is passed on only while Configs.isConnectCar is set.
        if(Configs.isConnectCar){
            WLMuManager.getInstance(mContext).onScreenNoUpdate();
        }
    }

    public void doOnHUReady(String ImageModel){
        JSONObject mJSONObject;
        try {
            mJSONObject = new JSONObject(ImageModel);
            // The device size is changed only when both keys are present; bad JSON is printed and
            // leaves the previous size in place.
            if(mJSONObject.has("mHeight") && mJSONObject.has("mWidth")){
                int wDevice = mJSONObject.getInt("mWidth");
                int hDevice = mJSONObject.getInt("mHeight");
                multiTouch.setDeviceWH(wDevice,hDevice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Commands are space-separated with the kind first; a short or non-numeric command throws and
     * is dropped by the catch at the end.
     */
    public void doTouchEvent(String str_para){
        int x, y;
        int mHeightT = mHeight;
        int mWidthT = mWidth;
        // 取宽高中较短的一边
        if (mHeightT >= mWidthT) {
            // mHeightT ends up as the shorter side, for example 1080 for a 1080x1920 screen, and
            // is used for landscape rotation.
            mHeightT = mWidthT;
        }
        try{
            String[] paramss = str_para.split(" ");

            if (paramss[0].trim().equals("motionevent")) {

                // down move up
                if (paramss[3].equals("down")) {
                    eventCode = 0;
                }else if (paramss[3].equals("move")) {
                    eventCode = 2;
                }else if (paramss[3].equals("up")) {
                    eventCode = 1;
                }

                x = Integer.parseInt(paramss[1]);
                y = Integer.parseInt(paramss[2]);

                if (isPortrait) {
                    parseMotionEvent(eventCode, x, y);
                }else{
                    // Landscape points are rotated as (x, y) to (y, short - x): with a short side
                    // of 1080, (100, 500) becomes (500, 980).
                    parseMotionEvent(eventCode, y, mHeightT - x);
                }

            }else if(paramss[0].trim().equals("motionevent2")){
                // A "comm" line flushes every buffered point as one multi-pointer event with the
                // last action seen.
                if(paramss[paramss.length-1].trim().equals("comm") == true){
                    int xi[] = new int[xList.size()];
                    int yi[] = new int[yList.size()];
                    for(int i=0;i<xList.size();i++){
                        xi[i] = xList.get(i);
                        yi[i] = yList.get(i);
                    }
                    xList.clear();
                    yList.clear();
                    parseMotionEvent(eventCode, xi, yi);
                }else{
                    int Mx0, My0;
                    int wDT = mWidth;
                    int hDT = mHeight;

                    // Puts the longer side in hDT so x scales by the short side and y by the long
                    // side whatever the orientation.
                    if (hDT < wDT) {
                        int tmp = hDT;
                        hDT = wDT;
                        wDT = tmp;
                    }

                    // The multiply runs before the shift, so a coordinate is scaled by side/2048:
                    // 1024 with a 1080 side gives 540.
                    Mx0 = Integer.parseInt(paramss[1]) * (wDT) >> 11;
                    My0 = Integer.parseInt(paramss[2]) * (hDT) >> 11;
                    if (isPortrait) {
                        xList.add(new Integer(Mx0));
                        yList.add(new Integer(My0));
                    } else {
                        int tempX = My0;
                        int tempY = mHeightT - Mx0;

                        xList.add(new Integer(tempX));
                        yList.add(new Integer(tempY));
                    }
                    // down move up
                    if (paramss[paramss.length-1].trim().equals("down")) {
                        eventCode = 0;
                    }else if (paramss[paramss.length-1].trim().equals("move")) {
                        eventCode = 2;
                    }else if (paramss[paramss.length-1].trim().equals("up")) {
                        eventCode = 1;
                    }
                }
            }else if (paramss[0].trim().equals("motionevent3")) {
                // A motionevent3 "comm" line sends the batch, then resets the down counter and
                // calls removeUp.
                if (paramss[paramss.length - 1].trim().equals("comm")) {
                    int xi[] = new int[xList.size()];
                    int yi[] = new int[yList.size()];
                    for (int i = 0; i < xList.size(); i++) {
                        xi[i] = xList.get(i);
                        yi[i] = yList.get(i);
                    }
                    xList.clear();
                    yList.clear();
                    // A "comm" with no buffered points sends nothing but still resets the counter.
                    if (xi.length > 0) {
                        if (multiTouch.tp.size() == 1) {

                            parseMotionEvent(eventCode, xi[0], yi[0]);
                        } else {
                            MultiTouch.TouchPoint tpall = multiTouch.getAll();
                            // With several downs in one batch, a single-pointer down goes first,
                            // which also sets g_down_time for the multi-pointer event after it.
                            if (num_down_in_one_comm > 1) {
                                parseMotionEvent(eventCode, tpall.x[0], tpall.y[0]);
                            }
                            parseMotionEvent(eventCode, tpall.x, tpall.y);
                        }
                    }
                    num_down_in_one_comm = 0;
                    multiTouch.removeUp();
                } else {
                    Integer m3x0, m3y0;

                    // Scales by phone/device ratio with the multiply first to keep precision: x
                    // 640 with wPhone 1080 and wDevice 1280 gives 540; no rotation is applied.
                    m3x0 = Integer.parseInt(paramss[1]) * multiTouch.wPhone / multiTouch.wDevice;
                    m3y0 = Integer.parseInt(paramss[2]) * multiTouch.hPhone / multiTouch.hDevice;

                    xList.add(m3x0);
                    yList.add(m3y0);

                    if (paramss[paramss.length - 1].trim().equals("down")) {
                        eventCode = MotionEvent.ACTION_DOWN;
                        num_down_in_one_comm++;
                    } else if (paramss[paramss.length - 1].trim().equals("move")) {
                        eventCode = MotionEvent.ACTION_MOVE;
                    } else if (paramss[paramss.length - 1].trim().equals("up")) {
                        eventCode = MotionEvent.ACTION_UP;
                    }

                    // The fourth token is the pointer index handed to MultiTouch along with the
                    // action and scaled point.
                    int index = Integer.parseInt(paramss[3]);
                    multiTouch.addPoint(index, eventCode, m3x0, m3y0);
                }
            }else if(paramss[0].trim().equals("keyevent")){
                if(paramss.length >= 1){
                    // Only the key code is read; action 0 is KeyEvent.ACTION_DOWN, so each key
                    // command sends a single down.
                    int keyCode = Integer.parseInt(paramss[1]);
                    parseKeyEvent(keyCode, 0);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void parseMotionEvent(int eventCode, int x, int y) {

        long timeMillis = SystemClock.uptimeMillis();
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                // Recording the down time here lets the later move and up events share it as their
                // gesture start.
                g_down_time = timeMillis;

                justMotionEventInput(MotionEvent.ACTION_DOWN, timeMillis, x, y,
                        1.0f);
                break;
            case MotionEvent.ACTION_UP:

                justMotionEventInput(MotionEvent.ACTION_UP, timeMillis, x, y,
                        0.0f);
                break;
            case MotionEvent.ACTION_MOVE:

                justMotionEventInput(MotionEvent.ACTION_MOVE, timeMillis, x, y,
                        1.0f);
                break;
            default:
                break;
        }
    }

    /**
     * No case here updates g_down_time, so these events carry the down time of the latest
     * single-point ACTION_DOWN.
     */
    public void parseMotionEvent(int eventCode, int[] x, int[] y) {
        long timeMillis = SystemClock.uptimeMillis();
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                int action = MotionEvent.ACTION_DOWN;
                // The values 0x105 and 0x205 are ACTION_POINTER_DOWN (5) with pointer index 1 or 2
                // placed in the index bits, which start at bit 8. A down with two points is
                // reported as the second finger arriving, with more as the third, and one point
                // as a plain ACTION_DOWN.
                if (x.length == 2) {
                    action = (0x00000105);
                } else if (x.length > 2) {
                    action = (0x00000205);
                }

                justMotionEventInput(action, timeMillis, x, y, 1.0f);
                break;
            case MotionEvent.ACTION_UP:

                // 0x106 and 0x206 are ACTION_POINTER_UP (6) with pointer index 1 or 2; three
                // points lift index 2, two lift index 1, anything else is a plain ACTION_UP.
                int action1 = MotionEvent.ACTION_UP;
                if (x.length == 3) {
                    action1 = (0x00000206);
                } else if (x.length == 2) {
                    action1 = (0x00000106);
                }

                justMotionEventInput(action1, timeMillis, x, y, 0.0f);
                break;
            case MotionEvent.ACTION_MOVE:

                justMotionEventInput(MotionEvent.ACTION_MOVE, timeMillis, x, y,
                        1.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Fixed values passed to MotionEvent.obtain for fields the commands do not carry.
     */
    private final float DEFAULT_SIZE = 1.0f;
    private final int DEFAULT_META_STATE = 0;
    private final int DEFAULT_BUTTONSTATE = 0;
    private final float DEFAULT_PRECISION_X = 1.0f;
    private final float DEFAULT_PRECISION_Y = 1.0f;
    private final int DEFAULT_DEVICE_ID = 1;
    private final int DEFAULT_EDGE_FLAGS = 0;
    private final int DEFAULT_FLAGS = 0;

    private void justMotionEventInput(int motionEvent, long timeMillis, int x,
                                      int y, float pressure) {
        MotionEvent me = MotionEvent.obtain(g_down_time, timeMillis,
                motionEvent, x, y, pressure, DEFAULT_SIZE, DEFAULT_META_STATE,
                DEFAULT_PRECISION_X, DEFAULT_PRECISION_Y, DEFAULT_DEVICE_ID,
                DEFAULT_EDGE_FLAGS);
        // This obtain overload takes no source, so the touchscreen source is set afterwards.
        me.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        invokMotionEventeMethod(me);
    }
    /**
     * Pointer ids are the array positions 0 to n-1; if the arrays differ in length, the extra
     * entries of the longer one are ignored.
     */
    private void justMotionEventInput(int action, long timeMillis, int[] x,
                                      int[] y, float default_pressure) {
        // 此处要用downTime而不是每次重新计时
        int pointercount = Math.min(x.length, y.length);
        // 触控属性
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[pointercount];
        // 触控的xy信息
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[pointercount];
        // 触屏属性设置
        for (int i = 0; i < pointercount; i++) {
            MotionEvent.PointerProperties mPointerProperty = new MotionEvent.PointerProperties();
            mPointerProperty.id = i;
            mPointerProperty.toolType = MotionEvent.TOOL_TYPE_FINGER;
            pp[i] = mPointerProperty;
        }

        // 触屏xy值获取
        for (int i = 0; i < pointercount; i++) {
            MotionEvent.PointerCoords mPointerCoord = new MotionEvent.PointerCoords();
            mPointerCoord.pressure = default_pressure;
            mPointerCoord.x = x[i];
            mPointerCoord.y = y[i];
            pc[i] = mPointerCoord;
        }
        MotionEvent me = MotionEvent.obtain(g_down_time, timeMillis, action,
                pointercount, pp, pc, DEFAULT_META_STATE, DEFAULT_BUTTONSTATE,
                DEFAULT_PRECISION_X, DEFAULT_PRECISION_Y, DEFAULT_DEVICE_ID,
                DEFAULT_EDGE_FLAGS, InputDevice.SOURCE_TOUCHSCREEN,
                DEFAULT_FLAGS);
        invokMotionEventeMethod(me);
    }
    /**
     * Requires mContext to be a MainActivity; any other activity would fail the cast with
     * ClassCastException.
     */
    private void invokMotionEventeMethod(MotionEvent motionEvent) {

        ((MainActivity) mContext).dispatchTouchEventFromHu(motionEvent);
    }

    public void parseKeyEvent(final int keyCode, final int action) {
        if(mHandler == null){
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long downTime = SystemClock.uptimeMillis();
                // Down time and event time are the same instant, and the repeat count is 0.
                KeyEvent keyEvent = new KeyEvent(downTime, downTime, action,
                        keyCode, 0);
                ((MainActivity) mContext).dispatchKeyEventFromHu(keyEvent);
            }
        });
    }

    /**
     * At most one heartbeat thread is referenced at a time.
     */
    private Myheart thread = null;

    public void startSendHeart(){
        // The old thread is told to stop before a new one starts, so two heartbeats never share
        // this field.
        if (thread != null) {
            thread.destory();
            thread = null;
        }
        thread = new Myheart(true);
        thread.start();
        LogManager.e("开始发送心跳:onScreenNoUpdate!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    public void stopSendHeart(){
        if (thread != null) {
            thread.destory();
            thread = null;
            LogManager.e("结束发送心跳:onScreenNoUpdate!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * The loop reads isRun once per pass, so destory takes effect after the current sleep, up to
     * four seconds later, with no further call.
     */
    class Myheart extends Thread {
        boolean isRun = true;
        public Myheart(boolean isRun) {
            this.isRun = isRun;
        }
        public void destory(){
            isRun = false;
        }
        @Override
        public void run(){
            while (isRun) {
                WLMuManager.getInstance(mContext).onScreenNoUpdate();
                try {
                    // An interrupt is only printed, and the loop goes on while isRun stays true.
                    sleep(4 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setBitmapOnCar(Bitmap bmLogo){
        // The bitmap is forwarded only when a controller exists.
        if(mWLCodecController != null){
            mWLCodecController.setBitmapOnCar(bmLogo);
        }
    }
}
