// Stand-in for the modelling host's SPI, which is not to be had: only the members the adapter calls.
package org.openmbee.mpspi.exceptions;

public class MPInvalidException extends MPException {
	private static final long serialVersionUID = 1L;

	public MPInvalidException(String message) {
		super(message);
	}
}
