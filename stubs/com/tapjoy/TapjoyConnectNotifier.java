/* Stand-in for the Tapjoy ad SDK's connect callback, which no package registry serves. */
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
