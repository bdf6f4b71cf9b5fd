/*
 * Shows the results of an artist search in the same way as the song and album search screen. prog
 * shows a cancellable dialog and runs fetchPage on a worker thread with search_type=singer. The
 * worker reads the body into ln, and doProcessFindArtists then fills this class's own static item
 * list on the UI thread. A tapped row puts its id and name into MyProperties.ArtistID and
 * ArtistName and opens artistAlbums.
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
import android.view.Menu;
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

public class searchResultArtist extends ListActivity {
	/**
	 * Replaced on each fetchPage call; the cancel listener shuts down its connection manager.
	 */
	HttpClient client;
	HttpResponse response;
	BufferedReader inBuff;
	String line = null;
	Button button1;

	String SearchString;
	/**
	 * Response body joined without line breaks, passed to doProcessFindArtists on the UI thread.
	 */
	String  ln="";
	/**
	 * Set by the cancel listener or by a failed fetch; the worker reads it to skip parsing.
	 */
	private boolean bCancel=false;
	ProgressDialog pDialog;
	
	
	/*start ADS*/
	 AdView adView;    // ads 
	/*end ADS*/
		    static final ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
	/**
	 * Reuses the searchresult layout; the query is shown with "%20" as spaces and kept encoded for
	 * the URI.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchresult);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        
        TextView tv = (TextView)findViewById(R.id.txtAname);
        tv.setText("Search Result: "+MyProperties.getInstance().SearchString.replace("%20", " "));

        SearchString=MyProperties.getInstance().SearchString;
        prog();
        
		/*start ADS*/
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	    LinearLayout layout = (LinearLayout)findViewById(R.id.adholder);
	    layout.addView(adView);
	    //Test ADS
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
	    adView.loadAd(adRequest);
		/*end ADS*/
  
	}
   /**
    * The selected map's id and name go to the singleton, where the next screen reads the choice;
    * the Intent carries no extras.
    */
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);

      HashMap<?, ?> o = (HashMap<?, ?>) this.getListAdapter().getItem(position);
      MyProperties.getInstance().ArtistID=(String) o.get("id");
      MyProperties.getInstance().ArtistName=(String) o.get("name");
      
      Intent intent = new Intent(v.getContext(),artistAlbums.class);
      v.getContext().startActivity(intent);        
      	
   }
	   
	   
	/**
	 * Unlike the song and album search, selectedType is not checked here; the search type is
	 * always singer.
	 */
	public void fetchPage() throws URISyntaxException, ClientProtocolException, IOException{
		client =new DefaultHttpClient();
		HttpGet request = new HttpGet();

		request.setHeader ("User-Agent", "Mozilla/5.0 (Linux; U; Android 1.6; en-gb; Dell Streak Build/Donut AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/ 525.20.1"); 
		// SearchString goes into the URI as is; a raw space makes the URI constructor throw, and
		// the worker thread logs it and lists nothing.
		request.setURI(new URI("http://m.raag.fm/search.php?search_string="+SearchString+"&search_type=singer"));			
		response =client.execute(request);
		
	}
	/**
	 * Cancelling the dialog sets bCancel and shuts down the connection manager, which aborts the
	 * running request; the worker then skips parsing and resets the flag.
	 */
	public void prog(){
	        pDialog = ProgressDialog.show(this, "", "Please have patience....\n\nIt may take few minutes...", true,true,new DialogInterface.OnCancelListener() {         
	            public void onCancel(DialogInterface dialog) { 
	            	bCancel=true;
	            	client.getConnectionManager().shutdown();
	            } 
	        }); 
	        
	        Thread t = new Thread(){
	            public void run(){
	            	try {
						fetchPage();
					} catch (Exception e) {
						Log.e("tag", e.toString());
						// With no response to read, a failed request ends as a cancelled one does.
						bCancel=true;
					}
	            	// A cancelled or failed search skips parsing and resets the flag for the next one.
	            	if (!bCancel){	             	
	            		
		            try {
						inBuff= new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					} catch (IllegalStateException e2) {
						e2.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
		            
		            try {
						// Lines are concatenated with no newline, so markers are matched across
						// line ends.
						while ((line = inBuff.readLine()) != null) {
							ln+=line;
						}
					} catch (IOException e2) {
						e2.printStackTrace();
					}

		            try {
						inBuff.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
		                
	      		 if (ln!=null){
	      			 runOnUiThread(new Runnable() {
	      				    public void run() {
	      		
	      				    		doProcessFindArtists(ln);
	      				    		// Artist rows show name in the first view; tracks and artist
	      				    		// are empty strings, and id fills the last view.
	      				    		SimpleAdapter itemList = new SimpleAdapter(searchResultArtist.this, item,
	      				    				R.layout.searchresultartistrow, new String[] {"name","tracks","artist","id"}, new int[] { R.id.rowtext,R.id.rowtext1,R.id.rowtext2,R.id.rowtext3});
	      				    		setListAdapter(itemList);

	      				     }
	      			   });
	      		 }

	            	}else{
	            		bCancel=false;
	            	}
	            	 // Dismissal happens on both paths, once the parse runnable has been posted.
	            	 pDialog.dismiss();

	            }
	        };
	        t.start();
	}	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}	
	 /**
	  * All branches return true, including the default; Exit finishes only this activity.
	  */
	 public boolean onOptionsItemSelected(MenuItem item) {
		 Intent intent = null;
		    // Handle item selection
		    switch (item.getItemId()) {

		        case R.id.mnuRate:
		        	intent = new Intent(Intent.ACTION_VIEW, 
		        			Uri.parse("https://play.google.com/store/apps/details?id=com.welrera.songs"));
		        	startActivity(intent); 
		           
		            return true;
		       case R.id.mnuShare:		    	   
		    	    intent = new Intent(Intent.ACTION_SEND);
	        		intent.setType("text/plain");

	        		intent.putExtra(Intent.EXTRA_TEXT, "Listen Bollywood Songs for FREE on your android phone. " +
	        				" https://play.google.com/store/apps/details?id=com.welrera.songs");
	        		startActivity(Intent.createChooser(intent, "Share Bollywood Songs"));
		            return true;		            
		        case R.id.mnuExit:
		            this.finish();		            
		            return true;
		        case R.id.mnuDMCA:
		        	 intent = new Intent(Intent.ACTION_VIEW, 
			        			Uri.parse("https://play.google.com/store/apps/details?id=com.welrera.songs"));
		        		 startActivity(intent);
			            return true;
		            
		        default:
		            return true;
		    }
		  }	
	 /**
	  * Scanning starts at index 1 and takes every "artist-" link, with no "<tr>" row skipping. For
	  * example, artist-42-Some_Singer" gives id "42" and name "Some Singer". The loop ends when
	  * indexOf returns -1.
	  */
	 public void doProcessFindArtists( String val){
		 item.clear();
		 String ArtistName = "";
		 String ArtistID = "";		
		 int pos=0,npos=0;
		 pos=val.indexOf("artist-",1);
		 while (pos>0){
			 // Searching from pos+8 rules out an empty id, since the id begins at pos+7.
			 npos=val.indexOf("-",pos+8);	
			 ArtistID=val.substring(pos+7, npos);
			 pos=npos;
			 npos=val.indexOf("\"",pos+1);	
			 ArtistName=val.substring(pos+1, npos).replace("_", " ");
			 
			 
			 HashMap<String, String> tmp = new HashMap<String, String>();
			 tmp.put("name",ArtistName);
			 tmp.put("artist","");
			 tmp.put("tracks","");
			 tmp.put("id",ArtistID);
			 item.add(tmp);

			 //skip to the next artist link
			 pos=val.indexOf("artist-",pos); 
		 }

	 }
	 
	 /**
	  * Same offsets as the song parser of the song and album search, but rows are found by
	  * "album-" links, whose six characters match the pos+6 id offset.
	  */
	 public void doProcessFindSongs( String val){
		 item.clear();
		 String AlbumName = "";
		 String AlbumArtist = "";
		 String TrackName = "";
		 String AlbumID = "";		
		 int pos=0,npos=0;
		 pos=val.indexOf("rating",1);
		 pos=val.indexOf("album-",pos+1);
		 while (pos>0){
			 npos=val.indexOf("-",pos+7);	
			 AlbumID=val.substring(pos+6, npos);
			 pos=npos;
			 npos=val.indexOf("-",pos+1);	
			 AlbumName=val.substring(pos+1, npos).replace("_", " ");
			 pos=npos;
			 npos=val.indexOf("\"",pos+1);	
			 AlbumArtist=val.substring(pos+1, npos).replace("_", " ");
			 pos=npos;
			 npos=val.indexOf("/",pos+1);	
			 // Takes the text from five characters after the closing quote up to two characters
			 // before the next "/".
			 TrackName=val.substring(pos+5, npos-1);


			 
			 HashMap<String, String> tmp = new HashMap<String, String>();
			 tmp.put("name",AlbumName);
			 tmp.put("artist",AlbumArtist);
			 tmp.put("tracks",TrackName);
			 tmp.put("id",AlbumID);
			 item.add(tmp);

			 //skip to the next row
			 pos=val.indexOf("<tr>",pos);
			 if (pos>0){
				 pos=val.indexOf("album-",pos+1); 
			 }
		 }

	 }
	 /**
	  * Clearing the static list here empties it for every instance of this class.
	  */
	 @Override
	 public void onDestroy() {
	 
	 super.onDestroy();  
  	 item.clear();
	}

}
