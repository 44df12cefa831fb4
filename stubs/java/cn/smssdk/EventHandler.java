// Stand-in for the SMS verification SDK's event callback (cn.smssdk.EventHandler), which no
// package registry serves. Written from the app's callers: RegisterActivity and ForgetPWActivity
// subclass it and override afterEvent.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * Called on a background thread. result is SMSSDK.RESULT_COMPLETE on success; otherwise data
     * is a Throwable.
     */
    public abstract void afterEvent(int event, int result, Object data);
}
