// Stand-in for Facebook's client: an error of the login dialog (the stand-in's user never meets one).
package com.facebook.android;

public class DialogError extends Exception {
}
