/*
 * Static tables, one per enum, that map each constant's ordinal to a small case number. Each array
 * is sized by values().length, so every ordinal has a slot, and constants not listed keep 0.
 */
package com.milerio.android.bluescanner.activity;

import com.milerio.android.bluescanner.Level;
import com.milerio.android.bluescanner.ScanPhase;

final class ScanStateSwitchMap {
    static final int[] $SwitchMap$com$milerio$android$bluescanner$activity$ServiceState = new int[ServiceState
            .values().length];
    static final int[] $SwitchMap$com$milerio$android$bluescanner$Level;
    static final int[] $SwitchMap$com$milerio$android$bluescanner$ScanPhase;

    static {
        // Each assignment has its own try. A constant missing at run time raises NoSuchFieldError
        // and leaves its slot at 0, and the later entries are still filled.
        try {
            // For example, READY has ordinal 2 among the three ServiceState values, which gives
            // the table {0, 0, 1}.
            $SwitchMap$com$milerio$android$bluescanner$activity$ServiceState[ServiceState.READY.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        $SwitchMap$com$milerio$android$bluescanner$Level = new int[Level.values().length];
        try {
            $SwitchMap$com$milerio$android$bluescanner$Level[Level.INFO.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$Level[Level.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        $SwitchMap$com$milerio$android$bluescanner$ScanPhase = new int[ScanPhase.values().length];
        try {
            $SwitchMap$com$milerio$android$bluescanner$ScanPhase[ScanPhase.STATE_SCANNING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$ScanPhase[ScanPhase.STATE_WAIT.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$milerio$android$bluescanner$ScanPhase[ScanPhase.STATE_RECOGNIZED.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
