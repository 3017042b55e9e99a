package com.jaltelio.flow.model;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

/**
 * A predefined filter in the repository to form a collection of MongoIssue entries
 */
public class MongoQuery implements Serializable
{
    /**
     * Identifier assigned by the mapping layer; it stays null until the query has been stored.
     */
    @Id
    private ObjectId            _id;
    private String              domainName                  = null;                 //Domain
    private String              name                        = null;                 //Name of the query
    private String              description                 = null;                 //Additional information
    /**
     * A query is the ordered list of its conditions. The list starts empty, never null, so add and
     * remove need no null check.
     */
    private ArrayList<MongoQueryElement> queryElements      = new ArrayList<MongoQueryElement>();
    private ObjectId            folderId                    = null;                 // Folder is stored as id
    private String              owner                       = null;                 //Username of the owner
    private String              colorCode                   = null;                 //Color is stored as hex value
    private boolean             isServerQuery               = false;                //Marks a server query
    private boolean             isPublic                    = false;                //Public queries can be seen/used by all other flow clients
    private boolean             countUnreadIssues           = true;                 //Unread issues determine the folder status
    /**
     * Starts empty, but the BU methods below still guard against a null list, so callers of
     * getAccessBU must handle null too.
     */
    private ArrayList<BusinessUnit> accessBU                = new ArrayList<BusinessUnit>();//Business units that may use this query
    /**
     * Modification time kept as epoch milliseconds. 0 means it has never been set.
     */
    private long                timestamp                   = 0;
    private long                totalIssues                 = 0;
    private long                openIssues                  = 0;

    /**
     * set the internal mongo-id
     *
     * @param _id The new mongo-id
     */
    @JsonSerialize(using = MongoObjectIDSerializer.class)
    public void set_id(ObjectId _id)
    {
        this._id = _id;
    }

    /**
     * get the current internal ID
     *
     * @return the current mongo-id
     */
    @JsonSerialize(using = MongoObjectIDSerializer.class)
    public ObjectId get_id()
    {
        return _id;
    }


    /**
     * Set domainname if necessary
     *
     * @param   domainName domain
     */
    public void setDomain(String domainName)
    {
        this.domainName = domainName;
    }

    /**
     * get domainname if necessary
     *
     * @return domain as string
     */
    public String getDomain()
    {
        return domainName;
    }

    /**
     * set the query name
     *
     * @param   name userfriendly
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * get the query-name
     *
     * @return userfriendly name as string
     */
    public String getName()
    {
        return name;
    }

    /**
     * set some comments into the query
     *
     * @param   description some comment-flow about this query
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * get some comment from the query
     *
     * @return description text as string
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * store the folder-id
     *
     * @param folderId id of the folder this query belongs to
     */
    public void setFolderId(ObjectId folderId)
    {
        this.folderId = folderId;
    }

    /**
     * get the id of the folder
     *
     * @return folder-id as ObjectId
     */
    public ObjectId getFolderId()
    {
        return folderId;
    }


    /**
     * set the name of the owner (responsible user)
     * @param owner the user
     */
    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    /**
     * get the name of the owner
     *
     * @return username of the responsible
     */
    public String getOwner()
    {
        return owner;
    }

    /**
     * add a condition to the query
     *
     * @param queryElement the condition to add
     */
    public void addQueryElement(MongoQueryElement queryElement)
    {
        // Duplicates are allowed. The same element can be added twice and then counts twice.
        queryElements.add(queryElement);
    }

    /**
     * remove a condition from the list
     *
     * @param   queryElement The element as given to the addQueryElement-method
     */
    public void removeQueryElement(MongoQueryElement queryElement)
    {
        // Removes only the first entry equal to the argument, and does nothing if it is absent.
        queryElements.remove(queryElement);
    }

    /**
     * get the list of conditions
     *
     * @return all conditions in a list
     */
    public ArrayList<MongoQueryElement> getQueryElements()
    {
        // Returns the live list, not a copy, so changes made by the caller change this query.
        return queryElements;
    }

    /**
     * set the color code for this query as hex value
     *
     * @param colorCode hex-value as string
     */
    public void setColorCode(String colorCode)
    {
        this.colorCode = colorCode;
    }

    /**
     * get the color ode
     *
     * @return hex-color code as string
     */
    public String getColorCode()
    {
        return colorCode;
    }

    /**
     * store the server-query flag
     *
     * @param isServerQuery true = server-query
     */
    public void setServerQuery(boolean isServerQuery)
    {
        this.isServerQuery = isServerQuery;
    }

    /**
     * get the server-query flag
     *
     * @return true = it is a server-query
     */
    public boolean getServerQuery()
    {
        return isServerQuery;
    }


    /**
     * store the public flag
     *
     * @param isPublic true = public query
     */

    public void setPublic(boolean isPublic)
    {
        this.isPublic = isPublic;
    }

    /**
     * get the public flag
     *
     * @return true = query ist public
     */
    public boolean getPublic()
    {
        return isPublic;
    }


    /**
     * store the flag if unread issues are of interest when this query is executed
     *
     * @param countUnreadIssues count unread issues = true
     */
    public void setCountUnreadIssues(boolean countUnreadIssues)
    {
        this.countUnreadIssues = countUnreadIssues;
    }

    /**
     * get the count-unread issues flag
     *
     * @return true= unread issues are of interest
     */
    public boolean getCountUnreadIssues()
    {
        return countUnreadIssues;
    }


    /**
     * add an business unit to a list of organization units who also can use this query
     *
     * @param   businessUnit add a new entry
     */
    public void addAccessBU(BusinessUnit businessUnit)
    {
        // Rebuilds the list if it became null, so adding always succeeds.
        if(accessBU == null)
            accessBU = new ArrayList<BusinessUnit>();
        accessBU.add(businessUnit);
    }

    /**
     * remoe this businessunit from the list of all units who can use this query
     *
     * @param   businessUnit remove one entry from the list
     */
    public void removeAccessBU(BusinessUnit businessUnit)
    {
        if (accessBU != null)
            accessBU.remove(businessUnit);
    }

    /**
     * get the list of businessunits
     *
     * @return all business-units who have a priviledge to use this query
     */
    public ArrayList<BusinessUnit> getAccessBU()
    {
        // May be null. The list is returned directly, not copied.
        return accessBU;
    }

    /**
     *
     * clear all businessunit entries from the list
     */
    public void clearAccessBUs()
    {
        if(accessBU != null)
            accessBU.clear();
    }


    /**
     * All clients must not show the same data - if a modification date is available,
     * this help to decide which dataset is fresh
     *
     * @param timestamp Modification date
     */
    public void setTimestamp(Date timestamp)
    {
        // Throws NullPointerException on null. Only the millisecond value is kept, so later
        // changes to the passed Date have no effect.
        this.timestamp = timestamp.getTime();
    }

    /**
     * get the last modification date
     *
     * @return the last modification
     */
    public Date getTimestamp()
    {
        // Returns a new Date on every call. If no timestamp was set, this is the epoch (0 ms).
        return new Date(timestamp);
    }


    /**
     * update the number of issues with these conditions
     *
     * @param totalIssues number of issues
     */
    public void setTotalIssues(long totalIssues)
    {
        this.totalIssues = totalIssues;
    }

    /**
     * get the number of issues who will be found with this query
     *
     * @return number of issues
     */
    public long getTotalIssues()
    {
        return totalIssues;
    }


    /**
     * update the number of open issues with these conditions
     *
     * @param openIssues number of issues
     */
    public void setOpenIssues(long openIssues)
    {
        this.openIssues = openIssues;
    }

    /**
     * get the number of open mongoissues who will be found with this query
     *
     * @return number of issues
     */
    public long getOpenIssues()
    {
        return openIssues;
    }

}
