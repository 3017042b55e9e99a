/*
 * Declares an empty report type with no fields or methods.
 */
package com.jaltelio.flow.model.report;

public class ReportVariable
{
}
