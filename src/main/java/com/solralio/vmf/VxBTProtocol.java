/*
 * Adapts the PwmLinkProt link layer to VxBTClient: outgoing frames leave through the client's
 * writeData, and a one-shot timer calls sendBlock once it expires.
 */
package com.solralio.vmf;

import android.util.Log;

import com.solralio.vmf.pwmlink.PwmLinkProt;

import java.util.Timer;
import java.util.TimerTask;

public class VxBTProtocol extends PwmLinkProt
{
	private static final String TAG = "VxBTProtocol";
    private static final double TIMEOUT = 1.75f;
    protected Timer timer;
	MsgResponceTimerTask timerTask;
	private VxBTClient btClient = null;

	public class MsgResponceTimerTask extends TimerTask {
		@Override
		public void run() {
			timerFired();
		}
	}


	public VxBTProtocol(VxBTClient btClient)
	{
		this.btClient = btClient;
	}

	@Override
	protected int recv_msg(byte[] msgIn)
	{
		return 0;
	}

	@Override
	protected boolean send_msg(byte[] d)
	{
		// -2 is the only failure code writeData returns.
		return btClient.writeData(d) != -2;
	}

	@Override
	public void startTimer() {
		// Each start stops the previous Timer and creates a new non-daemon Timer thread.
		stopTimer();
		timer = new Timer("PWM_LINK_TIMER_START", false);
		timerTask = new MsgResponceTimerTask();
		// 1.75 × 1000 gives a single run after 1750 ms.
		timer.schedule(timerTask, (long) (TIMEOUT * 1000f));
	}

	@Override
	public void stopTimer() {
		if(timerTask != null) {
			timerTask.cancel();
		}
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	void timerFired() {
		Log.d(TAG, "Time Out");
		sendBlock();
	}

    public int getDataSize(int ndx) {
    	// Shift binds tighter than &, so this tests bit ndx of channel_mask; with mask 1, ndx 1
    	// returns 0.
    	if (ndx < 0 || (1 << ndx & channel_mask) == 0L) {
    		return 0;
    	}
    	return inQueue.get(ndx).size();
    }
}
