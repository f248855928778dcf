package org.garlavo.checkmate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.garlavo.baseproject.BaseApplication;
import org.garlavo.baseproject.BaseDataManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts the app's screens and drives them as a user would. */
final class TestSupport {
    private TestSupport() {
    }

    static ChessBaseApplication app() {
        return (ChessBaseApplication) RuntimeEnvironment.getApplication();
    }

    static ChessBaseActivity start() {
        return Robolectric.buildActivity(ChessBaseActivity.class).setup().get();
    }

    /** Stores a session, as a previous run of the app would have; its last position is the last FEN given. */
    static ChessGame.GameSession store(int level, boolean white, String... fens) {
        ChessGame.GameSession session = new ChessGame.GameSession(level, white, "active");
        for (String fen : fens) {
            session.history.add(new ChessGame.HistoryEntry(fen, -1, -1));
        }
        new BaseDataManager(app()).saveData(session);
        return session;
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets screen changes and their animations finish. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a view on the top screen. */
    static void click(ChessBaseActivity activity, int id) {
        settle();
        activity.app.fragments.getLast().requireView().findViewById(id).performClick();
    }

    /** Waits until the game is shown and the board takes touches. */
    static ChessBoardView board(ChessBaseActivity activity) {
        settle();
        ChessBoardView board = activity.findViewById(R.id.chessBoardView);
        waitFor(() -> board.chessModel != null && board.isEnabled());
        return board;
    }

    static void touch(ChessBoardView board, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags from one screen square to another; columns 1 to 8 from the left, rows 1 to 8 from the bottom. */
    static void drag(ChessBoardView board, int fromCol, int fromRow, int toCol, int toRow) {
        float s = board.squareSize;
        touch(board, MotionEvent.ACTION_DOWN, (fromCol - 0.5f) * s, (9.5f - fromRow) * s);
        touch(board, MotionEvent.ACTION_MOVE, (toCol - 0.5f) * s, (9.5f - toRow) * s);
        touch(board, MotionEvent.ACTION_UP, (toCol - 0.5f) * s, (9.5f - toRow) * s);
    }

    /** The playback rates of the app's sound so far: 1 for ok, 1.25 for an error. */
    static List<Float> soundRates() throws Exception {
        Field field = BaseApplication.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(app()));
        List<Float> rates = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : pool.getResourcePlaybacks(R.raw.sound_ok)) {
            rates.add(playback.rate);
        }
        return rates;
    }
}
