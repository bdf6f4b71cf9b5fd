/*
 * Launcher screen: search() copies the typed name and the spinner's type into the MyProperties
 * singleton. It then opens searchResultArtist for "Artist" and searchResult for any other type.
 * downloads() opens downloadmanager and passes nothing.
 */
package com.welrera.songs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Start screen: a name, a type (Song, Album or Artist) and Search; Downloads lists what was saved.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	public void search(View v) {
		// The result screens put SearchString into the URL as it is, so spaces go in as %20.
		MyProperties.getInstance().SearchString = ((EditText) findViewById(R.id.txtSearch)).getText().toString().replace(" ", "%20");
		// The type must be stored before startActivity, because the result screens read it from
		// MyProperties. The spinner text must equal "Artist" exactly to reach the artist screen.
		MyProperties.getInstance().selectedType = ((Spinner) findViewById(R.id.spnType)).getSelectedItem().toString();
		startActivity(new Intent(this, MyProperties.getInstance().selectedType.equals("Artist") ? searchResultArtist.class : searchResult.class));
	}

	public void downloads(View v) {
		startActivity(new Intent(this, downloadmanager.class));
	}
}
