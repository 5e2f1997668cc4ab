/*
 * Activity that asks whether to cancel a running download, with its whole layout built in code. It
 * reads from, app_name, dn_task_id and curr_lang from the starting intent, and uses English text
 * when curr_lang is "en" and Chinese text otherwise. The cancel button gets
 * DownloadCancelListener, which reads the package-visible from and taskId fields. The resume
 * button gets ResumeClickListener. Both listeners finish the activity.
 */
package mobi.evnevik.android.fw3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QueryDlg extends Activity {
	/**
	 * Static, so every instance shares it. It is 0 until the first onCreate sets it, and until
	 * then dpToPx returns 0 for every input.
	 */
	public static float density = 0;
	private int screenWidth = 0;
	String from;
	private String appName;
	int taskId;
	private boolean english = false;
	private RelativeLayout rootLayout;
	private static int dpToPx(float dp) {
		// Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For
		// example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (density * dp + 0.5f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
		// The separator line below uses the full screen width in pixels.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		density = getResources().getDisplayMetrics().density;
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		
		appName = intent.getStringExtra("app_name");
		// Replacing null with an empty string keeps the word "null" out of the message text.
		if ( appName == null ) appName = "";
		
		// Defaults to -1 when the extra is missing; DownloadCancelListener sends it as given.
		taskId = intent.getIntExtra("dn_task_id", -1);
		
		String currLang = intent.getStringExtra("curr_lang");
		if ( currLang != null && currLang.equals("en")) english = true;
		
		ImageView iconView = new ImageView(this);
		iconView.setBackgroundResource(android.R.drawable.ic_dialog_info);
		iconView.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), 0);
		// The numeric ids are what the RelativeLayout rules refer to: the title is placed beside
		// and aligned with id 1, the message below id 2, and the button row below id 4.
		iconView.setId(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = dpToPx(10);
		params.addRule(RelativeLayout.RIGHT_OF);
		params.leftMargin = dpToPx(5);

		TextView title = new TextView(this);
		if ( english )
			title.setText("Cancel Download");
		else
			title.setText("取消");
		title.setId(2);

		title.setMaxLines(1);
		title.setTextSize(25);
		title.setPadding(dpToPx(5), 0, dpToPx(5), 0);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_TOP, 1);
		// A negative margin pulls the title up. At density 1.5, -2 dp gives -3 + 0.5 = -2.5, which
		// truncates toward zero to -2 px.
		titleParams.topMargin = dpToPx(-2);
		titleParams.addRule(RelativeLayout.RIGHT_OF, 1);

		ImageView line = new ImageView(this);
		line.setBackgroundColor(Color.WHITE);
		line.setId(3);
		line.setPadding(0, dpToPx(15), 0, dpToPx(5));
		line.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				screenWidth, 1);
		lineParams.addRule(RelativeLayout.BELOW);
		lineParams.topMargin = dpToPx(52);

		TextView message = new TextView(this);
		if ( english )
			message.setText("Cancel downloading app " + appName + "?");
		else
			message.setText(appName + "正在下载是否取消？");
		message.setMaxLines(8);
		message.setTextSize(20);
		message.setPadding(dpToPx(10), dpToPx(15), dpToPx(10), dpToPx(30));
		message.setId(4);
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the message under the title; the lower views are positioned from its id.
		messageParams.addRule(RelativeLayout.BELOW, 2);

		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setId(20);
		RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		buttonsParams.addRule(RelativeLayout.BELOW, message.getId());
		buttonsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonsParams.leftMargin = dpToPx(4);
		buttonsParams.rightMargin = dpToPx(4);

		Button cancelButton = new Button(this);
		if ( english )
			cancelButton.setText("Cancel");
		else
			cancelButton.setText("取消下载");
		cancelButton.setId(5);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 20;
		buttonParams.topMargin = dpToPx(2);

		Button resumeButton = new Button(this);
		if ( english )
			resumeButton.setText("Resume");
		else
			resumeButton.setText("继续下载");
		resumeButton.setId(6);

		rootLayout.addView(iconView, params);
		rootLayout.addView(title, titleParams);
		rootLayout.addView(line, lineParams);
		rootLayout.addView(message, messageParams);
		// both buttons share the same layout params
		buttonLayout.addView(cancelButton, buttonParams);
		buttonLayout.addView(resumeButton, buttonParams);
		rootLayout.addView(buttonLayout, buttonsParams);
		
		// Both listeners keep a reference to this activity so they can read its fields and finish
		// it.
		resumeButton.setOnClickListener(new ResumeClickListener(this));
		cancelButton.setOnClickListener(new DownloadCancelListener(this));
	}

}
