// Stand-in for the modelling host's SPI, which is not to be had: only the members the adapter calls.
package org.openmbee.mpspi.exceptions;

public class MPIllegalStateException extends MPException {
	private static final long serialVersionUID = 1L;

	public MPIllegalStateException(String message) {
		super(message);
	}
}
