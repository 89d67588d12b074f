package com.calvidor.app.model;

/**
 * The reply to a sign-up: only its status, code and message are read.
 */
public class SignUpResult extends Result<Object> {
}
