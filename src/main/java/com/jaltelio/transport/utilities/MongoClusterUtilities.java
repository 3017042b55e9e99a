package com.jaltelio.transport.utilities;

import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.MongoClusterInfo;
import com.jaltelio.transport.def.MongoRSConfig;
import com.jaltelio.transport.def.MongoReplicaMember;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.MongoClient;

import java.util.List;

/**
 * Richtet das Replica-Set der internen MongoDB ein: dieser Server und die in der Tabelle
 * clusterservers hinterlegten Server werden Mitglieder.
 */
public class MongoClusterUtilities
{
	private static MongoClusterUtilities instance = null;

	public static MongoClusterUtilities getInstance()
	{
		if (instance == null)
			instance = new MongoClusterUtilities();

		return instance;
	}

	private MongoClusterUtilities()
	{}

	/**
	 * Ist das Replica-Set noch nicht eingerichtet, wird es mit allen Servern angelegt
	 * (replSetInitiate), sonst werden fehlende Server ergänzt (replSetReconfig).
	 */
	@SuppressWarnings("deprecation")
	public void configureCluster()
	{
		StringBuffer sbLog = new StringBuffer();
		try
		{
			DBUtilities     dbUtilities     = DBUtilities.getInstance();
			SystemUtilities systemUtilities = SystemUtilities.getInstance();

			String serverIP = systemUtilities.getServerIP();
			while (serverIP.startsWith("/"))
				serverIP = serverIP.substring(1);
			String localHost = serverIP + ":" + dbUtilities.getServerProperty("mongoPort", "27017");

			List<MongoClusterInfo> clusterServers = dbUtilities.getMongoClusterInfoList();

			MongoClient mongoClient = systemUtilities.getMongoClient(true);
			DB adminDB = mongoClient.getDB("admin");
			MongoRSConfig rsConfig = new MongoRSConfig(adminDB);

			CommandResult result;
			if (rsConfig.getStatus() != MongoRSConfig.STATUS_OK)
			{
				String replicaName = dbUtilities.getServerProperty("replicaName", "");
				if (replicaName.length() == 0)
					replicaName = "exsoflow";

				BasicDBList members = new BasicDBList();
				members.add(new BasicDBObject("_id", 0).append("host", localHost));
				for (MongoClusterInfo clusterInfo : clusterServers)
					members.add(new BasicDBObject("_id", members.size()).append("host", clusterInfo.getClusterIP() + ":" + clusterInfo.getClusterPort()));

				result = adminDB.command(new BasicDBObject("replSetInitiate", new BasicDBObject("_id", replicaName).append("members", members)));
			}
			else
			{
				List<MongoReplicaMember> memberList = rsConfig.getMongoReplicaMemberList();
				int nextId = 0;
				for (MongoReplicaMember member : memberList)
					nextId = Math.max(nextId, member.toBasicDBObject().getInt("_id") + 1);

				for (MongoClusterInfo clusterInfo : clusterServers)
				{
					String host = clusterInfo.getClusterIP() + ":" + clusterInfo.getClusterPort();
					boolean known = false;
					for (MongoReplicaMember member : memberList)
						known = known || member.getHost().equals(host);
					if (!known)
						memberList.add(new MongoReplicaMember(new BasicDBObject("_id", nextId++).append("host", host)));
				}

				result = adminDB.command(new BasicDBObject("replSetReconfig", rsConfig.toBasicDBObject()));
			}
			sbLog.append("MongoDB cluster configuration: " + result);
		}
		catch (Exception ex)
		{
			sbLog.append("Exception configuring MongoDB cluster: " + ex);
		}

		try
		{
			new LogUtilities().addLogEntry(new LogEntry(0, "MongoDB", LogEntry.STATE_INFO, sbLog.toString()));
		}
		catch (Exception ignore)
		{}
	}
}
