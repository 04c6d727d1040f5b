/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppGetPersonalTask implements Serializable {
}
