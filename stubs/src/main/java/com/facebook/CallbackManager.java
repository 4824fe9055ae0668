// Stand-in for com.facebook.CallbackManager: hands an activity result to the handler registered for
// its request code (LoginManager registers one for its sign-in).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** A handler of one request code's results. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Registers the handler of a request code's results on a manager made by Factory.create(). */
    void registerHandler(int requestCode, ResultHandler handler);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) return false;
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerHandler(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
