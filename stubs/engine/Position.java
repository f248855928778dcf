// Stand-in for the chess engine that the app calls: board state, Zobrist hash and make/unmake of moves.
package engine;

import java.util.Random;

public class Position {
    static final int EMPTY = 0, WKING = 1, WPAWN = 6, BKING = 7, BPAWN = 12;
    /** Castling right bits. */
    static final int W_SHORT = 1, W_LONG = 2, B_SHORT = 4, B_LONG = 8;

    private static final long[][] PIECE_KEYS = new long[13][64];
    private static final long[] CASTLE_KEYS = new long[16];
    private static final long[] EP_KEYS = new long[8];
    private static final long SIDE_KEY;
    /** Castling rights kept when a piece moves from or to each square. */
    private static final int[] CASTLE_KEEP = new int[64];

    static {
        Random rnd = new Random(0x5EED1234L);
        for (int p = 1; p < 13; p++) {
            for (int sq = 0; sq < 64; sq++) {
                PIECE_KEYS[p][sq] = rnd.nextLong();
            }
        }
        for (int i = 0; i < 16; i++) {
            CASTLE_KEYS[i] = rnd.nextLong();
        }
        for (int i = 0; i < 8; i++) {
            EP_KEYS[i] = rnd.nextLong();
        }
        SIDE_KEY = rnd.nextLong();
        java.util.Arrays.fill(CASTLE_KEEP, 15);
        CASTLE_KEEP[0] = 15 - W_LONG;
        CASTLE_KEEP[7] = 15 - W_SHORT;
        CASTLE_KEEP[4] = 15 - W_SHORT - W_LONG;
        CASTLE_KEEP[56] = 15 - B_LONG;
        CASTLE_KEEP[63] = 15 - B_SHORT;
        CASTLE_KEEP[60] = 15 - B_SHORT - B_LONG;
    }

    final int[] squares = new int[64];
    boolean whiteMove = true;
    int castleMask;
    /** En-passant target square, or -1. */
    int epSquare = -1;
    int halfMoveClock;
    int fullMoveCounter = 1;
    long hashKey;
    int wKingSq = -1, bKingSq = -1;

    Position() {
        hashKey = computeHash();
    }

    public static int getSquare(int x, int y) {
        return y * 8 + x;
    }

    public int getPiece(int square) {
        return squares[square];
    }

    public void setWhiteMove(boolean whiteMove) {
        if (this.whiteMove != whiteMove) {
            this.whiteMove = whiteMove;
            hashKey ^= SIDE_KEY;
        }
    }

    static boolean isWhite(int piece) {
        return piece >= WKING && piece <= WPAWN;
    }

    /** Places a piece (or EMPTY) on a square, keeping the hash and king squares up to date. */
    void setPiece(int sq, int piece) {
        int old = squares[sq];
        if (old != EMPTY) {
            hashKey ^= PIECE_KEYS[old][sq];
        }
        if (piece != EMPTY) {
            hashKey ^= PIECE_KEYS[piece][sq];
        }
        squares[sq] = piece;
        if (piece == WKING) {
            wKingSq = sq;
        } else if (piece == BKING) {
            bKingSq = sq;
        }
    }

    long computeHash() {
        long h = whiteMove ? 0 : SIDE_KEY;
        for (int sq = 0; sq < 64; sq++) {
            if (squares[sq] != EMPTY) {
                h ^= PIECE_KEYS[squares[sq]][sq];
            }
        }
        return h ^ CASTLE_KEYS[castleMask] ^ epKey(epSquare);
    }

    private static long epKey(int ep) {
        return ep < 0 ? 0 : EP_KEYS[ep & 7];
    }

    public void makeMove(Move move, UndoInfo undo) {
        int from = move.from, to = move.to;
        int piece = squares[from];
        boolean white = whiteMove;
        undo.capturedPiece = squares[to];
        undo.castleMask = castleMask;
        undo.epSquare = epSquare;
        undo.halfMoveClock = halfMoveClock;
        undo.fullMoveCounter = fullMoveCounter;
        undo.hashKey = hashKey;

        hashKey ^= CASTLE_KEYS[castleMask] ^ epKey(epSquare);
        halfMoveClock++;
        int newEp = -1;
        if (piece == WPAWN || piece == BPAWN) {
            halfMoveClock = 0;
            if (to == epSquare && (from & 7) != (to & 7)) {
                setPiece(to + (white ? -8 : 8), EMPTY);
            } else if (Math.abs(to - from) == 16) {
                newEp = (from + to) / 2;
            }
        } else if ((piece == WKING || piece == BKING) && Math.abs(to - from) == 2) {
            moveCastlingRook(from, to, false);
        }
        if (undo.capturedPiece != EMPTY) {
            halfMoveClock = 0;
        }
        setPiece(from, EMPTY);
        setPiece(to, move.promoteTo != 0 ? move.promoteTo : piece);
        castleMask &= CASTLE_KEEP[from] & CASTLE_KEEP[to];
        epSquare = newEp;
        if (!white) {
            fullMoveCounter++;
        }
        whiteMove = !white;
        hashKey ^= SIDE_KEY ^ CASTLE_KEYS[castleMask] ^ epKey(epSquare);
    }

    /** Takes back a move made with makeMove, using the UndoInfo that makeMove filled. */
    void unmakeMove(Move move, UndoInfo undo) {
        int from = move.from, to = move.to;
        boolean white = !whiteMove;
        whiteMove = white;
        int piece = move.promoteTo != 0 ? (white ? WPAWN : BPAWN) : squares[to];
        setPiece(from, piece);
        setPiece(to, undo.capturedPiece);
        if ((piece == WPAWN || piece == BPAWN) && to == undo.epSquare && (from & 7) != (to & 7)) {
            setPiece(to + (white ? -8 : 8), white ? BPAWN : WPAWN);
        } else if ((piece == WKING || piece == BKING) && Math.abs(to - from) == 2) {
            moveCastlingRook(from, to, true);
        }
        castleMask = undo.castleMask;
        epSquare = undo.epSquare;
        halfMoveClock = undo.halfMoveClock;
        fullMoveCounter = undo.fullMoveCounter;
        hashKey = undo.hashKey;
    }

    /** Moves the rook of a castling king move from kingFrom to kingTo (back again if reverse). */
    private void moveCastlingRook(int kingFrom, int kingTo, boolean reverse) {
        int corner = kingTo > kingFrom ? kingFrom + 3 : kingFrom - 4;
        int next = (kingFrom + kingTo) / 2;
        int from = reverse ? next : corner, to = reverse ? corner : next;
        setPiece(to, squares[from]);
        setPiece(from, EMPTY);
    }
}
