// Stand-in for the chess engine that the app calls: state saved by makeMove so the move can be taken back.
package engine;

public class UndoInfo {
    int capturedPiece;
    int castleMask;
    int epSquare;
    int halfMoveClock;
    int fullMoveCounter;
    long hashKey;

    public UndoInfo() {
    }
}
