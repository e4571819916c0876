// Stand-in for Facebook's client: a request listener that callers extend with onComplete alone.
package com.facebook.android;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
