// Stand-in for the chess engine that the app calls: a move from one square to another.
package engine;

public class Move {
    public int from;
    public int to;
    /** Piece code to promote to (e.g. 2 white queen, 8 black queen), or 0 for none. */
    public int promoteTo;

    public Move(int from, int to, int promoteTo) {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }

    boolean sameAs(Move m) {
        return m != null && m.from == from && m.to == to && m.promoteTo == promoteTo;
    }
}
