package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class IndexObjectComparatorTest {

	/**
	 * Only the version count and the timestamp UID are set, the two values the comparator weighs.
	 */
	private ExsoFormContentIndexObject indexObject(int versionCount, String timestampUID) {
		ExsoFormContentIndexObject indexObject = new ExsoFormContentIndexObject();
		indexObject.setVersionCount(versionCount);
		indexObject.setTimestampUID(timestampUID);
		return indexObject;
	}

	/**
	 * Local goes first and server second; swapping them swaps LOCAL_OBJECT_NEWER and
	 * SERVER_OBJECT_NEWER in the expected results.
	 */
	private int compare(ExsoFormContentIndexObject local, ExsoFormContentIndexObject server) throws Exception {
		IndexObjectComparator comparator = new IndexObjectComparator();
		comparator.setLocalIndexObject(local);
		comparator.setServerIndexObject(server);
		return comparator.getCheckResult();
	}

	@Test
	void newerSideFollowsSignaturesThenTimestampUID() throws Exception {
		// timestamp UIDs as ContentManager writes them on every save
		String older = UUIDGenerator.makeType1UUIDFromHost(InetAddress.getLocalHost()).toString();
		// Made after the first UID, so its type-1 timestamp is later; every expected result
		// depends on this order.
		String newer = UUIDGenerator.makeType1UUIDFromHost(InetAddress.getLocalHost()).toString();

		assertEquals(IndexObjectComparator.OBJECTS_EQUAL, compare(indexObject(1, older), indexObject(1, older)));
		assertEquals(IndexObjectComparator.SERVER_OBJECT_NEWER, compare(indexObject(1, older), indexObject(1, newer)));
		assertEquals(IndexObjectComparator.LOCAL_OBJECT_NEWER, compare(indexObject(1, newer), indexObject(1, older)));
		// more signatures win over a later save
		assertEquals(IndexObjectComparator.LOCAL_OBJECT_NEWER, compare(indexObject(2, older), indexObject(1, newer)));

		IndexObjectComparator comparator = new IndexObjectComparator();
		comparator.setLocalIndexObject(indexObject(1, older));
		comparator.setServerIndexObject(indexObject(2, newer));
		// The expected text holds the server's save day in this format; a run that crosses
		// midnight between the UID and this line fails.
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		assertTrue(comparator.getDifferencesDescription().contains("Server: " + today), comparator.getDifferencesDescription());
	}

}
