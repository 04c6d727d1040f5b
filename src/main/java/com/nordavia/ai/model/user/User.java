/*
 * Holds a response's int code, message text and UserContent payload.
 */
package com.nordavia.ai.model.user;

import com.nordavia.ai.model.BaseModel;

public class User extends BaseModel {

    public int ecode;
    public String emsg;
    public UserContent data;
}
