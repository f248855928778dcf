/*
 * Chess activity that checks the starting FEN at setup, handles no deep links, and restores the
 * game and settings fragments each time it starts.
 */
package org.garlavo.checkmate;

import android.net.Uri;

import org.garlavo.baseproject.BaseActivity;

public class ChessBaseActivity extends BaseActivity {

	@Override
    public void onSetup() {
    	ChessGameFragment.checkStartingFen();
    }

   	@Override
	public boolean handleDeepLink(Uri dataUri) {
		return false;
	}

	@Override
	public ChessBaseApplication getApp() {
		return (ChessBaseApplication) getApplication();
	}

	@Override
	public void onStart() {
		super.onStart();
		restoreFragments(new ChessGameFragment(), new ChessSettingsFragment());
	}
}
