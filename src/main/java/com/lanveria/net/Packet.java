/*
 * Wraps one message's bytes, built either from raw bytes or from text encoded as UTF-8; toString
 * decodes them back as UTF-8.
 */
package com.lanveria.net;

import java.nio.charset.StandardCharsets;

/**
 * One message between two games: its bytes, which are UTF-8 text.
 */
public class Packet {

	private final byte[] mData;

	public Packet(byte[] data) {
		mData = data;
	}

	public Packet(String text) {
		mData = text.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] getData() {
		return mData;
	}

	@Override
	public String toString() {
		return new String(mData, StandardCharsets.UTF_8);
	}
}
