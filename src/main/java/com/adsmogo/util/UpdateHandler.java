/*
 * Shows the update dialog on the handler's thread when AdsMogoUpDate posts UPDATE_DOWN, using
 * Chinese text for country code "cn" and English otherwise. It then records the show time that
 * upDate checks before the next check.
 */
package com.adsmogo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.adsmogo.controller.service.UpdateService;

class UpdateHandler extends Handler {

	final AdsMogoUpDate owner;
	
	UpdateHandler(AdsMogoUpDate adsMogoUpDate){
		this.owner = adsMogoUpDate;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AdsMogoUpDate.UPDATE_DOWN:
			String strUpdateName = "版本名称:";
			String strReleaseDate = "发布时间:";
			String strNewVersion = "发现新版本应用";
			String strUpdateNow = "立即更新";
			String strRemindMeLater = "以后再说";
			// Stored on the owner because the button's click listener reads it later, to show a
			// toast when the download starts.
			this.owner.startDownload = "开始下载";
			boolean isCN = this.owner.adsMogoLayout.configCenter.getCountryCode()
					.equalsIgnoreCase("cn");
			if (!isCN) {
				strUpdateName = "Version:";
				strReleaseDate = "Release Date:";
				strNewVersion = "New Version";
				strUpdateNow = "Update";
				this.owner.startDownload = "Downloading";
				strRemindMeLater = "Remind me later";
			}
			try {
				String strMessage = new StringBuilder()
						.append(strUpdateName).append(this.owner.update.version)
						.append("\n").append(strReleaseDate)
						.append(this.owner.update.date).append("\n\n")
						.append(this.owner.update.description).toString();
				new AlertDialog.Builder(this.owner.activity).setTitle(strNewVersion)
						.setMessage(strMessage)
						.setPositiveButton(strUpdateNow, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Hands the download URL to UpdateService under the
										// "mogo_link" extra; the negative button only closes the
										// dialog.
										owner.activity.startService(new Intent(owner.activity, UpdateService.class)
												.putExtra("mogo_link", owner.update.download_url));
										Toast.makeText(owner.activity, owner.startDownload, Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton(strRemindMeLater, null).show();

				SharedPreferences.Editor editor = this.owner.activity
						.getSharedPreferences(this.owner.keyAdMogo, Context.MODE_PRIVATE).edit();
				// Saved once the dialog is shown, whichever button is chosen, so upDate skips
				// further checks for the next 24 hours.
				editor.putLong("mogo_update_time",
						System.currentTimeMillis());
				editor.commit();
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "Show Update Dialog", e);
			}
		}
		super.handleMessage(msg);
	}
}
