// Stand-in for the chess engine that the app calls: error raised when a FEN string cannot be read.
package engine;

public class FenParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public FenParseException(String message) {
        super(message);
    }
}
