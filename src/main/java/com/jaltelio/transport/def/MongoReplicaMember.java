package com.jaltelio.transport.def;

import com.mongodb.BasicDBObject;

/**
 * Ein Mitglied der Replica-Set-Konfiguration ({_id, host, ...}), wie es replSetGetConfig liefert.
 */
public class MongoReplicaMember {

	private BasicDBObject member = null;

	public MongoReplicaMember(BasicDBObject member) {
		this.member = member;
	}

	public String getHost() {
		return member.getString("host");
	}

	public BasicDBObject toBasicDBObject() {
		return member;
	}
}
