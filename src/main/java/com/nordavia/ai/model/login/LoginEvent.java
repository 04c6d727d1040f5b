/*
 * Empty class that declares no fields or methods of its own.
 */
package com.nordavia.ai.model.login;

public class LoginEvent {
}
