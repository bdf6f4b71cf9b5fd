/*
 * Lists an artist's albums from the artist page one page at a time and opens the chosen album.
 * prog shows a cancelable dialog and runs a worker thread. That thread calls fetchPage for the
 * current PageNo, joins the body into ln, and on the UI thread parses it with doProcessFindAlbums
 * into the static item list bound to the screen. The load button clears the rows and calls prog
 * again, which requests the page PageNo now points at. Selecting a row stores its id and name in
 * MyProperties for albumviewActivity.
 */
package com.welrera.songs;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class artistAlbums extends ListActivity {

	/**
	 * Static, shared by every instance; the load button and onDestroy clear it.
	 */
	static final ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();

	HttpClient client;

	HttpResponse response;
	BufferedReader inBuff;
	Button button1;
	String line = null;
	String ln = "";

	ProgressDialog pDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.artistalbums);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        
        TextView tv = (TextView) this.findViewById(R.id.txtAname);
        // Replaces "%20" in the stored artist name with spaces for display.
        tv.setText("Albums of: " + MyProperties.getInstance().ArtistName.replace("%20", " "));
        
        
    	final Button button1 = (Button) findViewById(R.id.loadBtn);
        button1.setOnClickListener(new View.OnClickListener() {          	
        	 public void onClick(View v) {
        		 // The rows are cleared before prog adds the next page's albums.
        		 item.clear();
        		 // The old adapter would still show the cleared rows if this load fails or is cancelled.
        		 setListAdapter(null);
     			prog();
     	        }
        	
        	});
    	
        SearchString = MyProperties.getInstance().SearchString;
        // Loads the first page when the screen opens.
        prog();
        
        
        
      //START - AD MOB /////////////////////
        //Create the adView
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(MY_AD_UNIT_ID);
	 
	    LinearLayout layout = (LinearLayout)findViewById(R.id.adholder);
	 
	 // Add the adView to it
	    layout.addView(adView);
	 
	 // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    
	    adView.loadAd(adRequest);
        
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		HashMap<?, ?> o = (HashMap<?, ?>) this.getListAdapter().getItem(position);
		// albumviewActivity's fetchPage keeps the text after the first '=' of this id; an id with
		// no '=' is used whole.
		MyProperties.getInstance().selectedID = (String) o.get("id");
		MyProperties.getInstance().selectedName = (String) o.get("name");
		
		Intent intent = new Intent(v.getContext(), albumviewActivity.class);
        v.getContext().startActivity(intent);

	}

	 /**
	  * Pages start at 1. fetchPage advances this before executing, so a failed request still moves to
	  * the next page.
	  */
	 int PageNo = 1;
	 /**
	  * Set by the cancel handler or a failed fetch, and reset to false by the worker thread after
	  * it skips parsing.
	  */
	 private boolean bCancel = false;
	 String SearchString; 
	 
	/**
	 * Builds the URL from ArtistID and PageNo, then advances PageNo. For example, with PageNo 1 it
	 * requests pno=1 and leaves PageNo at 2.
	 */
	public void fetchPage() throws URISyntaxException, ClientProtocolException,
			IOException {

		client = new DefaultHttpClient();

		HttpGet request = new HttpGet();

		request.setHeader("User-Agent", "Mozilla/5.0 (SymbianOS/9.2; U; Series60/3.1 NokiaE71-1/110.07.127; Profile/MIDP-2.0 Configuration/CLDC-1.1 ) AppleWebKit/413 (KHTML, like Gecko) Safari/413");

		request.setURI(new URI("http://m.raag.fm/artist.php?singerid=" + MyProperties.getInstance().ArtistID + "&pno=" + PageNo));

		PageNo = PageNo + 1;
		
		response = client.execute(request);
	}

	/**
	 * Shows an indeterminate, cancelable dialog, then fetches and parses one page on a worker
	 * thread. A cancel shuts down the client so the blocked request returns.
	 */
	public void prog() {
		this.pDialog = ProgressDialog.show(this, "", "Please have patience....\n\nIt may take few minutes...", true, true,
        	    new DialogInterface.OnCancelListener() {

        	     @Override
        	     public void onCancel(DialogInterface dialog) {
        	      artistAlbums.this.bCancel = true;
        	   artistAlbums.this.client.getConnectionManager().shutdown();
        	     }
        	    });
        
		 Thread thread = new Thread() {
			    @Override
			    public void run() {
			    	
					try {
						artistAlbums.this.fetchPage();
					} catch (Exception e) {
						Log.e("tag", e.toString());
						// With no response to read, a failed request ends as a cancelled one does.
						bCancel = true;
					}
					if(bCancel==false)
					{					
	
						try {
							inBuff = new BufferedReader(new InputStreamReader(
									response.getEntity().getContent()));
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
	
						try {
							// Lines are joined with no separator, so the parser sees one string.
							while ((line = inBuff.readLine()) != null) {
	
								ln = ln  + line; 
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						try {
							inBuff.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						if (ln != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() { 
									doProcessFindAlbums(ln); 
	
									// Each row map fills the four text views; "tracks" is always
									// an empty string.
									SimpleAdapter itemList = new SimpleAdapter(
											artistAlbums.this,item,R.layout.artistalbumsrow,
											new String[] { "name", "artist", "tracks", "id" },
											new int[] { R.id.rowtext, R.id.rowtext1, R.id.rowtext2, R.id.rowtext3 });
									
	
									setListAdapter(itemList);
								}
							});
						}
						
					}
					else
					{
					
					    bCancel = false;
					}
					
					// The dialog is dismissed whatever the outcome.
					artistAlbums.this.pDialog.dismiss();
					}
			}; thread.start();
 
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		 MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.menu, menu);
		
		return true;
	}
	
	@Override 
	  public boolean onOptionsItemSelected(MenuItem item) 
	  { 
		
		switch (item.getItemId()) {

	        case R.id.mnuShare:
	            Intent sendIntent = new Intent();
	            sendIntent.setAction(Intent.ACTION_SEND);
	            sendIntent.putExtra(Intent.EXTRA_TEXT, "Listen Bollywood Songs for FREE on your android phone.  https://play.google.com/store/apps/details?id=com.welrera.songs");
	            sendIntent.setType("text/plain");
	            startActivity(Intent.createChooser(sendIntent, "Share Bollywood Songs"));
	            
	            break;
	        case R.id.mnuRate:
	    		startActivity(new Intent(
	    				Intent.ACTION_VIEW,
	    				Uri.parse("https://play.google.com/store/apps/details?id=com.welrera.songs")));
	    		break;
	        case R.id.mnuDMCA:
	    		startActivity(new Intent(
	    				Intent.ACTION_VIEW,
	    				Uri.parse("https://play.google.com/store/apps/details?id=com.welrera.songs")));
	    		break;
	        case R.id.mnuExit:
	    		finish();
	    		break;
	        default:
	            break;
	    }
	    return true; 
	  } 
	
	/**
	 * Starts scanning at the last "ads-iframe" found after the first one, or at index 0 when there
	 * are fewer than two. Each link has the form "/songs-ID-Name-Artist\"", with underscores
	 * turned into spaces. For example, "/songs-77-Some_Album-Some_Singer\"" gives id "77", name
	 * "Some Album" and artist "Some Singer".
	 */
	public void doProcessFindAlbums(String val) {
		int pos = 0;
		int xpos = val.indexOf("ads-iframe", 1);
		
		// Start parsing after the last ad frame
		 while(xpos > 0) {
			 								xpos = val.indexOf("ads-iframe", xpos+1	);
											
											if(xpos > 0) {
												pos = xpos;
											}
										}

			pos = val.indexOf("/songs-", pos);
			int npos = 0;
			
			String AlbumID = "";

			String AlbumName = "";
			String AlbumArtist = "";
			
			while (pos > 0) {
				
				
				// Searching from pos + 8 makes the id at least one character long; it starts at
				// pos + 7, just after "/songs-".
				npos = val.indexOf("-", pos + 8);
				
				AlbumID  = val.substring(pos+7, npos);
				
				
				pos = npos;

				npos = val.indexOf("-", pos+1);
				AlbumName  = val.substring(pos+1, npos).replace("_", " ");
				
				pos = npos;
				npos = val.indexOf("\"", pos+1);
				
				
				AlbumArtist = val.substring(pos+1, npos).replace("_", " ");

				HashMap<String, String> tmp = new HashMap<String, String>();

				tmp.put("name", AlbumName);
				tmp.put("artist", AlbumArtist);
				tmp.put("tracks", "");
				tmp.put("id", AlbumID);

				item.add(tmp);
				
				// Each album link appears twice; skip the duplicate
				xpos = val.indexOf("/songs-", npos+1);
				// Where no link follows, the last album had no duplicate and the page is read.
				if (xpos > 0) xpos = val.indexOf("/songs-", xpos + 1);
				
				pos = xpos;
				
				
			}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static list so that a later visit starts empty.
		item.clear();
		
	}

	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	AdView adView;
}
