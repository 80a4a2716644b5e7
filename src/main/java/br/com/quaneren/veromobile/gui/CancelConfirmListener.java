package br.com.quaneren.veromobile.gui;

import android.app.Activity;
import android.content.DialogInterface;

import unnamed.AppState;

final class CancelConfirmListener implements DialogInterface.OnClickListener {

	final RecorrenteRepay repay;

	CancelConfirmListener(RecorrenteRepay repay) {
		this.repay = repay;
	}

	@Override
	public final void onClick(DialogInterface dlg, int arg) {

		String status = AppState.transaction.getTagValue(34);
		// With tag 34 empty or zero, the screen closes at once without asking for card removal.
		if (status.equals("") || Integer.parseInt(status) == 0) {
			this.repay.setResult(Activity.RESULT_CANCELED);
			this.repay.finish();
			return;
		}		

		/* Pede a retirada do cartao e so encerra depois dela */

		this.repay.showProgress("RETIRE O CART\u00C3O");
		// The wait runs on its own thread, so the dialog click returns immediately. The screen
		// closes only if removeCard returns 0; otherwise the progress message stays.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (AppState.reader.removeCard("") == 0)
				{
					repay.dismissProgress();
		    		repay.setResult(Activity.RESULT_CANCELED);
		    		repay.finish();
				}
			}
		}).start(); 
	}
}
