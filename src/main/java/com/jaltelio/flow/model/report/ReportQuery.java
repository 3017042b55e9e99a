/*
 * Holds a report query as a name, a query string, column descriptors for its items and nested
 * detail queries, so ReportQuery objects can form a tree of master and detail queries.
 */
package com.jaltelio.flow.model.report;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;

import java.util.ArrayList;
import java.util.Vector;

public class ReportQuery
{
    private String              name               = null;                 //Name of the reportquery
    private String              query               = null;                 //Full qualified query

    private Vector<DBColumnDescriptor> items        = new Vector<DBColumnDescriptor>();
    private ArrayList<ReportQuery> detailQueryList  = new ArrayList<ReportQuery>();


    public void setQueryName(String name)
    {
        this.name = name;
    }

    public String getQueryName()
    {
        return name;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public String getQuery()
    {
        return query;
    }

    public void addDetailQuery(ReportQuery detailQuery)
    {
        // Detail queries are appended in call order; duplicates and null are not filtered out.
        detailQueryList.add(detailQuery);
    }

    public ArrayList<ReportQuery> getDetailQueries()
    {
        return detailQueryList;
    }

    public void setItems(Vector<DBColumnDescriptor> items)
    {
        // The given vector replaces the default one by reference, so later changes by the caller
        // show here.
        this.items = items;
    }

    public Vector<DBColumnDescriptor> getItems()
    {
        return items;
    }

}
