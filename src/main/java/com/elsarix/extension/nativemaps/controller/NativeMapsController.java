package com.elsarix.extension.nativemaps.controller;

/**
 * Owns the map fragment that the overlay functions act on.
 */
public class NativeMapsController
{

	private NativeMapFragment _mapFragment = new NativeMapFragment();


	public NativeMapFragment getMapFragment()
	{
		return _mapFragment;
	}

}
