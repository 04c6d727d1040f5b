/*
 * Carries a user's profile values as public String fields on a BaseModel.
 */
package com.nordavia.ai.model.user;

import com.nordavia.ai.model.BaseModel;

public class UserContent extends BaseModel {

    public String userId;
    public String tick;
    public String name;
    public String photoUrl;
    public String mobile;
    public String platform;

}
