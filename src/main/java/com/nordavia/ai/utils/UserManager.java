/*
 * Holds the signed-in User in one lazily created shared instance: setUser stores it, removeUser
 * clears it, and hasLogined reports login purely as that field being non-null.
 */
package com.nordavia.ai.utils;

import com.nordavia.ai.model.user.User;

public class UserManager {

    private static UserManager userManager = null;
    private User user = null;

    public static UserManager getInstance() {
        if (userManager == null) {
            synchronized (UserManager.class) {
                if (userManager == null) userManager = new UserManager();
                return userManager;
            }
        }
        return userManager;
    }

    public void setUser(User user){
        this.user = user;
    }

    public boolean hasLogined(){
        return user != null;
    }

    public User getUser(){
        return user;
    }

    public void removeUser(){
        this.user = null;
    }
}
