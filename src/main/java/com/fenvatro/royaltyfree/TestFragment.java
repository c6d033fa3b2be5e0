/*
 * Builds one pager page whose kind is chosen by its content string: a Top or New list filled by a
 * background downloader, a list of files in the Music Downloader folder, or a centred text label
 * for any other string. The content arrives through newInstance, survives recreation through the
 * saved-state bundle, and is matched in onCreateView. The downloaded page's tap handler shares
 * static state with OnlineMain and PlayerService: it swaps the highlighted row, then starts a
 * UrlParser for a new song or pauses and resumes the current one. Most fields are static, so each
 * new page replaces what the previous one stored.
 */
package com.fenvatro.royaltyfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TestFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * The row last drawn as playing on the downloaded page; a tap resets it to the play look
     * before the tapped row takes its place.
     */
    public static View kohneView;
    public static ListView listview;
    
    public static View topView;
    public static View downloaded;
    
    public static ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Replaced each time initDownloaded or reloadDownloaded runs, so it always belongs to the most
	 * recently built downloaded list.
	 */
	public static DownloadedArrayAdapter directoryList;
	/**
	 * Display names with the extension removed; fileDirectList holds the full paths in the same
	 * order, so index i in one matches index i in the other.
	 */
	public static List<String> fileList;
	public static List<String> fileDirectList;
	
	/**
	 * Static, so every instance shares the context from the most recent newInstance or onCreateView call.
	 */
	public static Context context;
	
	/**
	 * Assigns the shared static context on every call, so creating any page changes the context
	 * seen by all the others.
	 */
	public static TestFragment newInstance(String content, Context ctx) {
        TestFragment fragment = new TestFragment();
        context = ctx;
        fragment.mContent = content;
        
        return fragment;
    }

    /**
     * Shown as the label of the fallback page if no content was ever set or restored.
     */
    private String mContent = "???";
  
    public MusicDownloader topDownloader; 
    public MusicDownloaderNew newDownloader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is only restored when the bundle carries it; otherwise the value set by
        // newInstance, or the default, stays.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            System.out.println(mContent);
        }
    }
    
    /**
     * Keeps the inflated layout in the static topView, then hands its list and refresh layout,
     * along with OnlineMain's play and loading controls, to a MusicDownloader that fills the list
     * from urlForParse.
     */
    private View initTop(LayoutInflater inflater, Context context, String urlForParse) {
    	topView = inflater.inflate(R.layout.top, null);
    	ListView listview = (ListView) topView.findViewById(R.id.listview);
    	LinearLayout refreshInternet = (LinearLayout) topView.findViewById(R.id.refreshInternet);
    	topDownloader = new MusicDownloader(getActivity(), listview, topView, context, OnlineMain.mPlay, OnlineMain.loadPlay, urlForParse, refreshInternet);
    	
    	// The thread pool lets this page's loader run at the same time as the New page's loader
    	// instead of waiting behind it.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		topDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
    		topDownloader.execute();
    	}
    	return topView;
    }
    
    /**
     * Same setup as initTop with a MusicDownloaderNew, except the layout is not kept in a static
     * field.
     */
    private View initNew(LayoutInflater inflater, Context context, String urlForParse) {
    	View newView = inflater.inflate(R.layout.top, null);
    	ListView listview = (ListView) newView.findViewById(R.id.listview);
    	LinearLayout refreshInternet = (LinearLayout) newView.findViewById(R.id.refreshInternet);
    	newDownloader = new MusicDownloaderNew(getActivity(), listview, newView, context, OnlineMain.mPlay, OnlineMain.loadPlay, urlForParse, refreshInternet);
    	
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		newDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
    		newDownloader.execute();
    	}
    	return newView;
    }
    
    /**
     * Lists the Music Downloader folder on external storage, binds it to a DownloadedArrayAdapter,
     * and installs the tap handler; it also sets the static listview that reloadDownloaded relies
     * on.
     */
    public View initDownloaded(LayoutInflater inflater, Context context) {
    	fileList = new ArrayList<String>();
    	fileDirectList = new ArrayList<String>();
    	
        downloaded = inflater.inflate(R.layout.downloaded, null);
        listview = (ListView) downloaded.findViewById(R.id.downloadedList);
        File root = new File(Environment.getExternalStorageDirectory() + "/Music Downloader/");
        System.out.println("root=" + root);
        // Creating the folder first means that on a fresh install the list starts empty rather
        // than missing.
        root.mkdirs();
        // listFiles returns null when the path is not a readable directory; the null check then
        // leaves both lists empty.
        File[] list = root.listFiles();
        System.out.println("files=" + list);
        fileList.clear();
        if(list != null) {
            // Every occurrence of ".mp3" is removed, so "song.mp3" is shown as "song"; both loops
            // walk the same array, which keeps names and paths aligned.
            for (File f : list) {
                fileList.add(f.getName().replace(".mp3", ""));
            }
            for (File f : list) {
                fileDirectList.add(f.getPath());
            }
        }
        
        directoryList = new DownloadedArrayAdapter(context, fileList, fileDirectList, listview);
        listview.setAdapter(directoryList);  
        listview.setOnItemClickListener(new OnItemClickListener() {
	    	
	    	// Shows the loading indicator first; each branch below that ends the handler with the
	    	// player button showing hides it again.
	    	@SuppressLint("NewApi") public void onItemClick(
	    		  AdapterView<?> parent, final View v, int position, long id) {
	    		  
	    		OnlineMain.mPlay.setVisibility(View.GONE);
	    		OnlineMain.loadPlay.setVisibility(View.VISIBLE);
	    		
				// When a row was already selected, the row held in kohneView is drawn back with
				// the play icon on white before the new one is marked.
				if(directoryList.getSelectedPosition() != -1) {
					int listPos = StableArrayAdapter.selectedPos;
					View kView = listview.getChildAt(listPos);
					System.out.println(kView);
					ImageView playWhite = (ImageView) kohneView.findViewById(R.id.tempPlay);
					playWhite.setBackgroundResource(R.drawable.play);
					
					kohneView.setBackgroundResource(R.color.white);
				}
				
				kohneView = v;
				ImageView tempPlay = (ImageView) v.findViewById(R.id.tempPlay);
				tempPlay.setBackgroundResource(R.drawable.pause);
				
				v.setBackgroundResource(R.color.oranjivi);
				
				// Three cases: a different row starts a new song through UrlParser; the selected
				// row while playing is paused; the selected row while not playing is resumed.
				if(position != DownloadedArrayAdapter.selectedPos) {
					directoryList.setSelectedPosition(position);
					if(PlayerService.isRun) {
						PlayerService.bagla();
					}
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// Passes the tapped position, the activity and the number of files; the
						// value 3 is passed exactly as written.
						new UrlParser(position, OnlineMain.activity, fileList.size(), 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new UrlParser(position, OnlineMain.activity, fileList.size(), 3).execute();
					}
				} else if(position == DownloadedArrayAdapter.selectedPos && PlayerService.mp.isPlaying()) {
					OnlineMain.mPlay.setBackgroundResource(R.drawable.play);
					tempPlay.setBackgroundResource(R.drawable.play);
					OnlineMain.mPlay.setVisibility(View.VISIBLE);
					OnlineMain.loadPlay.setVisibility(View.GONE);
					PlayerService.mp.pause();
				} else {
					OnlineMain.mPlay.setBackgroundResource(R.drawable.pause);
					tempPlay.setBackgroundResource(R.drawable.pause);
					OnlineMain.mPlay.setVisibility(View.VISIBLE);
					OnlineMain.loadPlay.setVisibility(View.GONE);
					PlayerService.mp.start();
				}
	    	  }
	    });
	      
	      // When the player service is already running, it is sent a resume request once the list
	      // has been built.
	      if(PlayerService.isRun) {
    	     Intent intent = new Intent(OnlineMain.activity, PlayerService.class);
    	     intent.putExtra("songIndex", 1);
    	     intent.putExtra("state", "resume");
    	     OnlineMain.activity.startService(intent);
	      }
        return downloaded;
    }
    
    /**
     * Rebuilds the lists and adapter without creating the folder, and reuses the static listview,
     * so initDownloaded must have run first or listview is still null.
     */
    public static void reloadDownloaded(LayoutInflater inflater, Context context) {
    	fileList = new ArrayList<String>();
    	fileDirectList = new ArrayList<String>();
        File root = new File(Environment.getExternalStorageDirectory() + "/Music Downloader/");
        File[] list = root.listFiles();

        fileList.clear();
        if(list != null) {
            for (File f : list) {
                fileList.add(f.getName().replace(".mp3", ""));
            }
            for (File f : list) {
                fileDirectList.add(f.getPath());
            }
        }
        
        directoryList = new DownloadedArrayAdapter(context, fileList, fileDirectList, listview);
        listview.setAdapter(directoryList);  
        listview.setOnItemClickListener(new OnItemClickListener() {
	    	
	    	@SuppressLint("NewApi") public void onItemClick(
	    		  AdapterView<?> parent, final View v, int position, long id) {
	    		  
	    		OnlineMain.mPlay.setVisibility(View.GONE);
	    		OnlineMain.loadPlay.setVisibility(View.VISIBLE);
	    		
				if(directoryList.getSelectedPosition() != -1) {
					int listPos = StableArrayAdapter.selectedPos;
					View kView = listview.getChildAt(listPos);
					System.out.println(kView);
					ImageView playWhite = (ImageView) kohneView.findViewById(R.id.tempPlay);
					playWhite.setBackgroundResource(R.drawable.play);
					
					kohneView.setBackgroundResource(R.color.white);
				}
				
				kohneView = v;
				ImageView tempPlay = (ImageView) v.findViewById(R.id.tempPlay);
				tempPlay.setBackgroundResource(R.drawable.pause);
				
				v.setBackgroundResource(R.color.oranjivi);
				
				if(position != DownloadedArrayAdapter.selectedPos) {
					directoryList.setSelectedPosition(position);
					if(PlayerService.isRun) {
						PlayerService.bagla();
					}
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new UrlParser(position, OnlineMain.activity, fileList.size(), 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new UrlParser(position, OnlineMain.activity, fileList.size(), 3).execute();
					}
				} else if(position == DownloadedArrayAdapter.selectedPos && PlayerService.mp.isPlaying()) {
					OnlineMain.mPlay.setBackgroundResource(R.drawable.play);
					tempPlay.setBackgroundResource(R.drawable.play);
					OnlineMain.mPlay.setVisibility(View.VISIBLE);
					OnlineMain.loadPlay.setVisibility(View.GONE);
					PlayerService.mp.pause();
				} else {
					OnlineMain.mPlay.setBackgroundResource(R.drawable.pause);
					tempPlay.setBackgroundResource(R.drawable.pause);
					OnlineMain.mPlay.setVisibility(View.VISIBLE);
					OnlineMain.loadPlay.setVisibility(View.GONE);
					PlayerService.mp.start();
				}
	    	  }
	    });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Pages the system restores after recreation skip newInstance, so they set it here.
        context = getActivity();

        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(mContent);
        // setTextSize takes sp, which already scale with the screen's density.
        text.setTextSize(20);
        text.setPadding(20, 20, 20, 20);
        
        String topUrl = "http://catalog.example/lists/urlstop.txt";
        String newUrl = "http://catalog.example/lists/urlsnew.txt";
        System.out.println(mContent);

        // Tested in order Top, Downloaded, New using contains; for example, "Search" matches none
        // of them and falls through to the text page.
        if(mContent.contains(TestFragmentAdapter.CONTENT[0])) {
        	v = initTop(inflater, context, topUrl);
        } else if(mContent.contains(TestFragmentAdapter.CONTENT[2])) {
        	v = initDownloaded(inflater, context);
        } else if(mContent.contains(TestFragmentAdapter.CONTENT[1])) {
        	v = initNew(inflater, context, newUrl);
        } else {
            // Fallback page: the label built above, centred in a layout that fills the parent.
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.CENTER);
            layout.addView(text);
            v=layout;
        }
        return v;
    }
   
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the content so onCreate can choose the same page type after the fragment is
        // recreated.
        outState.putString(KEY_CONTENT, mContent);
    }
}
