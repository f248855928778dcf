/*
 * Runs the screen that shows rewarded ads, offers rating the app and goes back. A click on
 * remove-ads or support-us sets the state to loading and asks the app's ad manager for an ad.
 * AdLoadCallback, FullScreenCallback and UserEarnedRewardListener later call updateState to return
 * to idle. The reward listener also stores any granted permission in repository. While the state
 * is not idle, every button click is ignored, so only one ad request runs at a time.
 */
package org.garlavo.checkmate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.garlavo.baseproject.BaseDataManager;
import org.garlavo.baseproject.SmartButton;
import org.garlavo.baseproject.SmartLabel;

public class AdRewardFragment extends Fragment {

	//---------------------------------------------------------------------------
	// Members
	//---------------------------------------------------------------------------

	//Controls
	private SmartButton removeAdsButton;
	private SmartButton supportUsButton;
	private SmartButton rateButton;
	private SmartButton backButton;

	private static final String GAME_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	//Ad control
	int STATE_IDLE = 0;
	private int STATE_LOADING = 1;
	/**
	 * Starts idle. A load failure, a show failure, an earned reward and a dismissed ad all
	 * set it back to idle.
	 */
	private int state = STATE_IDLE;
	/**
	 * Button whose spinner follows the ad request. It stays null until the first ad click, so
	 * updateState skips the spinner until then.
	 */
	private SmartButton pendingButton;
	
	//---------------------------------------------------------------------------
	// Load Rewarded Ads
	//---------------------------------------------------------------------------
	
	private void loadRewardAd(String adUnitId, SmartButton button, final String permission) {
		// Stored before updateState so the spinner starts on the button that was clicked.
		pendingButton = button;
		updateState(STATE_LOADING);
		app.getAdManager().loadRewardedAd(adUnitId, new AdLoadCallback(this, permission));
	}

	//---------------------------------------------------------------------------
	// State management
	//---------------------------------------------------------------------------
	
	final void updateState(int newState) {
		state = newState;

		if(pendingButton!=null) {
			if(newState==STATE_IDLE && pendingButton.isSpinning()) {
				pendingButton.setSpinner(false);
			}
			if(newState==STATE_LOADING && !pendingButton.isSpinning()) {
				pendingButton.setSpinner(true);
			}
		}
		
		// Checked on every state change, so the remove-ads button is disabled once the app reports
		// this permission, for example in the idle update right after a reward is stored.
		if(app.hasPermission("PERMISSION_ADVERTISMENT")) {
			removeAdsButton.setEnabled(false);
		}
		
		rootView.invalidate();
		activity.updateAds();
	}

	/**
	 * This runs after onCreateView, so the views that updateState uses are already set.
	 */
	@Override
	public void onResume() {
		super.onResume();

		//Go to a known initial state
		updateState(STATE_IDLE);
	}
	
	//---------------------------------------------------------------------------
	// Init
	//---------------------------------------------------------------------------

	private View rootView;
	/**
	 * Package-private so AdLoadCallback can hand it to RewardedAd.show as the host activity.
	 */
	ChessBaseActivity activity;
	private ChessBaseApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (ChessBaseActivity)requireActivity();
		app = (ChessBaseApplication)requireActivity().getApplication();
		// Kept for UserEarnedRewardListener, which writes the granted permission and its grant
		// time here.
		repository = app.getDataManager();
		
		rootView = inflater.inflate(R.layout.chess_adreward_fragment, container, false);
		
		removeAdsButton = rootView.findViewById(R.id.btnRemoveAds);
		supportUsButton = rootView.findViewById(R.id.btnSupportUs);
		rateButton = rootView.findViewById(R.id.btnRateThisApp);
		backButton = rootView.findViewById(R.id.btnBack);
		
		removeAdsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returning early while loading stops a second ad request from replacing
				// pendingButton.
				if(state!=STATE_IDLE)
					return;
				// On a test-lab device the click does nothing and the state stays idle.
				if(!app.isTestLab()) {
					loadRewardAd(GAME_AD_UNIT_ID, removeAdsButton, "PERMISSION_ADVERTISMENT");
				}
			}
		});
		supportUsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(state!=STATE_IDLE)
					return;
				if(!app.isTestLab()) {
					// A null permission means a finished ad only resets the state and stores
					// nothing.
					loadRewardAd(GAME_AD_UNIT_ID, supportUsButton, null);
				}
			}
		});
		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(state!=STATE_IDLE)
					return;
				if(!app.isTestLab()) {
					app.rateApp(activity);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(state!=STATE_IDLE)
					return;
				activity.popFragment();
			}
		});
		
		return rootView;
	}
	
	
	//---------------------------------------------------------------------------
	// Work
	//---------------------------------------------------------------------------

	BaseDataManager repository;


}
