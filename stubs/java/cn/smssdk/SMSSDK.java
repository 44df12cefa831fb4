// Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK), which no package registry serves.
// Written from the app's callers (RegisterActivity, ForgetPWActivity); it has only the members they
// use. No SMS or call is made: each request makes a fresh six-digit code for the phone and writes
// it to the log (tag "SMSSDK"); a submit compares the code with the last one sent to that phone.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;

    private static final String TAG = "SMSSDK";
    private static final SecureRandom random = new SecureRandom();
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        send("SMS", country, phone);
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void getVoiceVerifyCode(String phone, String country) {
        send("voice call", country, phone);
        notifyHandlers(EVENT_GET_VOICE_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = phone == null ? null : codes.get(phone);
        if (sent != null && sent.equals(code)) {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, 0,
                    new Throwable("verification code does not match the one sent to " + phone));
        }
    }

    private static void send(String way, String country, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(String.valueOf(phone), code);
        Log.i(TAG, way + " to +" + country + " " + phone + ": code " + code);
    }

    private static void notifyHandlers(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }).start();
    }
}
