/*
 * Shows MyProperties.SongName with no title bar. download() only reports RESULT_OK and finishes,
 * so the calling screen acts on the result.
 */
package com.welrera.songs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Song screen: the track's name and Download. Download hands back to the album screen, which
 * started this one for a result and downloads MyProperties.URLdownload.
 */
public class songview extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.songview);
		((TextView) findViewById(R.id.txtSong)).setText(MyProperties.getInstance().SongName);
	}

	public void download(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
