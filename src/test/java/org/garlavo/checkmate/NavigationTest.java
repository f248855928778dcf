/*
 * Four tests drive ChessBaseActivity through the TestSupport helpers and check two things: the
 * fragment stack in activity.app.fragments and the session saved through BaseDataManager. Tests
 * that call store() seed a saved session before start(), so the activity resumes it instead of
 * showing first-run settings. stored() rereads the saved session on each call, so assertions see
 * what was persisted after each step.
 */
package org.garlavo.checkmate;

import static org.garlavo.checkmate.TestSupport.app;
import static org.garlavo.checkmate.TestSupport.board;
import static org.garlavo.checkmate.TestSupport.click;
import static org.garlavo.checkmate.TestSupport.drag;
import static org.garlavo.checkmate.TestSupport.settle;
import static org.garlavo.checkmate.TestSupport.start;
import static org.garlavo.checkmate.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.garlavo.baseproject.BaseDataManager;
import org.garlavo.baseproject.SmartButtonGroup;
import org.garlavo.baseproject.SmartLabel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** New game, options, persistence and Back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Builds a fresh BaseDataManager on the application context and casts what it loads, so each
     * call reflects the latest save rather than an earlier snapshot.
     */
    private static ChessGame.GameSession stored() {
        return (ChessGame.GameSession) new BaseDataManager(app()).loadData();
    }

    /**
     * Settles the main looper first so a fragment pushed by the previous click has a view. The
     * search is limited to the topmost fragment in app.fragments, not the whole activity.
     */
    private static View top(ChessBaseActivity activity, int id) {
        settle();
        return activity.app.fragments.getLast().requireView().findViewById(id);
    }

    @Test
    public void newGameAsBlackAtLevelThreeStartsFlippedWithTheComputerOpening() {
        // No session is stored here, so the game opens with settings on top, and these clicks
        // reach that settings screen.
        ChessBaseActivity activity = start();
        click(activity, R.id.btnBlack);
        click(activity, R.id.btnLevel3);
        click(activity, R.id.btnStart);

        // Read after Start, this checks that the chosen level and colour were persisted and not
        // only shown.
        ChessGame.GameSession session = stored();
        assertEquals(3, session.level);
        assertFalse(session.isWhite);
        assertEquals(1, activity.app.fragments.size());
        // board() waits until the board is enabled again, which lets the computer's opening move
        // finish before history is counted below.
        ChessBoardView board = board(activity);
        assertEquals("k", board.chessModel.pieceAt(4, 1));
        // Two entries: the start position and the computer's first move as White.
        assertEquals(2, stored().history.size());
        assertEquals("3", ((SmartLabel) activity.findViewById(R.id.level)).getText());
    }

    @Test
    public void optionsShowTheStoredSettingsAndBackLeavesTheGameAsItWas() {
        store(4, false);
        ChessBaseActivity activity = start();
        // Waiting for the board first lets any computer move land before the snapshot, so the
        // history comparison at the end is not thrown off by it.
        board(activity);
        ChessGame.GameSession before = stored();

        click(activity, R.id.btnOptions);
        assertTrue(activity.app.fragments.getLast() instanceof ChessSettingsFragment);
        SmartButtonGroup level = (SmartButtonGroup) top(activity, R.id.levelGroup);
        SmartButtonGroup colour = (SmartButtonGroup) top(activity, R.id.colorGroup);
        // The groups start checked from the stored session (level 4, Black), not from defaults.
        assertEquals(R.id.btnLevel4, level.getCheckedButtonId());
        assertEquals(R.id.btnBlack, colour.getCheckedButtonId());
        assertEquals(View.VISIBLE, top(activity, R.id.btnBack).getVisibility());

        // The reward screen stacks over the settings screen, and its Back returns one level only.
        click(activity, R.id.btnMore);
        assertTrue(activity.app.fragments.getLast() instanceof AdRewardFragment);
        click(activity, R.id.btnBack);
        assertTrue(activity.app.fragments.getLast() instanceof ChessSettingsFragment);

        // White is picked but not applied; Back must drop it, so the stored colour, level and
        // history below stay as before.
        click(activity, R.id.btnWhite);
        click(activity, R.id.btnBack);
        assertEquals(1, activity.app.fragments.size());
        ChessGame.GameSession after = stored();
        assertFalse(after.isWhite);
        assertEquals(4, after.level);
        assertEquals(before.history.size(), after.history.size());
    }

    @Test
    public void theStoredGameResumesInANewActivity() {
        store(1, true);
        // Built through a controller so the activity can be taken through pause, stop and destroy
        // before a second one starts.
        ActivityController<ChessBaseActivity> first = Robolectric.buildActivity(ChessBaseActivity.class).setup();
        ChessBoardView board = board(first.get());
        // Columns count from the left and rows from the bottom of the screen, so this drags a
        // piece two rows up in the fifth column.
        drag(board, 5, 2, 5, 4);
        TestSupport.waitFor(() -> board.isEnabled());
        int lastTo = board.chessModel.lastTo;
        first.pause().stop().destroy();

        ChessBaseActivity second = start();
        ChessBoardView resumed = board(second);
        // Three entries: the start position, the dragged move and the computer's reply that
        // re-enabled the board.
        assertEquals(3, resumed.chessModel.getSession().history.size());
        assertEquals(lastTo, resumed.chessModel.lastTo);
        assertEquals("P", resumed.chessModel.pieceAt(5, 4));
    }

    @Test
    public void backPopsThenAsksBeforeLeavingForTheHomeScreen() {
        // A first run has settings over the game, so the first Back pops settings and leaves only
        // the game fragment.
        ChessBaseActivity activity = start();
        activity.onBackPressed();
        assertEquals(1, activity.app.fragments.size());
        assertTrue(activity.app.fragments.getLast() instanceof ChessGameFragment);
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Back on the game alone only shows the exit toast and starts no activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_confirmation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After three seconds the confirmation has lapsed, so this Back toasts again instead of
        // leaving, giving two toasts in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());

        // A Back right after a toast starts the home screen, and the game fragment stays the only
        // entry.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertSame(activity.app.fragments.getLast(), activity.app.fragments.getFirst());
    }
}
