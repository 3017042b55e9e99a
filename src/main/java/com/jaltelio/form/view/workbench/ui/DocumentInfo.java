/*
 * Holds three status flags for a document, read (initially true), done and checked out (both
 * initially false), with getters, setters and a text form.
 */
package com.jaltelio.form.view.workbench.ui;

public class DocumentInfo {
    private boolean isRead = true;
    private boolean isDone = false;
    private boolean isCheckedOut = false;

    public void setRead(boolean isRead){
        this.isRead = isRead;
    }

    public boolean getRead(){
        return this.isRead;
    }

    public void setDone(boolean isDone){
        this.isDone = isDone;
    }

    public boolean getDone(){
        return this.isDone;
    }
    public void setCheckedOut(boolean isCheckedOut){
        this.isCheckedOut = isCheckedOut;
    }

    public boolean getCheckedOut(){
        return this.isCheckedOut;
    }

    @Override
    public String toString(){
        // With the initial values this yields "read=true, checked out=false, completed=false"; the
        // done flag is printed as completed.
        return new StringBuilder("read=").append(isRead).append(", checked out=").append(isCheckedOut).append(", completed=").append(isDone).toString();
    }
}
