/*
 * Four distinct int states, 0 to 3, with IDLE as 0.
 */
package com.milerio.zxing.client.android.activity;

/**
 * States of the {@link DecodeHandler}.
 */
final class DecodeState {

    static final int IDLE = 0;
    static final int DECODING = 1;
    static final int PAUSED = 2;
    static final int SUCCESS = 3;

}
