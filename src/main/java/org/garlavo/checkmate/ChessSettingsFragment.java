/*
 * Lets the player choose a colour and a level, then starts a new game with them. onCreateView
 * reads the stored session to preselect the two button groups. If storage is empty or the loaded
 * session is null, it uses level 1 playing white instead. The start button builds a session from
 * the checked buttons, saves it through the data manager that ChessGameFragment loads its game
 * from, and pops this screen.
 */
package org.garlavo.checkmate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.garlavo.baseproject.BaseApplication;
import org.garlavo.baseproject.BaseDataManager;
import org.garlavo.baseproject.SmartButton;
import org.garlavo.baseproject.SmartButtonGroup;

public class ChessSettingsFragment extends Fragment {

	//---------------------------------------------------------------------------
	// Members
	//---------------------------------------------------------------------------
	
	//Controls
	private SmartButtonGroup colorGroup;
	private SmartButtonGroup levelGroup;
	private SmartButton backButton;
	private SmartButton startButton;
	private SmartButton moreButton;

	/**
	 * True when the data manager holds nothing, meaning no game has been saved yet.
	 */
	boolean isStartScreen;

	//---------------------------------------------------------------------------
	// Init
	//---------------------------------------------------------------------------
	
	private View rootView;
	private ChessBaseActivity activity;
	private ChessBaseApplication app;
	private BaseDataManager repository;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (ChessBaseActivity)requireActivity();
		app = (ChessBaseApplication)requireActivity().getApplication();
		repository = app.getDataManager();
		
		rootView = inflater.inflate(R.layout.chess_settings_fragment, container, false);
		
		colorGroup = rootView.findViewById(R.id.colorGroup);
		levelGroup = rootView.findViewById(R.id.levelGroup);
		backButton = rootView.findViewById(R.id.btnBack);
		moreButton = rootView.findViewById(R.id.btnMore);
		startButton = rootView.findViewById(R.id.btnStart);

		//Restore previous settings
		isStartScreen = repository.isEmpty();
		app.logMessage("ChessUISettingsFragment","onCreateView()");
		ChessGame.GameSession session = (ChessGame.GameSession)repository.loadData();
		if(isStartScreen || session==null) {
			// Also reached when data exists but loads as null; the back button then stays visible.
			backButton.setVisibility(isStartScreen? View.INVISIBLE: View.VISIBLE);
			session = new ChessGame.GameSession(1, true, "active");
		}
		else {
			session = (ChessGame.GameSession)repository.loadData();
		}

		//Show previous settings
		int level = session.level;
		// Buttons map to levels by position, so the level must lie between 1 and the number of
		// level buttons. For example, level 3 checks getIds()[2].
		levelGroup.setCheckedButtonId(levelGroup.getIds()[level-1]);
		// The first colour button means white and the second means black.
		colorGroup.setCheckedButtonId(colorGroup.getIds()[session.isWhite? 0: 1]);
		
		//Bind interactives
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.popFragment();
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// White only when the first colour button is checked; any other selection
					// gives black.
					boolean white = colorGroup.getCheckedButtonId()==colorGroup.getIds()[0];
					// Reverses the mapping used when restoring: a checked button at index 2 gives
					// level 3.
					int level = BaseApplication.indexOf(levelGroup.getIds(), levelGroup.getCheckedButtonId())+1;
					// Built only from level and colour, so moves from the stored game are not
					// carried into the new session.
					ChessGame.GameSession session = new ChessGame.GameSession(level, white, "active");
					repository.saveData(session);
					
					//Close settings screen
					activity.popFragment();
				} catch (Exception t) {
					// On failure the screen stays open and the error is only printed.
					t.printStackTrace();
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On a test-lab device this button does nothing.
				if(app.isTestLab())
					return;
				
				activity.showFragment(new AdRewardFragment(), null);
			}
		});
		
		return rootView;
	}
}
