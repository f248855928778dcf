package org.garlavo.checkmate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import engine.FenIO;
import engine.FenParseException;
import engine.History;
import engine.Move;
import engine.MoveGenerator;
import engine.Position;
import engine.Search;
import engine.TranspositionTable;
import engine.UndoInfo;

import org.garlavo.baseproject.BaseAsyncTask;
import org.garlavo.baseproject.BaseDataManager;
import org.garlavo.baseproject.SmartButton;
import org.garlavo.baseproject.SmartLabel;

/**
 * Game screen. The human drags pieces on the board and the computer replies from a background
 * task. Each accepted move is saved, and the board model is rebuilt from the stored session.
 */
public class ChessGameFragment extends Fragment implements View.OnTouchListener {

	//---------------------------------------------------------------------------
	// Members
	//---------------------------------------------------------------------------
	
	//Controls
	private ChessBoardView board;
	private SmartLabel levelLabel;
	private SmartLabel statusLabel;
	private SmartLabel spinnerLabel;
	private SmartButton playButton;
	private SmartButton undoButton;
	private SmartButton optionsButton;
	private SmartButton moreButton;
	/**
	 * True while a search runs. showBoard then disables the board and every button.
	 */
	private boolean computerThinking = false;
	/**
	 * Set in onDestroy() and cleared in onResume(). onMove drops any move that arrives while it is set, such
	 * as a search that finishes after onDestroy().
	 */
	private boolean destroyed = false;
	
	//Search state
	private History history = new History();
	/**
	 * Shared by every search but cleared before each one, so no entries carry over between
	 * computer moves.
	 */
	private TranspositionTable transpositionTable = new TranspositionTable(15);
	
	private void logMessage(String message) {
		app.logMessage("ChessUIGameFragment", message);
	}
	
	//---------------------------------------------------------------------------
	// AI Move
	//---------------------------------------------------------------------------
	
	private synchronized void startComputerMove(final ChessGame model) { 
		// Set before the task starts, so showBoard calls made during the search show the controls
		// locked.
		computerThinking = true; //Lock the UI controls
		logMessage("moveComputer()");
		
		new BaseAsyncTask(activity) {
			Move searchResult;
			String fen;
	
			@Override
			public void doInBackground() throws FenParseException {
				final int defaultDepth = -1;
				int level = model.getSession().level;
				// Indexed by level: levels 1 to 5 give 300, 600, 900, 1000 and 1000.
				int strength = new int[] {defaultDepth,300,600,900,1000,1000}[level];
				// Both limits grow with the level. For example, level 3 gives 3000 ms minimum and
				// 30000 ms maximum.
				int minDuration = level*1000;
				int maxDuration = level*10000;
				logMessage("moveComputer - level="+level+", minTimeLimit="+minDuration+", maxTimeLimit="+maxDuration);
				
				//Execute move in background thread
				// Read here, not in an initializer: the thread starts before the subclass fields are set.
				Position pos = FenIO.readFen(model.getFen());
				MoveGenerator.MoveList moves = new MoveGenerator().generateMoves(pos);
				// The search root list holds only legal moves.
				MoveGenerator.removeIllegalMoves(pos, moves);
				transpositionTable.clear();
				
				Search search = new Search(pos, new long[strength], 0, transpositionTable, history);
				search.setStrength(strength, System.currentTimeMillis());
				search.setTimeLimit(minDuration, maxDuration);
				searchResult = search.findBestMove(moves, defaultDepth, -1, false);
				
				// Applies the chosen move so onMove receives the resulting position.
				pos.makeMove(searchResult, new UndoInfo());
				fen = FenIO.toFen(pos);
			}
	
			@Override
			public void onPostExecute() {
				computerThinking = false; //Unlock the UI controls
				// Reuses the human move path, marked valid and made by the computer.
				onMove(fen, searchResult.from, searchResult.to, true, true);
			}
		};
	}

	private synchronized void advanceTurn(ChessGame model) {
		// Acts only while the game is not over. If the human's colour differs from the side to
		// move, a search starts. Otherwise the side to move is set to the human's colour again.
		logMessage("nextPlayer() - isWhiteTurn="+model.isWhiteTurn()+", isStatusOk="+(model.getStatus()!=200));
		if(model.getStatus()!=200) {
			boolean whiteHuman = model.getSession().isWhite;
			boolean whiteTurn = model.isWhiteTurn();
			boolean computerTurn = (whiteHuman && !whiteTurn) || (!whiteHuman && whiteTurn);
			
			if(computerTurn) {
				startComputerMove(model);
			} else {
				model.setWhiteMove(whiteHuman);
			}
		}
	}
	
	//---------------------------------------------------------------------------
	// Make Move
	//---------------------------------------------------------------------------

	private int soundId;

	/**
	 * Only valid moves are recorded, saved and reloaded; invalid ones just play the error sound.
	 * The board is redrawn in both cases, and any exception is logged and swallowed.
	 */
	private synchronized void onMove(String newFen, int origin, int target, boolean isValidMove, boolean computerMove) {
		//Ignore move if the app is shutting down
		if(destroyed) {
			logMessage("onMove() - exiting app, discarding move");
			return;
		}
		
		try {
			logMessage("onMove() - isValidMove="+isValidMove);
			ChessGame oldModel = board.chessModel;
	
			//Check if last move was successful
			if(isValidMove) {
				playOkSound();
	
				//Record new position in history
				oldModel.recordMove(newFen, origin, target);
				
				//Save model
				getRepository().saveData(oldModel.getSession());
	
				//Reload model
				ChessGame.GameSession newSession = (ChessGame.GameSession)getRepository().loadData();
				// The board gets a model rebuilt from the stored session, so it shows exactly what
				// was saved.
				ChessGame newModel = new ChessGame(newSession);
				board.chessModel = newModel;
	
				//Check game status
				advanceTurn(newModel);
			}
			else {
				playErrorSound();
			}
			
			//Re-display the board
			showBoard(board.chessModel);
		}
		catch(Exception t) {
			logMessage("onMove() - Throwable: "+t.getMessage());
			t.printStackTrace();
		}
	}


	private synchronized void playErrorSound() {
		// Same clip as the ok sound, played with 1.25 where the ok sound uses 1.
		app.playSound(soundId,1.25f);
	}

	private synchronized void playOkSound() {
		app.playSound(soundId,1f);
	}

	/**
	 * Parses the standard start position; a parse failure is only printed.
	 */
	public static void checkStartingFen() {
		String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
		try {
			FenIO.readFen(fen);
		} catch (FenParseException ex) {
			ex.printStackTrace();
		}
	}
	
	//---------------------------------------------------------------------------
	// Display session
	//---------------------------------------------------------------------------

	private synchronized void showBoard(ChessGame model) {
		logMessage("showBoard()");
		ChessGame.GameSession session = model.getSession();
		boolean spinning = computerThinking;
		boolean gameOver = model.getStatus()==200;
		boolean enabled = !spinning && !gameOver;
		// Status 101 or 102 shows the warning icon. Game over takes precedence over the warning.
		boolean warning = model.getStatus()==102 || model.getStatus()==101;

		//Display board
		board.setChessBoardModel(model);
		board.setEnabled(enabled);
		playButton.setEnabled(!spinning && !gameOver);
		// Undo needs more than two history entries, e.g. three.
		undoButton.setEnabled(!spinning && session.history.size()>2);
		
		moreButton.setEnabled(!spinning);
		optionsButton.setEnabled(!spinning);
		levelLabel.setText(session.level+"");
		statusLabel.setTextIcon(gameOver? R.string.gameover: (warning? R.string.warning: R.string.empty));
		spinnerLabel.setSpinner(spinning);
	}

	//---------------------------------------------------------------------------
	// Resume
	//---------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();
		logMessage("onResume()");
		// Moves are handled again after onResume().
		destroyed = false;
	}

	//---------------------------------------------------------------------------
	// Init
	//---------------------------------------------------------------------------
	
	private View rootView;
	private ChessBaseActivity activity;
	private ChessBaseApplication app;

	public BaseDataManager getRepository() {
		return app.getDataManager();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touches are ignored until a model is loaded and the board is enabled. Returning false
		// leaves the event unconsumed.
		if(board==null || board.chessModel==null || !board.isEnabled())
			return false;
		
	    float squareSize = board.squareSize;
		ChessGame model = board.chessModel;
		// Columns count from 1 at the left edge. For example, x=130 with squareSize 60 gives floor
		// 2 and column 3, and a negative x gives column 0.
		int col = (int)Math.floor(event.getX() / squareSize) + 1;
	    int row = 9 - (int)Math.floor(event.getY() / squareSize);
		
	    // Off-board coordinates skip the switch.
	    if(row >= 1 && row <= 8 && col >= 1 && col <= 8) {
		    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
				//Show piece in finger position
				model.selected = model.squareIndex(col, row);
				model.showSelection = true;
				
				//Select the piece
				if(model.draggedPiece==null ) {
					String piece = model.pieceAt(col,row);
					final String whites	= "KQBNRP";
					final String blacks	= "kqbnrp";
					String pieces = model.isWhiteTurn()? whites: blacks;
					if(piece!=null && pieces.indexOf(piece)>-1) {
						model.draggedPiece = piece;
						model.selectFrom(col,row);
				    }
				}

				//Display
				board.invalidate();
				return true;
		    case MotionEvent.ACTION_MOVE:
		    	//See if we're repositioning
				model.selected = model.squareIndex(col, row);
				board.invalidate();
				return true;
		    case MotionEvent.ACTION_OUTSIDE:
		    case MotionEvent.ACTION_UP:
		    	
		    	//Check for an actual move
				if(model.draggedPiece!=null) {
					boolean success = model.tryMove(model.draggedPiece,col,row);
					int target = model.squareIndex(col,row);
					onMove(model.getFen(), model.origin, target, success, false);
					// Cleared after onMove so the next touch starts a fresh pickup.
					model.draggedPiece = null;
				}

				//Turn off piece-in-hand indicator
				model.showSelection = false;
				
				//Display results
				board.invalidate();
				return true;
		    }
	    }

	    //If dragged from board but released outside the board
    	if(model.draggedPiece!=null) {
    		onMove(null, -1, -1, false, false);
    		model.restorePosition();
	    	
    		//Display
    		board.invalidate();
    	}
	    return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (ChessBaseActivity)requireActivity();
		app = (ChessBaseApplication)requireActivity().getApplication();
		
		//Open sounds
		soundId = app.loadSound(R.raw.sound_ok);
		
		rootView = inflater.inflate(R.layout.chess_game_fragment, container, false);
		board = rootView.findViewById(R.id.chessBoardView);
		levelLabel = rootView.findViewById(R.id.level);
		spinnerLabel = rootView.findViewById(R.id.spinner);
		statusLabel = rootView.findViewById(R.id.status);
		playButton = rootView.findViewById(R.id.btnPlay);
		undoButton = rootView.findViewById(R.id.btnUndo);
		moreButton = rootView.findViewById(R.id.btnMore);
		optionsButton = rootView.findViewById(R.id.btnOptions);

		//Default UI settings
		board.setEnabled(false);
		moreButton.setEnabled(false);
		optionsButton.setEnabled(false);
		playButton.setEnabled(false);
		undoButton.setEnabled(false);
		statusLabel.setTextIcon(R.string.empty);
		spinnerLabel.setTextIcon(R.string.empty);
		spinnerLabel.setSpinner(false);
		
		//Bind interactive elements
		board.setOnTouchListener(this);
		optionsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.showFragment(new ChessSettingsFragment(), null);
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				board.invalidate();
				try {
					// Builds the model from the cached session rather than loading it again.
					ChessGame.GameSession session = (ChessGame.GameSession)getRepository().getCachedData();
					ChessGame model = new ChessGame(session);
	
					startComputerMove(model);
					// Shows the locked board at once, while the search runs in the background.
					showBoard(model);
				} catch (Exception t) {
					t.printStackTrace();
				}
			}
		});
		undoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ChessGame.GameSession session = (ChessGame.GameSession)getRepository().getCachedData();
	
					//Undo move
					session.undoMove();
					
					//Reload model
					ChessGame model = new ChessGame(session);
	
					//Check game status
					advanceTurn(model);
					
					//Re-display the board
					showBoard(model);
					playErrorSound();
				} catch (Exception t) {
					t.printStackTrace();
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Test Lab runs never open the ad screen.
				if(app.isTestLab())
					return;
				
				activity.showFragment(new AdRewardFragment(), null);
			}
		});

		//Display board
		new BaseAsyncTask(activity) {
			ChessGame loaded;

			@Override
			public void doInBackground() throws FenParseException {
				//Load the saved game
				BaseDataManager.StoredData data = getRepository().loadData();
				// With no stored game, loaded stays null and nothing is shown.
				if(data!=null) {
					ChessGame.GameSession session = (ChessGame.GameSession)data;
					loaded = new ChessGame(session);
				}
			}

			@Override
			public void onPostExecute() {
				//Display the last-saved game
				if(loaded!=null) {
					advanceTurn(loaded);
					showBoard(loaded);
				}
			}
		};
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		logMessage("onDestroy()");
		// Set before super.onDestroy() so a search finishing later is discarded by onMove.
		destroyed = true;	
		super.onDestroy();
	}
}
