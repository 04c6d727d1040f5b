/*
 * Gives subclasses Java serialization with one fixed serialVersionUID.
 */
package com.nordavia.ai.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
