/*
 * Plays one audio stream at a time as a started Android service, driving the static MediaPlayer in
 * mp and the player controls owned by OnlineMain. Each "start" intent sets the stream URL, list
 * position, list length and source type, and marks the matching row through the adapters' static
 * selectedPos fields. When songIndex differs from the last one, it prepares and starts playback on
 * a worker thread and posts an ongoing notification. Next, previous, repeat, shuffle and
 * completion each stop the service through bagla and pass the new position to a UrlParser. A
 * Handler refreshes the seek bar every 100 ms, and a phone state listener pauses playback during
 * calls.
 */
package com.fenvatro.royaltyfree;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class PlayerService extends Service  implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Static so the state outlives each service instance that bagla stops; turning one of repeat
	 * and shuffle on in onClick turns the other off.
	 */
	public static 
	boolean isRepeat = false;
	public static boolean isShuffle;
	
	private Button btnPlay;
	private Button btnNext;
	private Button btnPrevious;
	private Button btnRepeat;
	private Button btnShuffle;
	private ProgressBar loadPlay;
	private SeekBar songProgressBar;
	
	/**
	 * Index last passed to playSong; -1 means nothing has played yet, and onDestroy resets it so
	 * the next start intent always plays.
	 */
	public static int currentSongIndex = -1;
	
	/**
	 * True from playSong until onDestroy; SearchMusicDownloader reads it to decide whether to stop
	 * or refresh the running service.
	 */
	public static Boolean isRun = false;
	public String songName;
	public String urlCode;
	/**
	 * Source list of the current track, set only by a "start" intent and read by setView to find
	 * the row whose icon follows play and pause.
	 */
	public static int type = 0;
	public static Activity activity;
	/**
	 * Index of the current track within its list; next and previous compute neighbours from it and
	 * datalength, the list's size.
	 */
	public static int position;
	public static int datalength;
	/**
	 * Static so other classes can pause and start playback directly; each instance creates it in
	 * onCreate and releases it in onDestroy.
	 */
	public static MediaPlayer mp;
	private Handler progressBarHandler = new Handler();
	private View topView;
	private Utilities utils;

	private int seekForwardTime = 5000; // 5 saniye
	private int seekBackwardTime = 5000; // 5 saniye
	private ArrayList<HashMap<String, String>> songsListingSD = new ArrayList<HashMap<String, String>>();
	
	private NotificationManager mNotificationManager;
	/**
	 * Lets the static bagla reach the running instance; set in onCreate.
	 */
	public static Service mService;
	/**
	 * Set true on the worker thread before prepare and false after start, or when preparing fails.
	 * The previous and next buttons do nothing while it is true.
	 */
	public static boolean isPreparing = false;
	public ImageView playPauseView;
	
	@Override
	public void onCreate() {
		mService = this;
		
		mp = new MediaPlayer();
		
		
		mp.setOnCompletionListener(this);
		// The seek bar works in percent, so its range is fixed at 0 to 100 before the 100 ms
		// update loop starts.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				songProgressBar.setProgress(0);
				songProgressBar.setMax(100);
				
				updateProgressBar();
		        
				System.out.println("Bura hec oxunur?");
				// The play button comes back and the loading spinner hides.
				btnPlay.setVisibility(View.VISIBLE); 
		        loadPlay.setVisibility(View.GONE);
		        btnPlay.setBackgroundResource(R.drawable.pause);
			}
		});
		
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
		// which moves on to another track.
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		
		// Puts the new player into the Idle state before the stream type is set.
		mp.reset();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
		utils = new Utilities();
		
		songsListingSD = TestFragment.songsList;
		super.onCreate();
	}
			
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	public static final int NOTIFICATION_ID = 1;
	
	private boolean isPausedInCall = false;
	/**
	 * Stopping the service triggers onDestroy, which releases mp and clears currentSongIndex so
	 * the next start intent plays again; onCreate must have run so mService is set.
	 */
	public static void bagla(){
		mService.stopSelf();
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId){
		// Runs on every start command so the service listens to whichever control views OnlineMain
		// currently holds.
		initUI();
		int songIndex = intent.getIntExtra("songIndex", 0);
		
		// Every intent must carry a "state" extra; only "start" replaces the song fields, while
		// any other state keeps them and just refreshes the controls.
		if(intent.getStringExtra("state").equals("start")){
			songName = intent.getStringExtra("songName");
		    position = intent.getIntExtra("position",0);
		    System.out.println(position);
		    urlCode = intent.getStringExtra("urlCode");
	        datalength = intent.getIntExtra("length",0);
		    type = intent.getIntExtra("type",0); // 1 musicDownloader, 2 searchMusicDowloader, 3 downloadedFragment, 4 downloadedNewMusic
		    
		    // For each source type that list's adapter gets selectedPos = position and the others
		    // get -1, so only one row across the lists is highlighted, then the adapters are told
		    // to redraw.
		    if(type == 1){
		    	StableArrayAdapter.selectedPos = position;
		    	StableArrayAdapterNew.selectedPos = -1;
				DownloadedArrayAdapter.selectedPos = -1;
				StableArrayAdapterSearch.selectedPos = -1;
			    activity = OnlineMain.activity;
			    MusicDownloader.adapter.notifyDataSetChanged();
			    MusicDownloaderNew.adapter.notifyDataSetChanged();
				TestFragment.directoryList.notifyDataSetChanged();
		    }
		    else if(type == 2){
		    	StableArrayAdapterSearch.selectedPos = position;
				DownloadedArrayAdapter.selectedPos = -1;
				StableArrayAdapterNew.selectedPos = -1;
				StableArrayAdapter.selectedPos = -1;
		    	activity = OnlineMain.activity;
		    	SearchMusicDownloader.adapter.notifyDataSetChanged();
				TestFragment.directoryList.notifyDataSetChanged();
				if(MusicDownloaderNew.adapter != null && MusicDownloader.adapter != null){
					MusicDownloaderNew.adapter.notifyDataSetChanged();
					MusicDownloader.adapter.notifyDataSetChanged();
				}
		    }
		    else if(type == 3 && MusicDownloader.hasInternet){
		    	DownloadedArrayAdapter.selectedPos = position;
		    	StableArrayAdapterNew.selectedPos = -1;
				StableArrayAdapter.selectedPos = -1;
				StableArrayAdapterSearch.selectedPos = -1;
		    	activity = OnlineMain.activity;
		    	TestFragment.directoryList.notifyDataSetChanged();
		    	MusicDownloaderNew.adapter.notifyDataSetChanged();
		    	MusicDownloader.adapter.notifyDataSetChanged();
		    }
		    else if(type == 3 && !MusicDownloader.hasInternet){
		    	DownloadedArrayAdapter.selectedPos = position;
		    	TestFragment.directoryList.notifyDataSetChanged();
		    }
		    else if(type == 4){
		    	StableArrayAdapterNew.selectedPos = position;
		    	StableArrayAdapter.selectedPos = -1;
				DownloadedArrayAdapter.selectedPos = -1;
				StableArrayAdapterSearch.selectedPos = -1;
		    	activity = OnlineMain.activity;
		    	MusicDownloaderNew.adapter.notifyDataSetChanged();
				MusicDownloader.adapter.notifyDataSetChanged();
				TestFragment.directoryList.notifyDataSetChanged();
		    }		
		}
		
		Log.v("TAG","Starting telephony");
		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Unregistering the listener from an earlier start command first means repeated commands
		// leave a single listener active.
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		Log.v("TAG","Starting listener");
		phoneStateListener = new PhoneStateListener() {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		        Log.v("TAG","Starting CallStateChange");
		        
		        switch (state) {
		            // Pauses only a playing track and records it in isPausedInCall, so returning
		            // to idle resumes only what the call paused and not a track the user paused.
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		            case TelephonyManager.CALL_STATE_RINGING:
		                if (mp != null && mp.isPlaying()) {
		                    mp.pause();
		                    isPausedInCall = true;
		                }  

		                break;

		            case TelephonyManager.CALL_STATE_IDLE:
		                // Phone idle. Start playing.
		                if (mp != null && isPausedInCall) {
			               isPausedInCall = false;
			               mp.start();
		                }
		                
		                break;
		            default:
		        }
		    }
		};
		telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

		
		// Example: after onDestroy currentSongIndex is -1, so an intent with the default songIndex
		// 0 differs and plays; an intent repeating the last index only updates the play button
		// image.
		if(songIndex != currentSongIndex){
			playSong(songIndex);
            initNotification(songIndex);
			currentSongIndex = songIndex;

		}else{
			if(currentSongIndex != -1){
				if(mp.isPlaying()){
					btnPlay.setBackgroundResource(R.drawable.pause);
				}
				else{
					btnPlay.setBackgroundResource(R.drawable.play);
				}
			}
			
		}
		super.onStart(intent, startId);
		// The system will not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * Restores the row held in MusicDownloader.kohneView to a white background and play icon.
	 */
	private void offRowView(int rowId) {

	    View tempView = MusicDownloader.kohneView;
	    tempView.setBackgroundResource(R.color.white);
	    System.out.println(tempView);
	    Button offBack = (Button) tempView.findViewById(R.id.tempPlay);
	    offBack.setBackgroundResource(R.drawable.play);

	  }
	
	/**
	 * Picks the play/pause image from the row last saved by the list that matches type; for any
	 * other type playPauseView keeps its previous value.
	 */
	private void setView() {
		
	    if(type == 1){
	    	playPauseView = (ImageView) MusicDownloader.kohneView.findViewById(R.id.tempPlay);
	    }
	    else if(type == 2){
	    	playPauseView = (ImageView) SearchMusicDownloader.kohneView.findViewById(R.id.tempPlay);
	    }
	    else if(type == 3){
	    	playPauseView = (ImageView) TestFragment.kohneView.findViewById(R.id.tempPlay);
	    }
	    else if(type == 4){
	    	playPauseView = (ImageView) MusicDownloaderNew.kohneView.findViewById(R.id.tempPlay);
	    }

	}
	
    /**
     * getChildAt indexes only the rows currently on screen, so rowId counts from the first visible
     * row; the row is highlighted and saved as MusicDownloader.kohneView.
     */
    private void onRowView(int rowId) {
    	ListView listview = (ListView) topView.findViewById(R.id.listview);
	    System.out.println(listview);
	    View tempView = listview.getChildAt(rowId);
	    MusicDownloader.kohneView = tempView;
	    tempView.setBackgroundResource(R.color.oranjivi);
	    System.out.println(tempView);
	    Button onBack = (Button) tempView.findViewById(R.id.tempPlay);
	    onBack.setBackgroundResource(R.drawable.pause);
	  }
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started.
		return null;
	}
	
	public void initUI(){
		btnPlay = OnlineMain.mPlay;
		loadPlay = OnlineMain.loadPlay;
		btnNext = OnlineMain.mNext;
		btnPrevious = OnlineMain.mPrevious;
		btnRepeat = OnlineMain.mRepeat;
		btnShuffle = OnlineMain.mShuffle;
		topView = TestFragment.topView;
		
        if(isShuffle){
        	btnShuffle.setBackgroundResource(R.drawable.shuffleag);
        } 
        if(isRepeat){
        	btnRepeat.setBackgroundResource(R.drawable.repeatag);
        	
        }
		
		// Listeners
		btnPlay.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnRepeat.setOnClickListener(this);
		btnShuffle.setOnClickListener(this);
		
		songProgressBar = OnlineMain.mSeekBar;
		songProgressBar.setOnSeekBarChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
        // Enabling repeat also switches shuffle off, both its flag and its icon.
        case R.id.repeat:
    		if(isRepeat){
    			isRepeat = false;
    			btnRepeat.setBackgroundResource(R.drawable.repeat);
    		}else{
    			isRepeat = true;
    			
    			btnRepeat.setBackgroundResource(R.drawable.repeatag);
    			// make shuffle to false
    			btnShuffle.setBackgroundResource(R.drawable.shuffle);
    			isShuffle = false;   			
    		}	
			break;
        case R.id.shuffle:
    		if(isShuffle){
    			isShuffle = false;
    			// The tags mirror the shuffle state on the button itself.
    			btnShuffle.setTag("off");
    			btnShuffle.setBackgroundResource(R.drawable.shuffle);
    		}else{
    			// make repeat to false
    			isShuffle = true;
    			btnRepeat.setBackgroundResource(R.drawable.repeat);
    			btnShuffle.setBackgroundResource(R.drawable.shuffleag);
    			btnShuffle.setTag("on");
    			btnRepeat.setTag("off");
    			isRepeat = false;
    		}
			break;
        
        case R.id.play:
			/**
			 *  check for already playing
			 **/
			if(currentSongIndex != -1){
				if(mp.isPlaying()){
					if(mp!=null){
						mp.pause();
						// Changing button image to play button
						btnPlay.setBackgroundResource(R.drawable.play);
						setView();
						playPauseView.setBackgroundResource(R.drawable.playred);
						Log.d("Player Service", "Pause");
					}
				}else{
					// Resume song
					if(mp!=null){
						mp.start();
						// Changing button image to pause button
						btnPlay.setBackgroundResource(R.drawable.pause);
						setView();
						playPauseView.setBackgroundResource(R.drawable.pausered);
						Log.d("Player Service", "Play");
					}
				}
			}
			
			break;
        
		case R.id.previous:
			// Ignored while a track prepares or a UrlParser runs, so repeated taps cannot start
			// overlapping loads; at position 0 it wraps, e.g. a list of 10 goes to 9.
			if(!isPreparing && !UrlParser.isRun){
				if(position > 0){
					bagla();
					new UrlParser(position - 1, activity, datalength, type).execute();
				} else {
					bagla();
					new UrlParser(datalength - 1, activity, datalength, type).execute();
				}				
			}
			break;
			
		case R.id.next:
			
			if(!isPreparing && !UrlParser.isRun){	
				
			    Log.d("Player Service", "Next");
				
				// Shuffle picks uniformly from 0 to datalength - 1 and may pick the current track;
				// with datalength 0 nextInt throws IllegalArgumentException. Otherwise position 9
				// of 10 wraps to 0.
				if(isShuffle){

					Random rand = new Random();
					bagla();
					System.out.println(datalength);
					position = rand.nextInt(datalength);
					
					new UrlParser(position, activity, datalength, type).execute();
						
				} else if(position < datalength - 1){
					bagla();
					new UrlParser(position + 1, activity, datalength, type).execute();
				} else {
					bagla();
					new UrlParser(0, activity, datalength, type).execute();
				}
		}	
			break;
		}

	}
	
	/**
	 * Function to play a song
	 * @param songIndex - index of song
	 * */
	
	public void playSong(final int songIndex){
		// isRun is set at once; the blocking reset, setDataSource, prepare and start run on a new
		// thread so the calling thread is not held up by the network.
		isRun = true;
		Thread thread = new Thread() {
		    @Override
		    public void run() {
				isPreparing = true;
				try { 

					// reset returns the player to Idle, the only state from which setDataSource is
					// allowed.
					mp.reset();
			        mp.setDataSource(urlCode);
			        System.out.println("Music starts to prepare");
			        mp.prepare();
			        System.out.println("Music prepared");
			        mp.start();
			        isPreparing = false;
			        System.out.println("Music starts to play");
		
				  } catch (IllegalArgumentException e) {
					  e.printStackTrace();
				  } catch (IllegalStateException e) {
					  e.printStackTrace();
				  } catch (IOException e) {
					  e.printStackTrace();
				  } finally {
					  // Cleared on success and on each caught failure, so next and previous work
					  // again even when the stream fails to load; failures are only printed.
					  isPreparing = false;
				  }
		    }
		  };
		  
		  thread.start(); 		
	}
	 	
	/**
	 * Each tick reposts itself, so calling this again without removeCallbacks starts a second
	 * loop; onStopTrackingTouch removes the task first.
	 */
	public void updateProgressBar() {
        progressBarHandler.postDelayed(mUpdateTimeTask, 100);        
    }	
	 
	/**
	 * Updates the seek bar every 100 ms
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
	           public void run() {
	        	   long totalDuration = 0;
	        	   try{
	        		   totalDuration = mp.getDuration();
	        	   }
	        	   catch(IllegalStateException e){
	        		   e.printStackTrace();
	        	   }
	        	   long currentDuration = 0;
	        	   try{
	        		   currentDuration = mp.getCurrentPosition();
	        	   }
	        	   catch(IllegalStateException e){
	        		   e.printStackTrace();
	        	   }
	        	   
	        	   
	        	   // Updating progress bar
		           int progress = utils.getProgressPercentage(currentDuration, totalDuration);
		           songProgressBar.setProgress(progress);
		           

		           progressBarHandler.postDelayed(this, 100);
	           }
	        };
	 
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the updates while the user drags, so the loop does not move the thumb back.
		progressBarHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		if(mp!=null){
			progressBarHandler.removeCallbacks(mUpdateTimeTask);
			// Converts the percent position back to milliseconds of the current track, seeks there
			// and restarts the update loop.
			int totalDuration = mp.getDuration();
			int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
			
			// forward or backward to certain seconds
			mp.seekTo(currentPosition);
			
			// update timer progress again
			updateProgressBar();
		}	
	}

	/**
	 * On Song Playing completed
	 * if repeat is ON play same song again
	 * if shuffle is ON play random song
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		
		// check for repeat is ON or OFF		
		if(isRepeat){	
			// Repeat reloads the same position.
			bagla();
			new UrlParser(position, activity, datalength, type).execute();
		} else if(isShuffle){
			// shuffle is on - play a random song
			Random rand = new Random();
			bagla();
			System.out.println(datalength);
			position = rand.nextInt(datalength);
			new UrlParser(position, activity, datalength, type).execute();
		} else{
			// Passes position + 1 without the wrap to 0 that the next button applies.
			bagla();
			new UrlParser(position + 1, activity, datalength, type).execute();
		}
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flags before releasing mp; after release the player cannot be used,
        // and the next instance's onCreate builds a new one.
        isRun = false;
        currentSongIndex = -1;
        progressBarHandler.removeCallbacks(mUpdateTimeTask);
        Log.d("Player Service", "Player Service Stopped");

        if(mp!=null && mp.isPlaying()){
            mp.stop();
        }
        mp.release();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    /**
     * The ongoing flag keeps the notification from being swiped away; tapping it opens OnlineMain.
     * NOTIFICATION_ID stays 1, so each new song replaces the previous notification.
     */
    private void initNotification(int songIndex){
    	  
    	String ns = Context.NOTIFICATION_SERVICE;
    	
    	int icon = R.drawable.ic_media_play;
    	CharSequence tickerText = "Starts to playing...";
    	long when = System.currentTimeMillis();
    	
    	mNotificationManager = (NotificationManager) getSystemService(ns);
    	
    	Notification notification = new Notification(icon, tickerText, when);
    	notification.flags = Notification.FLAG_ONGOING_EVENT;
    	
		Context context = getApplicationContext();
    	CharSequence contentTitle =  songName;
    	Intent notificationIntent = new Intent(this, OnlineMain.class);	
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    	      	
    	notification.setLatestEventInfo(context, contentTitle, "Playing...", contentIntent);
    	
    	mNotificationManager.notify(NOTIFICATION_ID, notification);
    	
    }
    
}
