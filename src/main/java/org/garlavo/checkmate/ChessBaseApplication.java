package org.garlavo.checkmate;

import org.garlavo.baseproject.BaseApplication;

public final class ChessBaseApplication extends BaseApplication {

	@Override
	public void onCreate() {
        // package name, ad unit id, test device ids, interval of one day in milliseconds
	    init(
	            "org.example.checkmate",
	            "YOUR_AD_UNIT_ID",
	    		"TEST_DEVICE_ID_1,TEST_DEVICE_ID_2,TEST_DEVICE_ID_3",
	    		24L * 60L * 60L * 1000L);
		// init runs before super.onCreate, so its values are already set when the base setup
		// runs.
		super.onCreate();
	}
}
