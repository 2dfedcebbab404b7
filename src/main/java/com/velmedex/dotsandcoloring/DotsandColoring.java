/*
 * Home screen of the app: it shows a grid of five entries that open drawing, blackboard or web
 * screens. It sets up ads according to AppConstants.MMEDIA and offers a Share menu action. At
 * creation it starts a background SettingsGrabber. The grabber refreshes a cached config file from
 * the network when the copy is missing or older than three days, then parses it into AppConstants
 * and AdUtils fields. When the parsed version line names a newer build for the configured store,
 * the worker posts message 10 to the main-thread handler, which asks the user whether to open the
 * store page. AppConstants.LOADED is set after the worker's download and parse steps return.
 */
package com.velmedex.dotsandcoloring;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DotsandColoring extends SherlockActivity implements  AdapterView.OnItemClickListener, View.OnClickListener{  

	private Display display;
	private GridView gridView;
	private AdView ad;
    RefreshHandler refreshHandler;

	private ProgressDialog mProgressDialog;
	/**
	 * Parallel to labels: index i gives the icon and caption of grid cell i, and onItemClick maps
	 * the same index to a screen, so these must keep the same order and length.
	 */
	private int[] icons = {R.drawable.cartoons_icon,R.drawable.shapes_icon, R.drawable.fruits_icon, R.drawable.doodle, R.drawable.apps};	
	private String[] labels = {"Coloring","Shapes", "Fruits","Doodle Me","Free Apps"};
	/**
	 * Stays null when the cache directory is missing or not writable; SettingsGrabber then neither
	 * downloads nor parses anything.
	 */
	private File settings; 
	private String settingsfile = "kb61.cfg";  
	/**
	 * Written by the SettingsGrabber thread just before it posts message 10, and read by updateApp
	 * on the main thread.
	 */
	public String updateUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be applied before super.onCreate and setContentView so the inflated
		// views pick it up.
		setTheme(SampleList.THEME);
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
	    gridView = (GridView)findViewById(R.id.home_grid);	
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_banner));		
		getSupportActionBar().setHomeButtonEnabled(true);  	  
	    getSupportActionBar().setTitle("Dots Drawing & Coloring");
	    ad =(AdView)findViewById(R.id.ad);
	    
	    // MMEDIA is read here before this activity's SettingsGrabber has started, so it holds an
	    // earlier or default value; only this branch creates refreshHandler, which is why onResume
	    // and onPause null-check it.
	    if(AppConstants.MMEDIA){      
		    AdUtils.setAdSize(this, ad);
	        AdUtils.initMMAdView(this);
	        refreshHandler = new RefreshHandler(AdUtils.adViewFromXml); 
	    }else{
	    	AdUtils.initAdMobView(ad);
	    }
	    
	    ImageUtilities.initMemCache(getApplicationContext());
	    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // Keep the settings file in the app's internal cache
	    File root = getCacheDir();
		
		if(root != null && root.canWrite())
			settings = new File(root, settingsfile);
		
		// Network and file I/O in downloadSettings run on this worker thread rather than the main
		// thread.
		Thread settingsGrabber = new Thread(new SettingsGrabber(true));  
		settingsGrabber.start();  
	} 
		
	@Override
	public void onResume(){
		super.onResume();	    
	    // A fresh adapter is set on every resume, so the grid is rebuilt each time the screen
	    // comes back.
	    gridView.setAdapter(new HomeImageAdapter(this));
		gridView.setOnItemClickListener(this);
		if (refreshHandler != null) { 
			refreshHandler.onResume(); 
        }
	}
	
	@Override 
    public void onPause() {
		super.onPause(); 
		if (refreshHandler != null) {
            refreshHandler.onPause(); 
        }             
    }
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add("Share")
        .setIcon(R.drawable.ic_share)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The item is matched by its title, so this string must equal the one added in
	    // onCreateOptionsMenu.
	    if( ((String)item.getTitle()).equals("Share")){
	        Intent i = new Intent(Intent.ACTION_SEND);
		    i.setType("text/plain");
		    i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
		    i.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_msg));
		    startActivity(Intent.createChooser(i,getResources().getString(R.string.app_name)));
	    }
	    
	    return true;
	}
     
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	    
	}	

	public void displayErrorMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Unable to connect to network. Please check network settings")  
		       .setCancelable(false) 
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               
		           }
		       });   		
		AlertDialog alert = builder.create();
		alert.show();  
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long item) {
		Intent intent = null;
		
		// Both static indexes are reset to 0 on every tap, whichever screen is chosen.
		AppConstants.currentIndex =0;
		AppConstants.DRAWING_INDEX = 0;
		
		// Positions follow the order of icons and labels: 0 to 2 all open CartoonsDrawing and
		// differ only by SELECTED_CATEGORY, 3 opens BlackBoard, and 4 opens MyWebView without
		// changing the category.
		switch(position){			
		case 0:
			AppConstants.SELECTED_CATEGORY = 0;
			intent = new Intent(this, CartoonsDrawing.class);
			break;
				
		case 1:
			AppConstants.SELECTED_CATEGORY = 1;
			intent = new Intent(this, CartoonsDrawing.class);
			break;
		case 2:
			AppConstants.SELECTED_CATEGORY = 2;
			intent = new Intent(this, CartoonsDrawing.class);
			break;
		case 3:
			AppConstants.SELECTED_CATEGORY = 3;
			intent = new Intent(this, BlackBoard.class);
			break;
		
		case 4:
			intent = new Intent(this, MyWebView.class);
			break;		
		}
		
		startActivity(intent);			
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MyWebView.class);
		startActivity(intent); 
	}
	
	public class HomeImageAdapter extends BaseAdapter  
	{
		Context mContext;
		public HomeImageAdapter(Context context)
		{
			mContext = context;
		}
		public int getCount() {
			return icons.length;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Reuses convertView when the grid offers one; the icon is looked up under the key item_
		 * plus its resource id and is decoded and cached only on a miss, so an icon that stays
		 * cached is not decoded again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView; 
			if(convertView == null)
			{
				itemView = getLayoutInflater().inflate(R.layout.grid_item,null); 
			}
			else
				itemView = convertView;
 			
			TextView tv = (TextView)itemView.findViewById(R.id.grid_item_text);  
			tv.setText(labels[position]);   
			
			ImageView iv = (ImageView)itemView.findViewById(R.id.grid_item_image); 
			Bitmap bitmap;
			bitmap = ImageUtilities.getBitmapFromMemCache(mContext, "item_"+icons[position]);
			if(bitmap == null)
			{
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), icons[position]); 
				iv.setImageBitmap(bitmap);
				ImageUtilities.addBitmapToMemoryCache("item_"+icons[position], bitmap); 
			}
			else
			{
				iv.setImageBitmap(bitmap);
				
			}
			
			return itemView;
		}
	}
		
	/**
	 * Created with the activity on the main thread, so messages posted from SettingsGrabber are
	 * handled on the UI thread, where dialogs can be shown; 10 prompts for an update and 1 shows
	 * the network error.
	 */
	private Handler handler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case 10: 
            		updateApp(); 
            		break; 
            		
            	case 1:
            		displayErrorMessage();
            		break;
            }
        }
    };
    
    protected void updateApp() {	
    	// Copied into a final local so the click listener uses the URL present when the dialog was
    	// built.
    	final String url = updateUrl;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("Application Update available. Do you want to update now?")  
		       .setCancelable(false) 
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	   Intent myIntent = null ;

		    	   public void onClick(DialogInterface dialog, int id) {
		    		   try{
		    			   myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		    			   startActivity(myIntent);
		    		   }catch(Exception e){
		    			   myIntent = new Intent(DotsandColoring.this, MyWebView.class);
		    			   startActivity(myIntent);
		    		   }		    		  
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = dialog.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		
		alert.show();
	}    
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process rather than only finishing this activity.
		if((keyCode == KeyEvent.KEYCODE_BACK))
		{
			try{
				android.os.Process.killProcess(android.os.Process.myPid());
			}catch(Exception e){

			}

		}
		return super.onKeyDown(keyCode, event);
	}
	
	 public class SettingsGrabber implements Runnable{
		 
		 private int retryCount = 5;
		 private boolean parsedSuccessfully = false;
		 boolean offlineFileAvailable;
		 public SettingsGrabber(boolean offlineFileAvailable){
			 this.offlineFileAvailable = offlineFileAvailable; 
		 }
		 
		  public void run(){ 
			  // When settings is null, or the download is skipped or fails, the cached file is
			  // parsed instead; a successful download has already parsed the new file.
			  if(settings==null || !downloadSettings()){
				 parseDocument();
			  }
			  AppConstants.LOADED = true;
		  }
		  
		  private void parseDocument(){
			  String str;
			  String []toks;
			  try{
				  if(settings!=null && settings.exists()){
					  BufferedReader b = new BufferedReader(new FileReader(settings));
					  while((str = b.readLine())!=null){
						  // Lines have the form KEY:VALUE; a line with no colon or with more than
						  // one splits into a count other than 2 and is skipped.
						  toks = str.split(":");
						  if(toks.length==2){
							  
							  if(toks[0].equals("CHILD_DIRECTED")){
								  // Any value other than the exact TRUE, including lowercase true,
								  // sets the flag to false.
								  if(toks[1].equals("TRUE"))
									  AppConstants.CHILD_DIRECTED = true;
								  else
									  AppConstants.CHILD_DIRECTED = false;								  
							  }else if(toks[0].equals("MMEDIA")){
								  if(toks[1].equals("TRUE"))
									  AppConstants.MMEDIA = true;
								  else
									  AppConstants.MMEDIA = false;								  
							  }else if(toks[0].equals("MMEDIA_ID")){
								  // The value NO keeps the current AdUtils.MMID; any other value
								  // replaces it after trimming.
								  if(!(toks[1].trim().equals("NO")))
									  AdUtils.MMID = toks[1].trim();
							  }else if(toks[0].equals("VERSION")){
									try { 										
										int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;									
										// The version value holds three dash-separated version
										// codes, matched against R.string.store_name: index 0 for
										// googleplay, 1 for amazon and 2 for samsung. For example,
										// VERSION:12-11-10 on a googleplay build with versionCode
										// 11 gives 12 > 11 and posts an update prompt. A samsung
										// build with versionCode 10 gets no prompt, since 10 is
										// not greater.
										toks = toks[1].split("-");	
										
										if(getResources().getString(R.string.store_name).equals("samsung")){
											if(Integer.parseInt(toks[2])>version){
												updateUrl = "samsungapps://ProductDetail/"+getPackageName();												
												handler.sendEmptyMessage(10);												
											}
										}else if(getResources().getString(R.string.store_name).equals("googleplay")){
											if(Integer.parseInt(toks[0])>version){
												updateUrl = "market://details?id="+getPackageName();
												handler.sendEmptyMessage(10);
											}
										}else if(getResources().getString(R.string.store_name).equals("amazon")){
											if(Integer.parseInt(toks[1])>version){
												updateUrl = "amzn://apps/android?p="+getPackageName();
												handler.sendEmptyMessage(10);
											}
										}
										
						            } catch (PackageManager.NameNotFoundException e) {
						            	e.printStackTrace();						            	
						            }catch(Exception e){ 
						            	e.printStackTrace();
						            } 
							  } 							  
						  }
					  }
					  b.close();
				  } 
			  }catch(FileNotFoundException e){
				  e.printStackTrace();
			  }catch(IOException e){
				  e.printStackTrace();
				} catch(Exception e){  
					e.printStackTrace();
				}
		  }
		  
		  private boolean downloadSettings(){  
			  // Only refresh the settings file when it is older than three days
			  if(settings.exists() && settings.lastModified() > System.currentTimeMillis() - 3*24*60*60*1000)
		        	return false;
		        
		        try
		        {
			        URL settingsUrl = new URL("http://apps.dotsapp.example/kc/kb6.cfg");
			        
			        HttpURLConnection conn = (HttpURLConnection)settingsUrl.openConnection();
			        if(conn != null)
			        {
			        	conn.setDoInput(true);
			        	conn.connect();
			        
				        int length;
				        length = conn.getContentLength();
				        // A zero or unknown (-1) content length skips the download and leaves the
				        // existing file in place.
				        if(length > 0)
				        {
					        InputStream is = conn.getInputStream();				        
					        BufferedInputStream bis = new BufferedInputStream(is);
					        // Data is written to a .part file first and replaces settings only
					        // after the whole stream has been copied; if the copy throws, the
					        // catch below returns false before the rename and the cached file
					        // stays as it was.
					        File part = new File(settings.getPath() + ".part");
					        FileOutputStream fos = new FileOutputStream(part);
					        byte [] buffer = new byte[1024];			        
					        
					        int count;
					        try {
						        while((count = bis.read(buffer, 0, 1024)) != -1)
						        {
							       fos.write(buffer, 0, count);
						        }
					        } finally {
						        fos.close(); 
						        bis.close();
						        conn.disconnect();
					        }
					
					        try {
								Thread.sleep(200);
							} catch (InterruptedException e) { 
								e.printStackTrace();
							}  
					        part.renameTo(settings);
					        parseDocument();
					        // Returning true tells run that the new file has already been parsed.
					        return true;
				        }
			        }
		        }
		        catch (IOException e) {
					e.printStackTrace();	
				}catch (Exception e) {
					e.printStackTrace();	
				}    
				return false;
		  }
	 }
}
