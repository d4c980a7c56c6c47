/*
 * A Robolectric shadow of ContextImpl that lets implicit intents start services.
 */
package com.telterel;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device: like Android for an app that targets SDK 19, it lets an implicit intent start a
 * service (the app starts WPService by its action).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowLegacyContextImpl extends ShadowContextImpl {

	/**
	 * The empty body means no service intent is ever rejected.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
