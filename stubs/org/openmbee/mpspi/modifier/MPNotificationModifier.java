// Stand-in for the modelling host's SPI, which is not to be had: only the members the adapter calls.
package org.openmbee.mpspi.modifier;

import org.eclipse.emf.common.notify.Adapter;

/**
 * An EMF adapter, hung on model objects, that turns their changes into changes of derived features.
 */
public interface MPNotificationModifier extends Adapter {
}
