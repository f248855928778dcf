// Stand-in for the chess engine that the app calls: pseudo-legal move generation and attack tests.
package engine;

public class MoveGenerator {
    /** A list of moves; the first size entries of moves are valid. */
    public static class MoveList {
        public Move[] moves = new Move[256];
        public int size;

        void add(int from, int to, int promoteTo) {
            moves[size++] = new Move(from, to, promoteTo);
        }
    }

    /** Eight directions as (dx, dy): orthogonal at even indexes, diagonal at odd ones. */
    private static final int[][] DIRS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] KNIGHT_DIRS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_TARGETS = targets(DIRS);
    private static final int[][] KNIGHT_TARGETS = targets(KNIGHT_DIRS);

    private static int[][] targets(int[][] dirs) {
        int[][] result = new int[64][];
        for (int sq = 0; sq < 64; sq++) {
            int[] buf = new int[8];
            int n = 0;
            for (int[] d : dirs) {
                int x = (sq & 7) + d[0], y = (sq >> 3) + d[1];
                if (x >= 0 && x < 8 && y >= 0 && y < 8) {
                    buf[n++] = y * 8 + x;
                }
            }
            result[sq] = java.util.Arrays.copyOf(buf, n);
        }
        return result;
    }

    public MoveGenerator() {
    }

    /** Returns every pseudo-legal move for the side to move (castling is fully checked). */
    public MoveList generateMoves(Position pos) {
        MoveList list = new MoveList();
        generate(pos, list, false);
        return list;
    }

    /** Adds pseudo-legal moves to list; with capturesOnly, only captures and promotions. */
    static void generate(Position pos, MoveList list, boolean capturesOnly) {
        boolean white = pos.whiteMove;
        int offset = white ? 0 : 6;
        for (int sq = 0; sq < 64; sq++) {
            int piece = pos.squares[sq];
            if (piece == Position.EMPTY || Position.isWhite(piece) != white) {
                continue;
            }
            switch (piece - offset) {
                case 1:
                    jumps(pos, list, sq, KING_TARGETS[sq], capturesOnly);
                    if (!capturesOnly) {
                        castles(pos, list, sq);
                    }
                    break;
                case 2: slides(pos, list, sq, 0, 1, capturesOnly); break;
                case 3: slides(pos, list, sq, 0, 2, capturesOnly); break;
                case 4: slides(pos, list, sq, 1, 2, capturesOnly); break;
                case 5: jumps(pos, list, sq, KNIGHT_TARGETS[sq], capturesOnly); break;
                default: pawnMoves(pos, list, sq, capturesOnly); break;
            }
        }
    }

    private static boolean isEnemy(int piece, boolean white) {
        return piece != Position.EMPTY && Position.isWhite(piece) != white;
    }

    private static void jumps(Position pos, MoveList list, int from, int[] targets, boolean capturesOnly) {
        for (int to : targets) {
            int p = pos.squares[to];
            if (isEnemy(p, pos.whiteMove) || (p == Position.EMPTY && !capturesOnly)) {
                list.add(from, to, 0);
            }
        }
    }

    private static void slides(Position pos, MoveList list, int from, int first, int step, boolean capturesOnly) {
        for (int d = first; d < 8; d += step) {
            int x = from & 7, y = from >> 3;
            while (true) {
                x += DIRS[d][0];
                y += DIRS[d][1];
                if (x < 0 || x > 7 || y < 0 || y > 7) {
                    break;
                }
                int p = pos.squares[y * 8 + x];
                if (p == Position.EMPTY) {
                    if (!capturesOnly) {
                        list.add(from, y * 8 + x, 0);
                    }
                } else {
                    if (isEnemy(p, pos.whiteMove)) {
                        list.add(from, y * 8 + x, 0);
                    }
                    break;
                }
            }
        }
    }

    private static void pawnMoves(Position pos, MoveList list, int from, boolean capturesOnly) {
        boolean white = pos.whiteMove;
        int dir = white ? 8 : -8, x = from & 7, y = from >> 3;
        boolean promotes = y == (white ? 6 : 1);
        int to = from + dir;
        if (pos.squares[to] == Position.EMPTY && (promotes || !capturesOnly)) {
            addPawnMove(list, from, to, promotes, white);
            if (y == (white ? 1 : 6) && pos.squares[to + dir] == Position.EMPTY && !capturesOnly) {
                list.add(from, to + dir, 0);
            }
        }
        int enemyPawn = white ? Position.BPAWN : Position.WPAWN;
        for (int dx = -1; dx <= 1; dx += 2) {
            if (x + dx >= 0 && x + dx < 8) {
                int t = to + dx;
                if (isEnemy(pos.squares[t], white)
                        || (t == pos.epSquare && pos.squares[t] == Position.EMPTY && pos.squares[t - dir] == enemyPawn)) {
                    addPawnMove(list, from, t, promotes, white);
                }
            }
        }
    }

    private static void addPawnMove(MoveList list, int from, int to, boolean promotes, boolean white) {
        if (!promotes) {
            list.add(from, to, 0);
            return;
        }
        int queen = white ? 2 : 8;
        for (int p = queen; p < queen + 4; p++) {
            list.add(from, to, p);
        }
    }

    private static void castles(Position pos, MoveList list, int kingSq) {
        boolean white = pos.whiteMove;
        int base = white ? 0 : 56, rook = white ? 3 : 9;
        int shortBit = white ? Position.W_SHORT : Position.B_SHORT;
        int longBit = white ? Position.W_LONG : Position.B_LONG;
        int[] b = pos.squares;
        if (kingSq != base + 4 || (pos.castleMask & (shortBit | longBit)) == 0 || sqAttacked(pos, kingSq, !white)) {
            return;
        }
        if ((pos.castleMask & shortBit) != 0 && b[base + 7] == rook && b[base + 5] == 0 && b[base + 6] == 0
                && !sqAttacked(pos, base + 5, !white) && !sqAttacked(pos, base + 6, !white)) {
            list.add(kingSq, base + 6, 0);
        }
        if ((pos.castleMask & longBit) != 0 && b[base] == rook && b[base + 1] == 0 && b[base + 2] == 0
                && b[base + 3] == 0 && !sqAttacked(pos, base + 3, !white) && !sqAttacked(pos, base + 2, !white)) {
            list.add(kingSq, base + 2, 0);
        }
    }

    /** Whether square sq is attacked by a piece of the given colour. */
    static boolean sqAttacked(Position pos, int sq, boolean byWhite) {
        int[] b = pos.squares;
        int off = byWhite ? 0 : 6, x = sq & 7, y = sq >> 3;
        int py = byWhite ? y - 1 : y + 1;
        if (py >= 0 && py < 8) {
            if ((x > 0 && b[py * 8 + x - 1] == 6 + off) || (x < 7 && b[py * 8 + x + 1] == 6 + off)) {
                return true;
            }
        }
        for (int t : KNIGHT_TARGETS[sq]) {
            if (b[t] == 5 + off) {
                return true;
            }
        }
        for (int t : KING_TARGETS[sq]) {
            if (b[t] == 1 + off) {
                return true;
            }
        }
        for (int d = 0; d < 8; d++) {
            int slider = (d % 2 == 0 ? 3 : 4) + off;
            int tx = x, ty = y;
            while (true) {
                tx += DIRS[d][0];
                ty += DIRS[d][1];
                if (tx < 0 || tx > 7 || ty < 0 || ty > 7) {
                    break;
                }
                int p = b[ty * 8 + tx];
                if (p != Position.EMPTY) {
                    if (p == slider || p == 2 + off) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /** Whether the side to move's king is attacked. */
    public static boolean inCheck(Position pos) {
        int king = pos.whiteMove ? pos.wKingSq : pos.bKingSq;
        return sqAttacked(pos, king, !pos.whiteMove);
    }

    /** After a move was made: whether the side that just moved left its king attacked. */
    static boolean moverInCheck(Position pos) {
        int king = pos.whiteMove ? pos.bKingSq : pos.wKingSq;
        return sqAttacked(pos, king, pos.whiteMove);
    }

    /** Removes, in place, the moves that leave the mover's own king attacked. */
    public static void removeIllegalMoves(Position pos, MoveList moveList) {
        UndoInfo undo = new UndoInfo();
        int n = 0;
        for (int i = 0; i < moveList.size; i++) {
            Move m = moveList.moves[i];
            pos.makeMove(m, undo);
            boolean legal = !moverInCheck(pos);
            pos.unmakeMove(m, undo);
            if (legal) {
                moveList.moves[n++] = m;
            }
        }
        for (int i = n; i < moveList.size; i++) {
            moveList.moves[i] = null;
        }
        moveList.size = n;
    }
}
