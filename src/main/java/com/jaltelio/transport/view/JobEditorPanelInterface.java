/*
 * Declares the two operations a job editor panel must provide.
 */
package com.jaltelio.transport.view;

     public interface JobEditorPanelInterface
     {
      public void fill();
      public void persist();
     }
