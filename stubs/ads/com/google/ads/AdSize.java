/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.ads;

public class AdSize {
}
