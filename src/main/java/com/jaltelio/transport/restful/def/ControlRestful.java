/*
 * Declares the JAX-RS control endpoints: scheduler and job bundle control, log level, server
 * shutdown and restart, server properties and ports, MongoDB and Derby backups, plugin,
 * webservice, database connection and license registration, printer lists, and lists of RESTful
 * server and Mongo cluster info. Nearly all inputs come from the query string via @QueryParam; the
 * three list setters at the end instead read their list from the JSON request body. A primitive
 * int, long or boolean query parameter that is absent binds to 0 or false, and one that cannot be
 * converted yields 404 under JAX-RS rules. Void methods return no body, so an @Produces on them
 * has no content to shape.
 */
package com.jaltelio.transport.restful.def;

import com.jaltelio.transport.def.MongoClusterInfo;
import com.jaltelio.transport.def.RestfulServerInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * 
 * REST interface for server control methods.
 *
 */
public interface ControlRestful {
	
	/**
	 * deleteSchedulerTask()
	 * 
	 * @param nTask
	 */
	@POST
	@Path("/deleteSchedulerTask")
	@Consumes({MediaType.APPLICATION_JSON})
	void deleteSchedulerTask(
		@QueryParam(value="nTask") int nTask
	);

	/*
	 * activateServerMode()
	 */
	@POST 
	@Path("/activateServerMode")
	void activateServerMode();

	/*
	 * deactivateServerMode()
	 */
	@POST
	@Path("/deactivateServerMode")
	void deactivateServerMode();

	/**
	 * executeJobBundle()
	 * 
	 * @param nBundleNumber
	 */
	@POST
	@Path("/executeJobBundle")
	@Consumes({MediaType.APPLICATION_JSON})
	void executeJobBundle(
		@QueryParam(value="nBundleNumber") int nBundleNumber
	);

	/**
	 * stopJobBundle()
	 * 
	 * @param nBundleNumber
	 */
	@POST
	@Path("/stopJobBundle")
	@Consumes({MediaType.APPLICATION_JSON})
	void stopJobBundle(
			@QueryParam(value="nBundleNumber") int nBundleNumber
	);

	/**
	 * continueExecution()
	 * 
	 * @param nBundleNumber
	 * @param nJobNumber
	 * @param lRunId
	 */
	@POST
	@Path("/continueExecution")
	@Consumes({MediaType.APPLICATION_JSON})
	void continueExecution(
		@QueryParam(value="jobBundle") int nBundleNumber, @QueryParam(value="jobNumber") int nJobNumber,
		@QueryParam(value="runId") long lRunId
	);
	
	/**
	 * setLogLevel()
	 * 
	 * @param nLogLevel
	 */
	@POST
	@Path("/setLogLevel")
	void setLogLevel(
		@QueryParam(value="nLogLevel") int nLogLevel
	);

	/**
	 * getLogLevel()
	 * 
	 * get log level
	 * 
	 */
	@GET
	@Path("/getLogLevel")
	@Produces({MediaType.APPLICATION_JSON})
	int getLogLevel(
	);

	/**
	 * shutDownServer()
	 * 
	 */
	@POST
	@Path("/shutDownServer")
	void shutDownServer();
	
	/**
	 * restartServer()
	 * 
	 */
	@POST
	@Path("/restartServer")
	void restartServer();

	/**
	 * shutDownMongo()
	 * 
	 */
	@GET
	@Path("/shutDownMongo")
	@Consumes({MediaType.APPLICATION_JSON})
	String shutDownMongo();

	/**
	 * clearLog()
	 *
	 * Clear log
	 * 
	 */
	@POST
	@Path("/clearLog")
	void clearLog();

	/**
	 * stopJobBundleExecution()
	 * 
	 * @param nBundleNumber
	 */
	@POST
	@Path("/stopJobBundleExecution")
	@Consumes({MediaType.APPLICATION_JSON})
	void stopJobBundleExecution(
			@QueryParam(value="nBundleNumber") int nBundleNumber
	);
	
	
	/**
	 * 
	 * property handling
	 * 
	 */
	
	
	/**
	 * setServerProperty
	 * 
	 * Set property, add to server configuration
	 * 
	 * @param sKey
	 * @param sValue
	 */
	@POST
	@Path("/setServerProperty")
	@Consumes({MediaType.APPLICATION_JSON})
	void setServerProperty(
			@QueryParam(value="key") String sKey,
			@QueryParam(value="value") String sValue
	);

	/**
	 * getServerProperty
	 * 
	 * Get property, return default value if property has not been found
	 * 
	 * @param sKey
	 * @param sDefault
	 */
	@GET
	@Path("/getServerProperty")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	String getServerProperty(
			@QueryParam(value="key") String sKey,
			@QueryParam(value="default") String sDefault
	);
	

	/**
	 * saveProps
	 * 
	 * Persist props
	 * 
	 */
	@POST
	@Path("/saveProps")
	@Consumes({MediaType.APPLICATION_JSON})
	void saveProps(
	);
	
	/**
	 * setServerPorts
	 * 
	 * Stores the new port values
	 * 
	 * @param sServer
	 * @param sPublicPort
	 * @param sPrivatePort
	 * @param sCertificatePort
	 */
	@POST
	@Path("/setServerPorts")
	@Consumes({MediaType.APPLICATION_JSON})
	void setServerPorts(
			@QueryParam(value="serverIP") String sServer,
			@QueryParam(value="publicPort") String sPublicPort,
			@QueryParam(value="managementPort") String sPrivatePort,
			@QueryParam(value="certificatePort") String sCertificatePort
	);

	/**
	 * setMongoDBName
	 * 
	 * @param sName
	 */
	@POST
	@Path("/setMongoDBName")
	@Consumes({MediaType.APPLICATION_JSON})
	void setMongoDBName(
			@QueryParam(value="mongoDBName") String sName
	);
	
	@GET
	@Path("/getMongoDBName")
	String getMongoDBName();
	
	/**
	 * The domain arrives as the query parameter domainName, not in the body.
	 */
	@POST
	@Path("/setDomain")
	@Consumes({MediaType.APPLICATION_JSON})
	void setDomain(
			@QueryParam(value="domainName") String sName
	);

	/**
	 * backupPath is null when omitted; the implementation may throw IOException.
	 */
	@POST
	@Path("/createMongoBackup")
	@Consumes({MediaType.APPLICATION_JSON})
	void createMongoBackup(
			@QueryParam(value="backupPath") String sBackupPath
	) throws IOException;

	@POST
	@Path("/restoreMongoBackup")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	void restoreMongoBackup(
			@QueryParam(value="backupPath") String sBackupPath,
			@QueryParam(value="dropTable") boolean bDropTable, @QueryParam(value="saveBeforeRestore") boolean bSaveBeforeRestore
	) throws IOException;

	/**
	 * Takes no parameters and returns a single string as JSON.
	 */
	@GET
	@Path("/getMongoBackupPath")
	@Produces({MediaType.APPLICATION_JSON})
	String getMongoBackupPath(
	);

	/**
	 * Same shape as createMongoBackup: one backupPath query parameter and a possible IOException.
	 */
	@POST
	@Path("/createDerbyBackup")
	@Consumes({MediaType.APPLICATION_JSON})
	void createDerbyBackup(
			@QueryParam(value="backupPath") String sBackupPath
	) throws IOException;

	/**
	 * Takes only a path, without the drop and save-first flags of the Mongo restore.
	 */
	@POST
	@Path("/restoreDerbyBackup")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	void restoreDerbyBackup(
			@QueryParam(value="backupPath") String sBackupPath
	) throws IOException;


	/**
	 * rootPath comes from the query string; the returned list is written as JSON by whatever
	 * provider is registered.
	 */
	@GET
	@Path("/getServerDirectories")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	List<String> getServerDirectories(
			@QueryParam(value="rootPath") String sRootPath
	);
	
	/**
	 * Paired with getServerPersonality below; the value arrives as the query parameter
	 * serverPersonality.
	 */
	@POST
	@Path("/setServerPersonality")
	@Consumes({MediaType.APPLICATION_JSON})
	void setServerPersonality(
			@QueryParam(value="serverPersonality") String sPersonality
	);

	/**
	 * Returns a string as JSON and takes no parameters.
	 */
	@GET
	@Path("/getServerPersonality")
	@Produces({MediaType.APPLICATION_JSON})
	String getServerPersonality(
	);
	
	/**
	 * A GET that returns an int; the header travels as the query parameter base64RunHeader, so its
	 * size is bounded by the URL length the server accepts.
	 */
	@GET
	@Path("/addRunHeader")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	int addRunHeader(
			@QueryParam(value="base64RunHeader") String sBase64Run
	) throws IOException;
	
	/**
	 * registerWebservice
	 * 
	 * @param sWebserviceInfo
	 * @throws IOException
	 */
	
	@POST
	@Path("/registerWebservice")
	@Consumes({MediaType.APPLICATION_JSON})
	void registerWebservice(
			@QueryParam(value="sWebserviceInfo") String sWebserviceInfo
	) throws IOException;
	
	/**
	 * Counterpart of registerWebservice with the same sWebserviceInfo parameter; it returns no
	 * body.
	 */
	@POST
	@Path("/unregisterWebservice")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	void unregisterWebservice(
			@QueryParam(value="sWebserviceInfo") String sWebserviceInfo
			) throws IOException;	
	

	/**
	 * Takes both a class name and a plugin name, while unregisterPlugin below needs only the class
	 * name.
	 */
	@POST
	@Path("/registerPlugin")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	void registerPlugin(
			@QueryParam(value="className") String className, @QueryParam(value="pluginName") String pluginName
			) throws IOException;
	
	/**
	 * Removal is keyed on className alone.
	 */
	@POST
	@Path("/unregisterPlugin")
	@Consumes({MediaType.APPLICATION_JSON})
	void unregisterPlugin(
			@QueryParam(value="className") String className
			) throws IOException;
	
	/**
	 * Returns a List of strings as JSON and may throw IOException.
	 */
	@GET
	@Path("/getRegisteredPluginClasses")
	@Produces({MediaType.APPLICATION_JSON})
	List<String> getRegisteredPluginClasses(
			) throws IOException;
	
	/**
	 * Add and delete use the same query parameter name, base64DatabaseConnectionDescriptor, each
	 * carrying one descriptor.
	 */
	@POST
	@Path("/addDatabaseConnection")
	@Consumes({MediaType.APPLICATION_JSON})
	void addDatabaseConnection(
			@QueryParam(value="base64DatabaseConnectionDescriptor") String sDatabaseConnectionDescriptor
			) throws IOException;
	
	/**
	 * Same parameter as addDatabaseConnection, so a caller removes a connection by sending its
	 * descriptor again.
	 */
	@POST
	@Path("/deleteDatabaseConnection")
	@Consumes({MediaType.APPLICATION_JSON})
	void deleteDatabaseConnection(
			@QueryParam(value="base64DatabaseConnectionDescriptor") String sDatabaseConnectionDescriptor
			) throws IOException;
	
	/**
	 * Returns a String array rather than a List, written as JSON.
	 */
	@GET
	@Path("/getDatabaseConnections")
	@Produces({MediaType.APPLICATION_JSON})
	String[] getDatabaseConnections(
			) throws IOException;
	
	/**
	 * Binds a String array from the query parameter base64ConnectionDescriptor, a different key
	 * from the one add and delete use.
	 */
	@POST
	@Path("/saveDatabaseConnections")
	@Consumes({MediaType.APPLICATION_JSON})
	void saveDatabaseConnections(
			@QueryParam(value="base64ConnectionDescriptor") String[] sConnectionDescriptor
			) throws IOException;
	
	
	/**
	 * One license per call, passed as the query parameter base64LicenseInfo.
	 */
	@POST
	@Path("/addLicense")
	@Consumes({MediaType.APPLICATION_JSON})
	void addLicense(
			@QueryParam(value="base64LicenseInfo") String sLicenseInfo
			) throws IOException;
	
	/**
	 * Takes the query parameter base64SerialNumber rather than the full license info used by
	 * addLicense.
	 */
	@POST
	@Path("/dropLicense")
	@Consumes({MediaType.APPLICATION_JSON})
	void dropLicense(
			@QueryParam(value="base64SerialNumber") String sSerialNumber
			) throws IOException;

	/**
	 * Returns all licenses as one string, not a list.
	 */
	@GET
	@Path("/getLicenses")
	@Produces({MediaType.APPLICATION_JSON})
	String getLicenses(
			) throws IOException;

	/**
	 * Declares SQLException rather than IOException, as do the list methods after it.
	 */
	@GET
	@Path("/getPrinterList")
    @Produces({MediaType.APPLICATION_JSON})
	List<String> getPrinterList(
			) throws SQLException;

	/**
	 * The parameter has no annotation, so the list is read from the JSON request body instead of
	 * the query string.
	 */
	@POST
	@Path("/setPrinterList")
    @Consumes({MediaType.APPLICATION_JSON})
	void setPrinterList(
            List<String> printerList
	) throws SQLException;

	/**
	 * Returns the RestfulServerInfo list as JSON; setRestfulServerInfo below takes the same type.
	 */
	@GET
	@Path("/getRestfulServerInfoList")
	@Produces({MediaType.APPLICATION_JSON})
	List<RestfulServerInfo> getRestfulServerInfoList(
	) throws SQLException;

	/**
	 * The whole list arrives as the JSON request body, since the parameter carries no annotation.
	 */
	@POST
	@Path("/setRestfulServerInfo")
	@Consumes({MediaType.APPLICATION_JSON})
	void setRestfulServerInfo(
			List<RestfulServerInfo> restfulServerInfoList
	) throws SQLException;

	/**
	 * Returns the MongoClusterInfo list as JSON; the setter below takes the same type.
	 */
	@GET
	@Path("/getMongoClusterInfoList")
	@Produces({MediaType.APPLICATION_JSON})
	List<MongoClusterInfo> getMongoClusterInfoList(
	) throws SQLException;

	/**
	 * Reads the whole MongoClusterInfo list from the JSON request body and may throw SQLException.
	 */
	@POST
	@Path("/setMongoClusterInfo")
	@Consumes({MediaType.APPLICATION_JSON})
	void setMongoClusterInfo(
			List<MongoClusterInfo> mongoClusterInfoList
	) throws SQLException;

}
