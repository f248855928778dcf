// Stand-in for the chess engine that the app calls: iterative-deepening alpha-beta search with quiescence.
package engine;

import java.util.Random;

public class Search {
    static final int MATE = 30000, INF = 32000, MAX_PLY = 64;
    private static final int MATE_BOUND = MATE - 2 * MAX_PLY;
    /** Piece values by type: -, K, Q, R, B, N, P. */
    private static final int[] VALUE = {0, 0, 900, 500, 330, 320, 100};
    private static final int[] PAWN_ADVANCE = {0, 0, 5, 10, 20, 35, 60, 0};

    private final Position pos;
    private final TranspositionTable tt;
    private final History ht;
    private final long[] hashStack;
    private int stackSize;
    private int strength = 1000;
    private Random rnd = new Random(0);
    private int minTime = -1, maxTime = -1;
    private long startTime, nodes, maxNodes;
    private boolean stopped;

    public Search(Position pos, long[] posHashList, int posHashListSize, TranspositionTable tt, History ht) {
        this.pos = pos;
        this.tt = tt;
        this.ht = ht;
        int n = posHashList == null ? 0 : Math.max(0, Math.min(posHashListSize, posHashList.length));
        hashStack = new long[n + MAX_PLY + 2];
        if (n > 0) {
            System.arraycopy(posHashList, 0, hashStack, 0, n);
        }
        stackSize = n;
    }

    /** Sets the playing strength, 0 (weakest) to 1000 (full), and the seed for the weakening noise. */
    public void setStrength(int strength, long randomSeed) {
        this.strength = Math.max(0, Math.min(1000, strength));
        rnd = new Random(randomSeed);
    }

    /** Sets the times in milliseconds after which no new iteration starts, and after which the search aborts. */
    public void setTimeLimit(int minTimeMillis, int maxTimeMillis) {
        minTime = minTimeMillis;
        maxTime = maxTimeMillis;
    }

    /** Chooses a move among the given legal moves; -1 for maxDepth or maxNodes means no limit. */
    public Move findBestMove(MoveGenerator.MoveList moves, int maxDepth, int maxNodes, boolean verbose) {
        startTime = System.currentTimeMillis();
        nodes = 0;
        this.maxNodes = maxNodes;
        stopped = false;
        int n = moves.size;
        Move[] rootMoves = java.util.Arrays.copyOf(moves.moves, n);
        int[] noise = new int[n];
        int amplitude = (1000 - strength) * 2 / 5;
        for (int i = 0; i < n; i++) {
            noise[i] = amplitude > 0 ? rnd.nextInt(amplitude + 1) : 0;
        }
        Move best = rootMoves[0];
        if (n == 1) {
            return best;
        }
        UndoInfo undo = new UndoInfo();
        hashStack[stackSize++] = pos.hashKey;
        for (int depth = 1; depth <= MAX_PLY; depth++) {
            int bestIdx = -1, bestAdjusted = -INF, bestRaw = 0;
            for (int i = 0; i < n && !stopped; i++) {
                // Only a raw score above this bound can beat the best noisy score so far.
                int alpha = bestIdx < 0 ? -INF : bestAdjusted - noise[i];
                pos.makeMove(rootMoves[i], undo);
                int score = -negamax(depth - 1, 1, -INF, -alpha);
                pos.unmakeMove(rootMoves[i], undo);
                if (!stopped && (bestIdx < 0 || score + noise[i] > bestAdjusted)) {
                    bestIdx = i;
                    bestAdjusted = score + noise[i];
                    bestRaw = score;
                }
            }
            if (stopped) {
                if (depth == 1 && bestIdx >= 0) {
                    best = rootMoves[bestIdx];
                }
                break;
            }
            best = rootMoves[bestIdx];
            int bestNoise = noise[bestIdx];
            System.arraycopy(rootMoves, 0, rootMoves, 1, bestIdx);
            System.arraycopy(noise, 0, noise, 1, bestIdx);
            rootMoves[0] = best;
            noise[0] = bestNoise;
            if (Math.abs(bestRaw) >= MATE_BOUND || (maxDepth >= 0 && depth >= maxDepth)
                    || (maxNodes >= 0 && nodes >= maxNodes)
                    || (minTime >= 0 && System.currentTimeMillis() - startTime >= minTime)) {
                break;
            }
        }
        stackSize--;
        return best;
    }

    /** Counts a node and returns true when the search must stop. */
    private boolean tick() {
        nodes++;
        if (maxNodes >= 0 && nodes >= maxNodes) {
            stopped = true;
        }
        if ((nodes & 1023) == 0 && maxTime >= 0 && System.currentTimeMillis() - startTime >= maxTime) {
            stopped = true;
        }
        return stopped;
    }

    private boolean isRepetition() {
        int limit = Math.max(0, stackSize - pos.halfMoveClock);
        for (int i = stackSize - 2; i >= limit; i -= 2) {
            if (hashStack[i] == pos.hashKey) {
                return true;
            }
        }
        return false;
    }

    private int negamax(int depth, int ply, int alpha, int beta) {
        if (tick()) {
            return 0;
        }
        if (pos.halfMoveClock >= 100 || isRepetition()) {
            return 0;
        }
        if (ply >= MAX_PLY) {
            return evaluate();
        }
        boolean inCheck = MoveGenerator.inCheck(pos);
        if (inCheck) {
            depth++;
        }
        if (depth <= 0) {
            return quiesce(alpha, beta, ply);
        }
        Move hashMove = null;
        TranspositionTable.Entry e = tt.probe(pos.hashKey);
        if (e != null) {
            hashMove = e.move;
            int s = fromTT(e.score, ply);
            if (e.depth >= depth && (e.type == TranspositionTable.EXACT
                    || (e.type == TranspositionTable.LOWER && s >= beta)
                    || (e.type == TranspositionTable.UPPER && s <= alpha))) {
                return s;
            }
        }
        MoveGenerator.MoveList list = new MoveGenerator.MoveList();
        MoveGenerator.generate(pos, list, false);
        int[] keys = orderKeys(list, hashMove);
        UndoInfo undo = new UndoInfo();
        int alpha0 = alpha, best = -INF, legal = 0;
        Move bestMove = null;
        hashStack[stackSize++] = pos.hashKey;
        for (int i = 0; i < list.size; i++) {
            Move m = pickNext(list, keys, i);
            pos.makeMove(m, undo);
            if (MoveGenerator.moverInCheck(pos)) {
                pos.unmakeMove(m, undo);
                continue;
            }
            legal++;
            int score;
            if (legal == 1) {
                score = -negamax(depth - 1, ply + 1, -beta, -alpha);
            } else {
                score = -negamax(depth - 1, ply + 1, -alpha - 1, -alpha);
                if (score > alpha && score < beta) {
                    score = -negamax(depth - 1, ply + 1, -beta, -alpha);
                }
            }
            pos.unmakeMove(m, undo);
            if (stopped) {
                stackSize--;
                return 0;
            }
            if (score > best) {
                best = score;
                bestMove = m;
                alpha = Math.max(alpha, score);
                if (alpha >= beta) {
                    if (pos.squares[m.to] == Position.EMPTY && m.promoteTo == 0) {
                        ht.addSuccess(m, depth);
                    }
                    break;
                }
            }
        }
        stackSize--;
        if (legal == 0) {
            return inCheck ? -(MATE - ply) : 0;
        }
        int type = best >= beta ? TranspositionTable.LOWER
                : best > alpha0 ? TranspositionTable.EXACT : TranspositionTable.UPPER;
        tt.store(pos.hashKey, bestMove, toTT(best, ply), depth, type);
        return best;
    }

    private int quiesce(int alpha, int beta, int ply) {
        if (tick()) {
            return 0;
        }
        int standPat = evaluate();
        if (standPat >= beta || ply >= 2 * MAX_PLY) {
            return standPat;
        }
        alpha = Math.max(alpha, standPat);
        MoveGenerator.MoveList list = new MoveGenerator.MoveList();
        MoveGenerator.generate(pos, list, true);
        int[] keys = orderKeys(list, null);
        UndoInfo undo = new UndoInfo();
        int queen = pos.whiteMove ? 2 : 8;
        for (int i = 0; i < list.size; i++) {
            Move m = pickNext(list, keys, i);
            if (m.promoteTo != 0 && m.promoteTo != queen) {
                continue;
            }
            pos.makeMove(m, undo);
            if (MoveGenerator.moverInCheck(pos)) {
                pos.unmakeMove(m, undo);
                continue;
            }
            int score = -quiesce(-beta, -alpha, ply + 1);
            pos.unmakeMove(m, undo);
            if (stopped) {
                return 0;
            }
            if (score >= beta) {
                return score;
            }
            alpha = Math.max(alpha, score);
        }
        return alpha;
    }

    private static int toTT(int score, int ply) {
        return score > MATE_BOUND ? score + ply : score < -MATE_BOUND ? score - ply : score;
    }

    private static int fromTT(int score, int ply) {
        return score > MATE_BOUND ? score - ply : score < -MATE_BOUND ? score + ply : score;
    }

    private static int type(int piece) {
        return piece > 6 ? piece - 6 : piece;
    }

    /** Ordering keys: hash move, then captures and promotions (MVV-LVA), then history counts. */
    private int[] orderKeys(MoveGenerator.MoveList list, Move hashMove) {
        int[] keys = new int[list.size];
        for (int i = 0; i < list.size; i++) {
            Move m = list.moves[i];
            int victim = pos.squares[m.to];
            if (m.sameAs(hashMove)) {
                keys[i] = 1 << 30;
            } else if (victim != Position.EMPTY || m.promoteTo != 0) {
                keys[i] = (1 << 20) + 10 * VALUE[type(victim)] + VALUE[type(m.promoteTo)]
                        - VALUE[type(pos.squares[m.from])] / 10;
            } else {
                keys[i] = ht.score(m);
            }
        }
        return keys;
    }

    /** Moves the remaining move with the highest key to index i and returns it. */
    private static Move pickNext(MoveGenerator.MoveList list, int[] keys, int i) {
        int bestIdx = i;
        for (int j = i + 1; j < list.size; j++) {
            if (keys[j] > keys[bestIdx]) {
                bestIdx = j;
            }
        }
        Move m = list.moves[bestIdx];
        list.moves[bestIdx] = list.moves[i];
        list.moves[i] = m;
        int k = keys[bestIdx];
        keys[bestIdx] = keys[i];
        keys[i] = k;
        return m;
    }

    /** Static evaluation in centipawns from the side to move's point of view. */
    private int evaluate() {
        int score = 0, pieceMaterial = 0;
        for (int sq = 0; sq < 64; sq++) {
            int piece = pos.squares[sq];
            int t = type(piece);
            if (t == 0 || t == 1) {
                continue;
            }
            boolean white = Position.isWhite(piece);
            int v = VALUE[t] + pieceSquare(t, sq & 7, white ? sq >> 3 : 7 - (sq >> 3), false);
            score += white ? v : -v;
            pieceMaterial += t == 6 ? 0 : VALUE[t];
        }
        boolean endgame = pieceMaterial <= 2600;
        score += pieceSquare(1, pos.wKingSq & 7, pos.wKingSq >> 3, endgame);
        score -= pieceSquare(1, pos.bKingSq & 7, 7 - (pos.bKingSq >> 3), endgame);
        return pos.whiteMove ? score : -score;
    }

    /** Piece-square bonus for piece type t on file x and rank ry counted from its own side. */
    private static int pieceSquare(int t, int x, int ry, boolean endgame) {
        int center = 7 - (Math.abs(2 * x - 7) + Math.abs(2 * ry - 7)) / 2;
        switch (t) {
            case 1: return endgame ? 4 * center - 12 : ry == 0 ? (x <= 2 || x >= 6 ? 15 : 0) : -15 * ry;
            case 2: return center;
            case 3: return ry == 6 ? 20 : 0;
            case 4: return 2 * center;
            case 5: return 5 * center - 15;
            default: return PAWN_ADVANCE[ry] + (x == 3 || x == 4 ? 5 * (ry - 1) : 0);
        }
    }
}
