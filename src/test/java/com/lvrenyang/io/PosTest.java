/*
 * Checks POS_QueryStatus's loop of one request and one read per try against a fake IO that counts
 * the requests.
 */
package com.lvrenyang.io;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PosTest {

	/**
	 * A printer that answers the status request from its n-th on, or whose link is down.
	 */
	static class Printer extends IO {
		final int answerFrom;
		final boolean down;
		int requests;

		Printer(int answerFrom, boolean down) {
			this.answerFrom = answerFrom;
			this.down = down;
		}

		@Override
		public boolean IsOpened() {
			return !down;
		}

		@Override
		public int Write(byte[] buffer, int offset, int count) {
			assertEquals(0x10, buffer[offset]);
			assertEquals(0x04, buffer[offset + 1]);
			assertEquals(0x01, buffer[offset + 2]);
			requests++;
			return down ? -1 : count;
		}

		@Override
		public int Read(byte[] buffer, int offset, int count, int timeout) {
			// Write counts the request before Read runs, so answerFrom n answers the n-th request.
			if (requests < answerFrom)
				return 0;
			buffer[offset] = 0x12;
			return 1;
		}
	}

	private static Printer query(Printer printer, boolean answered) {
		Pos pos = new Pos();
		pos.Set(printer);
		byte[] status = new byte[1];
		assertEquals(answered, pos.POS_QueryStatus(status, 10, 2));
		assertEquals(answered ? 0x12 : 0, status[0]);
		return printer;
	}

	@Test
	public void queryStatusAsksAgainUpToTheRetriesAndStopsWhenTheLinkIsDown() {
		// Retries 2 allows 3 tries: a printer answering from the 3rd takes all three and succeeds;
		// one answering from the 4th never does and status stays 0; a down link stops after the
		// first write.
		assertEquals(3, query(new Printer(3, false), true).requests);
		assertEquals(3, query(new Printer(4, false), false).requests);
		assertEquals(1, query(new Printer(1, true), false).requests);
	}
}
