/*
 * Empty class with no fields; instances differ only by type.
 */
package com.nordavia.ai.lib_base.model;

public class RefreshRecommendMovesEvent {
}
