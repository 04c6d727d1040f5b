/*
 * Serializable holder for one integer version number, used as the data field of UpdateModel.
 */
package com.nordavia.ai.lib_update.update.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
    public int currentVersion;
    private static final long serialVersionUID = -5392994583182441762L;

}
