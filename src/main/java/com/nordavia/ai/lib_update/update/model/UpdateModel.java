/*
 * Serializable response wrapper that pairs an integer code and a message with an UpdateInfo
 * payload in data.
 */
package com.nordavia.ai.lib_update.update.model;

import java.io.Serializable;

public class UpdateModel  implements Serializable {
    public int ecode;
    public String emsg;
    public UpdateInfo data;
    private static final long serialVersionUID = -5161684897150460361L;

}
