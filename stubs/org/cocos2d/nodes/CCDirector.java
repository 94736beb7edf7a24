package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves and whose renderer needs
 * OpenGL: runs one scene at a time and, while running, steps it about 60 times a second on the
 * main thread, passing the elapsed seconds to its actions and scheduled methods. Touches go to the
 * running scene: to the menu item under them, or else to the layers that take touches. Nothing is
 * drawn.
 */
public class CCDirector {
	private static final CCDirector sharedDirector = new CCDirector();
	private static final long FRAME_MILLIS = 16;

	private Activity activity;
	private CGSize winSize;
	private Handler handler;
	private CCScene runningScene;
	private final ArrayList<CCScene> scenesStack = new ArrayList<CCScene>();
	private long lastTime;
	private CCMenuItem touchedItem;

	private final Runnable frame = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastTime) / 1000.0f;
			lastTime = now;
			handler.postDelayed(this, FRAME_MILLIS);
			if (runningScene != null)
				((CCNode) runningScene).tick(dt);
		}
	};

	public static CCDirector sharedDirector() {
		return sharedDirector;
	}

	public void attachInView(View view) {
		activity = (Activity) view.getContext();
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		// The whole display's size here; the engine uses the view's surface.
		winSize = CGSize.make(metrics.widthPixels, metrics.heightPixels);
		handler = new Handler(Looper.getMainLooper());
	}

	public Activity getActivity() {
		return activity;
	}

	public CGSize winSize() {
		return CGSize.make(winSize.width, winSize.height);
	}

	public void setDisplayFPS(boolean show) {
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		setScene(scene);
		resume();
	}

	public void replaceScene(CCScene scene) {
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
		}
		// Switches at once; the engine switches at its next frame.
		setScene(scene);
	}

	public void pushScene(CCScene scene) {
		runningScene.onExit();
		scenesStack.add(runningScene);
		setScene(scene);
	}

	public void popScene() {
		// With nothing pushed this throws; the engine ends the director instead.
		replaceScene(scenesStack.remove(scenesStack.size() - 1));
	}

	private void setScene(CCScene scene) {
		runningScene = scene;
		touchedItem = null;
		scene.onEnter();
	}

	public void pause() {
		if (handler != null)
			handler.removeCallbacks(frame);
	}

	public void resume() {
		pause();
		lastTime = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	public void end() {
		pause();
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
		}
		runningScene = null;
		scenesStack.clear();
	}

	/** A point of the view, from its top-left corner, as a point of the window from its bottom-left. */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, winSize.height - p.y);
	}

	/** A touch that starts on a menu item belongs to it: released on the item, the item fires. */
	public void dispatchTouch(MotionEvent event) {
		if (runningScene == null)
			return;
		CGPoint p = convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchedItem = runningScene.menuItemAt(p);
			if (touchedItem != null)
				touchedItem.selected();
		}
		if (touchedItem != null) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				CCMenuItem item = touchedItem;
				touchedItem = null;
				item.unselected();
				if (action == MotionEvent.ACTION_UP && runningScene.menuItemAt(p) == item)
					item.activate();
			}
			return;
		}
		ArrayList<CCLayer> layers = new ArrayList<CCLayer>();
		touchLayers(runningScene, layers);
		for (CCLayer layer : layers) {
			if (action == MotionEvent.ACTION_DOWN)
				layer.ccTouchesBegan(event);
			else if (action == MotionEvent.ACTION_MOVE)
				layer.ccTouchesMoved(event);
			else if (action == MotionEvent.ACTION_UP)
				layer.ccTouchesEnded(event);
			else if (action == MotionEvent.ACTION_CANCEL)
				layer.ccTouchesCancelled(event);
		}
	}

	private void touchLayers(CCNode node, ArrayList<CCLayer> layers) {
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled())
			layers.add((CCLayer) node);
		for (CCNode child : node.children)
			touchLayers(child, layers);
	}
}
