/*
 * Wraps a byte array; getData returns that same array reference.
 */
package com.ixleria.scorecard.models;

public class CachedImage {
	private byte[] data;
	public CachedImage(byte[] data) {
		this.data = data;
	}
	
	public byte[] getData() {
		return data;
	}
}
