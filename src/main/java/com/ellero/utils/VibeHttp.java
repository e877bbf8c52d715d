/*
 * Each method only prints a marker line to standard output. The request methods return an empty
 * string or an empty byte array without contacting the url.
 */
package com.ellero.utils;

public class VibeHttp
{
	/**
	 * The base argument is not stored.
	 */
	public VibeHttp(VibeBase base) {
		System.out.println("**** VibeHttp::Init");
	}

	public void AddHttpGetLineFeeds(boolean add) {
		System.out.println("**** AddHttpGetLineFeeds");
	}

	public String HttpGet(String url) {
		System.out.println("**** HttpGet");
		return "";
	}

	public byte[] HttpGetData(String url) {
		System.out.println("**** HttpGetData");
		return new byte[0];
	}

	public String HttpPost(String url) {
		System.out.println("**** HttpPost");
		return "";
	}
}
