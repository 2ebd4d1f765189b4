/* Stand-in for the Tapjoy ad SDK's video ad callback, which no package registry serves. */
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoStart();

	void videoComplete();

	void videoError(int statusCode);
}
