/*
 * Records each SocialAdapter.Listener callback as one word in events, in call order, so a test can
 * compare the whole sequence with a list. The adapter, state, post, response and message arguments
 * are all ignored.
 */
package com.caldador.social;

import java.util.ArrayList;
import java.util.List;

/** What an adapter tells its caller, one word an event. */
public class Recorder implements SocialAdapter.Listener {
    /**
     * Nothing clears this list; each test makes its own Recorder, so it holds only that adapter's
     * events.
     */
    public final List<String> events = new ArrayList<String>();

    public void onLogInSuccess(SocialAdapter adapter, Object state) {
        events.add("logIn");
    }

    public void onLogInError(SocialAdapter adapter, Object state, String errorMesssage) {
        events.add("logInError");
    }

    public void onLogOutSuccess(SocialAdapter adapter, Object state) {
        events.add("logOut");
    }

    public void onLogOutError(SocialAdapter adapter, Object state, String errorMessage) {
        events.add("logOutError");
    }

    public void onSessionRestored(SocialAdapter adapter) {
        events.add("restored");
    }

    public void onSendPostSuccess(SocialAdapter adapter, SocialPost post, Object response) {
        events.add("posted");
    }

    public void onSendPostError(SocialAdapter adapter, SocialPost post, Object errorResponse, String errorMessage) {
        events.add("postError");
    }
}
