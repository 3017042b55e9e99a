/*
 * Builds a replica set reply by reflection from a BSON document whose config lacks
 * protocolVersion, feeds it to the config reader, and expects the status not to come out as OK.
 */
package com.jaltelio.transport.def;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.mongodb.CommandResult;

import java.lang.reflect.Constructor;

import org.bson.BsonDocument;
import org.junit.jupiter.api.Test;

class MongoRSConfigTest {

	@Test
	void configWhoseMembersCannotBeReadIsNotTakenAsSetUp() throws Exception {
		// Antwort eines Replica-Sets ohne protocolVersion, wie sie ältere Server liefern
		Constructor<CommandResult> reply = CommandResult.class.getDeclaredConstructor(BsonDocument.class);
		// setAccessible lets newInstance call the constructor even when it is not public.
		reply.setAccessible(true);
		CommandResult result = reply.newInstance(BsonDocument.parse(
			"{ok: 1, config: {_id: 'exsoflow', version: 3, members: [{_id: 0, host: 'server1:27017'}, {_id: 1, host: 'server2:27017'}]}}"));
		// null is passed to the constructor; only init and getStatus are used afterwards.
		MongoRSConfig config = new MongoRSConfig(null);

		config.init(result);

		assertNotEquals(MongoRSConfig.STATUS_OK, config.getStatus());
	}
}
