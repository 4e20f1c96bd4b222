package com.adsmogo.controller;

import android.view.ViewGroup;

/**
 * What an adapter tells the core about its request. A null view on success is a fullscreen ad
 * the platform showed itself.
 */
public interface AdsMogoCoreListener {
	public void requestAdSuccess(ViewGroup view, int type);

	public void requestAdSuccess(ViewGroup view, int type, int width, int height);

	public void requestAdFail(ViewGroup view);
}
