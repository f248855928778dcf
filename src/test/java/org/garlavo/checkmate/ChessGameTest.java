/*
 * Checks ChessGame's move rules the way the board view uses them: selectFrom selects a square,
 * then tryMove drops the selected piece on a target and reports whether the move was accepted.
 * Positions come from FEN strings. Coordinates are screen squares (column, row) from 1 to 8 as the
 * player sees them, so they flip when the human plays black. Status queries such as isInCheck,
 * isDrawn and the winner checks are read straight after a position is built.
 */
package org.garlavo.checkmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules, as the game screen asks ChessGame for them (select a piece, then drop it). */
public class ChessGameTest {

    /**
     * Adds the FEN as a history entry of a new session; white says which side the human plays and
     * so how the board is oriented.
     */
    private static ChessGame game(boolean white, String fen) throws Exception {
        ChessGame.GameSession session = new ChessGame.GameSession(1, white, "active");
        session.history.add(new ChessGame.HistoryEntry(fen, -1, -1));
        return new ChessGame(session);
    }

    /**
     * pieceAt is read before the move, so the dropped piece is the one on the source square.
     */
    private static boolean move(ChessGame game, int fromCol, int fromRow, int toCol, int toRow) {
        game.selectFrom(fromCol, fromRow);
        return game.tryMove(game.pieceAt(fromCol, fromRow), toCol, toRow);
    }

    @Test
    public void castlingEnPassantAndPromotionToAQueen() throws Exception {
        ChessGame castle = game(true, "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        // e1 to g1 is kingside castling: the rook moves from h1 (8, 1) to f1 (6, 1) and white
        // loses its castling rights.
        assertTrue(move(castle, 5, 1, 7, 1));
        assertEquals("R", castle.pieceAt(6, 1));
        assertNull(castle.pieceAt(8, 1));
        assertTrue(castle.getFen().startsWith("r3k2r/8/8/8/8/8/8/R4RK1 b kq "));

        ChessGame enPassant = game(true, "4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 2");
        // e5 takes d6 en passant, removing the black pawn from d5 (4, 5).
        assertTrue(move(enPassant, 5, 5, 4, 6));
        assertEquals("P", enPassant.pieceAt(4, 6));
        assertNull(enPassant.pieceAt(4, 5));

        ChessGame promotion = game(true, "4k3/P7/8/8/8/8/8/4K3 w - - 0 1");
        // No promotion choice is passed, and a pawn reaching the last rank becomes a queen.
        assertTrue(move(promotion, 1, 7, 1, 8));
        assertEquals("Q", promotion.pieceAt(1, 8));

        // Playing black, the board is flipped: a2 is screen square (8, 7) and a1 is (8, 8).
        ChessGame blackPromotion = game(false, "4k3/8/8/8/8/8/p7/4K3 b - - 0 1");
        assertEquals("p", blackPromotion.pieceAt(8, 7));
        assertTrue(move(blackPromotion, 8, 7, 8, 8));
        assertEquals("q", blackPromotion.pieceAt(8, 8));
    }

    @Test
    public void illegalDropsAreRefusedAndThePositionRestored() throws Exception {
        ChessGame pinned = game(true, "4k3/4r3/8/8/8/8/4B3/4K3 w - - 0 1");
        String fen = pinned.getFen();
        // The e2 bishop is pinned by the e7 rook, so the drop is refused and the FEN is unchanged.
        assertFalse(move(pinned, 5, 2, 4, 3));
        assertEquals(fen, pinned.getFen());
        // The king cannot move onto its own bishop.
        assertFalse(move(pinned, 5, 1, 5, 2));

        ChessGame throughCheck = game(true, "4kr2/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        // The f8 rook covers f1, so castling across it is refused while queenside castling is
        // allowed.
        assertFalse(move(throughCheck, 5, 1, 7, 1));
        assertTrue(move(throughCheck, 5, 1, 3, 1));

        ChessGame inCheck = game(true, "4k3/8/8/8/8/8/4r3/R3K3 w Q - 0 1");
        // With the e2 rook giving check, a move that ignores it and castling out of check are
        // refused; taking the rook with the king is allowed.
        assertFalse(move(inCheck, 1, 1, 1, 2));
        assertFalse(move(inCheck, 5, 1, 3, 1));
        assertTrue(move(inCheck, 5, 1, 5, 2));
    }

    @Test
    public void checkIsWarnedAndMateStalemateAndDrawsEndTheGame() throws Exception {
        assertFalse(game(true, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1").isInCheck());
        ChessGame check = game(true, "4k3/8/8/8/8/8/4r3/R3K3 w - - 0 1");
        // White to move in check gives status 101 with neither a draw nor a winner; black to move
        // in check gives 102.
        assertEquals(101, check.getStatus());
        assertTrue(check.isInCheck());
        assertFalse(check.isDrawn());
        assertFalse(check.isWhiteWinner());
        ChessGame blackCheck = game(true, "4k3/8/8/8/8/8/8/4R1K1 b - - 0 1");
        assertEquals(102, blackCheck.getStatus());
        assertFalse(blackCheck.isBlackWinner());

        // Fool's mate: black wins, and the mated side is not reported as merely in check.
        ChessGame mate = game(true, "rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
        assertFalse(mate.isDrawn());
        assertTrue(mate.isBlackWinner());
        assertFalse(mate.isWhiteWinner());
        assertFalse(mate.isInCheck());
        ChessGame blackMated = game(true, "4R1k1/5ppp/8/8/8/8/8/6K1 b - - 0 1");
        assertTrue(blackMated.isWhiteWinner());
        assertFalse(blackMated.isBlackWinner());

        // Stalemate and bare material draw: kings alone, or king and knight against king; adding a
        // queen removes the draw.
        ChessGame stalemate = game(true, "7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        assertTrue(stalemate.isDrawn());
        assertFalse(stalemate.isBlackWinner());
        assertTrue(game(true, "8/8/4k3/8/8/4K3/8/8 w - - 0 1").isDrawn());
        assertTrue(game(true, "8/8/4k3/8/8/4KN2/8/8 w - - 0 1").isDrawn());
        assertFalse(game(true, "8/8/4k3/8/8/4KN2/3Q4/8 w - - 0 1").isDrawn());
        // The halfmove clock counts half-moves, so 50 does not draw and 100 does.
        assertFalse(game(true, "8/8/4k3/8/8/4KR2/3P4/8 w - - 50 60").isDrawn());
        assertTrue(game(true, "8/8/4k3/8/8/4KR2/3P4/8 w - - 100 60").isDrawn());
        // King and rook against king is not drawn.
        assertFalse(game(true, "8/8/4k3/8/8/4KR2/8/8 w - - 0 1").isDrawn());
    }

    @Test
    public void restorePositionUndoesAnUnfinishedDrag() throws Exception {
        ChessGame game = game(true, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        // Sets up a drag from the g1 knight; restorePosition must clear the dragged piece and the
        // selection, so f3 is no longer a legal target.
        game.draggedPiece = "N";
        game.selectFrom(7, 1);
        game.restorePosition();
        assertNull(game.draggedPiece);
        assertFalse(game.isLegalTarget(6, 3));
    }

    @Test
    public void undoKeepsTheStartEntry() {
        // The test expects the new session to hold one entry already: with one more, undo leaves
        // both, and with a move and a reply on top it removes those two and keeps the start.
        ChessGame.GameSession session = new ChessGame.GameSession(1, true, "active");
        session.history.add(new ChessGame.HistoryEntry("x", 1, 2));
        session.undoMove();
        assertEquals(2, session.history.size());
        session.history.add(new ChessGame.HistoryEntry("y", 3, 4));
        session.undoMove();
        assertEquals(1, session.history.size());
    }
}
