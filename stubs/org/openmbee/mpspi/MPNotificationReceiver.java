// Stand-in for the modelling host's SPI, which is not to be had: only the members the adapter calls.
package org.openmbee.mpspi;

/**
 * Marks an object whose model changes reach the host; a notification modifier already is one.
 */
public interface MPNotificationReceiver {
}
