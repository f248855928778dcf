/*
 * Plays through the real screen: each test stores a game with store, starts the launcher activity
 * and waits for the board. It then drags pieces or taps buttons and checks the board model, the
 * saved session, the sounds and the controls. The computer's reply arrives asynchronously, so the
 * board is disabled while it is pending and waitFor polls until it comes back. stored reads the
 * saved session back to see each step land in history.
 */
package org.garlavo.checkmate;

import static org.garlavo.checkmate.TestSupport.board;
import static org.garlavo.checkmate.TestSupport.drag;
import static org.garlavo.checkmate.TestSupport.soundRates;
import static org.garlavo.checkmate.TestSupport.start;
import static org.garlavo.checkmate.TestSupport.store;
import static org.garlavo.checkmate.TestSupport.touch;
import static org.garlavo.checkmate.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;

import org.garlavo.baseproject.BaseDataManager;
import org.garlavo.baseproject.SmartButton;
import org.garlavo.baseproject.SmartLabel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import engine.Position;

/** Moves, the computer's reply, undo and Play, started from the app's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * A fresh manager loads the session from storage, not from any cached copy.
     */
    private static ChessGame.GameSession stored() {
        return (ChessGame.GameSession) new BaseDataManager(TestSupport.app()).loadData();
    }

    @Test
    public void humanMoveIsFramedSavedAndAnsweredByTheComputer() throws Exception {
        store(1, true);
        ChessBaseActivity activity = start();
        ChessBoardView board = board(activity);
        SmartLabel spinner = activity.findViewById(R.id.spinner);

        // e2 to e4 in screen squares from the white side.
        drag(board, 5, 2, 5, 4);

        ChessGame model = board.chessModel;
        // lastFrom and lastTo use the engine's 0-based file and rank, so e2 is (4, 1) and e4 is
        // (4, 3).
        assertEquals(Position.getSquare(4, 1), model.lastFrom);
        assertEquals(Position.getSquare(4, 3), model.lastTo);
        assertEquals("P", model.pieceAt(5, 4));
        // One move sound at normal rate.
        assertEquals(Arrays.asList(1f), soundRates());
        // The start entry and the human move are saved before the reply.
        assertEquals(2, stored().history.size());
        // The board and Play stay off and the spinner turns while the computer thinks.
        assertFalse(board.isEnabled());
        assertFalse(((SmartButton) activity.findViewById(R.id.btnPlay)).isEnabled());
        assertTrue(spinner.isSpinning());

        waitFor(() -> board.isEnabled());
        ChessGame.GameSession session = stored();
        // After the reply there are three entries and white is to move again; the board marks the
        // reply's target square.
        assertEquals(3, session.history.size());
        assertTrue(session.getLastEntry().fen.contains(" w "));
        assertEquals(session.getLastEntry().to, board.chessModel.lastTo);
        assertFalse(spinner.isSpinning());
    }

    @Test
    public void playingBlackTheComputerOpensAndTheFlippedBoardTakesBlackMoves() throws Exception {
        store(1, false);
        ChessBaseActivity activity = start();
        ChessBoardView board = board(activity);
        // The computer's opening move is already saved when the board appears; on the flipped
        // board the black king is at (4, 1).
        assertEquals(2, stored().history.size());
        assertEquals("k", board.chessModel.pieceAt(4, 1));

        // e7-e6: no White reply to any opening can take on e6.
        drag(board, 4, 2, 4, 3);

        // Waits for the reply and for its save, four entries in all.
        waitFor(() -> board.isEnabled() && stored().history.size() == 4);
        assertEquals("p", board.chessModel.pieceAt(4, 3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp-h640dp-xhdpi")
    public void buttonWordsSitCentredOnOneLine() {
        store(1, true);
        ChessBaseActivity activity = start();
        board(activity);
        // Each bottom button's label must fit on one line, with the middle of its text within 2 px
        // of the button centre.
        for (int id : new int[] {R.id.btnPlay, R.id.btnUndo, R.id.btnOptions, R.id.btnMore}) {
            SmartButton button = activity.findViewById(id);
            TextView label = button.textView;
            assertEquals(1, label.getLineCount());
            int[] at = new int[2];
            int[] labelAt = new int[2];
            button.getLocationInWindow(at);
            label.getLocationInWindow(labelAt);
            // textX adds the label's offset in the button, its left padding, the line start and
            // half the line width; textY adds the top padding and half the layout height.
            float textX = labelAt[0] - at[0] + label.getCompoundPaddingLeft() + label.getLayout().getLineLeft(0)
                    + label.getLayout().getLineWidth(0) / 2;
            float textY = labelAt[1] - at[1] + label.getTotalPaddingTop() + label.getLayout().getHeight() / 2f;
            assertEquals(button.getWidth() / 2f, textX, 2f);
            assertEquals(button.getHeight() / 2f, textY, 2f);
        }
    }

    @Test
    public void illegalDropOrLiftOffTheBoardPutsThePieceBack() throws Exception {
        store(1, true);
        ChessBaseActivity activity = start();
        ChessBoardView board = board(activity);

        // e2 to e5 is refused and the pawn stays.
        drag(board, 5, 2, 5, 5);
        assertEquals("P", board.chessModel.pieceAt(5, 2));
        assertNull(board.chessModel.pieceAt(5, 5));

        // A second gesture presses at the centre of the fifth column, 7.5 squares down, and
        // releases half a square from the top; the drop is refused and no piece is left dragged.
        touch(board, MotionEvent.ACTION_DOWN, 4.5f * board.squareSize, 7.5f * board.squareSize);
        touch(board, MotionEvent.ACTION_UP, 4.5f * board.squareSize, 0.5f * board.squareSize);
        assertEquals("P", board.chessModel.pieceAt(5, 2));
        assertNull(board.chessModel.draggedPiece);

        // Each refused drop plays one sound at rate 1.25, nothing new is saved and the board stays
        // enabled.
        assertEquals(Arrays.asList(1.25f, 1.25f), soundRates());
        assertEquals(1, stored().history.size());
        assertTrue(board.isEnabled());
    }

    @Test
    public void undoTakesBackTheMoveAndTheReply() throws Exception {
        store(1, true);
        ChessBaseActivity activity = start();
        ChessBoardView board = board(activity);
        SmartButton undo = activity.findViewById(R.id.btnUndo);
        // Undo is off until a move exists.
        assertFalse(undo.isEnabled());

        drag(board, 5, 2, 5, 4);
        waitFor(() -> board.isEnabled());
        assertTrue(undo.isEnabled());
        // Undo removes both the move and the computer's reply, back to the start entry, and turns
        // itself off again.
        undo.performClick();

        assertEquals("P", board.chessModel.pieceAt(5, 2));
        assertEquals(1, board.chessModel.getSession().history.size());
        assertFalse(undo.isEnabled());
    }

    @Test
    public void playMakesTheComputerMoveForTheSideToMoveThenReply() throws Exception {
        store(1, true);
        ChessBaseActivity activity = start();
        ChessBoardView board = board(activity);

        ((SmartButton) activity.findViewById(R.id.btnPlay)).performClick();
        // Play hands the side to move to the computer, which plays for white and then replies for
        // black.
        assertFalse(board.isEnabled());

        waitFor(() -> board.isEnabled());
        // Two moves are added to the start entry, and white is to move.
        assertEquals(3, stored().history.size());
        assertTrue(board.chessModel.isWhiteTurn());
    }

    @Test
    public void checkShowsTheWarning() {
        // White to move in check shows the warning icon on the status label.
        store(1, true, "4k3/8/8/8/8/8/4r3/R3K3 w - - 0 1");
        ChessBaseActivity activity = start();
        board(activity);
        SmartLabel status = activity.findViewById(R.id.status);
        assertEquals(activity.getString(R.string.warning), status.getTextIcon());
    }

    @Test
    public void checkmateEndsTheGame() {
        store(1, true, "rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
        ChessBaseActivity activity = start();
        ChessBoardView board = activity.findViewById(R.id.chessBoardView);
        // Waits until the board has its model before checking; a mated position disables the board
        // and Play and shows the game-over icon.
        waitFor(() -> board.chessModel != null);

        assertFalse(board.isEnabled());
        assertFalse(((SmartButton) activity.findViewById(R.id.btnPlay)).isEnabled());
        SmartLabel status = activity.findViewById(R.id.status);
        assertEquals(activity.getString(R.string.gameover), status.getTextIcon());
    }
}
