/*
 * Runs replSetGetStatus on the given database and keeps only the ok value as status. On success it
 * prints the result; otherwise it logs errmsg and prints that log. Unlike MongoRSConfig,
 * exceptions from the command escape the constructor.
 */
package com.jaltelio.transport.def;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;

public class MongoRSStatus {

	public static int STATUS_OK = 1;

	private int status;
	private StringBuffer sbLog = new StringBuffer();
	
	@SuppressWarnings("deprecation")
	public MongoRSStatus(DB db) {

		BasicDBObject basicDBObject = new BasicDBObject();
		basicDBObject.put("replSetGetStatus", "1");
		CommandResult result = db.command(basicDBObject);
		
		status = result.getInt("ok");
		if (status == STATUS_OK) {
			System.out.println(result);
		} else {
			sbLog.append("Cluster wurde noch nicht eingerichtet\r\n");
			sbLog.append("ERROR : " + result.getString("errmsg") + "\r\n");
		}
		System.out.println(sbLog);

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
