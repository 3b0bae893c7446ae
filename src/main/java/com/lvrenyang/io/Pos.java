package com.lvrenyang.io;

/**
 * Printer commands, sent through the IO that Set gives it.
 */
public class Pos {

	private IO IO;

	public void Set(IO io) {
		IO = io;
	}

	public IO GetIO() {
		return IO;
	}

	/**
	 * Sends the real-time status request DLE EOT 1 and waits up to timeout ms for the one status
	 * byte, which goes into status[0]. A request that is not answered in time is sent again, up to
	 * retries more times. True when the printer answered.
	 */
	public boolean POS_QueryStatus(byte[] status, int timeout, int retries) {
		byte[] cmd = { 0x10, 0x04, 0x01 };
		for (int i = 0; i <= retries; i++) {
			// A failed or short write ends the query at once, with no retry.
			if (IO.Write(cmd, 0, cmd.length) != cmd.length)
				return false;
			// Only an unanswered request is repeated: with retries 2, at most 3 requests go out.
			if (IO.Read(status, 0, 1, timeout) == 1)
				return true;
		}
		return false;
	}
}
