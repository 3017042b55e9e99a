/*
 * Holder for one progress snapshot read by ProgressDialog.setProgressInformation: the total and
 * current counts start at 0, the message starts empty, and the start time starts null, so it must
 * be set before the dialog reads it.
 */
package com.jaltelio.swingx;

import java.util.Date;

public class ProgressInformation {
  private long nTotal=0;
  private long nCurrent=0;
  private String sMessage=new String();
  private Date startTime=null;

  public void setTotal(long nTotal) {
    this.nTotal=nTotal;
  }

  public long getTotal() {
    return nTotal;
  }

  public void setCurrent(long nCurrent) {
    this.nCurrent=nCurrent;
  }

  public long getCurrent() {
    return nCurrent;
  }

  public void setMessage(String sMessage) {
    this.sMessage=sMessage;
  }

  public String getMessage() {
    return sMessage;
  }

  public void setStartTime(Date startTime) {
    this.startTime=startTime;
  }

  public Date getStartTime() {
    return startTime;
  }
}
