package com.alvifen.buttonsgamelivymaddiefans.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game with Robolectric as its host: `mvn -q test -Dtest=GameStart`. Prints the layer
 * that runs once the splash is over.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() {
		// Robolectric decodes no audio; this lets MediaPlayer accept the raw sounds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() runs create, start and resume.
		Robolectric.buildActivity(BombButtons.class).setup();
		// 2 s is well past the splash, which is over by 850 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println(CCDirector.sharedDirector().getRunningScene().getChildren().get(0).getClass().getSimpleName());
	}
}
