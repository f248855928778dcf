// Stand-in for the chess engine that the app calls: history heuristic counters for move ordering.
package engine;

public class History {
    private final int[] counts = new int[64 * 64];

    public History() {
    }

    /** Records that a quiet move caused a beta cutoff at the given depth. */
    void addSuccess(Move m, int depth) {
        int i = m.from * 64 + m.to;
        counts[i] += depth * depth;
        if (counts[i] > 1 << 16) {
            for (int j = 0; j < counts.length; j++) {
                counts[j] /= 2;
            }
        }
    }

    int score(Move m) {
        return counts[m.from * 64 + m.to];
    }
}
