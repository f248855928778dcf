/*
 * Wraps an engine Position built from FEN text and, after every change, derives from it the legal
 * moves, the side to move and a status code. A drag move runs in steps. selectFrom saves the FEN
 * and keeps the legal moves from one square, isLegalTarget checks targets against them, tryMove
 * applies or rolls back the move, and restorePosition undoes an unfinished drag. recordMove
 * appends a position to the GameSession history, which begins at the standard opening position and
 * is what a new ChessGame resumes from.
 */
package org.garlavo.checkmate;

import engine.FenIO;
import engine.FenParseException;
import engine.Move;
import engine.MoveGenerator;
import engine.Position;
import engine.UndoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.garlavo.baseproject.BaseDataManager;

/**
 * Holds one session's board and current FEN. The public fields are UI state read by
 * ChessBoardView, and a square index of -1 means none.
 */
public class ChessGame {
    /**
     * Engine piece codes to piece letters, shared by all instances and filled by the first
     * constructor call; e.g. code 2 is Q and 8 is q.
     */
    private static HashMap<Integer, String> indexToPiece = new HashMap<Integer, String>();
    private static HashMap<String, Integer> pieceToIndex = new HashMap<String, Integer>();
    public boolean showSelection = false;
    public String draggedPiece = null;
    /**
     * Engine index of the square a drag started from; setPosition resets it.
     */
    public int origin = -1;
    public int selected = -1;
    /**
     * Squares of the last move, taken from the last history entry or set by tryMove.
     */
    public int lastFrom = -1;
    public int lastTo = -1;
    private Position board;
    private String fen;
    private boolean flipped;
    private final GameSession session;
    private String[] fenFields;
    /**
     * FEN captured by selectFrom and restored when a move is rejected, fails or is abandoned.
     */
    private String savedFen;
    private MoveGenerator.MoveList moveList;
    /**
     * Only assigned by selectFrom and restorePosition, so isLegalTarget needs one of them to have
     * run first.
     */
    private Move[] legalMoves;
    private String sideToMove;
    private int halfMoveClock = -1;
    // 100 playing, 101 white to move in check, 102 black to move in check, 200 game over
    private int status;
	/**
	 * String resource ID naming the game-over reason, or -1 while play continues.
	 */
	private int gameOverReason;

    public ChessGame(GameSession session) throws FenParseException {
        if (indexToPiece.size() == 0) {
        	// piece codes used by the board
        	indexToPiece.put(6, "P");
        	indexToPiece.put(3, "R");
        	indexToPiece.put(5, "N");
        	indexToPiece.put(4, "B");
        	indexToPiece.put(2, "Q");
        	indexToPiece.put(1, "K");
        	indexToPiece.put(12, "p");
        	indexToPiece.put(9, "r");
        	indexToPiece.put(11, "n");
        	indexToPiece.put(10, "b");
        	indexToPiece.put(8, "q");
        	indexToPiece.put(7, "k");
        	pieceToIndex.put("P", 6);
        	pieceToIndex.put("R", 3);
        	pieceToIndex.put("N", 5);
        	pieceToIndex.put("B", 4);
        	pieceToIndex.put("Q", 2);
        	pieceToIndex.put("K", 1);
        	pieceToIndex.put("p", 12);
        	pieceToIndex.put("r", 9);
        	pieceToIndex.put("n", 11);
        	pieceToIndex.put("b", 10);
        	pieceToIndex.put("q", 8);
        	pieceToIndex.put("k", 7);
        }
    	this.session = session;
    	HistoryEntry lastEntry = session.getLastEntry();
    	// A session playing black is shown flipped, so black's back rank sits at the bottom.
    	flipped = !session.isWhite;
    	lastFrom = lastEntry.from;
    	lastTo = lastEntry.to;
    	setPosition(lastEntry.fen);
    }

    static class HistoryEntry implements Serializable {
    	public String fen;
    	public int from;
    	public int to;
    	
    	public HistoryEntry(String fen, int from, int to) {
    		this.fen = fen;
    		this.from = from;
    		this.to = to;
    	}
    	
        @Override
        public String toString() {
            return String.format("{fen=%s, from=%s, to=%s}", 
            		fen,
            		from,
            		to
            );
        }
    }
    
    static class GameSession extends BaseDataManager.StoredData {
    	public final int level;
    	public final boolean isWhite;
    	public final String status;
        public final ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>();

        GameSession(int level, boolean isWhite, String status) {
            this.level = level;
            this.isWhite = isWhite;
            this.status = status;
            // Every session starts with the standard opening position and no last-move squares.
            this.history.add(new HistoryEntry("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", -1, -1));
        }

        public HistoryEntry getLastEntry() {
        	return history.get(history.size() - 1);
        }
    	
        public void undoMove() {
        	// Removes the last two entries, and only when more than two exist, so the starting
        	// entry is never removed; e.g. 3 entries become 1, while 2 stay 2.
        	if (history.size() > 2) {
        		history.remove(history.size() - 1);
        		history.remove(history.size() - 1);
        	}
        }
        
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            for (HistoryEntry hs : history) {
                buf.append(buf.length() == 0 ? "" : ",\n").
                    append(hs.toString());
            }
            return String.format("{level=%s, isWhite=%s, status=%s, history={\n%s}}", 
                    level,
                    isWhite,
                    status,
                    buf
                );
        }
    }
    
    private int countOccurrences(String str, String target) {
    	// Counts exact tokens, so case matters and "N" and "n" are counted apart.
    	String[] split = str.split(",");
    	int count = 0;
    	for (int i = 0; i < split.length; i++) {
    		if (split[i].equals(target))
    			count++;
    	}
    	return count;
    }
    
    /**
     * Builds a comma list of piece letters, e.g. "K,k,N," for three pieces. Order follows pieceAt
     * and therefore the flip, which does not change the counts.
     */
    private String encodeBoard() {
    	String encoded = "";
    	for (int rank = 1; rank <= 8; rank++) {
    		for (int file = 1; file <= 8; file++) {
    			String p = pieceAt(file, rank);
    			if (p != null) {
    				encoded += p + ",";
    			}
    		}
    	}
    	return encoded;
    }
    
    private void setPosition(String fen) throws FenParseException {
    	this.fen = fen;
        board = FenIO.readFen(fen);
        origin = -1;
        // parseFen generates moves from board, so board must be read from the same FEN first.
        parseFen(fen);
    }

    public void recordMove(String fen, int from, int to) throws FenParseException {
        // Appends to the session history, which tryMove does not do.
        session.history.add(new HistoryEntry(fen, from, to));
        board = FenIO.readFen(fen);
        lastFrom = from;
        lastTo = to;
        setPosition(fen);
    }
    
    public void restorePosition() {
		try {
			// Acts only mid-drag, clearing the drag and every legal target.
			if (draggedPiece != null) {
	    		setPosition(savedFen);
	    		draggedPiece = null;
	    		legalMoves = new Move[0];
			}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    public GameSession getSession() {
        return session;
    }

    public String getFen() {
        return fen;
    }

    public String pieceAt(int x, int y) {
        return indexToPiece.get(board.getPiece(squareIndex(x, y)));
    }

    public int squareIndex(int x, int y) {
    	// x = file = col 1-8 "ABCDEFGH"
    	// y = rank = row 1-8 "12345678"
    	if (x < 1) x = 1; else if (x > 8) x = 8;
    	if (y < 1) y = 1; else if (y > 8) y = 8;
    	if (flipped) {
    		x = (8 + 1) - x;
    		y = (8 + 1) - y;
    	}
        return Position.getSquare(x - 1, y - 1);
    }

    public int getStatus() {
        return status;
    }

    public void selectFrom(int x, int y) {
    	try {
    		// The position is saved for rollback by tryMove and restorePosition. Only generated
    		// moves whose from equals the chosen square are kept.
    		savedFen = getFen();
    		int idx = squareIndex(x, y);
    		origin = idx;
    		ArrayList<Move> moves = new ArrayList<Move>();
    		for (int ix = 0 ; ix < moveList.size; ix++) {
    			Move m = moveList.moves[ix];
    			if (m.from == idx)
    				moves.add(m);
    		}
    		legalMoves = moves.toArray(new Move[moves.size()]);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		legalMoves = new Move[0];
    	}
    }
    
    public boolean tryMove(String piece, int x, int y) {
    	boolean success = false;
    	try {
			// Colour comes from the letter's case, via membership in the white letters.
			String color = "KQBNRP".indexOf(piece) > -1? "w" : "b";
	    	String targetPiece = pieceAt(x, y);
	        int targetIdx = squareIndex(x, y);
	        boolean legalTarget = isLegalTarget(x, y);
	        boolean targetIsOrigin = targetIdx == origin;
	        // True only when the target holds a piece of the mover's own colour.
	        boolean isOccupied = (targetPiece != null) && (color.equals("KQBNRP".indexOf(targetPiece) > -1? "w" : "b"));
	        if (legalTarget && !targetIsOrigin && !isOccupied) {
	            success = true;
	        } else {
	    		// A rejected drop restores the saved FEN, which also clears origin.
	    		setPosition(savedFen);
	        }
	        if (success) {
	            try {
	                // a pawn reaching the last row becomes a queen of its colour
	                int promoteTo = 0;
	                // y is a screen rank. Codes 2 and 8 are the white and black queens in
	                // indexToPiece, and 0 asks for no promotion.
	                if (piece.equals("P") && y >= 8) 
	                	promoteTo = 2;
	                else if (piece.equals("p") && y >= 8) 
	                	promoteTo = 8;
	                Move move = new Move(origin, targetIdx, promoteTo);
	                // The move is applied to the engine position directly, then parseFen
	                // recomputes status from the new FEN; origin stays set.
	                board.makeMove(move, new UndoInfo());
	                String fen = FenIO.toFen(board);
	                parseFen(fen);
	                lastFrom = origin;
	                lastTo = squareIndex(x, y);
	            } catch (Exception ex) {
	            	ex.printStackTrace();
	        		// Any engine failure restores the saved position and reports failure.
	        		setPosition(savedFen);
	        		success = false;
	            }
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
        return success;
    }
    
    public boolean isBlackWinner() {
		// The game-over reason names the side to move, so a mated white king means black won.
		return gameOverReason == R.string.gameover_white_king_mated;
	}

	public boolean isLegalTarget(int x, int y) {
    	int targetIndex = squareIndex(x, y);
    	for (int ix = 0; ix < legalMoves.length; ix++) {
    		if (targetIndex == legalMoves[ix].to)
    			return true;
    	}
    	return false;
    }
    
	public boolean isDrawn() {
		// Covers stalemates and the drawn-game reason, since neither mate reason is set.
		return status == 200 && !isWhiteWinner() && !isBlackWinner();
	}

	public boolean isInCheck() {
		return status == 101 || status == 102;
	}
	
	public boolean isWhiteWinner() {
		return gameOverReason == R.string.gameover_black_king_mated;
	}
	
	public boolean isWhiteTurn() {
    	return sideToMove.equals("w");
	}
	
	public void setWhiteMove(boolean whiteMove) {
		// Changes only the side to move, then rebuilds the FEN, legal moves and status to match.
		board.setWhiteMove(whiteMove);
		this.fen = FenIO.toFen(board);
		parseFen(fen);
	}
	
    public void parseFen(String fen) {
    	this.fen = fen;
    	fenFields = fen.split(" ");
        // Needs six space-separated FEN fields: index 1 is the side to move, 4 the half-move clock
        // and 5 the full-move number. Fewer fields or non-numeric counters throw.
        sideToMove = fenFields[1];
        halfMoveClock = Integer.parseInt(fenFields[4]);
        @SuppressWarnings("unused")
		int fullMoveCounter = Integer.parseInt(fenFields[5]);
        moveList = new MoveGenerator().generateMoves(board);
        // Pseudo-legal moves are filtered here, so an empty list means the side to move has no
        // legal move.
        MoveGenerator.removeIllegalMoves(board, moveList);
        boolean inCheck = MoveGenerator.inCheck(board);
        boolean whiteMoves = sideToMove.equals("w");
        boolean fiftyRuleMove = halfMoveClock >= 100;
        String occupied = encodeBoard();
        int pieceCount = occupied.split(",").length;
        // When no legal move is left the game ends, as mate if the side to move is in check and as stalemate
        // otherwise. The reason names the side to move.
        if (moveList.size == 0) {
           	if (inCheck) {
        		gameOverReason = whiteMoves? R.string.gameover_white_king_mated : R.string.gameover_black_king_mated;
        	} else {
        		gameOverReason = whiteMoves? R.string.gameover_white_king_stalemated : R.string.gameover_black_king_stalemated;
        	}
        	status = 200;
        } else if (pieceCount == 2 || pieceCount == 3 && (countOccurrences(occupied, "b") == 1 || countOccurrences(occupied, "B") == 1) ||
        		pieceCount == 3 && (countOccurrences(occupied, "n") == 1 || countOccurrences(occupied, "N") == 1) ||
        		pieceCount == 4 && (countOccurrences(occupied, "n") == 2 || countOccurrences(occupied, "N") == 1 && countOccurrences(occupied, "n") == 1 || countOccurrences(occupied, "N") == 2) || fiftyRuleMove) {
        	// Piece counts include both kings. Two pieces means bare kings, and three with one
        	// bishop or knight (e.g. "K,k,N,") is also scored drawn. A half-move clock of 100 or
        	// more draws too.
        	gameOverReason = R.string.gameover_drawn_game;
        	// Four pieces that include two knights are also scored drawn, whatever their colours,
        	// e.g. "K,k,N,n,".
        	status = 200;
    	} else {
    		gameOverReason = -1;
    		// Otherwise play continues; e.g. white to move in check gives 101, and white to move
    		// without check gives 100.
    		status = inCheck ? (whiteMoves ? 101 : 102) : 100;
    	}
    }

    @Override
    public String toString() {
    	return fen;
    }
}
