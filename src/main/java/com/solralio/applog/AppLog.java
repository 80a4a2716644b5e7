/*
 * Wraps android.util.Log so that every entry carries one tag chosen when the object is built. Each
 * method forwards to the matching Log level and returns that call's result, which is the number of
 * bytes written.
 */
package com.solralio.applog;

import android.util.Log;

public class AppLog {
    /**
     * The tag stays "Log" unless the one-argument constructor replaces it, and every level uses
     * it.
     */
    private String m_sAppTag = "Log";

    public AppLog(){
    }

    public AppLog(String appTag){
        m_sAppTag = appTag;
    }

    /**
     * The 0 set first is always overwritten, so the return value is exactly what Log.d returns.
     */
    public int Debug(String msg) {
        int nRc = 0;
        nRc = Log.d(m_sAppTag, msg);
        return nRc;
    }

    /**
     * The Ex variants pass exc on to Log, which appends its stack trace to the message.
     */
    public int DebugEx(String msg, Exception exc) {
        int nRc = 0;
        nRc = Log.d(m_sAppTag,msg, exc);
        return nRc;
    }

    public int Error(String msg) {
        int nRc = 0;
        nRc = Log.e(m_sAppTag, msg);
        return nRc;
    }

    public int ErrorEx(String msg, Exception exc) {
        int nRc = 0;
        nRc = Log.e(m_sAppTag,msg, exc);
        return nRc;
    }


    public int Info(String msg) {
        int nRc = 0;
        nRc = Log.i(m_sAppTag,msg);
        return nRc;
    }

    public int InfoEx(String msg, Exception exc) {
        int nRc = 0;
        nRc = Log.i(m_sAppTag,msg, exc);
        return nRc;
    }

    public int Verbose(String msg) {
        int nRc = 0;
        nRc = Log.v(m_sAppTag,msg);
        return nRc;
    }

    public int VerboseEx(String msg, Exception exc) {
        int nRc = 0;
        nRc = Log.v(m_sAppTag, msg, exc);
        return nRc;
    }

    /**
     * Log.wtf marks a condition that should never happen, and it is logged at a level above error.
     */
    public int WTF(String msg) {
        int nRc = 0;
        nRc = Log.wtf(m_sAppTag,msg);
        return nRc;
    }

    public int WTFEx(String msg, Exception exc) {
        int nRc = 0;
        nRc = Log.wtf(m_sAppTag, msg, exc);
        return nRc;
    }

    public int Warn(String msg) {
        int nRc = 0;
        nRc = Log.w(m_sAppTag,msg);
        return nRc;
    }

    public int WarnEx(String msg, Exception exc) {
        int nRc = 0;
        nRc = Log.w(m_sAppTag, msg, exc);
        return nRc;
    }
}
