/*
 * Shows the results of a song or album search. onCreate reads the query from the MyProperties
 * singleton and calls prog, which shows a cancellable progress dialog and starts a worker thread.
 * That thread calls fetchPage, reads the whole response body into ln, and posts parsing back to
 * the UI thread. There doSongs or doAlbums parsing refills the static item list, and a
 * SimpleAdapter binds it to rows. Tapping a row hands its id and name to albumviewActivity through
 * MyProperties, not through the Intent.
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

public class searchResult extends ListActivity {
	/**
	 * Created anew by each fetchPage call; the dialog's cancel listener also uses it to shut down
	 * its connection manager.
	 */
	HttpClient client;
	HttpResponse response;
	/**
	 * Wraps the response entity's stream while the worker thread reads the body.
	 */
	BufferedReader inBuff;
	/**
	 * Holds each body line in turn while the body is read into ln.
	 */
	String line = null;
	Button button1;

	String SearchString;
	/**
	 * Whole response body with line breaks dropped; filled on the worker thread and handed to the
	 * parser in the UI runnable.
	 */
	String  ln="";
	/**
	 * Shared by the dialog's cancel listener and the worker thread; true means skip parsing.
	 */
	private boolean bCancel=false;
	ProgressDialog pDialog;
	
	
	/*start ADS*/
	 AdView adView;    // ads 
	/*end ADS*/
		    static final ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
	/**
	 * The title shows the query with "%20" turned back into spaces, so "tum%20hi" reads "tum hi",
	 * while SearchString keeps the encoded form for the request URI. prog starts the fetch before
	 * the ad banner is built, so both load at once. The static item list holds one map per row
	 * with the keys name, artist, tracks and id.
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
	    // The banner goes into the adholder layout from searchresult, below or beside the list as
	    // that layout places it.
	    layout.addView(adView);
	    
	    // Request an ad, with the emulator registered as a test device
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
	    adView.loadAd(adRequest);
		/*end ADS*/
  
	}
	
   /**
    * getItem returns one of the maps from item, because the adapter is built over that list.
    */
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);

      HashMap<?, ?> o = (HashMap<?, ?>) this.getListAdapter().getItem(position);
      MyProperties.getInstance().selectedID=(String) o.get("id");
      MyProperties.getInstance().selectedName=(String) o.get("name");
      
      // The next activity gets nothing through the Intent; the selection travels only through the
      // MyProperties fields set just above.
      Intent intent = new Intent(v.getContext(),albumviewActivity.class);
      v.getContext().startActivity(intent);        
      	
   }
	   
	   
	/**
	 * The request carries a mobile-browser User-Agent header, and the response is kept in a field
	 * for prog's worker thread to read. "Song" is tested before "Album", so a type containing both
	 * is searched as songs.
	 */
	public void fetchPage() throws URISyntaxException, ClientProtocolException, IOException{
		client =new DefaultHttpClient();
		HttpGet request = new HttpGet();

		request.setHeader ("User-Agent", "Mozilla/5.0 (Linux; U; Android 1.6; en-gb; Dell Streak Build/Donut AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/ 525.20.1"); 
		// Type is matched by substring. SearchString goes into the URI as is, so a raw space would
		// make the URI constructor throw URISyntaxException, which the worker thread logs before
		// listing nothing.
		if (MyProperties.getInstance().selectedType.indexOf("Song")>=0){
			request.setURI(new URI("http://m.raag.fm/search.php?search_string="+SearchString+"&search_type=song"));			
		}else
		if (MyProperties.getInstance().selectedType.indexOf("Album")>=0){
			request.setURI(new URI("http://m.raag.fm/search.php?search_string="+SearchString+"&search_type=album"));			
		}
		// Blocks until the server answers; it runs only on the worker thread started in prog.
		response =client.execute(request);
		
	}
		
	/**
	 * The dialog is indeterminate and cancelable. Cancelling sets bCancel and shuts down the
	 * client's connection manager, which aborts the request in flight.
	 */
	public void prog(){
	        pDialog = ProgressDialog.show(this, "", "Please wait...", true,true,new DialogInterface.OnCancelListener() {         
	            public void onCancel(DialogInterface dialog) { 
	            	bCancel=true;
	            	client.getConnectionManager().shutdown();
	            } 
	        }); 
	        
	        // Network I/O runs off the UI thread. Results come back through runOnUiThread, since
	        // only the UI thread may change the list view.
	        Thread t = new Thread(){
	            public void run(){
	            	try {
						fetchPage();
					} catch (Exception e) {
						Log.e("tag", e.toString());
						// With no response to read, a failed request ends as a cancelled one does.
						bCancel=true;
					}
	            	// After a cancel or a failed request nothing is parsed, and the flag is reset so
	            	// the next search starts clean.
	            	if (!bCancel){	             	
	            		
		            try {
						inBuff= new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					} catch (IllegalStateException e2) {
						e2.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
		            
		            try {
						// Lines are joined with no separator, so a marker split across two lines
						// still matches as one string.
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
	      			 // Parsing and adapter binding both happen inside this runnable, so item is
	      			 // only changed on the UI thread while it is shown.
	      			 runOnUiThread(new Runnable() {
	      				    public void run() {
	      		
	      				    	if (MyProperties.getInstance().selectedType.indexOf("Song")>=0){
	      				    		doProcessFindSongs(ln);
	      				    		// Song rows put tracks in the first text view, then name,
	      				    		// artist and id.
	      				    		SimpleAdapter itemList = new SimpleAdapter(searchResult.this, item,
	      				    				R.layout.searchresultrow, new String[] {"tracks","name","artist","id"}, new int[] { R.id.rowtext,R.id.rowtext1,R.id.rowtext2,R.id.rowtext3});
	      				    		setListAdapter(itemList);
	      				    	}else
	      				    		if (MyProperties.getInstance().selectedType.indexOf("Artist")>=0){
	      				    			doProcessFindAlbums(ln);
	      				    		}else 
	      				    			if (MyProperties.getInstance().selectedType.indexOf("Album")>=0){
      				    				doProcessFindAlbums(ln);
		      				    		// Album rows put name first, then artist, the empty tracks
		      				    		// value and id.
		      				    		SimpleAdapter itemList = new SimpleAdapter(searchResult.this, item,
		      				    				R.layout.searchresultrow, new String[] {"name","artist","tracks","id"}, new int[] { R.id.rowtext,R.id.rowtext1,R.id.rowtext2,R.id.rowtext3});
		      				    		setListAdapter(itemList);
	      				    			}

	      				     }
	      			   });
	      		 }

	            	}else{
	            		bCancel=false;
	            	}
	            	 // Runs on both paths, after the parse runnable is posted but not necessarily
	            	 // after it has run.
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
	  * Every branch returns true, so the framework's own handling never runs, even for unknown
	  * ids. Rate and DMCA open the same store page. Exit finishes only this activity.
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
	  * Scanning begins after the first "Rating" from index 1; if that is missing, indexOf gives -1
	  * and the "songs-" search starts at 0. Each link reads as songs-<id>-<name>-<artist>" with
	  * hyphens as separators and underscores for spaces. For example,
	  * songs-123-Some_Album-Any_Artist" gives id "123", name "Some Album" and artist "Any Artist".
	  * A hyphen inside a name ends that field early.
	  */
	 public void doProcessFindAlbums( String val){
		 item.clear();
		 String AlbumName = "";
		 String AlbumArtist = "";
		 String AlbumID = "";		
		 boolean isClear=false;
		 int pos=0,npos=0;
		 pos=val.indexOf("Rating",1);
		 pos=val.indexOf("songs-",pos+1);
		 while (pos>0){
			 // Searching from pos+7 rather than pos+6 keeps the id at least one character long.
			 npos=val.indexOf("-",pos+7);	
			 AlbumID=val.substring(pos+6, npos);
			 pos=npos;
			 npos=val.indexOf("-",pos+1);	
			 AlbumName=val.substring(pos+1, npos).replace("_", " ");
			 pos=npos;
			 npos=val.indexOf("\"",pos+1);	
			 AlbumArtist=val.substring(pos+1, npos).replace("_", " ");				
					
			 if (pos>0){
				isClear=true;
			 }
			 if (isClear){
				 HashMap<String, String> tmp = new HashMap<String, String>();
				 tmp.put("name",AlbumName);
				 tmp.put("artist",AlbumArtist);
				 tmp.put("tracks","");
				 tmp.put("id",AlbumID);
				 item.add(tmp);
				}
			 //skip to the next row
				pos=val.indexOf("<tr>",pos);
			 if (pos>0){
				 pos=val.indexOf("songs-",pos+1); 
			 }
		 }

	 }	
	 /**
	  * Works like doProcessFindAlbums, but scanning starts after a lowercase "rating" and each row
	  * also gets a track name. Every match is added, with no isClear check.
	  */
	 public void doProcessFindSongs( String val){
		 item.clear();
		 String AlbumName = "";
		 String AlbumArtist = "";
		 String TrackName = "";
		 String AlbumID = "";		
		 int pos=0,npos=0;
		 pos=val.indexOf("rating",1);
		 pos=val.indexOf("songs-",pos+1);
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
			 // With the artist's closing quote at q and the next "/" at s, the track is the
			 // characters from q+5 to s-2. For example, q=100 and s=112 give substring(105,111),
			 // six characters.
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
				 pos=val.indexOf("songs-",pos+1); 
			 }
		 }

	 }
	 /**
	  * item is static, so clearing it here also empties the list for any other live instance of
	  * this class.
	  */
	 @Override
	 public void onDestroy() {
	 
	 super.onDestroy();  
  	 item.clear();
	}

}
