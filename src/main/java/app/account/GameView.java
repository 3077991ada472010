/*
 * Full-screen black view that keeps the screen on, is hidden from accessibility services, records
 * its size on the activity and forwards touch input to the game. A size change is applied to an
 * existing game at once. A game created later receives the size when the game thread applies
 * display metrics.
 */
package app.account;

import android.view.MotionEvent;
import android.view.View;

import app.strings.GameWorld;

import com.melvato.granny.MainActivity;

public final class GameView extends View {
    public final MainActivity activity;

	/**
	 * The first activity holds the game state; the second is used only as the view's Context.
	 */
	public GameView(MainActivity mainActivity, MainActivity mainActivity2) {
		super(mainActivity2);
this.activity = mainActivity;
		setBackgroundColor(-16777216);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setImportantForAccessibility(2);
		setKeepScreenOn(true);
	}

	@Override
	public final void onSizeChanged(int i, int i2, int i3, int i4) {
		MainActivity mainActivity = this.activity;
		mainActivity.width = i;
		mainActivity.height = i2;
		GameWorld gameWorld = mainActivity.game;
		if (gameWorld != null) {
			mainActivity.applyDisplayMetrics(gameWorld);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		GameWorld gameWorld = this.activity.game;
		// Touches that arrive before the game exists are still consumed by returning true.
		if (gameWorld == null) {
			return true;
		}
		long eventTime = motionEvent.getEventTime();
		// event kinds passed on: 0 down, 1 move, 2 up, 3 cancel
		switch (motionEvent.getActionMasked()) {
			// Both a first pointer going down and any later pointer going down (5) report only the
			// pointer that changed, found by its action index.
			case 0:
			case 5:
				int actionIndex = motionEvent.getActionIndex();
				gameWorld.queueAudioEvent(0, motionEvent.getPointerId(actionIndex), motionEvent.getX(actionIndex), motionEvent.getY(actionIndex), eventTime);
				return true;
			case 1:
			case 6:
				int actionIndex2 = motionEvent.getActionIndex();
				gameWorld.queueAudioEvent(2, motionEvent.getPointerId(actionIndex2), motionEvent.getX(actionIndex2), motionEvent.getY(actionIndex2), eventTime);
				return true;
			case 2:
				int pointerCount = motionEvent.getPointerCount();
				// A move event carries every active pointer, so each one is reported with its own
				// id and position.
				for (int i = 0; i < pointerCount; i++) {
					gameWorld.queueAudioEvent(1, motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), eventTime);
				}
				return true;
			case 3:
				// A cancel has no single pointer, so it is sent with id 0 and zero coordinates.
				gameWorld.queueAudioEvent(3, 0, 0.0f, 0.0f, eventTime);
				return true;
			case 4:
			default:
				return true;
		}
	}


}
