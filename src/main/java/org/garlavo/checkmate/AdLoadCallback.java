package org.garlavo.checkmate;

import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Receives the result of one ad request. It holds the fragment and the permission, so the show and
 * reward listeners reach both through it.
 */
class AdLoadCallback extends RewardedAdLoadCallback {
	
	final AdRewardFragment fragment;
	final String permission;

	AdLoadCallback(AdRewardFragment fragment, String permission) {
		this.fragment = fragment;
		this.permission = permission;
	}

	/**
	 * A null result does nothing, and the state is left as it is.
	 */
	@Override
	public void onAdLoaded(RewardedAd result) {

		//Reset state when the ad is closed or cannot be shown
		if(result!=null) {
			result.setFullScreenContentCallback(new FullScreenCallback(AdLoadCallback.this));

			//Wait for user to complete ad to receive reward
			result.show(fragment.activity, new UserEarnedRewardListener(AdLoadCallback.this));
		}
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
		//Reset state
		fragment.updateState(fragment.STATE_IDLE);

		//Error message
		String message = fragment.requireContext().getString(R.string.connection_error);
		// The message appears after the reset, so the buttons already accept taps.
		Toast.makeText(fragment.requireActivity(), message, Toast.LENGTH_SHORT).show();
	}
}
