/*
 * Handles a finished rewarded ad. If the load callback carried a permission, it stores it in the
 * fragment's repository with the current time in milliseconds. It then returns the fragment to
 * idle.
 */
package org.garlavo.checkmate;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class UserEarnedRewardListener implements OnUserEarnedRewardListener {

    final AdLoadCallback callback;

    UserEarnedRewardListener(AdLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUserEarnedReward(final RewardItem rewardItem) {
		//Store the permission with the time it was granted
		if(callback.permission!=null) {
			callback.fragment.repository.putString(callback.permission, System.currentTimeMillis()+"");
		}

		//Reset state
		callback.fragment.updateState(callback.fragment.STATE_IDLE);
	}
}
