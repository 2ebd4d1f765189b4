/* Stand-in for the Tapjoy ad SDK's full-screen ad callback, which no package registry serves. */
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
