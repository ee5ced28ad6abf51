/*
 * Connection states, declared in progression order.
 */
package com.milerio.getblue;

public enum State {
    
        SERVICE_UNAVAILABLE,
        
        ACCESSIBLE,
        
        UNAUTHENTICATED,

        DISCONNECTED,
        
        CONNECTING,

        CONNECTED,
        
        DISCONNECTING;
        
    public final boolean isReady() {
        // Depends on declaration order: DISCONNECTED and every later constant count as ready.
        return ordinal() >= DISCONNECTED.ordinal();
    }
    
}
