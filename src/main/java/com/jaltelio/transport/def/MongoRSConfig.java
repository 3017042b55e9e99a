/*
 * Reads a MongoDB replica set configuration with the replSetGetConfig command and turns its
 * members into MongoReplicaMember objects. The constructor runs the command and passes the result
 * to init. When ok equals STATUS_OK, init copies _id, version, protocolVersion and members;
 * otherwise it appends the server's errmsg to an internal log. Errors are caught, printed and
 * logged rather than thrown, so callers must check getStatus. toBasicDBObject rebuilds the config
 * from the member list with the version raised by one, ready to send back to the server.
 */
package com.jaltelio.transport.def;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;

import java.util.ArrayList;
import java.util.List;

public class MongoRSConfig {

	/**
	 * Collects error text from the constructor and init; it is only printed, and no getter returns
	 * it.
	 */
	private StringBuffer sbLog = new StringBuffer();
	public static int STATUS_OK = 1;

	private int status;
	private BasicDBObject config = new BasicDBObject();
	private String _id;
	private int version;
	private int protocolVersion;
	private BasicDBList members = new BasicDBList();
	private List<MongoReplicaMember> mongoReplicaMemberList = new ArrayList<MongoReplicaMember>();

	@SuppressWarnings("deprecation")
	public MongoRSConfig(DB db) {

		try {
			BasicDBObject basicDBObject = new BasicDBObject();
			basicDBObject.put("replSetGetConfig", "1");

			CommandResult result = db.command(basicDBObject);
			System.out.println(result);

			init(result);

		} catch (Exception ex) {
			ex.printStackTrace();
			sbLog.append(ex.getMessage());
		}

	}

	public void init(CommandResult result) {

		try {

			// The server reports ok as 1 on success; any other value skips parsing and keeps the
			// member list empty.
			status = result.getInt("ok");
			if (status == STATUS_OK) {
				config = (BasicDBObject) result.get("config");

				this.set_id(config.getString("_id"));
				this.setVersion(config.getInt("version"));
				this.setProtocolVersion(config.getInt("protocolVersion"));

				members = (BasicDBList) config.get("members");

				for (int i = 0; i < members.size(); i++) {
					MongoReplicaMember mongoReplicaMember = new MongoReplicaMember((BasicDBObject) members.get(i));
					mongoReplicaMemberList.add(mongoReplicaMember);
				}

			} else {
				sbLog.append("Cluster wurde noch nicht eingerichtet\r\n");
				sbLog.append("ERROR : " + result.getString("errmsg") + "\r\n");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			sbLog.append(ex.getMessage());
			// Sets status to 0, so a failure that happens after ok was read as 1 still reports as
			// not OK.
			status = 0;
		}

		System.out.println(sbLog.toString());

	}

	public void addReplica() {

	}

	// Baut die Konfiguration mit den aktuellen Mitgliedern und erhöhter Version neu auf
	public BasicDBObject toBasicDBObject() {

		BasicDBList members = new BasicDBList();
		for (MongoReplicaMember mongoReplicaMember : mongoReplicaMemberList) {
			members.add(mongoReplicaMember.toBasicDBObject());
		}

		// Reads version from the stored config, not from the version field. A config version of 3
		// yields 4, and because the stored config is changed in place, each further call raises it
		// again.
		int version = config.getInt("version") + 1;

		config.put("version", version);
		config.put("members", members);

		return config;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public List<MongoReplicaMember> getMongoReplicaMemberList() {
		return mongoReplicaMemberList;
	}

	public void setMongoReplicaMemberList(List<MongoReplicaMember> mongoReplicaMemberList) {
		this.mongoReplicaMemberList = mongoReplicaMemberList;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
