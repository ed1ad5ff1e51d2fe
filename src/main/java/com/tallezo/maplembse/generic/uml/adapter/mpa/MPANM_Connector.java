/*
 * Derives TwcClass links between the roles of connector ends. Each role points to the opposite
 * ConnectorEnd through OtherConnectorEnd, and two roles on the same connector point to each other
 * through ConnectedPropertyOrPort. Three modifiers keep these links current from different entry
 * points: a connector added to a classifier, an end added to a connector, and a role set on an
 * end. Each walks the connector's ends, skips the end itself, and sends only links whose starting
 * role is present. Connectors with fewer than two ends yield nothing.
 */
package com.tallezo.maplembse.generic.uml.adapter.mpa;

import com.tallezo.maplembse.common.models.twc.TwcPackage;
import com.tallezo.maplembse.generic.uml.adapter.M2Element;
import com.tallezo.maplembse.generic.uml.adapter.Util;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.openmbee.mpspi.modifier.MPAbstractNotificationModifier;
import org.openmbee.mpspi.modifier.MPNotificationModifier;

public abstract class MPANM_Connector extends MPAbstractNotificationModifier
{

	/**
	 * Cached TwcClass features shared by all three modifiers.
	 */
	private static final EStructuralFeature CONNECTED_PROPERTY_OR_PORT = TwcPackage.eINSTANCE
			.getTwcClass_ConnectedPropertyOrPort();
	private static final EStructuralFeature OTHER_CONNECTED_PROPERTY_OR_PORT = TwcPackage.eINSTANCE
			.getTwcClass_OtherConnectorEnd();

	public static final MPNotificationModifier classifierConnectorNM = new ConnectorNM();
	public static final MPNotificationModifier connectorConnectorEndNM = new ConnectorEndNM();
	public static final MPNotificationModifier connectorEndRoleNM = new RoleNM();

	public static class ConnectorNM extends MPANM_Connector
	{
		public ConnectorNM()
		{
			super(M2Element.StructuredClassifier$ownedConnector);
		}

		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			if (!Util.isInstanceOf(obj, M2Element.Connector))
				return;
			assert obj != null;
			EObject connector = (EObject) obj;

			// Ends are paired in both orders, so each role gets its OtherConnectorEnd link when
			// its end is the outer one.
			List<EObject> ends = Util.getEList(connector, M2Element.Connector$end);
			if (ends.size() < 2)
				return;

			for (EObject end : ends)
			{
				for (EObject end2 : ends)
				{
					if (end.equals(end2))
						continue;
					EObject role = (EObject) end.eGet(M2Element.ConnectorEnd$role);
					EObject role2 = (EObject) end2.eGet(M2Element.ConnectorEnd$role);
					// An end without a role still takes part as the opposite end in the other
					// roles' OtherConnectorEnd links.
					if (role == null)
						continue;
					// The role's other-end link points to the opposite ConnectorEnd itself rather than
					// to its role, and it is sent even when that end has no role.
					send(role, OTHER_CONNECTED_PROPERTY_OR_PORT, end2, isAdded);
					if (role2 == null)
						continue;
					send(role, CONNECTED_PROPERTY_OR_PORT, role2, isAdded);
					send(role2, CONNECTED_PROPERTY_OR_PORT, role, isAdded);
				}
			}
		}
	}

	public static class ConnectorEndNM extends MPANM_Connector
	{
		public ConnectorEndNM()
		{
			super(M2Element.Connector$end);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// obj is the end added or removed, and the notifier is its connector.
			Object notifier = msg.getNotifier();
			if (!Util.isInstanceOf(obj, M2Element.ConnectorEnd) || !Util.isInstanceOf(notifier, M2Element.Connector))
				return;

			assert obj != null && notifier != null;

			EObject connector = (EObject) notifier;
			EObject end = (EObject) obj;

			EObject role = (EObject) end.eGet(M2Element.ConnectorEnd$role);

			List<EObject> ends = Util.getEList(connector, M2Element.Connector$end);
			if (ends.size() < 2)
				return;

			for (EObject end2 : ends)
			{
				if (end.equals(end2))
					continue;
				EObject role2 = (EObject) end2.eGet(M2Element.ConnectorEnd$role);
				// Only pairs that include the changed end are reported, in both directions. Each
				// link needs only the role it starts from, so one missing role still lets the
				// other side's OtherConnectorEnd through.
				if (role != null)
					send(role, OTHER_CONNECTED_PROPERTY_OR_PORT, end2, isAdded);
				if (role2 != null)
					send(role2, OTHER_CONNECTED_PROPERTY_OR_PORT, end, isAdded);
				if (role != null && role2 != null)
				{
					send(role, CONNECTED_PROPERTY_OR_PORT, role2, isAdded);
					send(role2, CONNECTED_PROPERTY_OR_PORT, role, isAdded);
				}
			}
		}
	}

	public static class RoleNM extends MPANM_Connector
	{
		public RoleNM()
		{
			super(M2Element.ConnectorEnd$role);
		}

		protected void changed(Object obj, Notification msg, boolean isAdded)
		{
			// obj is the Property set as the role and the notifier is the end. The connector is
			// the end's container, so an end not yet inside a connector yields nothing.
			Object notifier = msg.getNotifier();
			if (!Util.isInstanceOf(obj, M2Element.Property) || !Util.isInstanceOf(notifier, M2Element.ConnectorEnd))
				return;

			assert obj != null && notifier != null;

			EObject end = (EObject) notifier;
			EObject role = (EObject) obj;

			EObject connector = end.eContainer();
			if (connector == null)
				return;
			List<EObject> ends = Util.getEList(connector, M2Element.Connector$end);
			if (ends.size() < 2)
				return;

			for (EObject end2 : ends)
			{
				if (end.equals(end2))
					continue;

				// The new role gets OtherConnectorEnd to every other end. The other end's role,
				// when present, gets the reverse OtherConnectorEnd and both
				// ConnectedPropertyOrPort links.
				send(role, OTHER_CONNECTED_PROPERTY_OR_PORT, end2, isAdded);
				EObject role2 = (EObject) end2.eGet(M2Element.ConnectorEnd$role);
				if (role2 == null)
					continue;
				send(role, CONNECTED_PROPERTY_OR_PORT, role2, isAdded);
				send(role2, CONNECTED_PROPERTY_OR_PORT, role, isAdded);
				send(role2, OTHER_CONNECTED_PROPERTY_OR_PORT, end, isAdded);
			}
		}
	}

	/**
	 * Subclasses pass the UML feature they watch.
	 */
	protected MPANM_Connector(EStructuralFeature actualFeature)
	{
		super(actualFeature);
	}

}
