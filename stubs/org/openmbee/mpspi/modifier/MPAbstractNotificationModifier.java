// Stand-in for the modelling host's SPI, which is not to be had: only the members the adapter calls.
package org.openmbee.mpspi.modifier;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.svc.MPBaseAdapter;

/**
 * Watches one feature of the objects it hangs on and reports each value that leaves or enters it.
 */
public abstract class MPAbstractNotificationModifier extends AdapterImpl implements MPNotificationModifier {
	private final EStructuralFeature actualFeature;

	protected MPAbstractNotificationModifier(EStructuralFeature actualFeature) {
		this.actualFeature = actualFeature;
	}

	/**
	 * Called for each value removed or unset (isAdded false) and each value added or set (true);
	 * on a SET the old value comes first.
	 */
	protected abstract void changed(Object value, Notification msg, boolean isAdded);

	@Override
	public void notifyChanged(Notification msg) {
		if (msg.getFeature() != actualFeature) {
			return;
		}
		switch (msg.getEventType()) {
		case Notification.SET:
		case Notification.UNSET:
		case Notification.REMOVE:
		case Notification.REMOVE_MANY:
			for (Object value : values(msg.getOldValue())) {
				changed(value, msg, false);
			}
			if (msg.getEventType() != Notification.SET) {
				break;
			}
		case Notification.ADD:
		case Notification.ADD_MANY:
			for (Object value : values(msg.getNewValue())) {
				changed(value, msg, true);
			}
		}
	}

	private static Collection<?> values(Object value) {
		if (value instanceof Collection<?>) {
			return (Collection<?>) value;
		}
		return value == null ? Collections.emptyList() : Collections.singletonList(value);
	}

	/**
	 * Hands a change of a derived feature to the host.
	 */
	protected void send(EObject target, EStructuralFeature feature, Object value, boolean isAdded) {
		MPBaseAdapter.received(target, feature, value, isAdded);
	}
}
