/*
 * Handles the "Não" button of the cancel confirmation dialog by closing the dialog and leaving the
 * RecorrenteRepay screen open.
 */
package br.com.quaneren.veromobile.gui;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnClickListener {

	final RecorrenteRepay repay;

	CancelDismissListener(RecorrenteRepay repay) {
		this.repay = repay;
	}

	@Override
	public final void onClick(DialogInterface dlg, int arg) {
		dlg.cancel();
	}
}
