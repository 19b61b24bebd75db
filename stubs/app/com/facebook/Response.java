/*
 * Stand-in for the Facebook SDK's Response (a sign-in service that can't be had here).
 */
package com.facebook;

/**
 * Carries no result or error, unlike the SDK's.
 */
public class Response {
}
