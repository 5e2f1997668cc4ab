/*
 * Resume button handler: it sends nothing and only closes the dialog.
 */
package mobi.evnevik.android.fw3;

import android.view.View;

final class 
	ResumeClickListener
	implements View.OnClickListener
{

	final 
	QueryDlg 
		dialog;

	ResumeClickListener(QueryDlg dlg)
	{
		dialog = dlg;
	}

	@Override
	public final void onClick(View view)
	{
		dialog.finish();
	}
}
