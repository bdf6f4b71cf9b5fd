/*
 * Lists the song names that the album screen's downloads recorded in private shared preferences,
 * one row for each name.
 */
package com.welrera.songs;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class downloadmanager extends ListActivity {

	static final ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
	
    /**
     * albumviewActivity's tags method appends names under this preferences file and key.
     */
    public static final String PREFS_PRIVATE = "BollywoodSongs_Prefs";
    public static final String KEY_PRIVATE = "Download_List";

	private SharedPreferences prefsPrivate;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.downloadmanager);
	        
	        prefsPrivate = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
	        // One row a recorded name; "Empty" when nothing is recorded.
	        item.clear();
	        // split drops trailing empty strings, so "A\nB\n" gives the two rows "A" and "B".
	        for (String name : prefsPrivate.getString(KEY_PRIVATE,"Empty").split("\n")) {
	        	HashMap<String, String> tmp = new HashMap<String, String>();
	        	tmp.put("name", name);
	        	item.add(tmp);
	        }
	        setListAdapter(new SimpleAdapter(this, item, R.layout.tracklist, new String[] { "name" }, new int[] { R.id.rowtext }));
        
	}
}
