/*
 * Fetches a search results page with Jsoup in the background, takes each result link's text as its
 * display name and part of its href as a key, then lists them on the UI thread through
 * StableArrayAdapterSearch. Results go into static arrays and a static adapter that PlayerService
 * and other classes read. Tapping a new row starts loading that track through a UrlParser with
 * type 2; tapping the selected row pauses or resumes the shared PlayerService.mp. On failure a
 * retry view runs a new task with the same arguments.
 */
package com.fenvatro.royaltyfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class SearchMusicDownloader extends AsyncTask<Void,Void,Void>{
	
	LinearLayout searchProgress;
	LinearLayout refreshInternet;
	ListView listview;
    public static RelativeLayout onLoadPlayer;
    public static RelativeLayout onPlayPlayer;
    public static ProgressBar pBarPlay;
	public static String playLink;
	public static StableArrayAdapterSearch adapter;
	public static String data[];
	public static String downloadLink[];
	/**
	 * True only when the page was fetched and parsed without an exception; written in
	 * doInBackground and read in onPostExecute.
	 */
	public static boolean hasInternet = false;
	String musicName[];
	String artistName[];
	View topView;
	Context context;
	public Button mPlay;//Playerin Root Buttonu
	public ProgressBar loadPlay; // Playerin Root Progress Bar-a
	public static Activity activity;
	/**
	 * Row view last highlighted in this list; PlayerService.setView reads it when type is 2.
	 */
	public static View kohneView;
	public View myView;
	public String urlForParse;
	
	public SearchMusicDownloader(Activity myactivity,ListView listview, Context context,Button mPlay,ProgressBar loadPlay,String urlForParse,LinearLayout searchProgress,LinearLayout refreshInternet) {
		// Stored in a static field, so the latest instance's activity is the one the click handler
		// uses.
		activity = myactivity;
		this.listview = listview;
		this.context = context;
		this.mPlay = mPlay;
		this.loadPlay = loadPlay;
		this.urlForParse = urlForParse;
		this.searchProgress = searchProgress;
		this.refreshInternet = refreshInternet;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		searchProgress.setVisibility(LinearLayout.VISIBLE);
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {	          
		try {
			// Blocking fetch with a 10 second timeout, so it must run in doInBackground.
			Document doc = Jsoup.connect(urlForParse).userAgent("Desktop").timeout(10000).get();	 	 	        
	        String title = doc.title();
	        System.out.println("title : " + title);

	        Elements links = doc.select("tr.search-results__item td.track a[href]");
	        // The arrays are sized to the match count so data[i] and downloadLink[i] describe the
	        // same result.
	        downloadLink = new String[links.size()];
	        artistName = new String[links.size()];
	        musicName = new String[links.size()];
	        data = new String[links.size()];
	        int downloadIndex = 0;
	        for(Element e : links){
	        	data[downloadIndex] = e.text();		        	

	        	// Example: an href "/a/b/name.shtml" splits into "", "a", "b", "name.shtml", so
	        	// the key is "name"; an href with fewer than three slashes throws, which the
	        	// general catch turns into hasInternet = false.
	        	String[] temp = e.attr("href").split("/");
	        	downloadLink[downloadIndex] = temp[3].replace(".shtml", "");
	        	downloadIndex++;
	        }
	        hasInternet = true;
	 	 	        
		 }catch (IOException e) {
			 e.printStackTrace();
			 hasInternet = false;
		 }
		 catch (Exception e) {
			 Log.e("log_tag", "Error in http connection"+e.toString());
			 hasInternet = false;
		 }
		return null;
	}
	
	 @Override
	 protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if(hasInternet){
			ArrayList<String> list = new ArrayList<String>();
		   	for (int i = 0; i < data.length; ++i) {
		   	    list.add(data[i]);
		   	}
		    adapter = new StableArrayAdapterSearch(context,data,downloadLink);
		    listview.setAdapter(adapter);
		    listview.setVisibility(LinearLayout.VISIBLE);
			searchProgress.setVisibility(LinearLayout.GONE);
		    refreshInternet.setVisibility(LinearLayout.GONE);
		    listview.refreshDrawableState();
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	
	          mPlay.setVisibility(View.GONE); 
	          loadPlay.setVisibility(View.VISIBLE);
	          ImageView playPauseView;
	          
	          // Mueyyen musiqiyede klik etdiyimizde diger musiqilerin state-I initial state-e oturulur ki yerde qalmasinlar
	          if(adapter.getSelectedPosition() != -1){
		        	int oldPos = StableArrayAdapterSearch.selectedPos;
		        	View oldView = listview.getChildAt(oldPos);		            
		        	System.out.println(oldView);
		        	
		        	playPauseView = (ImageView) kohneView.findViewById(R.id.tempPlay);
					playPauseView.setBackgroundResource(R.drawable.play);
					kohneView.setBackgroundResource(R.color.white);
	          	  }
	          // The tapped row becomes kohneView and shows the pause icon and highlight at once,
	          // before the track has loaded.
	          kohneView = view;
	          playPauseView = (ImageView) view.findViewById(R.id.tempPlay);
	            
	          playPauseView.setBackgroundResource(R.drawable.pause);
	          
	          view.setBackgroundResource(R.color.oranjivi);
	          
	          // A different row records the selection, stops any running service so its player is
	          // released, and starts a UrlParser; from Honeycomb on, THREAD_POOL_EXECUTOR lets it
	          // run without queuing behind other AsyncTasks.
	          if(position != StableArrayAdapterSearch.selectedPos){
	          	  adapter.setSelectedPosition(position);
		  		  if(PlayerService.isRun){
		  			  PlayerService.bagla();
		  		  }
		  		  
	              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

	            	  new UrlParser(position, activity, data.length, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	              }
	              else {
	            	  new UrlParser(position, activity, data.length, 2).execute();
	              }
	          }
	          else {
	        	  // Tapping the selected row toggles the shared player directly without restarting
	        	  // the service, and undoes the spinner shown at the start of the click.
	        	  if(position == StableArrayAdapterSearch.selectedPos && PlayerService.mp.isPlaying()){
                	  mPlay.setBackgroundResource(R.drawable.play);				      	    			  
                	  playPauseView.setBackgroundResource(R.drawable.play);
                	  mPlay.setVisibility(View.VISIBLE); 
                	  loadPlay.setVisibility(View.GONE);
                      PlayerService.mp.pause();
	        	  }
	        	  else {
	            	  mPlay.setBackgroundResource(R.drawable.pause);
	            	  playPauseView.setBackgroundResource(R.drawable.pause);
	            	  mPlay.setVisibility(View.VISIBLE); 
                	  loadPlay.setVisibility(View.GONE);
                      PlayerService.mp.start();
	        	  }
	          }
	        }
		});
		// A running service gets a "resume" intent, which rebinds its controls and keeps its song
		// fields; playback restarts only if 1 differs from PlayerService.currentSongIndex.
		if(PlayerService.isRun){
	      	 Intent intent = new Intent(activity, PlayerService.class);
	      	  intent.putExtra("songIndex", 1);
	      	  intent.putExtra("state","resume");
	      	
	      	  activity.startService(intent);
		}	
		}
		else{
			searchProgress.setVisibility(LinearLayout.GONE);
		    listview.setVisibility(LinearLayout.GONE);
		    refreshInternet.setVisibility(LinearLayout.VISIBLE);
		    System.out.println(refreshInternet.getVisibility());
		    // Retry builds a new task because an AsyncTask instance can execute only once.
		    refreshInternet.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
			public void onClick(View v) {
				new SearchMusicDownloader(
						activity, listview, context,
						mPlay, loadPlay, urlForParse,
						searchProgress,
						refreshInternet).execute();
			}
		});
	 }
  }
}
