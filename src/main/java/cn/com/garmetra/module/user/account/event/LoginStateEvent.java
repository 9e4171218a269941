/*
 * Immutable bus event carrying a login flag; AccountManager posts it with false when a user-info
 * request fails.
 */
package cn.com.garmetra.module.user.account.event;

import com.common.lib.bus.BusEvent;

public class LoginStateEvent extends BusEvent {

    private final boolean loggedIn;

    public LoginStateEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
