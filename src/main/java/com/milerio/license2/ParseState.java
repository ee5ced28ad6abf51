/*
 * Two distinct int modes, 1 and 2, compared with ==.
 */
package com.milerio.license2;

/**
 * What LicenseFile reads a licence file for: whether it names the product, or the product's key.
 */
final class ParseState {

	static final int FIND_PRODUCT = 1;

	static final int LOAD_LICENSE = 2;
}
