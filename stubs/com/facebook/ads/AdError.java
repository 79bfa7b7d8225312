/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): an ad error.
 */
package com.facebook.ads;

public class AdError {
}
