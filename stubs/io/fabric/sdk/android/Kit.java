/*
 * Stand-in for the Fabric SDK (not served by any registry): base class of the kits.
 */
package io.fabric.sdk.android;

/**
 * This stub is neither generic nor declares abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
