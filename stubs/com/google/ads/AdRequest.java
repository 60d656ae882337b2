// Stand-in for the ad SDK, which no registry here serves: a request that asks for nothing.
package com.google.ads;

import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * Only NO_FILL here; the SDK's enum has more codes.
	 */
	public enum ErrorCode {
		NO_FILL
	}

	/** No ad is served here, so test devices are not kept. */
	public void setTestDevices(Set<String> testDevices) {
	}
}
