/*
 * Hosts the game. It builds a full-screen view with the cocos2d GL surface under a top-centred ad
 * banner, loads interstitial ads, and starts the director on a splash scene. The lifecycle
 * callbacks pause and resume the banner, the director, the music and any running game layer. On
 * destroy it tears down GameDoc and the cached textures, and the back key routes to an exit
 * confirmation. The static app field exposes the running instance to other classes.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.project.Common.Macros;

public class BombButtons extends Activity {

	/**
	 * Set first thing in onCreate and holds the most recently created instance.
	 */
	public static BombButtons app;

	private boolean isCreated = false;
    public CCGLSurfaceView glSurfaceView;

	private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private static final String AD_INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private AdView adView = null;
	private InterstitialAd interstitialAd = null;

	/**
	 * Counts calls to showInterstitialAds. Starting at 2 makes the very first call show or load an
	 * ad.
	 */
	int mAdCount = 2;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		app = this;
		// Setup runs once per instance; a repeated onCreate on the same object returns early.
		if(!this.isCreated) {
			this.isCreated = true;
			super.onCreate(savedInstanceState);
		}
		else
			return;
		
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        glSurfaceView = new CCGLSurfaceView(this);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relativeParams);

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adView.setLayoutParams(adParams);

		// The banner is added after the GL view, so the RelativeLayout draws it on top.
		relativeLayout.addView(glSurfaceView);
		relativeLayout.addView(adView);

		setContentView(relativeLayout);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_INTERSTITIAL_UNIT_ID);
		// Shows the interstitial as soon as a load finishes, so a load started by
		// showInterstitialAds ends in a display. A failed load only shows a toast.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Toast.makeText(getApplicationContext(), "Interstitial Ads loading failed", Toast.LENGTH_SHORT).show();
			}
		});

		// Because mAdCount starts at 2, this first call requests an interstitial.
		showInterstitialAds();

        CCDirector.sharedDirector().attachInView(glSurfaceView);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        CCDirector.sharedDirector().setDisplayFPS(false);
        
        // GameDoc is set up before any layer is built, because layers such as MenuLayer read its
        // mute flags.
        GameDoc.initialize();
        Macros.INIT_SIZE_SCALE();
        
		CCScene scene = CCScene.node();
		
        scene.addChild(new SplashLayer());
        
        CCDirector.sharedDirector().runWithScene(scene);
    }
   
    @Override
	public void onPause() {
    	if(adView != null)
			adView.pause();

    	super.onPause();
    	
    	// If a game layer exists, it is paused as well. onResume does not undo this: it resumes
    	// only the banner, the director and the music.
    	if(GameLayer.sharedGameLayer() != null)
    		GameLayer.sharedGameLayer().selPause(null);

    	CCDirector.sharedDirector().pause();
    	
    	SoundManager.sharedSoundManager().pauseMusic();
    }

    @Override
	public void onResume() {
    	super.onResume();

		if(adView != null)
			adView.resume();

    	CCDirector.sharedDirector().resume();

    	SoundManager.sharedSoundManager().resumeMusic();
    }

    @Override
	public void onDestroy() {
    	if(adView != null)
			adView.destroy();
    	super.onDestroy();

    	GameDoc.uninitialize();
    	CCTextureCache.sharedTextureCache().removeAllTextures();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bRet = false;

    	// The back key opens the exit confirmation instead of the default handling, and bRet stays
    	// false. Every other key goes to the superclass.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		exitGameDialog();
    	}
    	else {
    		bRet = super.onKeyDown(keyCode, event);
    	}
    	return bRet;
    }
    
    public void exitGameDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this) 
    	.setIcon(R.drawable.icon)
    	.setTitle("Exit the Game?") 
    	.setMessage("Are you sure?")
    	.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int whichButton) {} 
    	}) 
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
    		@Override
			public void onClick(DialogInterface dialog, int whichButton){
    			
    			// Stops all running actions and ends the director before finish closes the
    			// activity.
    			CCActionManager.sharedManager().removeAllActions();
    			CCDirector.sharedDirector().end();
    			finish();
    		} 
    	});
    	builder.create().show();
    }

	/**
	 * Shows at most one interstitial per three calls. With mAdCount at 2 a call fires and resets
	 * it to 0; the next two calls only raise it to 1 and 2, and the call after that fires again.
	 * If no ad is loaded yet, it requests one and the listener shows it on load.
	 */
	public void showInterstitialAds() {
		if( mAdCount < 2 ) 
			mAdCount++;
		else {
			mAdCount = 0;
			// runOnUiThread posts the ad calls to the UI thread, or runs them at once if already
			// on it.
			runOnUiThread( new Runnable() {
				public void run() {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}else {
						AdRequest interstitialAdRequest = new AdRequest.Builder().build();
						interstitialAd.loadAd(interstitialAdRequest);
					}
				}
			});
		}
	}

	public void showBanner(){
		// View visibility must be changed on the UI thread, hence the posted Runnable.
		runOnUiThread(new Runnable() {
			public void run() {
				if(adView != null){
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void hideBanner(){
		runOnUiThread(new Runnable() {
			public void run() {
				if(adView != null){
					// GONE also removes the banner from layout, unlike INVISIBLE.
					adView.setVisibility(View.GONE);
				}
			}
		});
	}
}
