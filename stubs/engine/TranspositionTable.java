// Stand-in for the chess engine that the app calls: hash table of search results keyed by position hash.
package engine;

public class TranspositionTable {
    static final int EXACT = 0, LOWER = 1, UPPER = 2;

    static final class Entry {
        long key;
        Move move;
        int score;
        int depth = -1;
        int type;
    }

    private final Entry[] entries;

    public TranspositionTable(int log2Size) {
        entries = new Entry[1 << log2Size];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Entry();
        }
    }

    public void clear() {
        for (Entry e : entries) {
            e.key = 0;
            e.move = null;
            e.depth = -1;
        }
    }

    private Entry slot(long key) {
        return entries[(int) (key ^ (key >>> 32)) & (entries.length - 1)];
    }

    /** Returns the entry stored for key, or null. */
    Entry probe(long key) {
        Entry e = slot(key);
        return e.depth >= 0 && e.key == key ? e : null;
    }

    void store(long key, Move move, int score, int depth, int type) {
        Entry e = slot(key);
        if (e.key == key && e.depth > depth && type != EXACT) {
            return;
        }
        e.key = key;
        e.move = move;
        e.score = score;
        e.depth = depth;
        e.type = type;
    }
}
