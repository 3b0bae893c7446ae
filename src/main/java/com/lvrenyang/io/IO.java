package com.lvrenyang.io;

/**
 * A link to the printer. Pos sends its commands through one of these and reads the printer's
 * answers from it.
 */
public abstract class IO {

	/**
	 * True while the link is up. In both links a failed Write closes it and turns this false.
	 */
	public abstract boolean IsOpened();

	/**
	 * Sends count bytes of buffer from offset. Returns count, or -1 when the link failed.
	 */
	public abstract int Write(byte[] buffer, int offset, int count);

	/**
	 * Waits up to timeout ms for the printer to send something, then reads at most count bytes of
	 * it into buffer. Returns the number read: 0 when nothing came in time, -1 when the link
	 * failed.
	 */
	public abstract int Read(byte[] buffer, int offset, int count, int timeout);
}
