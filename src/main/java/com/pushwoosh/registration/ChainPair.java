/*
 * Holds two Chain values; the constructor stores its error argument as first and complete as
 * second.
 */
package com.pushwoosh.registration;

import com.pushwoosh.internal.chain.Chain;

public final class ChainPair {
	public final Chain first;
	public final Chain second;

	public ChainPair(Chain error, Chain complete) {
		this.first = error;
		this.second = complete;
	}
}
