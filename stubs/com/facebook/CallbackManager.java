/* Stand-in for Facebook's activity-result dispatcher, which cannot be had here: it hands the result of
 * a screen to whatever was registered for that screen's request code. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

	/** Stand-in wiring: what to do with (resultCode, data) of the screen started with requestCode. */
	public void register(int requestCode, BiConsumer<Integer, Intent> handler) {
		handlers.put(requestCode, handler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
		if (handler != null) {
			handler.accept(resultCode, data);
		}
		return handler != null;
	}
}
