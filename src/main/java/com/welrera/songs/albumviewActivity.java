/*
 * Shows the track list of the album named in MyProperties and saves a chosen track as a tagged
 * MP3. onCreate shows a cancelable progress dialog and starts a worker thread. The thread calls
 * fetchPage, joins the response body into ln, and then on the UI thread parses it with doProcess
 * into the static item list and binds that list to the screen. Clicking a row stores its URL and
 * name and opens songview for a result. A RESULT_OK starts DownloadFileAsync, which prepares the
 * folder, downloads with a progress bar, rewrites the ID3 tags and records the name for the
 * downloads screen.
 */
package com.welrera.songs;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cmc.music.common.ID3ReadException;
import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class albumviewActivity extends ListActivity {

	/**
	 * Static, so the rows are shared by every instance of this screen and outlive any one of them
	 * until onDestroy clears them.
	 */
	static final ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
	/**
	 * Assigned in fetchPage; the progress dialog's cancel handler shuts down this client's
	 * connection manager to stop a request in flight.
	 */
	HttpClient client;

	HttpResponse response;
	BufferedReader inBuff;
	/**
	 * The worker thread uses line and ln while reading; ln collects the whole page body with the
	 * line breaks dropped.
	 */
	String line = null;
	String ln = "";
	File cacheDir;
	
	ProgressDialog pDialog;
	/**
	 * Set by the cancel handler or a failed fetch, read by the worker thread, and reset to false
	 * there once it has skipped parsing.
	 */
	private boolean bCancel = false;
	

	  public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	  private ProgressDialog mProgressDialog;
	  /**
	   * Set when a row is clicked; the download and tags both build the file name from it.
	   */
	  private String songName;
	 
	  /**
	   * Set by the download dialog's Cancel button, checked after each chunk is written, and
	   * cleared when the copy loop ends.
	   */
	  boolean dCancel = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.albumview);
        
        // Fixes the orientation so turning the device does not rotate the screen while the fetch
        // thread is running.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        
        
        TextView tv = (TextView) this.findViewById(R.id.txtAname);
        tv.setText("Track List: " + MyProperties.getInstance().selectedName);
        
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

        // The dialog is indeterminate and cancelable, so Back or a touch outside it fires
        // onCancel, which flags the cancel and shuts down the client so execute on the worker
        // thread returns.
        this.pDialog = ProgressDialog.show(this, "", "Please have patience....\n\nIt may take few minutes...", true, true,
        	    new DialogInterface.OnCancelListener() {

        	     @Override
        	     public void onCancel(DialogInterface dialog) {
        	      albumviewActivity.this.bCancel = true;
        	   albumviewActivity.this.client.getConnectionManager().shutdown();
        	     }
        	    });
        
		 // The network read runs off the UI thread; list and adapter changes are posted back with
		 // runOnUiThread.
		 Thread thread = new Thread() {
			    @Override
			    public void run() {
			    	
					try {
						albumviewActivity.this.fetchPage();
					} catch (Exception e) {
						Log.e("tag", e.toString());
						// With no response to read, a failed request ends as a cancelled one does.
						bCancel = true;
					}
					// When nothing was cancelled or failed, the worker thread reads the body,
					// closes the reader and then posts the parse.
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
							// Lines are joined with no separator, so doProcess scans one
							// continuous string.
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
							// doProcess and the adapter both run on the UI thread, so item only
							// changes on that thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() { 
									doProcess(ln); 
	
									// Each row map's name, id and url values fill the three text
									// views of the tracklist layout.
									SimpleAdapter itemList = new SimpleAdapter(
											albumviewActivity.this,item,R.layout.tracklist,
											new String[] { "name", "id", "url" },
											new int[] { R.id.rowtext, R.id.rowtext1, R.id.rowtext2 });
									
	
									setListAdapter(itemList);
								}
							});
						}
						
					}
					else
					{
					
					    bCancel = false;
					}
					
					// Reached whatever the outcome, so the dialog always closes, even though the
					// posted parse may still be pending.
					albumviewActivity.this.pDialog.dismiss();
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
	 * Scans val for each "play.php" link, starting from index 1, and stops when indexOf returns
	 * -1. The song id runs from 14 chars past the match up to the next '&'. The query after that
	 * '&' up to '>' is appended to a rebuilt URL. The name is the text from that '>' up to the
	 * next '<'. Example: "play.php?song=1234&x=y>Tune<" gives id "1234", a URL ending
	 * "song=1234&x=y", and name "Tune".
	 */
	public void doProcess(String val) {
			int pos = val.indexOf("play.php", 1);
			int npos = 0;
			String SongID = "";
			String SongName = "";
			String songURL = "";
			
			while (pos > 0) {
				
				
				npos = val.indexOf("&", pos+1);
				// pos + 14 skips "play.php?song=", which is 14 characters long.
				SongID = val.substring(pos+14, npos);
				pos = npos;
				npos = val.indexOf(">", pos+1);
				songURL = "http://m.raag.fm/play.php?song=" + SongID  + "&" + val.substring(pos+1, npos);
				pos = npos;
				npos = val.indexOf("<", pos+1);
				SongName = val.substring(pos+1, npos);
				
				
				// HD entries are skipped
				if(SongName.indexOf("HD")<0)
				{
					HashMap<String, String> tmp = new HashMap<String, String>();
					
					tmp.put("name", SongName);
					tmp.put("id", SongID);
					tmp.put("url", songURL);
					
					item.add(tmp);
				}
				// pos now holds the '<' that ends the name; the next search starts just past it.
				pos = pos + 1;
				pos = val.indexOf("play.php", pos);
			}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the shared static list keeps the next album opened from starting with this
		// album's rows.
		item.clear();
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The adapter's item at this position is the row map that doProcess built.
		HashMap<?, ?> o = (HashMap<?, ?>) this.getListAdapter().getItem(position);
		// songview and startDownload read the URL and name from MyProperties rather than from the
		// intent.
		MyProperties.getInstance().URLdownload = (String) o.get("url");
		songName = (String) o.get("name");
		MyProperties.getInstance().SongName = songName;
		
		// songview's Download answers RESULT_OK; onActivityResult then starts the download.
		Intent intent = new Intent(v.getContext(), songview.class);
        startActivityForResult(intent, 0);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The URL comes from MyProperties, set when the row was clicked; the result intent's
			// data is not used.
			startDownload(MyProperties.getInstance().URLdownload);
		}
	}
 
	/**
	 * Keeps the part of selectedID after its first '=', so "x.php?albumid=42" becomes "42". With
	 * no '=', indexOf gives -1 and the whole string is used. client is stored before execute so
	 * that the cancel handler can shut it down.
	 */
	public void fetchPage() throws URISyntaxException, ClientProtocolException,
			IOException {

		client = new DefaultHttpClient();

		HttpGet request = new HttpGet();

		String strValue = MyProperties.getInstance().selectedID;
		
		strValue = strValue.substring(strValue.indexOf("=")+1);
		
		// The request sends a mobile browser User-Agent header.
		request.setHeader("User-Agent", "Mozilla/5.0 (SymbianOS/9.2; U; Series60/3.1 NokiaE71-1/110.07.127; Profile/MIDP-2.0 Configuration/CLDC-1.1 ) AppleWebKit/413 (KHTML, like Gecko) Safari/413");

		request.setURI(new URI("http://m.raag.fm/album.php?albumid=" + strValue));

		response = client.execute(request);
	}
 
	/**
	 * The transfer runs in an AsyncTask; its callbacks update and close the download dialog on the
	 * UI thread.
	 */
	private void startDownload(String url) { 
		new DownloadFileAsync().execute(url);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	  protected Dialog onCreateDialog(int id) {
	    switch (id) {
	      case DIALOG_DOWNLOAD_PROGRESS:
	        mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Downloading file to: " + cacheDir + "/");
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dCancel = true;
					dialog.dismiss();
					
				}
			});
			 mProgressDialog.show();
			return mProgressDialog;
	      default:
	        return null;
	    }
	 }
	
	/**
	 * Takes the URL as its parameter, reports progress as a percentage string, and returns null on
	 * success or the exception text on failure.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		Uri uri;
		Uri newUri;
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    
		    // makedirs runs first because the dialog message and the output path both use
		    // cacheDir.
		    makedirs();
		    showDialog(DIALOG_DOWNLOAD_PROGRESS);
		 }
		
		@Override
		protected String doInBackground(String... aurl) {
		    int count;
		  
		    try {
		        // Resolving songName into the path can leave cacheDir, for instance through "../";
		        // in that case nothing is downloaded.
		        File outFile = new File(cacheDir + "/" + songName + "(BollywoodSongsAndroidApp).mp3");
		        if (!isInside(cacheDir, outFile)) {
		            return null;
		        }
		   
		        URL url = new URL(aurl[0]);
		        URLConnection conexion = url.openConnection();
		        conexion.connect();
		   
		        // getContentLength returns -1 when the server sends no length.
		        int lenghtOfFile = conexion.getContentLength();
		        Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
		   
		        InputStream input = new BufferedInputStream(url.openStream());
		 
		        String timestamp = DateFormat.getDateTimeInstance().format(new Date());
		   
		        OutputStream output = new FileOutputStream(outFile);
		   
		        byte data[] = new byte[1024];
		 
		        long total = 0;
		   
		        while ((count = input.read(data)) != -1) {
		            total += count;
		            // total * 100 is computed as a long before the division. For example, 512000
		            // of 1024000 bytes gives "50".
		            publishProgress(""+(int)((total*100)/lenghtOfFile));
		            output.write(data, 0, count);
		            // The check comes after the write, so a cancel keeps whatever was written so
		            // far in the file.
		            if(dCancel == true) break;
		        }
		   
		        // Cleared so that the next download starts uncancelled.
		        dCancel = false;
		        output.flush();
		        output.close();
		        input.close();
		    } catch (Exception e) {
		        // onPostExecute tells this failure instead of the saved file.
		        return e.toString();
		    }
		    return null;
		  }
		 
		  /**
		   * Runs on the UI thread; the string from publishProgress is parsed back into an int for
		   * the bar.
		   */
		  protected void onProgressUpdate(String... progress) {
		    Log.d("ANDRO_ASYNC",progress[0]);
		       mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		  }
		 
		  @SuppressWarnings("deprecation")
		@Override
		  protected void onPostExecute(String error) {
		    // The dialog closes before either outcome is reported.
		    dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		    if (error != null) {
		        Toast.makeText(albumviewActivity.this, "Download failed: " + error, Toast.LENGTH_LONG).show();
		        return;
		    }
		    Toast.makeText(albumviewActivity.this, "File saved to: " + cacheDir + "/",
				      Toast.LENGTH_LONG).show();
		    
		        runOnUiThread(new Runnable() {
		          @Override
		          public void run() {
		        	  tags();
		          }
		        });

			// Ask the media scanner to pick up the new file
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, 
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));

		  }
		  
		  
		  
		  /**
		   * Reads the ID3 tags of the downloaded file and sets artist to a fixed app name, album
		   * to selectedName and title to songName, dropping comments and pictures. It writes the
		   * result to a copy whose name ends ".mp31", deletes the original and renames the copy to
		   * the original name. Finally it appends the name to the download list.
		   */
		  public void tags() {
			File src = new File(cacheDir + "/" + songName + "(BollywoodSongsAndroidApp).mp3");
			// Both the file and its ".mp31" temp sibling must resolve inside cacheDir.
			if (!isInside(cacheDir, src) || !isInside(cacheDir, new File(src.getPath() + "1"))) {
				return;
			}
				
		         MusicMetadataSet src_set = null;
				try {
					src_set = new MyID3().read(src);
				} catch (ID3ReadException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				// A file that can't be read as an MP3 stays as it was downloaded.
				if (src_set == null) return;

		        MusicMetadata meta = (MusicMetadata) src_set.getSimplified(); 
		          
		        String artist = meta.getArtist();
				  String album = meta.getAlbum();
				  String title = meta.getSongTitle();
				  
				  meta.setArtist("BollywoodSongsAndroidApp");
				  meta.setAlbum(MyProperties.getInstance().selectedName);
				  meta.setSongTitle(songName);
		        //explicitly removing all comments, pictures, etc should be done like this
		        meta.setComments(null);
		        meta.setPictures(null);

		        File dst = new File(cacheDir + "/" + songName + "(BollywoodSongsAndroidApp).mp31");

		        try {
					new MyID3().write(src, dst, src_set, meta);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ID3WriteException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

		        // The original is removed before the tagged copy takes over its name.
		        src.delete();
		        
		        dst.renameTo(new File(cacheDir + "/" + songName + "(BollywoodSongsAndroidApp).mp3"));

		        // The Downloads screen lists the names recorded here, one a line.
		        SharedPreferences prefs = getSharedPreferences(downloadmanager.PREFS_PRIVATE, MODE_PRIVATE);
		        // Appends the name and a newline to the saved string, keeping earlier names. A
		        // name downloaded twice is recorded twice.
		        prefs.edit().putString(downloadmanager.KEY_PRIVATE, prefs.getString(downloadmanager.KEY_PRIVATE, "") + songName + "\n").commit();
		}
	  
	  }
	
	/**
	 * With external storage mounted, uses a folder named after the album under a base folder on
	 * that storage. It falls back to the base folder itself if the album name resolves outside it,
	 * for example through "..". Otherwise it uses the app's cache directory. The folder is then
	 * created if missing, and the mkdirs result is not checked.
	 */
	public void makedirs(){
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			 File baseDir = new File(Environment.getExternalStorageDirectory(), "/BollywoodSongs/");
			 cacheDir = new File(Environment.getExternalStorageDirectory(), "/BollywoodSongs/" + MyProperties.getInstance().selectedName + "/");
			 if (!isInside(baseDir, cacheDir)) {
				 cacheDir = baseDir;
			 }
			
			}
		else {
			cacheDir = this.getCacheDir();
		}
		
		//Create the directory if it doesn't exist
		if (cacheDir.exists() != true){
			 cacheDir.mkdirs();
		}
		

	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
	 * keeps "/a/bc" from counting as inside "/a/b". Any IOException counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	}
	
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	AdView adView;
}
