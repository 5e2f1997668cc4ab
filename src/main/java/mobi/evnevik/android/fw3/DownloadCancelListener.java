/*
 * Click handler for the download dialog's cancel button. When the dialog was opened from "tcu2",
 * it broadcasts a download-cancel action with the task id; in every case it then closes the
 * dialog.
 */
package mobi.evnevik.android.fw3;

import android.content.Intent;
import android.view.View;

final class 
	DownloadCancelListener
	implements View.OnClickListener
{

	final 
	QueryDlg 
		dialog;

	DownloadCancelListener(QueryDlg dlg)
	{
		dialog = dlg;
	}

	@Override
	public final void onClick(View v)
	{
		if (dialog.from != null && dialog.from.equals("tcu2")) 
		{
			Intent intent = new Intent();
			intent.setAction("mobi.evnevik.android.fw.DOWNLOAD_CANCEL");
			intent.putExtra("dn_task_id", dialog.taskId);
			dialog.sendBroadcast(intent);
		}
		dialog.finish();
	}
}
