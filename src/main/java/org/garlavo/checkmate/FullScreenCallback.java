package org.garlavo.checkmate;

import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Returns the fragment to idle when the ad cannot be shown or is dismissed. Showing it does
 * nothing.
 */
class FullScreenCallback extends FullScreenContentCallback {
		
    final AdLoadCallback callback;

    FullScreenCallback(AdLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
    	//Reset state
    	callback.fragment.updateState(callback.fragment.STATE_IDLE);

		//Error message
		String message = callback.fragment.requireContext().getString(R.string.connection_error);
		// Same connection-error message as a failed load.
		Toast.makeText(callback.fragment.requireActivity(), message, Toast.LENGTH_SHORT).show();
    	
    }

    /**
     * Only resets the state. No message is shown and no permission is stored here.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
    	//Reset state
    	callback.fragment.updateState(callback.fragment.STATE_IDLE);
    }
}
