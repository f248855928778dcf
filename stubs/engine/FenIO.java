// Stand-in for the chess engine that the app calls: reads and writes positions as FEN strings.
package engine;

public class FenIO {
    private static final String PIECE_CHARS = " KQRBNPkqrbnp";
    private static final String CASTLE_CHARS = "KQkq";

    public static Position readFen(String fen) throws FenParseException {
        if (fen == null || fen.trim().isEmpty()) {
            throw new FenParseException("Empty FEN");
        }
        String[] fields = fen.trim().split("\\s+");
        if (fields.length != 6) {
            throw new FenParseException("FEN needs 6 fields: " + fen);
        }
        Position pos = new Position();
        String[] ranks = fields[0].split("/", -1);
        if (ranks.length != 8) {
            throw new FenParseException("FEN needs 8 ranks: " + fields[0]);
        }
        int wKings = 0, bKings = 0;
        for (int r = 0; r < 8; r++) {
            int y = 7 - r, x = 0;
            for (char c : ranks[r].toCharArray()) {
                if (c >= '1' && c <= '8') {
                    x += c - '0';
                } else {
                    int piece = PIECE_CHARS.indexOf(c);
                    if (piece <= 0) {
                        throw new FenParseException("Unknown piece: " + c);
                    }
                    if (x >= 8) {
                        throw new FenParseException("Too many squares in rank " + (y + 1));
                    }
                    if ((piece == Position.WPAWN || piece == Position.BPAWN) && (y == 0 || y == 7)) {
                        throw new FenParseException("Pawn on first or last rank");
                    }
                    wKings += piece == Position.WKING ? 1 : 0;
                    bKings += piece == Position.BKING ? 1 : 0;
                    pos.setPiece(Position.getSquare(x, y), piece);
                    x++;
                }
            }
            if (x != 8) {
                throw new FenParseException("Wrong number of squares in rank " + (y + 1));
            }
        }
        if (wKings != 1 || bKings != 1) {
            throw new FenParseException("Each side needs exactly one king");
        }
        if (fields[1].equals("w") || fields[1].equals("b")) {
            pos.whiteMove = fields[1].equals("w");
        } else {
            throw new FenParseException("Bad side to move: " + fields[1]);
        }
        if (!fields[2].equals("-")) {
            for (char c : fields[2].toCharArray()) {
                int i = CASTLE_CHARS.indexOf(c);
                if (i < 0 || (pos.castleMask & (1 << i)) != 0) {
                    throw new FenParseException("Bad castling field: " + fields[2]);
                }
                pos.castleMask |= 1 << i;
            }
        }
        if (!fields[3].equals("-")) {
            String ep = fields[3];
            int epRank = pos.whiteMove ? '6' : '3';
            if (ep.length() != 2 || ep.charAt(0) < 'a' || ep.charAt(0) > 'h' || ep.charAt(1) != epRank) {
                throw new FenParseException("Bad en-passant square: " + ep);
            }
            pos.epSquare = Position.getSquare(ep.charAt(0) - 'a', ep.charAt(1) - '1');
        }
        pos.halfMoveClock = parseClock(fields[4]);
        pos.fullMoveCounter = parseClock(fields[5]);
        pos.hashKey = pos.computeHash();
        pos.whiteMove = !pos.whiteMove;
        boolean opponentInCheck = MoveGenerator.inCheck(pos);
        pos.whiteMove = !pos.whiteMove;
        if (opponentInCheck) {
            throw new FenParseException("Side not to move is in check");
        }
        return pos;
    }

    private static int parseClock(String s) throws FenParseException {
        try {
            int value = Integer.parseInt(s);
            if (value < 0) {
                throw new FenParseException("Negative move clock: " + s);
            }
            return value;
        } catch (NumberFormatException e) {
            throw new FenParseException("Bad move clock: " + s);
        }
    }

    public static String toFen(Position pos) {
        StringBuilder sb = new StringBuilder();
        for (int y = 7; y >= 0; y--) {
            int empty = 0;
            for (int x = 0; x < 8; x++) {
                int piece = pos.getPiece(Position.getSquare(x, y));
                if (piece == Position.EMPTY) {
                    empty++;
                } else {
                    if (empty > 0) {
                        sb.append(empty);
                        empty = 0;
                    }
                    sb.append(PIECE_CHARS.charAt(piece));
                }
            }
            if (empty > 0) {
                sb.append(empty);
            }
            sb.append(y > 0 ? "/" : " ");
        }
        sb.append(pos.whiteMove ? "w " : "b ");
        if (pos.castleMask == 0) {
            sb.append('-');
        }
        for (int i = 0; i < 4; i++) {
            if ((pos.castleMask & (1 << i)) != 0) {
                sb.append(CASTLE_CHARS.charAt(i));
            }
        }
        if (pos.epSquare < 0) {
            sb.append(" -");
        } else {
            sb.append(' ').append((char) ('a' + (pos.epSquare & 7))).append((char) ('1' + (pos.epSquare >> 3)));
        }
        return sb.append(' ').append(pos.halfMoveClock).append(' ').append(pos.fullMoveCounter).toString();
    }
}
