/*
 * Shows session records as rows of a nine-column table backed by a DefaultTableModel. Construction
 * styles the table and sets minimum column widths. addSessionInfo appends one row per SessionInfo,
 * with its two timestamps turned into text, and clear empties the model. Any exception during
 * setup is shown through ErrorHandler instead of leaving the constructor.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SessionTable extends JTable{
    private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private Object[] oColumnNames = {
            "Product","Version","User","OS-User","UID","MacAddress",
            "loginTime","lastActionTime","programPath"
    };
    /**
     * Starts with zero rows, and its headers come from oColumnNames, so the order there fixes the
     * column indices used in init and addSessionInfo.
     */
    private DefaultTableModel sessionModel = new DefaultTableModel(oColumnNames,0);
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public SessionTable(){
        try{
            init();
        }catch(Exception ex){
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception{
        setGridColor(colorScheme.getBorderColor());
        // The base height of 19 pixels is multiplied by the GUI scale and truncated, so a scale of
        // 1.5 gives 28.
        setRowHeight((int)(19*GUIsettings.getScale()));
        setShowVerticalLines(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        setFont(GUIsettings.getSystemFont());
        // With reordering turned off, view column i stays model column i, so the index-based
        // lookups below and the row layout keep matching.
        getTableHeader().setReorderingAllowed(false);

        // The model has to be set before reading the column model, because only then does it hold
        // one column per header.
        setModel(sessionModel);
        TableColumnModel columnModel = this.getColumnModel();
        TableColumn productColumn = columnModel.getColumn(0);
        productColumn.setMinWidth(40);
        TableColumn versionColumn = columnModel.getColumn(1);
        versionColumn.setMinWidth(20);
        TableColumn cnColumn = columnModel.getColumn(2);
        cnColumn.setMinWidth(40);
        TableColumn osUserColumn = columnModel.getColumn(3);
        osUserColumn.setMinWidth(40);
        // Index 8 is programPath; columns 4 to 7 keep the default minimum widths.
        TableColumn pathColumn = columnModel.getColumn(8);
        pathColumn.setMinWidth(100);
    }


    /**
     * The array positions follow oColumnNames, and both time cells hold strings built by
     * dateTimeFormat with two-digit day and month, four-digit year and 24-hour time.
     */
    public void addSessionInfo(SessionInfo sessionInfo){
        Object[] newRow = new Object[9];
        newRow[0] = sessionInfo.getProductName();
        newRow[1] = sessionInfo.getProductVersion();
        newRow[2] = sessionInfo.getCN();
        newRow[3] = sessionInfo.getOsUser();
        newRow[4] = sessionInfo.getSessionUID();
        newRow[5] = sessionInfo.getMacAddress();
        newRow[6] = dateTimeFormat.format(sessionInfo.getLoginTime());
        newRow[7] = dateTimeFormat.format(sessionInfo.getLastActionTime());
        newRow[8] = sessionInfo.getPathUser();
        sessionModel.addRow(newRow);
    }


    public void clear(){
        // A row count of zero drops every row but keeps the columns.
        sessionModel.setRowCount(0);
    }
}
