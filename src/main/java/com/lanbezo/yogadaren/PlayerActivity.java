/*
 * Plays a video chosen by intent extras, picking a stream on background tasks and watching
 * playback with a one-second handler tick. onCreate reads the IDs, then either calls an API for
 * candidate URLs (FetchStreamTask, then SelectStreamTask, which probes them in order and ends in
 * videoPlay) or resolves a Tengxun URL with TxVideoTask. The error listener, the MSG_CHECK and
 * MSG_CHANGE_VIDEO handler and onInfo share mRetryTimes, mLastPosition, mCurrentStream and the
 * buffering timers, and onPause reports these to analytics. On completion a full-screen ad may be
 * shown, depending on a remote switch. A screen-off broadcast, or a connectivity change that
 * leaves no connection, finishes the activity.
 */
package com.lanbezo.yogadaren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends Activity implements OnCompletionListener ,MediaPlayer.OnSeekCompleteListener,
MediaPlayer.OnInfoListener{ 
	/**
	 * Intent extra keys read in onCreate; PLAY_URI and PLAY_TYPE are required, and onCreate calls
	 * finish() when either is missing.
	 */
	public static final String PLAY_URI_API = "com.wukongtv.player.stream_api";
	public static final String PLAY_URI = "com.wukongtv.player.stream_uri";
	public static final String PLAY_URI_TX = "com.wukongtv.player.stream_tx";
	public static final String PLAY_TYPE = "com.wukongtv.player.stream_type";
	public static final String PLAY_TITLE = "com.wukongtv.player.stream_title";
	public static final String PLAY_NOTE = "com.wukongtv.player.stream_note";
	/**
	 * Set in onCreate; onPause and sendTotalTimeStatistics measure elapsed session time from it.
	 */
	private long mStartTime = 0L;
	/**
	 * Counts buffering-start events since the last onResume; onPause reports it only when nonzero.
	 */
	private int mBufferFrequency = 0;
	/**
	 * Start of the buffering span in progress; 0 means none, which makes sendBufferTime a no-op.
	 */
	private long mBufferStartTime = 0L;
	/**
	 * Sum of buffering spans in milliseconds, each span counted as at least 1000 ms.
	 */
	private long mTotalBuffingTime = 0L;
	private View mBufferingIcon;
	private TextView mBufferingText;
	private ImageView mBufferingSpin;
	/**
	 * Current overlay state, so showBufferingAnimation touches the views only when the state
	 * flips.
	 */
	private boolean mBufferingShowing;
	/**
	 * Window in milliseconds within which a second back press finishes the activity.
	 */
	private static final int BACK_PRESSED_INTERVAL = 2500;
	public static final String PLAYING_POSITION = "com.wukongtv.player.playing_progress";
	public static final String TOTAL_WATCH_TIME = "total_watch_time";
	/**
	 * Bounds the recoverable playback errors handled in the error listener before the error dialog
	 * appears.
	 */
	public static final int RETRY_TIMES = 3;
	private int mRetryTimes = 0;
	/**
	 * Set once the position advances while playing; onPause uses it to choose which quit
	 * statistics to send.
	 */
	boolean mPlayed = false;
	/**
	 * Position sampled every second by MSG_CHECK; videoPlay and rePlay seek to it, so a new stream
	 * resumes near where the old one stopped.
	 */
	int mLastPosition = 0;
	public WukongVideoView mVideoView;
	private Toast mQuitToast;
	private String mApi;
	private String mYoukuID;
	private String mTengxunID;
	/**
	 * URL currently set on the view; it stays null until the first videoPlay or rePlay, and
	 * TxVideoTask uses that to choose between them.
	 */
	private String mCurrentStream;
	/**
	 * Non-null while a Tengxun lookup is pending; onPostExecute clears it so the error listener
	 * can start another.
	 */
	private TxVideoTask mTxVideoTask;
	/**
	 * Codes for mDelayHandler: MSG_CHECK repeats every second, MSG_CHANGE_VIDEO fires once after
	 * 15 seconds.
	 */
	public static final int MSG_CHECK = 2081;
	public static final int MSG_CHANGE_VIDEO = 293;

   private String mType;
   private String mTitle;
   private String mNote;
   private Handler mDelayHandler;
   public TextView mDisclaimer;
   public ImageView mErweima;

   ScreenStatReceiver screenStatReceiver;
  
  	/**
  	 * Remote config value read in onCreate; onCompletion shows an ad only when it equals "on".
  	 */
  	static String TAPJOY_SWITCH = null;
   /**
    * Scaled to 0..1000 in onCreate, so progress is per-mille of the duration.
    */
   public static ProgressBar mAlwaysProgress;
   	public static final String PREFERENCES_TITTLE = "PlaySharedPreferences";
  	private SharedPreferences sharedPreferences;
  	private Editor editor;
  	
  	/**
  	 * Entries parsed from applist.json, shown by more().
  	 */
  	private ArrayList<MainActivity.AppDataItem> mAppItems = new ArrayList<MainActivity.AppDataItem>();

    /**
     * Time of the last back press that showed the quit toast; starting at 0 makes the first press
     * always show it.
     */
    private long currentBackPressedTime = 0;
  	
    @SuppressLint({ "ShowToast", "NewApi" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_videoview);
        
    	// The Tapjoy id and key come from this package's manifest meta-data.
    	ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}
		String tapjoyId = appInfo.metaData.getString("Tapjoy_Id");
		String tapjoyKey = appInfo.metaData.getString("Tapjoy_Key");
		// Empty flags; on a successful connect, onConnectSuccess installs the video notifier.
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
       TapjoyConnect.requestTapjoyConnect(this, tapjoyId, tapjoyKey, connectFlags, new TapjoyConnectNotifier(){
    	   public void connectSuccess() {
    		   onConnectSuccess();
    	   }
  		public void connectFail() {
  		}
       });
       
       // Listens for screen on/off and connectivity changes; onDestroy unregisters it.
       screenStatReceiver = new ScreenStatReceiver();
       IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction(Intent.ACTION_SCREEN_ON);
       intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
       intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
       registerReceiver(screenStatReceiver, intentFilter);
       
        mAlwaysProgress = (ProgressBar)findViewById(R.id.mediaalways_progress);
        mErweima = (ImageView)findViewById(R.id.erweima);
        mDisclaimer = (TextView)findViewById(R.id.disclaimer);
        
        mAlwaysProgress.setMax(1000);
		mVideoView = (WukongVideoView) findViewById(R.id.surface_view);
		mBufferingIcon = findViewById(R.id.buffering);
		mBufferingSpin = (ImageView) findViewById(R.id.buffering_spin);
		
		//更多应用的json文件
		String appJsonStr = getJsonFromAsset("applist.json");
		// Parsed before the intent is read; a parse failure only leaves mAppItems short or empty.
		parseAppJson(appJsonStr);
		
		Intent intent = getIntent();
		mYoukuID = intent.getStringExtra(PLAY_URI);
		if (mYoukuID == null) {
			finish();
		}
		mApi = intent.getStringExtra(PLAY_URI_API);
		mTengxunID = intent.getStringExtra(PLAY_URI_TX);
		mType = intent.getStringExtra(PLAY_TYPE);
		if (mType == null) {
			finish();
		}
		mTitle = intent.getStringExtra(PLAY_TITLE);
		if(mTitle == null) {
			mTitle = "";
		}
		
		mNote = intent.getStringExtra(PLAY_NOTE);
		if(mNote == null) {
			mNote = "";
		}
		
		mQuitToast = Toast.makeText(this, R.string.player_quit_toast, Toast.LENGTH_SHORT);
		mQuitToast.setGravity(Gravity.CENTER, 0, 0);
		
		sharedPreferences = getSharedPreferences(PREFERENCES_TITTLE, MODE_PRIVATE);
		
		// Stream source choice: on model M310 only the Tengxun path is used; elsewhere the API
		// list is used when given, else Tengxun. If nothing starts here, MSG_CHANGE_VIDEO still
		// plays the m3u8 URL after 15 seconds when the position is below 500 ms.
		if(android.os.Build.MODEL.equals("M310")) {
			if (mTengxunID != null){
				mTxVideoTask = new TxVideoTask();
		        mTxVideoTask.execute(mTengxunID);
			}
		} else if (mApi != null) {    
			// The disclaimer shows the settings note followed by the note from the intent.
			String disclaimer = getResources().getString(R.string.player_settings_disclaimer_note);
			disclaimer += mNote;
			mDisclaimer.setText(disclaimer);
			new FetchStreamTask().execute(mApi);
		} else if(mTengxunID != null){
				mTxVideoTask = new TxVideoTask();
		        mTxVideoTask.execute(mTengxunID);
		}
		
         mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
             public boolean onError(MediaPlayer mp, int what, int extra) {
            	     // A server-died error skips the retries and goes straight to the error dialog.
            	     // With RETRY_TIMES at 3, the first error replays the current stream from the
            	     // last sampled position. The second and third errors switch to the Tengxun
            	     // source when a Tengxun ID is present. Any later error is logged and shows
            	     // the dialog.
            	     if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					   if(mRetryTimes < RETRY_TIMES -2 ) {
						   mRetryTimes++;
						   if(mCurrentStream != null) {
							   rePlay(mCurrentStream);
						   }
						   MobclickAgent.onEvent(PlayerActivity.this, "retry", mRetryTimes);  
						   mDisclaimer.setText(getResources().getString(R.string.player_settings_disclaimer));
						   return true;
					    } else if (mRetryTimes >= RETRY_TIMES -2 && mRetryTimes < RETRY_TIMES ) {
					    	 if(!TextUtils.isEmpty(mTengxunID)) {
					    		  mRetryTimes++;
					    		  if(mTengxunID != null) {
									  if(mTxVideoTask == null) {
										  mTxVideoTask = new TxVideoTask();
										  mTxVideoTask.execute(mTengxunID);
									 }
									 return true;
					    		}
					    	}
					    }
            	    }
				  
                  // Analytics records the two codes joined by a bar, e.g. what 1 and extra -110
                  // give "1|-110".
                  String errorWhat = String.valueOf(what) + "|" +  String.valueOf(extra);
                  MobclickAgent.onEvent(PlayerActivity.this, "error", errorWhat);
                  MobclickAgent.onEvent(PlayerActivity.this, "error_drama", mTitle);
                  ErrorDialog errorDialog = new ErrorDialog(PlayerActivity.this, R.style.error);  
  				  errorDialog.show(); 
                  return true;
              }
          });
         
         mBufferingText = (TextView)findViewById(R.id.buffering_text);
		 // The overlay shows from the start; MSG_CHECK hides it once playback actually advances.
		 showBufferingAnimation(true);
		 
		 mStartTime = System.currentTimeMillis();
		 // 判断视频一直加载着，超过15s，小带换正清，
   	 mDelayHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_CHECK) {
					// The overlay is hidden only when the player is playing and the position moved
					// past the previous sample, so a stalled player keeps the spinner.
					if(mVideoView.isPlaying() && ((mVideoView.getCurrentPosition() > mLastPosition))) {
						showBufferingAnimation(false);
						mPlayed = true;
					}
					int position = mVideoView.getCurrentPosition();
					mLastPosition = position;
					int duration = mVideoView.getDuration();
					if (mAlwaysProgress != null && duration > 0) {
						// Long arithmetic: in int, 1000 * position overflows past about 2,147,483
						// ms (about 36 minutes). Example: 30000 of 120000 ms gives 250.
						long pos = 1000L * position/duration;
						mAlwaysProgress.setProgress((int)pos);
					}
					// Reschedules itself; onDestroy and onCompletion remove it.
					mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
					return true;
				} else if(msg.what == MSG_CHANGE_VIDEO) {
					// If after 15 seconds the position is still under 500 ms, playback switches to
					// the m3u8 URL built from mYoukuID and mType. This message is not rescheduled,
					// so the check runs once.
					if(mVideoView.getCurrentPosition() < 500 ){
						String uri = Util.getM3u8Url(mYoukuID, mType);
						videoPlay(uri);
						mDisclaimer.setText(getResources().getString(R.string.player_settings_disclaimer));
						Toast.makeText(PlayerActivity.this,R.string.change_m3u8, Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the message to the Handler's own handleMessage; MSG_CHECK
				// returns true above.
				return false;
			}
		});
		// Both timers start at creation, not when a stream first starts.
		mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
		mDelayHandler.sendEmptyMessageDelayed(MSG_CHANGE_VIDEO, 15000);
		
		mRetryTimes = 0;
		TAPJOY_SWITCH = MobclickAgent.getConfigParams(this, "TAPJOY_SWITCH");
		// When no ad is preloaded yet, one is requested now; success sets the static flag so
		// onTapjoy can show it at once.
		if(!MainActivity.TAPJOY_PLAY) {
			MobclickAgent.onEvent(this, "TapjoyReadyStart");
			TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier(){
	      		public void getFullScreenAdResponse() {
	    	      MainActivity.TAPJOY_PLAY = true;
	    	      MobclickAgent.onEvent(PlayerActivity.this, "TapjoyReadytrue");
	    	  }
	      		 public void getFullScreenAdResponseFailed (int error) {    	   
	    	       	MobclickAgent.onEvent(PlayerActivity.this, "TapjoyReadyFalse");
	    	     }
	    	  	});
		}
    }
    
    /**
     * Full setup: a new controller titled with mTitle, completion and info listeners, a seek to
     * mLastPosition (0 on first play), then start. Used for the first stream and for the
     * MSG_CHANGE_VIDEO switch.
     */
    public void videoPlay(String uri) {
    	 	mVideoView.setVideoPath(uri);
    	 	mCurrentStream = uri;
	        WukongMediaController controller = new WukongMediaController(this, false);
	        mVideoView.setMediaController(controller);
	        controller.setTitle(mTitle);  
	        mVideoView.setOnCompletionListener(this);  
	        mVideoView.setOnInfoListener(this);
	        mVideoView.requestFocus();
	        mVideoView.seekTo(mLastPosition);
	        mVideoView.start();
    }
    
    /**
     * Swaps only the path and resumes at mLastPosition, keeping the controller and listeners that
     * videoPlay installed.
     */
    public void rePlay(String uri) {
    	 	mVideoView.setVideoPath(uri);
    	 	mCurrentStream = uri;
    	 	mVideoView.requestFocus();
	        mVideoView.seekTo(mLastPosition);
	        mVideoView.start();
    }
    
    @Override
    protected void onDestroy() {
		if(screenStatReceiver != null) {
			unregisterReceiver(screenStatReceiver);
		}
		// Pending ticks are removed so MSG_CHECK does not keep rescheduling itself after the
		// activity is destroyed.
		mDelayHandler.removeMessages(MSG_CHECK);
		mDelayHandler.removeMessages(MSG_CHANGE_VIDEO);
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        TapjoyConnect.getTapjoyConnectInstance().appPause();
    		// Elapsed whole seconds since onCreate are added to the stored total; e.g. 95400 ms
    		// adds 95.
    		long endtime =(System.currentTimeMillis() - mStartTime)/1000;
    		long totalWatchTime = endtime + sharedPreferences.getLong(TOTAL_WATCH_TIME, 0);
   	     	editor = sharedPreferences.edit();

   	     	int ts = mVideoView.getCurrentPosition();
   	     	// The playback position is also stored under the key "time".
   	     	editor.putInt("time", ts);
   	     	editor.putLong(TOTAL_WATCH_TIME, totalWatchTime);
   	     	editor.apply();
    		// Closes any open buffering span so it is counted before the session statistics are
    		// sent.
    		sendBufferTime();
    		String bufferFrequency = String.valueOf(mBufferFrequency);
    		if(mBufferFrequency != 0) {
    			MobclickAgent.onEvent(this, "buffer_frequency", bufferFrequency);
    		}
    		
    		// Sessions that never played report their elapsed seconds; played ones report
    		// buffering share via sendTotalTimeStatistics.
    		if(!mPlayed) {
    			MobclickAgent.onEvent(this, "noplayquit", String.valueOf(endtime));  
    		} else {
    			sendTotalTimeStatistics();
    		}
	    	MobclickAgent.onPause(this);
	    	  super.onPause();
    }
    
    @Override
    protected void onUserLeaveHint() {
		// Leaving via Home finishes the activity instead of leaving it in the background.
		if(!isFinishing()) {
			finish();
		}
        super.onUserLeaveHint();
    }

    /**
     * Buffering percent is total buffering ms times 100 over elapsed ms; e.g. 6000 of 40000 gives
     * 15. Sessions under 30 s also go to buffer_percent_30, under 60 s to buffer_percent_60, and
     * longer ones only to the total. With zero elapsed time the percent stays 0.
     */
    private void sendTotalTimeStatistics() {
    	long buffering_percent = 0;
    	long currentPlayingDuration = (System.currentTimeMillis() - mStartTime);
    	if(currentPlayingDuration != 0) {
			buffering_percent = mTotalBuffingTime * 100 / currentPlayingDuration;
    		MobclickAgent.onEvent(this, "total_buffer_percent", String.valueOf(buffering_percent));
    	}
    	
    	if(currentPlayingDuration < 30000) {
			MobclickAgent.onEvent(this, "buffer_percent_30", String.valueOf(buffering_percent));
    	} else if(currentPlayingDuration < 60000){
			MobclickAgent.onEvent(this, "buffer_percent_60", String.valueOf(buffering_percent));
    	}
    }
    
    @Override
    protected void onResume() {
        TapjoyConnect.getTapjoyConnectInstance().appResume();
        super.onResume();
        MobclickAgent.onResume(this);
        // Buffering count restarts for each foreground period.
        mBufferFrequency = 0;
    }

	 @Override
	 public void onBackPressed() {
	        // The first press shows the toast and records the time; a second press within 2500 ms
	        // finishes. Presses at 0 and 2000 ms finish; presses at 0 and 3000 ms show the toast
	        // twice.
	        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
	            currentBackPressedTime = System.currentTimeMillis();
	            mQuitToast.show();
	        } else {
	            finish();
	        }
	 }
	  
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			// Seeks only for a nonzero saved position, which onSaveInstanceState writes only while
			// the view is in a playback state.
			if (savedInstanceState != null) {
				int playing_progress = savedInstanceState.getInt(PLAYING_POSITION, 0);
				if (playing_progress != 0 && mVideoView != null) {
					mVideoView.seekTo(playing_progress);
				}
			}
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			if (mVideoView != null && mVideoView.isInPlaybackState()) {
				outState.putInt(PLAYING_POSITION, mVideoView.getCurrentPosition());
			}
			super.onSaveInstanceState(outState);
		}

	/**
	 * Stops playback and clears every handler message, then either goes to the ad path or
	 * finishes.
	 */
	public void onCompletion(MediaPlayer mp) {
		MobclickAgent.onEvent(this, "onCompletion");	
   	 	if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		if (mDelayHandler != null) {
			mDelayHandler.removeCallbacksAndMessages(null);
		}
		if (TAPJOY_SWITCH.equals("on")) {
			onTapjoy();
			MobclickAgent.onEvent(this, "onTapjoy");	
		} else {
			finish();
		}
	
  }			
	  
    /**
     * A preloaded ad is shown at once; otherwise one is requested, shown on response, and the
     * activity finishes on failure. The static flag is cleared in both branches, so the next
     * completion needs a new preload.
     */
    public void onTapjoy() { 		
		if(MainActivity.TAPJOY_PLAY) {
				TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
				MobclickAgent.onEvent(this, "TapjoyReady");	
		} else {
			   MobclickAgent.onEvent(this, "onTapjoyNow");
			   TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier(){
		      		public void getFullScreenAdResponse() {
				      TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
				      MobclickAgent.onEvent(PlayerActivity.this, "onTapjoyScreen");
				  }
		      		 public void getFullScreenAdResponseFailed (int error) {    	   
				       	MobclickAgent.onEvent(PlayerActivity.this, "onTapjoyFailed");
				       	finish();
				     }
				  	});
		}
		MainActivity.TAPJOY_PLAY = false;	
    }
    /**
     * After an ad video completes, a worker waits 100 ms and injects a Back key event;
     * Instrumentation's sendKeyDownUpSync cannot be called on the main thread, hence the
     * AsyncTask.
     */
    public void onConnectSuccess(){
        TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier() {
        	public void videoStart () {
        	}
        	public void videoComplete() {
        		AsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		        		 new Instrumentation().sendKeyDownUpSync( KeyEvent.KEYCODE_BACK);
		        		 MobclickAgent.onEvent(PlayerActivity.this, "onTapjoyEnd");		 
					}
        		   });	
        	}
        	public void videoError(int statusCode){
        	}
        });
    }

	/**
	 * The raw codes 1005 and 1006 share the buffering start and end branches. A start counts the
	 * event, stamps its time and shows the overlay; an end records the span, hides the overlay and
	 * resets the text.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
 		switch (what) {
		case WukongVideoView.MEDIA_INFO_PAUSE:
			PauseDialog pauseDialog = new PauseDialog(this, R.style.pause);
			pauseDialog.show();
			MobclickAgent.onEvent(this, "pause_dialog");
			break;
		case 1005:
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			mBufferFrequency++;
			mBufferStartTime = System.currentTimeMillis();
			showBufferingAnimation(true);
			break;
		case 1006:
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			sendBufferTime();
			showBufferingAnimation(false);
			mBufferingText.setText(R.string.player_buffering_text);
			break;
		}
		return false;
	}
	
	/**
	 * Buckets the open span, e.g. 3500 ms goes to "2-5"; a span of 0 ms fails the first test and
	 * lands in "15~". Spans under 1000 ms are added as 1000, e.g. 300 ms adds 1000. Resetting the
	 * start to 0 keeps a later call from counting the same span twice.
	 */
	private void sendBufferTime() {
		if(mBufferStartTime != 0) {
			long endtime = System.currentTimeMillis() - mBufferStartTime;
			if(endtime > 0 && endtime <= 2000) {
				MobclickAgent.onEvent(this, "buffer_time", "0-2");
			} else if(endtime > 2000 && endtime <= 5000) {
				MobclickAgent.onEvent(this, "buffer_time", "2-5");
			} else if(endtime > 5000 && endtime <= 10000) {
				MobclickAgent.onEvent(this, "buffer_time", "5-10");
			} else if(endtime > 10000 && endtime <= 15000) {
				MobclickAgent.onEvent(this, "buffer_time", "10-15");
			}  else {
				MobclickAgent.onEvent(this, "buffer_time", "15~");
			}
			
			if(endtime < 1000) {
				endtime = 1000;
			}
			mTotalBuffingTime += endtime;
			mBufferStartTime = 0;
		}
	}
	
	/**
	 * Showing hides the progress bar, mErweima and the disclaimer and starts the frame animation,
	 * which needs the spin view's background to be an AnimationDrawable; hiding reverses this.
	 */
	private void showBufferingAnimation(boolean show) {
		
		if(show != mBufferingShowing) {
			if(show) {
				mAlwaysProgress.setVisibility(View.INVISIBLE);
				mErweima.setVisibility(View.INVISIBLE);
				mDisclaimer.setVisibility(View.INVISIBLE);
				mBufferingIcon.setVisibility(View.VISIBLE);
				 AnimationDrawable animationDrawable = (AnimationDrawable)mBufferingSpin.getBackground(); 
				 animationDrawable.start();
			} else {
				mAlwaysProgress.setVisibility(View.VISIBLE);
				mErweima.setVisibility(View.VISIBLE);
				mDisclaimer.setVisibility(View.VISIBLE);
				mBufferingSpin.clearAnimation();
				mBufferingIcon.setVisibility(View.GONE);
			}
			mBufferingShowing = show;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       // The center key puts focus back on the video view before normal key handling.
       if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
    	   mVideoView.requestFocus();
       }
       return super.onKeyDown(keyCode, event);
	}
	
/**
 * Gets a JSON array of URLs from the API and appends the m3u8 URL as the last fallback, e.g.
 * ["a","b"] gives [a, b, m3u8]. Text that does not parse as an array yields only the m3u8 URL.
 */
class FetchStreamTask extends AsyncTask<String, Void, String[]> {

	@Override
	protected String[] doInBackground(String... params) {
		String json = SimpleHttpClient.get(params[0]);
		String[] streams;
		try {
			JSONArray streamArray = new JSONArray(json);
			int length = streamArray.length();
			streams = new String[length + 1];
			for (int i = 0; i < length; i++) {
				streams[i] = streamArray.getString(i);
			}			
			streams[length] = Util.getM3u8Url(mYoukuID, mType);
		} catch (JSONException e) {
			return new String[] {Util.getM3u8Url(mYoukuID, mType)};
		}
		return streams;
	} 
	
	@Override
	protected void onPostExecute(String[] result)  {
		// The Tengxun lookup runs only for a null or empty result; the m3u8 fallback keeps the
		// array non-empty here.
		if (null == result || result.length <= 0) {
			new TxVideoTask().execute(mTengxunID);
			return;
		}
		 new SelectStreamTask().execute(result);
	}
}
	
class SelectStreamTask extends AsyncTask<String, Void, String> {
	
	/**
	 * Returns false only when the request throws, such as on the 5 s connect or 30 s read timeout;
	 * a non-200 status still counts as reachable. The connection manager is shut down after every
	 * probe.
	 */
	public boolean requestDetect(String url) {
		boolean detect=true;
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams http_params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(http_params, 5 * 1000);
		HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);

		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			
			if (entity != null && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)){
					 InputStream instream = entity.getContent();
					instream.close();
			}
		}  catch (Exception e){
			detect = false;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return detect;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		// Probes in order and plays the first reachable URL; if every probe fails, the Tengxun URL
		// is used.
		for (String p : params) {
			if (requestDetect(p)) {
				return p;
			}
		}
		return Util.getTxUrl(mTengxunID);
	}
	
	@Override
	protected void onPostExecute(String result)  {
		videoPlay(result);
	}
}
class TxVideoTask extends AsyncTask<String, Void, String> {
	@Override
	protected String doInBackground(String... params) {
		String txID = params[0];
		// Null without connectivity, so onPostExecute plays nothing.
		return Util.checkConnectivity(PlayerActivity.this) ? Util
				.getTxUrl(txID) : null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (!TextUtils.isEmpty(result)) {
			// The first stream needs videoPlay's controller and listeners; a retry keeps them.
			if (mCurrentStream == null) {
				videoPlay(result);
			} else {
				rePlay(result);
			}
			mDisclaimer.setText(getResources().getString(R.string.player_settings_disclaimer_tengxun));
		}
		mTxVideoTask = null;
	}
  }

/**
 * Reads from the app's private files first and falls back to the bundled asset, whose lines are
 * joined without newlines. If both fail, the text is not an array and parseAppJson adds nothing.
 */
public String getJsonFromAsset(String jsonname) {
    String json = "";
    boolean find = true;
    try {
    FileInputStream ins = openFileInput(jsonname);
    json = JsonHandle.convertStreamToString(ins);
     } catch (Exception e) {
    	find = false;
    }
    
    if (!find) {
	    StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					getAssets().open(jsonname)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();
			json = stringBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	return json;
 }

/**
 * Each entry needs all seven string keys; a missing key throws, ending the loop, so only entries
 * before the bad one are kept.
 */
public void parseAppJson(String v) {
	try {
		JSONArray json = new JSONArray(v);
		for (int i = 0; i < json.length(); i ++) {
			JSONObject j = json.getJSONObject(i);
			String name = j.getString("name");
			String showname = j.getString("showname");
			String minilogo = j.getString("minilogo");
			String info = j.getString("info");
			String pic = j.getString("pic");
			String pkg = j.getString("pkg");
			String url = j.getString("url");
			MainActivity.AppDataItem item = new MainActivity.AppDataItem();
			item.appName = name;
			item.showName = showname;
			item.minilogo = minilogo;
			item.info = info;
			item.pic = pic;
			item.pkg = pkg;
			item.url = url;
			mAppItems.add(item);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}

/**
 * Shows the recommendation dialog with whatever mAppItems holds.
 */
public void more() {
	OtherDialog recommendDialog = new OtherDialog(this, R.style.dialog,mAppItems);
	recommendDialog.show();
}
 
 /**
  * Screen off pauses and finishes; screen on is ignored; a connectivity change with no connection
  * shows a toast and finishes.
  */
 public class ScreenStatReceiver extends BroadcastReceiver {
     public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        	 mVideoView.pause();
             finish();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        } else if(ConnectivityManager.CONNECTIVITY_ACTION
                .equals(intent.getAction())) {
        	if(!Util.checkConnectivity(context)) {
        		Toast.makeText(getApplicationContext(), R.string.player_network,Toast.LENGTH_SHORT).show();
        		finish();
        	}
        }
    }
}
 

}
